/*
 * Every public method funnels into getPermission and differs only in the entity name and user it
 * passes. Most read the user from the thread-local, so they answer for whoever the current thread
 * serves; isUSerAllowedToViewAttachment takes its user as an argument instead.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.util.AeSdpBridgeInterface;
import com.calvodex.mdh.MDHThreadLocal;

import java.util.Iterator;

/**
 * Answers from the EntityPermission table: a row lets its user view that entity, and edit it where
 * EDITALLOWED is true. Entity names are matched ignoring case.
 */
public class AeSdpBridgeImpl implements AeSdpBridgeInterface {

	@Override
	public boolean isUserAllowedToViewEntity(String entity, Long entityID, boolean checkPermission) throws Exception {
		return getPermission(entity, entityID, MDHThreadLocal.getUserId()) != null;
	}

	@Override
	public boolean isUserAllowedToViewEntity(String entity, Long entityID, boolean checkPermission, boolean isPublic) throws Exception {
		// A public entity is viewable without any lookup; otherwise the answer falls back to the
		// stored row.
		return isPublic || isUserAllowedToViewEntity(entity, entityID, checkPermission);
	}

	@Override
	public boolean isUserAllowedToEditEntity(String entity, Long entityID, boolean checkPermission) throws Exception {
		Row row = getPermission(entity, entityID, MDHThreadLocal.getUserId());
		// Boolean.TRUE.equals treats a missing or null EDITALLOWED as no edit right, so a row
		// without it grants viewing only.
		return row != null && Boolean.TRUE.equals(row.get("EDITALLOWED"));
	}

	@Override
	public boolean isUSerAllowedToViewAttachment(Long userID, Long requestID) throws Exception {
		// The lookup always uses the entity name request_signoff, with the request id as the
		// entity id.
		return getPermission("request_signoff", requestID, userID) != null;
	}

	@Override
	public boolean checkArcPersmission(Long requestID) throws Exception {
		return getPermission("arc_request", requestID, MDHThreadLocal.getUserId()) != null;
	}

	/** The user's row for the entity, or null. */
	private Row getPermission(String entity, Long entityID, Long userID) throws Exception {
		// No current user means no permission, and the query is skipped.
		if (userID == null) {
			return null;
		}
		// Only the user filter goes to the database; the entity name and id are matched in memory
		// below.
		DataObject dObj = DataAccessUtil.getInstance().get("EntityPermission", new Criteria(Column.getColumn("EntityPermission", "USERID"), userID, QueryConstants.EQUAL));
		Iterator<Row> rows = dObj.getRows("EntityPermission");
		while (rows.hasNext()) {
			Row row = rows.next();
			// The id is compared as text, so id 100 matches a stored ENTITYID of "100", and a null
			// id becomes "null". The first row that matches wins.
			if (entity.equalsIgnoreCase(row.getString("ENTITY")) && String.valueOf(entityID).equals(row.getString("ENTITYID"))) {
				return row;
			}
		}
		return null;
	}
}
