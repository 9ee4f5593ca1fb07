// Stands in for the platform's IOxidService.
package com.lanvebex.platform.model.itf;

import java.util.List;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IOxidService {
	Oxid getOxidFromPid(Context context, String pid) throws CommonWebException, MatrixException;

	List<Oxid> getOxidsFromPids(Context context, List<String> pids) throws CommonWebException, MatrixException;
}
