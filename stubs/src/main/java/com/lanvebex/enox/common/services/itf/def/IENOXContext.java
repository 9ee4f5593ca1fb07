// Stands in for the platform's ENOX context.
package com.lanvebex.enox.common.services.itf.def;

import java.util.Map;

import matrix.db.Context;

public interface IENOXContext {
	void init(Context context, Map<String, Object> options);

	void open(boolean write);

	void close();
}
