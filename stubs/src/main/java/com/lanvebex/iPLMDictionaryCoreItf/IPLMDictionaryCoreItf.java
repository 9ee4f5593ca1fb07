// Stands in for the platform's core dictionary: each lookup answers null for a name of another kind.
package com.lanvebex.iPLMDictionaryCoreItf;

import matrix.db.Context;

public interface IPLMDictionaryCoreItf {
	IPLMDictionaryCoreEntityItf getClass(Context context, String name);

	IPLMDictionaryCoreEntityItf getRelationClass(Context context, String name);

	IPLMDictionaryCoreEntityItf getInterface(Context context, String name);
}
