// Stands in for the platform's matrix.db.QueryIterator: the rows of a query, one per id.
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class QueryIterator implements Iterator<BusinessObjectWithSelect> {
	private final Iterator<BusinessObjectWithSelect> rows;

	public QueryIterator(List<BusinessObjectWithSelect> rows) {
		this.rows = rows.iterator();
	}

	public Iterator<BusinessObjectWithSelect> iterator() {
		return this;
	}

	@Override
	public boolean hasNext() {
		return rows.hasNext();
	}

	@Override
	public BusinessObjectWithSelect next() {
		return rows.next();
	}

	public void close() {
	}
}
