// Stands in for the platform's public dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;

public interface IPLMDictionaryPublicItf {
	IPLMDictionaryPublicClassItf getClass(Context context, String name);

	IPLMDictionaryPublicInterfaceItf getInterface(Context context, String name);
}
