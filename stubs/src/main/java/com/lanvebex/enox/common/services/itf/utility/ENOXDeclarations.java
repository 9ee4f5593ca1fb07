// Stands in for the platform's ENOX declarations.
package com.lanvebex.enox.common.services.itf.utility;

public class ENOXDeclarations {
	public static final String sENOPSUModelName = "ENOPSU";
	public static final String sIsXCADContext = "IsXCADContext";
	public static final String sIsCRSContext = "IsCRSContext";
}
