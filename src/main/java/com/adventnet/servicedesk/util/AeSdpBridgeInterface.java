/*
 * Declares the permission questions that one module asks about another's records; AeSdpBridgeImpl
 * answers them from stored permission rows, and each method returns true when access is granted.
 */
package com.adventnet.servicedesk.util;

/**
 * Answers whether the current user may view or edit an entity of another module.
 */
public interface AeSdpBridgeInterface {

	boolean isUserAllowedToViewEntity(String entity, Long entityID, boolean checkPermission) throws Exception;

	boolean isUserAllowedToViewEntity(String entity, Long entityID, boolean checkPermission, boolean isPublic) throws Exception;

	boolean isUserAllowedToEditEntity(String entity, Long entityID, boolean checkPermission) throws Exception;

	boolean isUSerAllowedToViewAttachment(Long userID, Long requestID) throws Exception;

	boolean checkArcPersmission(Long requestID) throws Exception;
}
