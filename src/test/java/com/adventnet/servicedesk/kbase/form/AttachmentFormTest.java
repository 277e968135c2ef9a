/*
 * Checks AttachmentForm on three fronts: its lookup tables and field setters, the view, download,
 * add and delete rights it derives from permission rows seeded once for user 9, and the JSON it
 * builds from attachment rows. Before each permission check the form helper resets the fields that
 * decide rights. A value set by an earlier check then cannot carry over if getInstance hands back
 * the same form.
 */
package com.adventnet.servicedesk.kbase.form;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.servicedesk.TestData;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHThreadLocal;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AttachmentFormTest {

	@BeforeAll
	static void setUp() throws Exception {
		// Every row below belongs to user 9, the id the checks run as.
		MDHThreadLocal.setUserId(9L);
		// PurchaseRequest 100 may be edited, while 102 and Chat 200 may only be viewed.
		// PurchaseRequest 101 has no row at all and serves as the no-access case.
		TestData.save("EntityPermission", "ENTITY", "PurchaseRequest", "ENTITYID", 100L, "USERID", 9L, "EDITALLOWED", true);
		TestData.save("EntityPermission", "ENTITY", "PurchaseRequest", "ENTITYID", 102L, "USERID", 9L, "EDITALLOWED", false);
		TestData.save("EntityPermission", "ENTITY", "Chat", "ENTITYID", 200L, "USERID", 9L, "EDITALLOWED", false);
		// These rows carry no EDITALLOWED, so the bridge treats them as view-only.
		TestData.save("EntityPermission", "ENTITY", "request_signoff", "ENTITYID", 300L, "USERID", 9L);
		TestData.save("EntityPermission", "ENTITY", "request", "ENTITYID", 301L, "USERID", 9L);
		TestData.save("EntityPermission", "ENTITY", "arc_request", "ENTITYID", 400L, "USERID", 9L);
		// The only UserRole row, so isUserContainsRole is true for ViewProduct alone.
		TestData.save("UserRole", "USERID", 9L, "ROLENAME", "ViewProduct");
	}

	private static AttachmentForm form(String module, long entityID) {
		AttachmentForm form = AttachmentForm.getInstance();
		form.setModule(module);
		form.setEntityID(entityID);
		// Clearing the entity form and the public flag keeps a value from an earlier check from
		// deciding this one.
		form.setEntityForm(null);
		form.setIsPublic(false);
		return form;
	}

	private static List<Boolean> permissions(AttachmentForm form) throws Exception {
		// The order is view, download, add, delete, matching the expected lists below.
		return Arrays.asList(form.isAllowedToViewAttachment(), form.isAllowedToDownloadAttachment(), form.isAllowedToAddAttachment(), form.isAllowedToDeleteAttachment());
	}

	@Test
	void moduleDetailsAndFields() throws Exception {
		AttachmentForm form = AttachmentForm.getInstance();
		form.setModule("Change_ROLLOUTPLAN");
		// The asserts pin what a null module after Change_ROLLOUTPLAN yields: the change table
		// with its id column, and no module details.
		form.setModule(null);
		assertArrayEquals(new String[] {"ChangeFileAttachment", "CHANGEID"}, form.getTableDetails(form.getModule()));
		assertNull(form.getAttachmentModuleDetails());
		form.setModule("Project");
		assertArrayEquals(new String[] {"sdp.project.attachment", "Attachments_DIV"}, form.getAttachmentModuleDetails());
		assertEquals(4, form.getProcessingDetails("ChangeResolution").get(1).length);
		assertTrue(form.getProcessingDetails("Unknown").isEmpty());
		assertNull(form.getTableDetails("Product"));
		// The limit is in bytes. No setting gives 10 × 1048576 = 10485760, and "25" gives 25 ×
		// 1048576 = 26214400.
		assertEquals(10485760L, form.getMaxMbSize(null));
		assertEquals(26214400L, form.getMaxMbSize("25"));
		form.setEntityID("12");
		// Setting the text "null" after "12" leaves the id at 12.
		form.setEntityID("null");
		assertEquals(12L, form.getEntityID());
		form.setDescription("");
		// An empty description reads back as a non-breaking space entity.
		assertEquals("&nbsp;", form.getDescription());
		assertEquals("attach", form.getAttachmentMessage());
		// The message reads exceed while the limit flag is set; the flag is then cleared, so later
		// tests see the default.
		form.setLimitExceeded(true);
		assertEquals("exceed", form.getAttachmentMessage());
		form.setLimitExceeded(false);
	}

	@Test
	void bridgePermissions() throws Exception {
		// Edit rights on 100 give all four, and 101 with no row gives none. The view-only rows of
		// 102 and Chat 200 let view and download pass, while add and delete fail.
		assertEquals(List.of(true, true, true, true), permissions(form("PurchaseRequest", 100)));
		assertEquals(List.of(false, false, false, false), permissions(form("PurchaseRequest", 101)));
		assertEquals(List.of(true, true, false, false), permissions(form("PurchaseRequest", 102)));
		assertEquals(List.of(true, true, false, false), permissions(form("Chat", 200)));
		// Notifications 500 has no row, so viewing is refused until the public flag is set.
		assertFalse(form("Notifications", 500).isAllowedToViewAttachment());
		AttachmentForm notification = form("Notifications", 500);
		notification.setIsPublic(true);
		assertTrue(notification.isAllowedToViewAttachment());
		// Id 300 has a request_signoff row and 301 only a request row, and both pass; 302 has
		// neither and fails.
		assertTrue(form("request_signoff", 300).isAllowedToViewAttachment());
		assertTrue(form("request_signoff", 301).isAllowedToViewAttachment());
		assertFalse(form("request_signoff", 302).isAllowedToViewAttachment());
		// Viewing passes for 400, which has an arc_request row, and fails for 401, which has none.
		assertTrue(form("arc_request_signoff", 400).isAllowedToViewAttachment());
		assertFalse(form("arc_request_signoff", 401).isAllowedToViewAttachment());
		// A module the form does not know grants nothing, even for an id that has rows.
		assertEquals(List.of(false, false, false, false), permissions(form("Unknown", 100)));
	}

	@Test
	void entityFormAndProductRolePermissions() throws Exception {
		// A new instance built directly serves as the parent, kept apart from the form that form()
		// prepares; PurchaseRequest 101 has no permission row.
		AttachmentForm entityForm = new AttachmentForm();
		entityForm.setModule("PurchaseRequest");
		entityForm.setEntityID(101L);
		AttachmentForm form = form("Task", 1);
		form.setEntityForm(entityForm);
		assertEquals(List.of(true, true, false, false), permissions(form));

		// Both static switches stay set until reset. Each step below flips one, and the last step
		// leaves both off again for later tests.
		ServiceDeskUtil.IS_PRODUCT_ATTACHMENTS_ENABLED = true;
		ServiceDeskUtil.IS_PRODUCT_ROLES_ENABLED = true;
		// Product rights follow the switches: with roles on only view and download pass, with
		// roles off all four pass, and with attachments off none pass.
		assertEquals(List.of(true, true, false, false), permissions(form("Product", 1)));
		ServiceDeskUtil.IS_PRODUCT_ROLES_ENABLED = false;
		assertEquals(List.of(true, true, true, true), permissions(form("Product", 1)));
		ServiceDeskUtil.IS_PRODUCT_ATTACHMENTS_ENABLED = false;
		assertEquals(List.of(false, false, false, false), permissions(form("Product", 1)));
	}

	private static ArrayList<Object> row(Object id, Object key, int sizeIndex) {
		// Six slots with the size table placed at sizeIndex, so the same helper feeds readers that
		// expect the size at index 3 or 5.
		ArrayList<Object> row = new ArrayList<>(Arrays.asList(id, key, "a.txt", null, null, null));
		Hashtable<String, Object> size = new Hashtable<>();
		size.put("size", 12);
		size.put("units", "KB");
		row.set(sizeIndex, size);
		return row;
	}

	@Test
	void jsonReply() throws Exception {
		AttachmentForm form = AttachmentForm.getInstance();
		// With only an id and a file name set, the reply is a single object. The expected path
		// assumes server.home is unset, so the root is user.dir.
		form.setAttachmentID(77L);
		form.setFileName("a.txt");
		JSONObject single = (JSONObject) form.getFormAsJsonObject();
		assertEquals(System.getProperty("user.dir") + File.separator + "fileAttachments" + File.separator + "77", single.getString("filePath"));
		assertEquals("a.txt", single.getString("fileName"));

		// An added attachment turns the reply into an array: the id becomes the text "5", the size
		// joins amount and units as "12KB", and a missing key leaves content_url as the API path
		// ending in the id.
		form.setAddedAttachment(row(5L, null, 3));
		JSONObject added = ((JSONArray) form.getFormAsJsonObject()).getJSONObject(0);
		assertTrue(added.similar(new JSONObject("{\"size\":\"12KB\",\"attachment_key\":null,\"file_name\":\"a.txt\",\"id\":\"5\",\"content_url\":\"/api/v3/attachments/5\"}")), added.toString());

		// Two Task rows give two entries, and once an action response of deleted is set the array
		// comes back empty.
		Hashtable<String, List<List>> table = new Hashtable<>();
		table.put("Task", new ArrayList<>(List.of(row(6L, "k1", 5), row(7L, "k2", 5))));
		form.setAttachmentsDetails(table);
		assertEquals(2, ((JSONArray) form.getFormAsJsonObject()).length());
		form.setAttachmentActionResponse("deleted");
		assertTrue(((JSONArray) form.getFormAsJsonObject()).isEmpty());

		JSONArray urls = new JSONArray();
		// The last argument decides whether KEY is appended to the given prefix: true gives
		// dl?ID=5&KEY=k1 and false gives dl?ID=5. Both calls add to the same array, in call order.
		form.getComposedResponseJson(new ArrayList<>(List.of(row(5L, "k1", 5))), urls, "dl?ID=", true);
		form.getComposedResponseJson(new ArrayList<>(List.of(row(5L, "k1", 5))), urls, "dl?ID=", false);
		assertEquals("dl?ID=5&KEY=k1", urls.getJSONObject(0).getString("content_url"));
		assertEquals("dl?ID=5", urls.getJSONObject(1).getString("content_url"));
	}
}
