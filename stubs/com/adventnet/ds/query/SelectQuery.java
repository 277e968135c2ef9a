// Stand-in for the maker's query library (not served by any registry): a SELECT on one table.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

	void addSelectColumn(Column column);

	void setCriteria(Criteria criteria);

	String getTableName();

	/** The query as SQL, its values added to params in order. */
	String toSql(List<Object> params);
}
