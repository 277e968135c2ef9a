/*
 * Runs three jobs in a row for a user set on the current thread and prints each result. It
 * round-trips a parameter map through an encrypted key and strips path-traversal characters from a
 * path. It then turns one attachment row into JSON and builds theme CSS from a set of colours.
 */
package example;

import com.adventnet.servicedesk.kbase.form.AttachmentForm;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.security.SecurityUtil;
import com.calvodex.servicedesk.setup.util.CSSUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Calls a few of the library's jobs as the help desk would, and prints what comes back. */
public class Example {

	public static void main(String[] args) throws Exception {
		// The user id lives in a thread-local, so it applies only to calls made on this thread.
		MDHThreadLocal.setUserId(5L);
		SecurityUtil security = SecurityUtil.getInstance();
		String key = security.encryptParamValues(Map.of("requestId", "42"), 7);
		System.out.println("key: " + key + ", params: " + security.decryptParamValues(key));
		System.out.println("cleaned: " + security.removeDirectoryTraversalChars("../../etc/passwd"));

		Hashtable<String, Object> size = new Hashtable<>();
		size.put("size", 12);
		size.put("units", "KB");
		// The row is read by position: id, attachment key, file name, then a size table holding
		// the amount and its units.
		ArrayList<Object> row = new ArrayList<>(List.of(5L, "k1", "report.pdf", size));
		JSONArray reply = new JSONArray();
		AttachmentForm.getInstance().getComposedResponseJson(new ArrayList<>(List.of(row)), reply);
		System.out.println("attachments: " + reply);

		JSONObject colors = new JSONObject().put("font_family", "Lato").put("text_color", "#222222")
				.put("background_color", "#ffffff").put("header_color", "#0044aa").put("link_color", "#008800");
		System.out.println("theme: " + CSSUtil.getInstance().applyCustomizedCssSettings(colors));
	}
}
