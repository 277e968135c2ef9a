/*
 * Reads rows through the persistence shared by ResourcesUtil, either from a ready query or from a
 * select-all query on one table with a filter.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;

public class DataAccessUtil {

	private static final DataAccessUtil INSTANCE = new DataAccessUtil();

	public static DataAccessUtil getInstance() {
		return INSTANCE;
	}

	public DataObject constructDataObject() {
		// Gives an empty data object that callers fill with rows before they hand it to
		// persistence for update.
		return new DataObject();
	}

	/** The rows of the table that the criteria matches; a null criteria reads every row. */
	public DataObject get(String tableName, Criteria criteria) throws Exception {
		SelectQuery query = new SelectQueryImpl(new Table(tableName));
		// The column named * selects every column of the table.
		query.addSelectColumn(new Column(tableName, "*"));
		query.setCriteria(criteria);
		return get(query);
	}

	public DataObject get(SelectQuery query) throws Exception {
		return ResourcesUtil.getInstance().getPersistenceLite().get(query);
	}
}
