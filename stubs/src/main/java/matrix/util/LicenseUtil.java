// Stands in for the platform's licence server: it grants no product, ever.
package matrix.util;

import java.util.Arrays;

import matrix.db.Context;

public class LicenseUtil {
	public static String[] validateProducts(Context context, String[] products) throws MatrixException {
		String[] result = new String[products.length];
		Arrays.fill(result, "false");
		return result;
	}
}
