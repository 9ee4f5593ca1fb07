// Stands in for the platform's IKweValueFactory.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweValueFactory {
	IKweValue createString(Context context, String value);
}
