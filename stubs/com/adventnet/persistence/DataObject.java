// Stand-in for the maker's persistence library (not served by any registry): rows of one or more tables.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class DataObject {

	private final List<Row> rows = new ArrayList<>();

	public void addRow(Row row) {
		rows.add(row);
	}

	public boolean isEmpty() {
		return rows.isEmpty();
	}

	public boolean containsTable(String tableName) {
		return rowsOf(tableName).findAny().isPresent();
	}

	public Iterator<Row> getRows(String tableName) {
		return rowsOf(tableName).iterator();
	}

	/** The table's first row, or null. */
	public Row getFirstRow(String tableName) {
		return rowsOf(tableName).findFirst().orElse(null);
	}

	/** The table's first row that the criteria matches, or null. */
	public Row getRow(String tableName, Criteria criteria) {
		return rowsOf(tableName).filter(criteria::matches).findFirst().orElse(null);
	}

	List<Row> getAllRows() {
		return rows;
	}

	private Stream<Row> rowsOf(String tableName) {
		return rows.stream().filter(row -> row.getTableName().equalsIgnoreCase(tableName));
	}
}
