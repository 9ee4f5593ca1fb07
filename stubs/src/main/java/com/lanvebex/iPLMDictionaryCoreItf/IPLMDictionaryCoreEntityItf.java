// Stands in for the platform's core dictionary entity.
package com.lanvebex.iPLMDictionaryCoreItf;

import matrix.db.Context;

public interface IPLMDictionaryCoreEntityItf {
	boolean isKindOf(Context context, String type);
}
