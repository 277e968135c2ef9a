// Stand-in for the maker's query library (not served by any registry): a SELECT on one table.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SelectQueryImpl implements SelectQuery {

	private final Table table;
	private final List<Column> columns = new ArrayList<>();
	private Criteria criteria;

	public SelectQueryImpl(Table table) {
		this.table = table;
	}

	@Override
	public void addSelectColumn(Column column) {
		columns.add(column);
	}

	@Override
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	@Override
	public String getTableName() {
		return table.getTableName();
	}

	@Override
	public String toSql(List<Object> params) {
		String select = columns.isEmpty() ? "*" : columns.stream().map(Column::toSql).collect(Collectors.joining(", "));
		String sql = "SELECT " + select + " FROM " + getTableName();
		return criteria == null ? sql : sql + " WHERE " + criteria.toSql(params);
	}
}
