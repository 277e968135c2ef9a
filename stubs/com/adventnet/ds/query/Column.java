// Stand-in for the maker's query library (not served by any registry): a column of a table.
package com.adventnet.ds.query;

public class Column {

	private final String tableName;
	private final String columnName;

	public Column(String tableName, String columnName) {
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public static Column getColumn(String tableName, String columnName) {
		return new Column(tableName, columnName);
	}

	public String getColumnName() {
		return columnName;
	}

	/** The column as SQL: "*" as it is, a name quoted (KEY and VALUE are reserved words). */
	String toSql() {
		return "*".equals(columnName) ? columnName : '"' + columnName + '"';
	}
}
