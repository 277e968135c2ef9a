/*
 * Looks up a per-user stored value by category and name in the UserPersonalization table, for the
 * user the current thread serves.
 */
package com.calvodex.servicedesk.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.mdh.MDHThreadLocal;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.Iterator;

public class PersonalizationUtil {

	private static final PersonalizationUtil INSTANCE = new PersonalizationUtil();

	public static PersonalizationUtil getInstance() {
		return INSTANCE;
	}

	/** The current user's stored value of that name in that category, from UserPersonalization, or null. */
	public String getUserPersonalization(String category, String name) throws Exception {
		// Only the user filter runs in the query; category and name are compared in memory, and
		// the first row that matches both wins.
		DataObject dObj = DataAccessUtil.getInstance().get("UserPersonalization", new Criteria(Column.getColumn("UserPersonalization", "USERID"), MDHThreadLocal.getUserId(), QueryConstants.EQUAL));
		Iterator<Row> rows = dObj.getRows("UserPersonalization");
		while (rows.hasNext()) {
			Row row = rows.next();
			// A null category throws NullPointerException here, but only when the user has at
			// least one row.
			if (category.equals(row.getString("CATEGORY")) && name.equals(row.getString("NAME"))) {
				return row.getString("DATA");
			}
		}
		return null;
	}
}
