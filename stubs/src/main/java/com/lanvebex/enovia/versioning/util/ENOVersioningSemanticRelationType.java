// Stands in for the platform's versioning relation types.
package com.lanvebex.enovia.versioning.util;

public enum ENOVersioningSemanticRelationType {
	EVOLUTION, DUPLICATE;

	public static int InitSemanticIntentMask(ENOVersioningSemanticRelationType type) {
		return 1 << type.ordinal();
	}
}
