/*
 * Sets the attachment mode to blacklist, then starts SecurityUtil from eight threads at once.
 * Every thread must see html mapped to text/html alone, and a secure request must read SameSite as
 * Lax.
 */
package com.calvodex.servicedesk.security;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.servicedesk.TestData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class SecurityUtilBlacklistTest {

	@Test
	void blacklistLeavesSupertypesOut() throws Exception {
		TestData.save("AttachmentConfig", "PARAMETER", "BlackList_Or_WhiteList", "PARAMVALUE", "blacklist");
		ExecutorService threads = Executors.newFixedThreadPool(8);
		// The barrier releases all eight calls together, so the first getInstance calls race one
		// another.
		CyclicBarrier together = new CyclicBarrier(8);
		List<Future<SecurityUtil>> starts = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			starts.add(threads.submit(() -> { together.await(); return SecurityUtil.getInstance(); }));
		}
		for (Future<SecurityUtil> start : starts) {
			// The list holds quoted regex patterns, hence Pattern.quote in the expected value.
			assertEquals(List.of(Pattern.quote("text/html")), start.get().getExtnVsMimeTypeList().get("html"));
		}
		threads.shutdown();
		assertEquals("Lax", SecurityUtil.getInstance().getSameSiteValue(true));
	}
}
