/*
 * Checks a helpdesk id against the default one kept in GlobalConfig.
 */
package com.calvodex.mdh;

import com.adventnet.servicedesk.utils.GlobalConfigUtil;

public class MDHSettings {

	private static final MDHSettings INSTANCE = new MDHSettings();

	public static MDHSettings getInstance() {
		return INSTANCE;
	}

	/** Whether the id is the default helpdesk's, the setting DEFAULT_HELPDESK_ID (category MDH). */
	public boolean isDefaultHelpdesk(Long helpdeskID) {
		try {
			// Both sides are compared as text, so a null id matches only a stored "null" and a
			// missing setting matches nothing. Lookup failures surface as IllegalStateException.
			return String.valueOf(helpdeskID).equals(GlobalConfigUtil.getInstance().getGlobalConfigValue("DEFAULT_HELPDESK_ID", "MDH"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
