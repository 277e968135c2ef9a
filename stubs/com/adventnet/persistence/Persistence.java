// Stand-in for the maker's persistence library (not served by any registry): reads and writes rows
// in an H2 database through JDBC. The system property servicedesk.jdbc.url gives the database
// (by default an in-memory one); the schema.sql that ships with the main code runs on first use.
package com.adventnet.persistence;

import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Persistence {

	public static final String JDBC_URL_PROPERTY = "servicedesk.jdbc.url";
	private static boolean schemaLoaded = false;

	private static synchronized Connection connect() throws SQLException {
		Connection connection = DriverManager.getConnection(System.getProperty(JDBC_URL_PROPERTY, "jdbc:h2:mem:servicedesk;DB_CLOSE_DELAY=-1"));
		if (!schemaLoaded) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
			}
			schemaLoaded = true;
		}
		return connection;
	}

	/** Inserts each row; a generated key is set back on its row. */
	public void add(DataObject dataObject) throws SQLException {
		write(dataObject, "INSERT");
	}

	/** Inserts each row, or replaces the row of the same primary key. */
	public void update(DataObject dataObject) throws SQLException {
		write(dataObject, "MERGE");
	}

	public DataObject get(SelectQuery query) throws SQLException {
		List<Object> params = new ArrayList<>();
		String sql = query.toSql(params);
		DataObject result = new DataObject();
		try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
			bind(statement, params);
			try (ResultSet resultSet = statement.executeQuery()) {
				while (resultSet.next()) {
					result.addRow(readRow(query.getTableName(), resultSet));
				}
			}
		}
		return result;
	}

	private void write(DataObject dataObject, String verb) throws SQLException {
		try (Connection connection = connect()) {
			for (Row row : dataObject.getAllRows()) {
				Map<String, Object> values = row.getValues();
				List<String> columns = new ArrayList<>();
				values.keySet().forEach(column -> columns.add('"' + column + '"'));
				String sql = verb + " INTO " + row.getTableName() + " (" + String.join(", ", columns) + ") VALUES ("
						+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
				try (PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
					bind(statement, new ArrayList<>(values.values()));
					statement.executeUpdate();
					try (ResultSet keys = statement.getGeneratedKeys()) {
						if (keys.next()) {
							readRow(row.getTableName(), keys).getValues().forEach(row::set);
						}
					}
				}
			}
		}
	}

	private static void bind(PreparedStatement statement, List<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			statement.setObject(i + 1, params.get(i));
		}
	}

	private static Row readRow(String tableName, ResultSet resultSet) throws SQLException {
		Row row = new Row(tableName);
		ResultSetMetaData meta = resultSet.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			row.set(meta.getColumnLabel(i), resultSet.getObject(i));
		}
		return row;
	}
}
