// Stands in for the platform's add-version request.
package com.lanvebex.enovia.versioning.interfaces;

public interface IRequestAddVersion {
	/** The source must still have this cestamp when the version is added. */
	void addPreCondition(String sourceId, String cestamp, char kind);

	/** The id of the new version, "" when none was made. */
	String getNewVersionId();
}
