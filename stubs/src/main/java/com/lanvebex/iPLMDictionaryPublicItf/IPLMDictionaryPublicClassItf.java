// Stands in for the platform's public dictionary class.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;

public interface IPLMDictionaryPublicClassItf {
	IPLMDictionaryPublicAttributeItf getAttribute(Context context, String name);
}
