// Stands in for the platform's IKweValue.
package com.lanvebex.knowledge_itfs;

public interface IKweValue {
	String asString();
}
