// Stand-in for the maker's persistence library (not served by any registry): one row of a table.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {

	private final String tableName;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public Row(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void set(String columnName, Object value) {
		values.put(columnName, value);
	}

	public Object get(String columnName) {
		return values.get(columnName);
	}

	public String getString(String columnName) {
		Object value = get(columnName);
		return value == null ? null : value.toString();
	}

	Map<String, Object> getValues() {
		return values;
	}
}
