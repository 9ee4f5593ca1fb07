// Stands in for the platform's versioning options; the stand-in always gives attributes, last-version flags and icons.
package com.lanvebex.enovia.versioning.util;

public class ENOVersioningOptions {
	public enum ENOVersioningAuthoringOption {
		KEEP_LOGICALID
	}

	public enum ENOVersioningFormatOption {
		WITH_ATTRIBUTES, WITH_ISLASTVERSION, WITH_THUMBNAIL
	}

	private String prefix = "";

	public ENOVersioningOptions() {
	}

	public ENOVersioningOptions(int flags) {
	}

	public void setAuthoringOptionValue(ENOVersioningAuthoringOption option, boolean value) {
	}

	public void setFormatOptionValue(ENOVersioningFormatOption option, boolean value) {
	}

	public void setIntentMask(int mask) {
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix == null ? "" : prefix;
	}

	public String getPrefix() {
		return prefix;
	}
}
