/*
 * Builds an attachment's folder path from the server's root folder, through one shared instance.
 */
package com.adventnet.servicedesk.kbase.util;

import com.adventnet.servicedesk.server.utils.SDDataManager;

import java.io.File;

public class AttachmentUtil {

	private static final AttachmentUtil INSTANCE = new AttachmentUtil();

	public static AttachmentUtil getInstance() {
		return INSTANCE;
	}

	/** The folder under the root folder where the attachment is kept. */
	public String getAttachmentPath(Long attachmentID) {
		// With root /srv and id 77 this gives /srv/fileAttachments/77 where the separator is /; a
		// null id gives the text null.
		return SDDataManager.getInstance().getRootDir() + File.separator + "fileAttachments" + File.separator + attachmentID;
	}
}
