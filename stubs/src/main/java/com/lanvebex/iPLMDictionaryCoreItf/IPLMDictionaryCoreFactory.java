// Stands in for the platform's core dictionary factory.
package com.lanvebex.iPLMDictionaryCoreItf;

import com.lanvebex.platform.stub.Dictionary;

public class IPLMDictionaryCoreFactory {
	public IPLMDictionaryCoreItf getDictionary() {
		return Dictionary.CORE;
	}
}
