/*
 * Reads and writes named settings in the GlobalConfig table, where one parameter name may recur
 * under several categories. ServiceDeskUtil and MDHSettings read their settings through
 * getGlobalConfigValue.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

/**
 * The settings in the GlobalConfig table, each a parameter of a category.
 */
public class GlobalConfigUtil {

	private static final GlobalConfigUtil INSTANCE = new GlobalConfigUtil();

	public static GlobalConfigUtil getInstance() {
		return INSTANCE;
	}

	/** The stored value, or null. */
	public String getGlobalConfigValue(String parameter, String category) throws Exception {
		// The query filters on the parameter alone; the category is matched in the loop, and the
		// first row with that category gives the value.
		DataObject dObj = DataAccessUtil.getInstance().get("GlobalConfig", new Criteria(Column.getColumn("GlobalConfig", "PARAMETER"), parameter, QueryConstants.EQUAL));
		Iterator<Row> rows = dObj.getRows("GlobalConfig");
		while (rows.hasNext()) {
			Row row = rows.next();
			if (category.equals(row.getString("CATEGORY"))) {
				return row.getString("PARAMVALUE");
			}
		}
		return null;
	}

	/**
	 * Saves one row holding parameter, category and value through the persistence's update, the
	 * same call TestData uses to store or replace rows.
	 */
	public void addOrUpdateGlobalConfig(String parameter, String category, String value) throws Exception {
		Row row = new Row("GlobalConfig");
		row.set("PARAMETER", parameter);
		row.set("CATEGORY", category);
		row.set("PARAMVALUE", value);
		DataObject dObj = DataAccessUtil.getInstance().constructDataObject();
		dObj.addRow(row);
		ResourcesUtil.getInstance().getPersistenceLite().update(dObj);
	}
}
