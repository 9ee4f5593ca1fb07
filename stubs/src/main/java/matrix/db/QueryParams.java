// Stands in for the platform's matrix.db.QueryParams: selects on objects of the in-memory store given by id.
package matrix.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.stub.Store;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class QueryParams {
	private StringList ids = new StringList();
	private StringList selects = new StringList();

	public static QueryParams getParams() {
		return new QueryParams();
	}

	public QueryParams setIds(StringList ids) {
		this.ids = ids;
		return this;
	}

	public QueryParams setSelectStatements(StringList selects) {
		this.selects = selects;
		return this;
	}

	public QueryParams setSubstitute(boolean substitute) {
		return this;
	}

	public QueryIterator exec(Context context) throws MatrixException {
		List<BusinessObjectWithSelect> rows = new ArrayList<>();
		for (String id : ids) {
			Store.Obj object = Store.objects.get(id);
			if (object == null)
				throw new MatrixException("Business object '" + id + "' does not exist");
			Map<String, StringList> values = new LinkedHashMap<>();
			for (String select : selects)
				values.put(select, object.select(select));
			rows.add(new BusinessObjectWithSelect(values));
		}
		return new QueryIterator(rows);
	}
}
