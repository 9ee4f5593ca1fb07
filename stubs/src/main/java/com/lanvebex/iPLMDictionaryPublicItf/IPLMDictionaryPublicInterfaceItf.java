// Stands in for the platform's public dictionary interface.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;

public interface IPLMDictionaryPublicInterfaceItf {
	IPLMDictionaryPublicAttributeItf getAttribute(Context context, String name);
}
