/*
 * Wraps a single id and offers a static lookup that, given a list of object ids, runs one query
 * selecting the physical ids reached through outgoing PositioningArch connections. It returns
 * those ids keyed by input id, each wrapped in a one-element list.
 */
package com.lanvebex.product.factory.services.ProductPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Position {
	
	private String id;
	
	public String getId() {
		return id;
	}
	
	public Position(String id) {
		this.id = id;
	}
	
	public static Map<String, List<StringList>> locatePositioningArch(Context ctx, List<String> ids) throws MatrixException {

		StringList objectSelects = new StringList();
		// The select walks outgoing PositioningArch connections, so one object with several such
		// connections yields several values in a single StringList.
		objectSelects.add("from[PositioningArch].physicalid");


		QueryParams queryParams = QueryParams.getParams().setIds(new StringList(ids)).setSelectStatements(objectSelects);

		QueryIterator queryIterator = queryParams.exec(ctx);
		Map<String, List<StringList>> res = new HashMap<String, List<StringList>>();
		// Advances once per query result and picks the input id that the result is stored under.
		int queryResultIdx = 0;

		while (queryIterator.hasNext()) {
			BusinessObjectWithSelect queryResult = (BusinessObjectWithSelect) queryIterator.next();

			StringList termIds = queryResult.getSelectDataList(objectSelects.get(0));
			System.out.println("Trc42 termIds:::::::::::::: " + termIds);

			List<StringList> list = new ArrayList();
			list.add(termIds);
			System.out.println("TRC42 added list to map");
			System.out.println(list.toString());
			// results are matched to the input ids by position
			res.put(ids.get(queryResultIdx++), list);
		}
		// Closed only after every result has been read; an exception thrown inside the loop leaves
		// it open.
		queryIterator.close();

		return res;
	}
}
