/*
 * Lets tests seed tables through the same persistence as the main code.
 */
package com.adventnet.servicedesk;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ResourcesUtil;

/** Stores a row, given as column and value pairs, or replaces the one of the same primary key. */
public class TestData {

	public static void save(String table, Object... columnsAndValues) throws Exception {
		Row row = new Row(table);
		// Arguments alternate column name and value, and each name must be a String. An odd count
		// throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
		DataObject dObj = new DataObject();
		dObj.addRow(row);
		ResourcesUtil.getInstance().getPersistenceLite().update(dObj);
	}
}
