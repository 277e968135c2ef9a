/*
 * Answers questions about the current user and the server's settings. The user comes from the
 * thread-local, the system user and util class names come from GlobalConfig, and roles come from
 * the UserRole table. The two static flags are public and mutable, so any code may switch them, as
 * the tests do.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.mdh.MDHThreadLocal;

import java.util.Iterator;

public class ServiceDeskUtil {

	private static final ServiceDeskUtil INSTANCE = new ServiceDeskUtil();
	public static boolean IS_PRODUCT_ATTACHMENTS_ENABLED = false;
	public static boolean IS_PRODUCT_ROLES_ENABLED = false;

	public static ServiceDeskUtil getInstance() {
		return INSTANCE;
	}

	/** The current request's user, or null outside one. */
	public Long getUserId() {
		return MDHThreadLocal.getUserId();
	}

	/** The user that the server acts as, from the setting SYSTEM_USER_ID (category USER). */
	public Long getSystemUser() throws Exception {
		// Long.valueOf throws NumberFormatException when the setting is missing or is not a
		// number.
		return Long.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("SYSTEM_USER_ID", "USER"));
	}

	/**
	 * An instance of the class that the setting of that name (category UTIL_CLASS) names, made with
	 * no arguments; null where none is named.
	 */
	public static Object getUtilClassInstance(String name, Object[] args) throws Exception {
		String className = GlobalConfigUtil.getInstance().getGlobalConfigValue(name, "UTIL_CLASS");
		if (className == null) {
			return null;
		}
		// The named class needs a no-argument constructor, and a name that matches no class ends
		// in ClassNotFoundException.
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/** Whether the current user holds the role, from the UserRole table. */
	public boolean isUserContainsRole(String roleName) throws Exception {
		DataObject dObj = DataAccessUtil.getInstance().get("UserRole", new Criteria(Column.getColumn("UserRole", "USERID"), getUserId(), QueryConstants.EQUAL));
		Iterator<Row> rows = dObj.getRows("UserRole");
		while (rows.hasNext()) {
			// Role names must match exactly, case included; a user with no UserRole rows holds no
			// role.
			if (roleName.equals(rows.next().getString("ROLENAME"))) {
				return true;
			}
		}
		return false;
	}
}
