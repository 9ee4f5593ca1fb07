// Stands in for the platform's last version request.
package com.lanvebex.enovia.versioning.interfaces;

import java.util.Set;

public interface IRequestLastVersion {
	Set<String> getCandidateVersionIds();
}
