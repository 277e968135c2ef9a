package com.calvodex.servicedesk.security;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.servicedesk.TestData;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class SecurityUtilBlacklistTest {

	@Test
	void blacklistLeavesSupertypesOut() throws Exception {
		TestData.save("AttachmentConfig", "PARAMETER", "BlackList_Or_WhiteList", "PARAMVALUE", "blacklist");
		assertEquals(List.of(Pattern.quote("text/html")), SecurityUtil.getInstance().getExtnVsMimeTypeList().get("html"));
		assertEquals("Lax", SecurityUtil.getInstance().getSameSiteValue(true));
	}
}
