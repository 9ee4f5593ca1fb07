// Stands in for the platform's public dictionary attribute.
package com.lanvebex.iPLMDictionaryPublicItf;

public interface IPLMDictionaryPublicAttributeItf {
}
