// Stands in for the platform's XCAD embedded component navigation.
package com.lanvebex.vplm.xcad.ec.nav.utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.stub.Store;

import matrix.db.Context;

public class XCADECNav {
	/** Tells for each reference id whether it is an embedded component (false for an unknown id). */
	public Map<String, Boolean> isEC(Context context, List<String> pids) {
		Map<String, Boolean> result = new HashMap<>();
		for (String pid : pids) {
			Store.Obj object = Store.objects.get(pid);
			result.put(pid, object != null && object.embeddedComponent);
		}
		return result;
	}
}
