// Stands in for the platform's versioning services.
package com.lanvebex.enovia.versioning.interfaces;

import java.util.Map;

import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IVersioningServices {
	IRequestAddVersion newRequestAddVersion(String targetId, Map<String, ENOVersioningSemanticRelationType> sources);

	void addVersions(Context context, ENOVersioningOptions options, Map<String, IRequestAddVersion> requests) throws MatrixException;

	IRequestGraphVersion newRequestGraphVersion(String versionId);

	void getGraphs(Context context, ENOVersioningOptions options, Map<String, IRequestGraphVersion> requests) throws MatrixException;

	IRequestLastVersion newRequestLastVersion(String versionId);

	void getLastVersions(Context context, int intentMask, Map<String, IRequestLastVersion> requests) throws MatrixException;
}
