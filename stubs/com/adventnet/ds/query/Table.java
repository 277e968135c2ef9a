// Stand-in for the maker's query library (not served by any registry): a table named in a query.
package com.adventnet.ds.query;

public class Table {

	private final String tableName;

	public Table(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}
