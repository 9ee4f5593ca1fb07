// Stands in for the platform's matrix.db.BusinessObjectWithSelect: the selected values of one object.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

public class BusinessObjectWithSelect {
	private final Map<String, StringList> values;

	public BusinessObjectWithSelect(Map<String, StringList> values) {
		this.values = values;
	}

	public StringList getSelectDataList(String select) {
		return values.get(select);
	}

	public String getSelectData(String select) {
		StringList list = values.get(select);
		return list == null || list.isEmpty() ? "" : list.get(0);
	}
}
