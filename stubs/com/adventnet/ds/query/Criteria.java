// Stand-in for the maker's query library (not served by any registry): one condition on a column.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Criteria {

	private final Column column;
	private final Object value;
	private final int comparator;

	/** comparator: QueryConstants.EQUAL, LIKE (a SQL pattern) or IN (an array of values). */
	public Criteria(Column column, Object value, int comparator) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
	}

	/** The condition as SQL, its values added to params in order. */
	public String toSql(List<Object> params) {
		if (comparator == QueryConstants.IN) {
			Object[] values = (Object[]) value;
			params.addAll(Arrays.asList(values));
			return column.toSql() + " IN (" + String.join(",", Collections.nCopies(values.length, "?")) + ")";
		}
		params.add(value);
		return column.toSql() + (comparator == QueryConstants.LIKE ? " LIKE ?" : " = ?");
	}

	/** Whether a row already read holds the value; equality only, as its callers use. */
	public boolean matches(Row row) {
		if (comparator != QueryConstants.EQUAL) {
			throw new UnsupportedOperationException("Only equality is matched in memory");
		}
		Object held = row.get(column.getColumnName());
		return held != null && String.valueOf(held).equals(String.valueOf(value));
	}
}
