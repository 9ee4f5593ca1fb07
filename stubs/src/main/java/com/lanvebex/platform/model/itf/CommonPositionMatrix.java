// Stands in for the platform's CommonPositionMatrix: 9 rotation numbers then 3 translation numbers.
package com.lanvebex.platform.model.itf;

public class CommonPositionMatrix {
	private final double[] matrix;

	public CommonPositionMatrix(double[] matrix) {
		this.matrix = matrix.clone();
	}

	public double[] getMatrix() {
		return matrix.clone();
	}
}
