// Stands in for the platform's DeformablePropertiesValues.
package com.lanvebex.platform.model.product;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

public class DeformablePropertiesValues {
	public enum DeformedStatus {
		Deformed, NotDeformed
	}

	private final boolean deformable;
	private final INavBusObject associatedDeformable;

	public DeformablePropertiesValues(boolean deformable, INavBusObject associatedDeformable) {
		this.deformable = deformable;
		this.associatedDeformable = associatedDeformable;
	}

	public boolean isDeformable() {
		return deformable;
	}

	public DeformedStatus getDeformedStatus() {
		return associatedDeformable != null ? DeformedStatus.Deformed : DeformedStatus.NotDeformed;
	}

	public INavBusObject getAssociatedDeformable() {
		return associatedDeformable;
	}
}
