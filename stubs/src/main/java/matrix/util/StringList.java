// Stands in for the platform's matrix.util.StringList.
package matrix.util;

import java.util.ArrayList;
import java.util.Collection;

public class StringList extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public StringList() {
	}

	public StringList(Collection<String> values) {
		super(values);
	}
}
