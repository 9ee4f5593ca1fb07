// Stands in for the platform's public dictionary factory.
package com.lanvebex.iPLMDictionaryPublicItf;

import com.lanvebex.platform.stub.Dictionary;

public class IPLMDictionaryPublicFactory {
	public IPLMDictionaryPublicItf getDictionary() {
		return Dictionary.PUBLIC;
	}
}
