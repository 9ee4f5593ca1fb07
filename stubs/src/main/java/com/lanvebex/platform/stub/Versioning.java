// Stands in for the platform's versioning: duplicates, version graphs and last versions of the store's families.
package com.lanvebex.platform.stub;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IRequestGraphVersion;
import com.lanvebex.enovia.versioning.interfaces.IRequestLastVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.enovia.versioning.util.ENOVersioningVersion;

import matrix.db.Context;
import matrix.util.MatrixException;

public class Versioning implements IVersioningServices {
	/** A request of any kind on one version id, with its answer. */
	static class Request implements IRequestAddVersion, IRequestGraphVersion, IRequestLastVersion {
		final String id;
		final Map<String, ENOVersioningSemanticRelationType> sources;
		final Map<String, String> preconditions = new HashMap<>();
		String newVersionId = "";
		List<ENOVersioningVersion> graph = List.of();
		Set<String> candidates = Set.of();

		Request(String id, Map<String, ENOVersioningSemanticRelationType> sources) {
			this.id = id;
			this.sources = sources;
		}

		@Override
		public void addPreCondition(String sourceId, String cestamp, char kind) {
			preconditions.put(sourceId, cestamp);
		}

		@Override
		public String getNewVersionId() {
			return newVersionId;
		}

		@Override
		public List<ENOVersioningVersion> getGraph() {
			return graph;
		}

		@Override
		public Set<String> getCandidateVersionIds() {
			return candidates;
		}
	}

	@Override
	public IRequestAddVersion newRequestAddVersion(String targetId, Map<String, ENOVersioningSemanticRelationType> sources) {
		return new Request(targetId, sources);
	}

	@Override
	public void addVersions(Context context, ENOVersioningOptions options, Map<String, IRequestAddVersion> requests) throws MatrixException {
		for (IRequestAddVersion each : requests.values()) {
			Request request = (Request) each;
			for (Map.Entry<String, ENOVersioningSemanticRelationType> source : request.sources.entrySet()) {
				if (source.getValue() != ENOVersioningSemanticRelationType.DUPLICATE)
					throw new MatrixException("Only DUPLICATE versions are supported");
				Store.Obj object = Store.objects.get(source.getKey());
				if (object == null)
					throw new MatrixException("'" + source.getKey() + "' is not an object");
				String cestamp = request.preconditions.get(source.getKey());
				if (cestamp == null || cestamp.equals(object.values.get("cestamp")))
					request.newVersionId = Store.duplicate(context, object, options.getPrefix()).id;
			}
		}
	}

	@Override
	public IRequestGraphVersion newRequestGraphVersion(String versionId) {
		return new Request(versionId, Map.of());
	}

	@Override
	public void getGraphs(Context context, ENOVersioningOptions options, Map<String, IRequestGraphVersion> requests) {
		for (IRequestGraphVersion each : requests.values()) {
			Request request = (Request) each;
			request.graph = family(request.id).stream()
					.map(o -> new ENOVersioningVersion(o.id, o.values.get(Store.NAME), o.values.get("revision"), o.values.get("maturity"),
							"I_" + o.type, o.type))
					.collect(Collectors.toList());
		}
	}

	@Override
	public IRequestLastVersion newRequestLastVersion(String versionId) {
		return new Request(versionId, Map.of());
	}

	@Override
	public void getLastVersions(Context context, int intentMask, Map<String, IRequestLastVersion> requests) {
		for (IRequestLastVersion each : requests.values()) {
			Request request = (Request) each;
			List<Store.Obj> versions = family(request.id);
			if (!versions.isEmpty())
				request.candidates = Set.of(versions.get(versions.size() - 1).id);
		}
	}

	/** Every version of the object's family, oldest revision first. */
	private static List<Store.Obj> family(String id) {
		Store.Obj object = Store.objects.get(id);
		if (object == null)
			return List.of();
		String family = object.values.get("family");
		return Store.objects.values().stream().filter(o -> family.equals(o.values.get("family")))
				.sorted(Comparator.comparing((Store.Obj o) -> o.values.get("revision").length()).thenComparing(o -> o.values.get("revision")))
				.collect(Collectors.toList());
	}
}
