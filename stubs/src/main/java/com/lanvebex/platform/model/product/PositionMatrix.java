// Stands in for the platform's PositionMatrix, used by the older rest/util classes.
package com.lanvebex.platform.model.product;

public class PositionMatrix {
	private final double[] matrix;

	public PositionMatrix(double[] matrix) {
		this.matrix = matrix.clone();
	}
}
