/*
 * Tests CSSUtil's theme CSS writing and its theme settings lookups against a temporary server
 * home. setUp runs once: it copies the CSS template into a temp directory, points server.home at
 * it, and seeds an admin theme row and one user's font row through TestData. All tests share that
 * directory and data. clearThread clears the helpdesk and user id on the thread after each test,
 * so one test's context cannot leak into the next.
 */
package com.calvodex.servicedesk.setup.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.servicedesk.TestData;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.calvodex.mdh.MDHThreadLocal;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSSUtilTest {

	/**
	 * Being static, this directory is made once for the class and shared by every test, as is the
	 * data seeded into it.
	 */
	@TempDir
	static Path root;

	@BeforeAll
	static void setUp() throws Exception {
		Path style = Files.createDirectories(root.resolve("custom/style"));
		// The template is read relative to the working directory, so the tests must run from a
		// directory that holds custom/style; Files.copy throws otherwise.
		Files.copy(Path.of("custom/style/user_styles_template.css"), style.resolve("user_styles_template.css"));
		System.setProperty("server.home", root.toString());
		// Admin theme Dark with font Verdana, and user 7's own font Mono; the settings and font
		// tests below depend on these rows.
		TestData.save("GlobalPersonalize", "KEY", "theme_settings", "DATA", "{\"css_type\":\"Dark\",\"font_family\":\"Verdana\"}");
		TestData.save("UserPersonalization", "USERID", 7L, "CATEGORY", "userTheme", "NAME", "fontFamily", "DATA", "Mono");
	}

	@AfterEach
	void clearThread() {
		MDHThreadLocal.setHelpdesk(null);
		MDHThreadLocal.setUserId(null);
	}

	private static JSONObject colors() {
		return new JSONObject().put("font_family", "Lato").put("text_color", "#111111").put("background_color", "#ffffff")
				.put("header_color", "#0044aa").put("link_color", "#008800");
	}

	@Test
	void appliesThemeCss() throws Exception {
		assertEquals("{\"success\":true}", CSSUtil.getInstance().applyCustomizedCssSettings(colors()));
		String css = Files.readString(root.resolve("custom/style/user_styles.css"));
		// No '@' may remain in the written file. The CSS is passed as the failure message so that
		// a mismatch shows the output.
		assertTrue(css.contains("font-family: Lato;") && css.contains("color: #008800;") && !css.contains("@"), css);
		assertEquals("Lato", GlobalConfigUtil.getInstance().getGlobalConfigValue("font-family", "rta"));
		assertNotNull(GlobalConfigUtil.getInstance().getGlobalConfigValue("timestamp", "UI"));
	}

	@Test
	void themeCssOfAnotherHelpdeskAndFailures() throws Exception {
		MDHThreadLocal.setHelpdesk(5L);
		assertEquals("{\"success\":true}", CSSUtil.getInstance().applyCustomizedCssSettings(colors()));
		// With helpdesk 5 set, the file name takes the suffix _5 rather than overwriting the
		// default user_styles.css.
		assertTrue(Files.exists(root.resolve("custom/style/user_styles_5.css")));

		// A map holding only text_color gives success false rather than an exception.
		assertEquals("{\"success\":false}", CSSUtil.getInstance().applyCustomizedCssSettings(new JSONObject().put("text_color", "#000000")));
		System.setProperty("server.home", root.resolve("missing").toString());
		try {
			assertEquals("{\"success\":false}", CSSUtil.getInstance().applyCustomizedCssSettings(colors()));
		} finally {
			// Restored in finally, because test order is not fixed and the other tests need the
			// real root.
			System.setProperty("server.home", root.toString());
		}
	}

	@Test
	void themeSettingsWithDefaultsAndCache() throws Exception {
		CSSUtil util = CSSUtil.getInstance();
		assertEquals("Dark", util.getThemeType());
		assertEquals("Verdana", util.getAdminSetFontFamily());
		// With nothing stored for them, customizing is allowed and organize_tab gives null.
		assertTrue(util.getUserAllowedCustomizeTheme());
		assertNull(util.getUICustomization("organize_tab"));
		TestData.save("GlobalPersonalize", "KEY", "theme_settings", "DATA", "{\"css_type\":\"Light\"}");
		// Still Dark after the stored row changed, so the theme type is served from a cache.
		assertEquals("Dark", util.getThemeType());
	}

	@Test
	void userFontOverAdminFont() {
		MDHThreadLocal.setUserId(7L);
		assertEquals("Mono", CSSUtil.getInstance().getFontFamily());
		MDHThreadLocal.setUserId(8L);
		// User 8 has no font row, so the admin's Verdana is used, while user 7's Mono wins over
		// it.
		assertEquals("Verdana", CSSUtil.getInstance().getFontFamily());
	}
}
