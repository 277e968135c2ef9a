/*
 * Form bean for one attachment request. It holds the module, entity id, file details and size
 * limit, and from the module it picks label keys, the attachment table, the permission check and
 * the JSON shape. setModule folds the change sub-sections into "Change", so the table lookups see
 * one module name. The permission methods defer to a linked entity form when one is set. Otherwise
 * each loads a bridge implementation by class name and asks it about the entity id.
 * getFormAsJsonObject reads whatever the caller stored earlier (action response, attachment table,
 * added rows or attachment id), so those setters must run before it.
 */
package com.adventnet.servicedesk.kbase.form;

import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.servicedesk.kbase.util.AttachmentUtil;
import com.adventnet.servicedesk.util.AeSdpBridgeInterface;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.framework.form.SDPBaseForm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachmentForm extends SDPBaseForm  {

    /**
     * Instance handed out by getInstance; it is created on first use and then reused.
     */
    private static AttachmentForm attachmentform = null;
       
    /**
     * Synchronized so that two first callers cannot each create an instance. Fields set on the
     * returned object are seen by every caller that uses getInstance.
     */
    public static synchronized AttachmentForm getInstance() {
       
        if(attachmentform == null)
        {
            attachmentform = new AttachmentForm();
        }
        return attachmentform;
    }
    
     private String module = "";
    /**
     * A null, non-String or literal "null" argument is ignored and the previous value stays. The
     * five change sub-section keys collapse to "Change", e.g. "Change_ROLLOUTPLAN" becomes
     * "Change", so getTableDetails returns ChangeFileAttachment/CHANGEID for any of them.
     */
    public void setModule(Object module){
        
        if(module !=null && module instanceof String && !"null".equals(module)) {
            if(module.equals("Change_IMPACTDESC") || module.equals("Change_ROLLOUTPLAN") || 
                    module.equals("Change_BACKOUTPLAN") || module.equals("Change_CHECKLIST") || 
                    module.equals("Change_REVIEW") ){
                this.module = "Change";
            } else {
                this.module = module.toString();
            }
        }       
    }  
    
    public String getModule(){
        return module;
    } 
    
    private String key = "";
    /**
     * A null argument is ignored, so the key stays "" or keeps its last value.
     */
    public void setKey(String key){
    	if(key != null) {
    		this.key = key;
    	}
    }  
    
    public String getKey(){
        return key;
    } 
    
    /**
     * Returns two parallel arrays: element 0 holds label keys and element 1 holds the matching
     * rename names. They are aligned by index, e.g. for "ChangeResolution" index 1 pairs
     * "sdp.change.rollout" with "ROLLOUTPLAN". An unmatched module gives an empty list, and a null
     * module throws NullPointerException. "Product" matches only while product attachments are
     * enabled.
     */
    public List<String[]> getProcessingDetails(String module) throws Exception{
        //returns the saving and renaming details based on the module
        List<String[]> details = new ArrayList<String[]>();
        if(module.equals("Project")) {
            details.add(new String[] {"sdp.project.attachment"});
            details.add(new String[] {"Project"});
        }
        else if(module.equals("MileStone")) {
            details.add(new String[] {"sdp.project.milestone.attachment"});
            details.add(new String[] {"MileStone"});
            
        }
        else if(module.equals("Task")) {
            details.add(new String[] {"sdp.task.attachment.title"});    
            details.add(new String[] {"Task"});
            
        }
        else if(module.equals("Change_Review")) {
            details.add(new String[] {"sdp.change.review"});    
            details.add(new String[] {"REVIEW"});
            
        }else if(module.equals("ChangeResolution")){
            details.add(new String[] {"sdp.change.impact","sdp.change.rollout","sdp.change.backout","sdp.change.checklist"});
            details.add(new String[] {"IMPACTDESC","ROLLOUTPLAN","BACKOUTPLAN","CHECKLIST"});
        }
        else if(module.equals("PurchaseRequest")) {
            details.add(new String[] {"sdp.common.attach.purchaserequest.attachedList"});
            details.add(new String[] {"PurchaseRequest"});
        } else if(module.equals("Chat")) {
            details.add(new String[] {"sdp.common.attach.attachedList"});
            details.add(new String[] {"Chat"});
        } else if(ServiceDeskUtil.IS_PRODUCT_ATTACHMENTS_ENABLED && module.equals("Product")) {
            details.add(new String[] {"sdp.common.attach.attachedList"});
            details.add(new String[] {"Product"});
        }
        return details;
    }
    
    /**
     * Returns {attachment table, primary key column} for the module. It returns null for any
     * module not listed, including "Product" while product attachments are disabled, so callers
     * must check for null.
     */
    public String[] getTableDetails(String module){
        //returns the attachment table and pkey related to the module
        if(module.equals("Project")) {
            return new String[] {"ProjectAttachments","PROJECTID"};
        }
        else if(module.equals("MileStone")) {
            return new String[] {"MileStoneAttachments","MILESTONEID"};
            
        }
        else if(module.equals("Task")) {
            return new String[] {"TaskAttachments","TASKID"};    
            
        }
        else if(module.equals("Change")) {
            return new String[] {"ChangeFileAttachment","CHANGEID"};    
            
        }
        else if(module.equals("PurchaseRequest")) {
            return new String[] {"PRAttachment","REQUESTID"};
        }
        else if(module.equals("Chat")) {
            return new String[] {"ChatAttachments","CHAT_INFOID"};
        } else if(ServiceDeskUtil.IS_PRODUCT_ATTACHMENTS_ENABLED && module.equals("Product")) {
            return new String[] {"ComponentAttachment","COMPONENTID"};
        }
        return null;
    }
    
    /**
     * Converts a size given in megabytes to bytes. A null argument gives the default of 10 MB =
     * 10485760 bytes. For "25" the int is widened to long before the multiplications, giving
     * 25*1024*1024 = 26214400. A non-numeric string throws NumberFormatException.
     */
    public long getMaxMbSize(String size){
        long maxSize = 10*1024*1024;
        if(size != null){
                maxSize = Integer.parseInt(size);
                maxSize = maxSize*1024*1024;        
        }
        return maxSize;
    }
    
     /**
     * variable "fileName"
    */
	private String fileName = "";
	/**
	 * this is the set method for the variable "fileName"
	*/
	public void setFileName( String fileName )
	{
	   this.fileName = fileName;
	}
	/**
	 * this is the get method for the variable "fileName"
	*/
	public String getFileName()
	{
		return fileName;
	}
        /**
         * Returns the stored file name unchanged, the same value as getFileName.
         */
        public String getDisp_FileName(){
            return fileName ;
        }
    
     /**
     * variable "sizeinbytes"
    */
	private String sizeinbytes = "";
	
	/**
	 * this is the set method for the variable "sizeinbytes"
	*/
	public void setSizeInBytes( String sizeinbytes )
	{
	   this.sizeinbytes = sizeinbytes;
	}
	
	/**
	 * this is the get method for the variable "sizeinbytes"
	*/
	public String getSizeInBytes()
	{
		return sizeinbytes;
	}

	/**
     * variable "userID"
    */
	private long userID = 0;
	/**
	 * this is the set method for the variable "userID"
	*/
	public void setUserID( long userID )
	{
	   this.userID = userID;
	}
	/**
	 * this is the get method for the variable "userID"
	*/
	public long getUserID()
	{
		return userID;
	}

    /**
     * variable "operation"
    */
	private String operation = "";
	/**
	 * this is the set method for the variable "operation"
	*/
	public void setOperation( String operation )
	{
	   this.operation = operation;
	}
	/**
	 * this is the get method for the variable "operation"
	*/
	public String getOperation()
	{
		return operation;
	}
        
    /**
     * variable "maxSize"
    */
	private long  maxSize= 0;
	/**
	 * this is the set method for the variable "maxSize"
	*/
	public void setMaxSize( long  maxSize )
	{
	   this.maxSize= maxSize;
	}
	/**
	 * this is the get method for the variable "maxSize"
	*/
	public long getMaxSize()
	{
		return maxSize;
	}
        
    /**
     * variable "ENTITYID"
    */
	private Long entityid = 0L;
	/**
	 * this is the set method for the variable "ENTITYID"
	*/
	public void setEntityID(Object entityid)
	{
		// Accepts a non-empty String other than "null", parsed as a Long; a non-numeric string
		// throws NumberFormatException. A Long is stored as is. Null, "", "null" and any other
		// type are ignored, so the previous value (initially 0) remains.
		if(entityid != null && entityid instanceof String && !entityid.equals("") && 
                                    !"null".equals(entityid)){
                                this.entityid = new Long((String)entityid);
                            }
                            else if(entityid instanceof Long){
                                this.entityid = (Long)entityid ;
                            }	
	}

	/**
	 * this is the get method for the variable "ENTITYID"
	*/
	public Long getEntityID()
	{
		return entityid;
	}
        
     /**
     * variable "description"
    */
	private String description = "";
	/**
	 * this is the set method for the variable "description"
	*/
	public void setDescription( String description )
	{
		// An empty string is stored as the HTML non-breaking space "&nbsp;", so a rendered
		// description is never blank. A null argument throws NullPointerException.
		if(!description.equals(""))
	   this.description = description;
                else
                    this.description = "&nbsp;";
	}
	/**
	 * this is the get method for the variable "description"
	*/
	public String getDescription()
	{
		return description;
	}
        
	   

    public AttachmentForm() {
        super();
    }
    
    /**
     * Reads the clock on every call, in milliseconds since the epoch.
     */
    public long getCurrentTime()
    {
        return System.currentTimeMillis();
    }
    
        private boolean isMultipart = false;
    
	public void setIsMultiPart( boolean isMultipart )
	{
	   this.isMultipart = isMultipart;
	}
	
	public boolean getIsMultiPart()
	{
		return isMultipart;
	}

  /**
     * variable "message"
    */
        private String message = "";   
        /**
         * Answers "exceed" once setLimitExceeded(true) has been called, and "attach" otherwise.
         */
        public String getAttachmentMessage() 
        {              
            if(getLimitExceeded())
                    return "exceed";
            return "attach";
        }

        
	/**
	 * variable "uploadedFileItem"
	 */
	private UploadedFileItem uploadedFileItem = null;
	/**
	 * this is the get method for the variable "uploadedFileItem"
	 */
	public UploadedFileItem getUploadedFileItem()
	{
		return uploadedFileItem;
	}
	/**
	 * this is the set method for the variable "uploadedFileItem"
	 */
	public void setUploadedFileItem(UploadedFileItem uploadedFileItem)
	{
		this.uploadedFileItem= uploadedFileItem;
	}     
        
	/**
	 * variable "limitExceeded"
	 */
	private boolean limitExceeded = false;

	/**
	 * this is the set method for the variable "limitExceeded"
	 */
	public void setLimitExceeded(boolean limitExceeded)
	{
		this.limitExceeded= limitExceeded;
	}
	/**
	 * this is the get method for the variable "limitExceeded"
	 */
	public boolean getLimitExceeded()
	{
		return limitExceeded;
	}
        
	/**
	 * variable "filePath"
	 */
	private String filePath = "";

	/**
	 * this is the set method for the variable "filePath"
	 */
	public void setFilePath(String filePath)
	{
		this.filePath= filePath;
	}
	/**
	 * this is the get method for the variable "filePath"
	 */
	public String getFilePath()
	{
		return filePath;
	}
    /**
     * When set, isAllowedToViewAttachment returns true at once and the add and delete checks
     * delegate to this form instead of checking by module.
     */
    private SDPBaseForm entityForm = null;
        
   
    public void setEntityForm(SDPBaseForm entityForm){
        this.entityForm = entityForm;
        
    }
    
    public SDPBaseForm getEntityForm(){
        return this.entityForm;
    }
    
    /**
     * Rebuilds the lookup map on each call and returns {label key, container div id} for the
     * current module. It returns null for any module not listed, e.g. "Change" or "Chat".
     */
    public String[] getAttachmentModuleDetails(){
        HashMap module_AttachmentDivMap= new HashMap();
        module_AttachmentDivMap.put("Project", new String[] {"sdp.project.attachment","Attachments_DIV"});
        module_AttachmentDivMap.put("MileStone", new String[] {"sdp.project.milestone.attachment","MileStoneAttachment_DIV"});
        module_AttachmentDivMap.put("Task", new String[] {"sdp.task.attachment.title","TaskAttachment_DIV"});
        module_AttachmentDivMap.put("PurchaseRequest", new String[] {"sdp.common.attach.purchaserequest.attachedList","PurchaseRequestAttachment_DIV"});
        return (String[]) module_AttachmentDivMap.get(getModule());        
    }
    
    /**
     * Each value is a list of attachment rows; getFormAsJsonObject casts each value to ArrayList
     * and renders every row.
     */
    private Hashtable<String, List<List>> attachmentsDetails;
    public void setAttachmentsDetails(Hashtable<String, List<List>> attachmentsDetails){
        this.attachmentsDetails = attachmentsDetails;
    } 
    
    public Hashtable<String, List<List>> getAttachmentsDetails(){
        return attachmentsDetails;
    }
    
    
    /**
     * When this is "deleted", getFormAsJsonObject returns an empty array whatever else is stored.
     */
    private String actionResponse = null;
    public void setAttachmentActionResponse(String actionResponse){
        this.actionResponse = actionResponse;
    } 
    
    public String getAttachmentActionResponse(){
        return actionResponse;
    }
    
    
    /**
     * Download uses exactly the same rule as viewing.
     */
    public Boolean isAllowedToDownloadAttachment() throws Exception{
        return isAllowedToViewAttachment();
    }
   
    /**
     * Module names are matched ignoring case, and the bridge class is loaded by reflection on
     * every call. Notifications also pass the isPublic flag, so setIsPublic must be called first.
     * A module with no branch gets false.
     */
    public Boolean isAllowedToViewAttachment() throws Exception{
        if(entityForm != null){
            return true;
        }
        else if("PurchaseRequest".equalsIgnoreCase(getModule())){
            AeSdpBridgeInterface sdpBridge = (AeSdpBridgeInterface) Class.forName("com.adventnet.servicedesk.utils.AeSdpBridgeImpl").newInstance();
            return sdpBridge.isUserAllowedToViewEntity("PurchaseRequest", getEntityID(), true);
        }else if("Chat".equalsIgnoreCase(getModule())){
            AeSdpBridgeInterface sdpBridge = (AeSdpBridgeInterface) Class.forName("com.adventnet.servicedesk.utils.AeSdpBridgeImpl").newInstance();
            return sdpBridge.isUserAllowedToViewEntity("chat", getEntityID(), true);
        }
        else if("Notifications".equalsIgnoreCase(getModule())){
            AeSdpBridgeInterface sdpBridge = (AeSdpBridgeInterface) Class.forName("com.adventnet.servicedesk.utils.AeSdpBridgeImpl").newInstance();
            return sdpBridge.isUserAllowedToViewEntity("Notifications", getEntityID(), false,getIsPublic());
        }
        else if(ServiceDeskUtil.IS_PRODUCT_ATTACHMENTS_ENABLED && "product".equalsIgnoreCase(getModule())){
            // With product roles disabled, anyone passes; otherwise the user needs the ViewProduct
            // role.
            return !ServiceDeskUtil.IS_PRODUCT_ROLES_ENABLED ||
                                    ServiceDeskUtil.getInstance().isUserContainsRole("ViewProduct");
        }
        else if("request_signoff".equalsIgnoreCase(getModule())){
            AeSdpBridgeInterface sdpBridge = (AeSdpBridgeInterface) Class.forName("com.adventnet.servicedesk.utils.AeSdpBridgeImpl").newInstance();
            // First checks access to the attachment itself for the user id held by the current
            // thread. Only if that fails does it fall back to view permission on the request with
            // the same id.
            boolean result = sdpBridge.isUSerAllowedToViewAttachment(MDHThreadLocal.getUserId(), getEntityID());
            if(result) {
            	return result;
            }
            return sdpBridge.isUserAllowedToViewEntity("request", getEntityID(), true);
        }
        else if("arc_request_signoff".equalsIgnoreCase(getModule())){
            AeSdpBridgeInterface sdpBridge = (AeSdpBridgeInterface) Class.forName("com.adventnet.servicedesk.utils.AeSdpBridgeImpl").newInstance();
            return sdpBridge.checkArcPersmission(getEntityID());
        }
        return false;
    }
    
    @Override
    public Boolean isAllowedToAddAttachment() throws Exception{
        if(entityForm != null){
            return entityForm.isAllowedToAddAttachment();
        }
        else if("PurchaseRequest".equalsIgnoreCase(getModule())){
            AeSdpBridgeInterface sdpBridge = (AeSdpBridgeInterface) Class.forName("com.adventnet.servicedesk.utils.AeSdpBridgeImpl").newInstance();
            return sdpBridge.isUserAllowedToEditEntity("PurchaseRequest", getEntityID(), true);
        }else if("Chat".equalsIgnoreCase(getModule())){
            AeSdpBridgeInterface sdpBridge = (AeSdpBridgeInterface) Class.forName("com.adventnet.servicedesk.utils.AeSdpBridgeImpl").newInstance();
            return sdpBridge.isUserAllowedToEditEntity("chat", getEntityID(), true);
        }
        else if(ServiceDeskUtil.IS_PRODUCT_ATTACHMENTS_ENABLED && "product".equalsIgnoreCase(getModule())){
            return !ServiceDeskUtil.IS_PRODUCT_ROLES_ENABLED ||
                                    ServiceDeskUtil.getInstance().isUserContainsRole("CreateProducts") ||
                                    ServiceDeskUtil.getInstance().isUserContainsRole("ModifyProducts");
        }
        return false;
    }
    
    @Override
    public Boolean isAllowedToDeleteAttachment() throws Exception{
        if(entityForm != null){
            return entityForm.isAllowedToDeleteAttachment();
        }
        else if("PurchaseRequest".equalsIgnoreCase(getModule())){
            AeSdpBridgeInterface sdpBridge = (AeSdpBridgeInterface) Class.forName("com.adventnet.servicedesk.utils.AeSdpBridgeImpl").newInstance();
            return sdpBridge.isUserAllowedToEditEntity("PurchaseRequest", getEntityID(), true);
        }
        else if(ServiceDeskUtil.IS_PRODUCT_ATTACHMENTS_ENABLED && "product".equalsIgnoreCase(getModule())){
            return !ServiceDeskUtil.IS_PRODUCT_ROLES_ENABLED || ServiceDeskUtil.getInstance().isUserContainsRole("ModifyProducts");
        }
        return false;
    }
    
    /**
     * Collects rows added one call at a time; it stays null until the first setAddedAttachment.
     */
    ArrayList attchmentDetail = null;
    /**
     * Appends rather than replaces: each call adds the given row as one more element, creating the
     * list on first use. Two calls therefore give a two-row list for getComposedResponseJson.
     */
    public void setAddedAttachment(ArrayList attchmentDetails){
     
        if (attchmentDetail ==null) {
            attchmentDetail= new ArrayList();
        }
           attchmentDetail.add(attchmentDetails);       
    }
    
    /**
    * variable "attachmentID"
    */
    private Long attachmentID = null;
    /**
    * this is the set method for the variable "attachmentID"
    */
    public void setAttachmentID( Long attachmentID )
    {
            this.attachmentID = attachmentID ;
    }

    /**
     * this is the get method for the variable "attachmentID"
    */
    public Long getAttachmentID()
    {
            return attachmentID ;
    }
    
    /**
     * Returns a JSONArray or a JSONObject, hence Object. The sources are checked in order: a
     * "deleted" response gives an empty array, then a non-empty attachment table renders all its
     * values, then the accumulated added rows. If none of these applies, a single object describes
     * the current attachment.
     */
    public Object getFormAsJsonObject() throws Exception {

    	JSONArray returnArray = new JSONArray();
        Hashtable attachmentTable = getAttachmentsDetails();
        if(getAttachmentActionResponse() != null && "deleted".equals(getAttachmentActionResponse())) {
        	return returnArray;
        }
        if(attachmentTable != null && attachmentTable.size() != 0) {
        	Collection attachmentDetails = attachmentTable.values();
        	Iterator iter = attachmentDetails.iterator();
        	while(iter.hasNext()) {
        		ArrayList attachDetailsAry = (ArrayList) iter.next();
        		getComposedResponseJson(attachDetailsAry, returnArray);
        	}
        } else {
        	if(attchmentDetail != null) {
        		getComposedResponseJson(attchmentDetail, returnArray);
        	} else {
        		JSONObject jsonForm = new JSONObject();
            	// Looks up the file path by the stored attachment id. This branch runs only when
            	// no rows are available, so it describes a single attachment.
            	jsonForm.put("filePath", AttachmentUtil.getInstance().getAttachmentPath(getAttachmentID()));
            	jsonForm.put("fileName", getFileName());
            	jsonForm.put("authenticationID", getAuthenticationID());
            	return jsonForm;
        	}
        }
        return returnArray;
    }
    
    /**
     * Passes a null URL, so every content_url uses the default "/api/v3/attachments/<id>" form.
     */
    public void getComposedResponseJson (ArrayList attachmentDetailList, JSONArray returnArray) throws Exception {
    	getComposedResponseJson (attachmentDetailList, returnArray, null, false);
    }
    
    /**
     * Each row is read by position: 0 id, 1 attachment key (may be null), 2 file name, and a size
     * table at 3 or 5. One JSON object is appended to returnArray per row.
     */
    public void getComposedResponseJson (ArrayList attachmentDetailList, JSONArray returnArray, String url, boolean forNonLogin) throws Exception {
    	 
        for (int i=0; i<attachmentDetailList.size();i++) {
            ArrayList attachmentDetails = (ArrayList) attachmentDetailList.get(i);
            JSONObject jsonForm = new JSONObject();
            jsonForm.put("id", attachmentDetails.get(0).toString());
            if(attachmentDetails.get(1) != null) {
                jsonForm.put("attachment_key", attachmentDetails.get(1).toString());
            } else {
                // A null key becomes JSON null, so the field is always present in the output.
                jsonForm.put("attachment_key", JSONObject.NULL);
            }
            jsonForm.put("file_name", attachmentDetails.get(2));
            // Uses index 3 when it holds a Hashtable and otherwise index 5. The size field joins
            // "size" and "units" with no space, e.g. 12 and "KB" give "12KB".
            Hashtable sizeDetails = attachmentDetails.get(3) instanceof Hashtable ? (Hashtable)attachmentDetails.get(3) : (Hashtable)attachmentDetails.get(5);
            jsonForm.put("size", sizeDetails.get("size") + "" + sizeDetails.get("units"));
            
            if(url == null) {
            	jsonForm.put("content_url", "/api/v3/attachments/" + attachmentDetails.get(0));
            } else {
            	// For access without login, the key is appended as a query parameter, e.g. id 7
            	// and key "abc" give url + "7&KEY=abc". Otherwise only the id is appended to the
            	// URL.
            	if(forNonLogin) {
            		jsonForm.put("content_url", url + attachmentDetails.get(0) + "&KEY=" + attachmentDetails.get(1));
            	} else {
            		jsonForm.put("content_url", url + attachmentDetails.get(0));
            	}
            }
            returnArray.put(jsonForm);
        }
    }
    
    /**
     * Read only by the Notifications view check.
     */
    private boolean isPublic = false;
    public void setIsPublic( boolean ispublic )
    {
       this.isPublic = ispublic;
    }
        
    public boolean getIsPublic()
    {
        return isPublic;
    }

    /**
     * Echoed in the single-attachment JSON object built by getFormAsJsonObject.
     */
    private Long authenticationID = null;
    public void setAuthenticationID( Long authenticationID )
    {
        this.authenticationID = authenticationID;
    }

    
    public Long getAuthenticationID()
    {
        return authenticationID;
    }

     private Long chat_infoid = null;
    public void setChatInfoId(Long value){
        chat_infoid = value;
    }
    
     public Long getChatInfoId(){
        return chat_infoid;
    }
}
