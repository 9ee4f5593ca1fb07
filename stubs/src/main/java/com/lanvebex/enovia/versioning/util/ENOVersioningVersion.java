// Stands in for the platform's description of one version.
package com.lanvebex.enovia.versioning.util;

public class ENOVersioningVersion {
	private final String id, displayName, code, maturity, icon, type;

	public ENOVersioningVersion(String id, String displayName, String code, String maturity, String icon, String type) {
		this.id = id;
		this.displayName = displayName;
		this.code = code;
		this.maturity = maturity;
		this.icon = icon;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getCode() {
		return code;
	}

	public String getMaturity() {
		return maturity;
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}
}
