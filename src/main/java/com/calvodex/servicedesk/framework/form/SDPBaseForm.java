/*
 * Every form subclass must answer whether attachments may be added or deleted, and may throw while
 * working this out.
 */
package com.calvodex.servicedesk.framework.form;

/**
 * The base of the forms; each says whether the current user may add or delete its attachments.
 */
public abstract class SDPBaseForm {

	public abstract Boolean isAllowedToAddAttachment() throws Exception;

	public abstract Boolean isAllowedToDeleteAttachment() throws Exception;
}
