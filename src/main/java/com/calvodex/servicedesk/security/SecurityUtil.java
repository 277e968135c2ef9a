package com.calvodex.servicedesk.security;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.common.util.TechnicianKeyUtil;
import com.calvodex.servicedesk.authentication.util.RSAUtil;
import com.calvodex.servicedesk.authentication.util.SDAuthUtil;
import com.zoho.security.util.TikaUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.apache.tika.mime.MediaType;
import org.apache.tika.mime.MediaTypeRegistry;
import org.apache.tika.mime.MimeType;
import org.apache.tika.mime.MimeTypeException;
import org.apache.tika.mime.MimeTypes;
import org.apache.tomcat.util.http.SameSiteCookies;
import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityUtil {

	private static SecurityUtil secUtil = null;
	private static final Logger LOGGER = Logger.getLogger(SecurityUtil.class.getName());
	private static final Logger REMOTE_COMMAND_LOGGER = Logger.getLogger("RemoteCommandMonitoring");

	private static final String PATH = "path";
	private static final String USER_TYPE = "usertype";
	private static final String OPERATION_NAME = "operation-name";
	private static final String OPERATION_VALUE = "operation-value";
	private static final String ROLES = "roles";
	private static final String URL = "url";
	private static final String METHOD = "method";
	private static final String MODULE = "module";
	private static final String OPERATION = "operation";
	private static final String PARAM = "param";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String REGEX = "regex";
	public static final int ALLOW = 1;
	public static final int REJECT = 2;
	public static final int INVALID_PARAM = 3;
	public static final String CSRF_PARAM_NAME = "sdpcsrfparam";
	public static final String CSRF_COOKIE_NAME = "sdpcsrfcookie";
	private Map<String,List<String>> extVsMimeTypes = new HashMap<>();
	public static final String LOGIN_CSRF_PARAM_NAME = "sdplogincsrfparam";
	public static final String LOGIN_CSRF_COOKIE_NAME = "sdplogincsrfcookie";
	private String sameSiteValue = null;
	private HashMap accessConf = new HashMap();
	
	public SecurityUtil() {
		loadFileExtensionAndMimeTypes(true);
		try {
			sameSiteValue = GlobalConfigUtil.getInstance().getGlobalConfigValue("SAMESITECOOKIE", "SECURITY_SETTINGS");
			sameSiteValue = SameSiteCookies.fromString(sameSiteValue).getValue();
		} catch (Exception e) {
			e.printStackTrace();
			sameSiteValue = null;
		}
	}

	public static synchronized SecurityUtil getInstance() {
		if (secUtil == null) {
			secUtil = new SecurityUtil();
		}
		return secUtil;
	}
	
	public String encryptParamValues(Map paramsMap, Integer validityNoOfDays, Long userID) {
		try
		{
			if(userID == null) {
				userID = ServiceDeskUtil.getInstance().getUserId();
			}
			if(userID == null && paramsMap.containsKey("apprId")){
				userID = Long.parseLong(paramsMap.get("apprId").toString().trim());
			}else if(userID == null){
				userID = ServiceDeskUtil.getInstance().getSystemUser();
			}
		String urlStr = null;
		String encryptKey = null;
		if(paramsMap.size() > 0)
		{
			for(Object paramName : paramsMap.keySet())
			{
				if(urlStr ==  null)
				{
					urlStr = paramName.toString()+":::"+paramsMap.get(paramName).toString();
				}else
				{
					urlStr += "###"+paramName.toString()+":::"+paramsMap.get(paramName).toString();
				}
			}
		}
		String data = TechnicianKeyUtil.getInstance().generateTechAPIKey(null, null);
		if(urlStr == null)
		{
			return null;
		}
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(data.getBytes());
		byte[] bytes = md.digest();
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < bytes.length; i++)
		{
			sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		encryptKey = sb.toString();
		addEncryptParamValues(encryptKey, urlStr, validityNoOfDays, userID);
		return encryptKey;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public String encryptParamValues(Map paramsMap, Integer validityNoOfDays) {
		return encryptParamValues(paramsMap, validityNoOfDays, null);
	}

    private void addEncryptParamValues(String key, String urlStr, Integer validityNoOfDays, Long userID) throws Exception
    {
    	   if(userID == null) {
    		   userID = ServiceDeskUtil.getInstance().getUserId();
    	   }
           DataObject dObject = DataAccessUtil.getInstance().constructDataObject();
           Row rowObj = new Row("URLEncryptionDetails");
           rowObj.set("ENCRYPTEDURL", urlStr);
           rowObj.set("ENCRYPTEDKEY", key);
           rowObj.set("CREATEDTIME", Long.valueOf(System.currentTimeMillis()));
           rowObj.set("CREATEDBY", userID);
           if(validityNoOfDays != null ) {
        	   rowObj.set("VALIDITY", validityNoOfDays);
           }
           dObject.addRow(rowObj);
           ResourcesUtil.getInstance().getPersistenceLite().add(dObject);
    }

    public Map decryptParamValues(String encryptKey)
    {
		try
		{
			if(encryptKey == null)
			{
				return null;
			}
			String urlStr = getEncryptURL(encryptKey);
			if(urlStr == null)
			{
				return null;
			}
			Map<String,String> paramsMap = new HashMap<String,String>();
			String paramArray[] =  urlStr.split("###");
			String tempParams [] = null;
			for(String param : paramArray)
			{
				tempParams =  param.split(":::");
				if(tempParams.length >1)
				{
					paramsMap.put(tempParams[0], tempParams[1]);
				}
			}
			return paramsMap;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
    
    private String getEncryptURL(String encryptKey) throws Exception
    {
    	 Criteria cri = new Criteria(Column.getColumn("URLEncryptionDetails", "ENCRYPTEDKEY"), encryptKey, QueryConstants.EQUAL);
    	 DataObject dObj = DataAccessUtil.getInstance().get("URLEncryptionDetails", cri);
    	 if(dObj.containsTable("URLEncryptionDetails"))
    	 {
    		return (String) dObj.getFirstRow("URLEncryptionDetails").get("ENCRYPTEDURL");
    	 }
    	 return null;
    }
    
    public String removeDirectoryTraversalChars(String fileName) throws Exception {
		if (fileName != null) {
			fileName = fileName.replace("\\", "_");
			fileName = fileName.replace("/", "_");
			fileName = fileName.replace("..", "_");
			fileName = fileName.replaceAll("\\u0000", "");
		}
		return fileName;
	}
	
	public String getCSRFParamName(HttpServletRequest request) {
    	return com.adventnet.iam.security.SecurityUtil.getCSRFParamName(request);
    }
    
    public String getCSRFParamValue(HttpServletRequest request) {
    	return com.adventnet.iam.security.SecurityUtil.getCSRFCookie(request);
    }
    
    public Long getUrlId(String encodeKey) {
    	Criteria keyCriteria = new Criteria(Column.getColumn("URLEncryptionDetails", "ENCRYPTEDKEY"), encodeKey, QueryConstants.LIKE);
        DataObject encryptedDObj = null;
        try {
            encryptedDObj = DataAccessUtil.getInstance().get("URLEncryptionDetails", keyCriteria);
            if (!encryptedDObj.containsTable("URLEncryptionDetails")) {
                return null;
            }
            return (Long) encryptedDObj.getFirstRow("URLEncryptionDetails").get("URLID");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    
    public String getEncodeKey(Long urlId) {
    	Criteria keyCriteria = new Criteria(Column.getColumn("URLEncryptionDetails", "URLID"), urlId, QueryConstants.EQUAL);
        DataObject encryptedDObj = null;
        try {
            encryptedDObj = DataAccessUtil.getInstance().get("URLEncryptionDetails", keyCriteria);
            if (!encryptedDObj.containsTable("URLEncryptionDetails")) {
                return null;
            }
            return (String) encryptedDObj.getFirstRow("URLEncryptionDetails").get("ENCRYPTEDKEY");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    
    public String decryptAES(String encodedData, String encryptedSecretKey, String encryptedIV) {
        try {
            byte[] encrypted = Base64.getDecoder().decode(encodedData);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptedSecretKey = RSAUtil.decrypt(encryptedSecretKey);
            encryptedIV = RSAUtil.decrypt(encryptedIV);
            SecretKeySpec keyspec = new SecretKeySpec(Base64.getDecoder().decode(encryptedSecretKey), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(Base64.getDecoder().decode(encryptedIV));
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            byte[] original = cipher.doFinal(encrypted);
            return new String(original);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return encodedData;
    }
    
    public String decryptDataWithRSA(String data) throws Exception {
	    if(data != null && !"".equals(data)) {
	        return SDAuthUtil.getSDAuthHandler().decryptPassword(data);
        }
	    return data;
    }
    
    public String getPublicKey() {
		return RSAUtil.getPublicKey();
	}
    
    private List<String> getAsMimesList(JSONArray arr) {
    	List<String> list = new ArrayList();
    	for(int i=0; i<arr.length(); i++) {
    		list.add(Pattern.quote(arr.getString(i)));
    	}
    	return list;
    }
    
    public synchronized DataObject getAttachmentConfigCache() throws Exception{
    	DataObject dobj = (DataObject) CacheUtil.getFromCache("ATTACHMENTCONFIG");
    	if(dobj == null || dobj.isEmpty()) {
    		dobj = DataAccessUtil.getInstance().get("AttachmentConfig", (Criteria) null);	
    		Row row = dobj.getRow("AttachmentConfig", new Criteria(Column.getColumn("AttachmentConfig", "PARAMETER"), "BlackList_Or_WhiteList", QueryConstants.EQUAL));
            String blackOrWhite = row.getString("PARAMVALUE");
    		if(blackOrWhite.equalsIgnoreCase("blacklist")) {
            	extVsMimeTypes = new HashMap<>();
            	loadFileExtensionAndMimeTypes(false); //passing false excludes the supertypes from the mime type list
            }
    		else { 
    			extVsMimeTypes = new HashMap<>();
    			loadFileExtensionAndMimeTypes(true);
    		}
    		List<String> tableList = new ArrayList(1);
			tableList.add("AttachmentConfig");
			
			CacheUtil.addToCache("ATTACHMENTCONFIG", dobj, tableList);
			
			row = dobj.getRow("AttachmentConfig", new Criteria(Column.getColumn("AttachmentConfig", "PARAMETER"), "CustomExtenstionsAndTypes", QueryConstants.EQUAL));
			if(row!=null) {
				JSONObject jObj = new JSONObject(row.getString("PARAMVALUE"));
				for(String extn: jObj.keySet()) {
					JSONArray customMimes = jObj.getJSONArray(extn);
					extn = extn.toLowerCase();
					List<String> mimeTypes = extVsMimeTypes.get(extn);
					if(mimeTypes == null) {
						extVsMimeTypes.put(extn, getAsMimesList(customMimes));
					}
					else {
						mimeTypes = new ArrayList<>(mimeTypes);// The list may be shared with the other extensions of the same type
						extVsMimeTypes.put(extn, mimeTypes);
						for(int i=0; i<customMimes.length(); i++) {
							if(!mimeTypes.contains(Pattern.quote(customMimes.getString(i)))){
								mimeTypes.add(Pattern.quote(customMimes.getString(i)));//Don't add extra char to the customMimetypes here.
							}
						}
					}
				}
			}
    	}
    	return dobj;
    }
    
    public synchronized Map<String,List<String>> getExtnVsMimeTypeList(){
    	try {
			getAttachmentConfigCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return extVsMimeTypes;
    }

    private void loadFileExtensionAndMimeTypes(boolean includeSupertype) {
		List<MimeType> supportedMimeTypes = TikaUtil.getSupportedContentTypes();
  		MimeTypes detector = TikaUtil.getMimeTypeDetector();
		MediaTypeRegistry registry = detector.getMediaTypeRegistry();
		for (MimeType mimeType : supportedMimeTypes) {
			if(!mimeType.getExtensions().isEmpty()) {
				List<String> contentTypes = new ArrayList<String>();
				contentTypes.add(Pattern.quote(mimeType.toString()));
				// Let's add all the child types
				for (MediaType mediaType : registry.getChildTypes(mimeType.getType())) {
					try {
						MimeType childType = detector.getRegisteredMimeType(mediaType.toString());
						if (childType.getExtensions().isEmpty()) {// Child types with their own extension are added by their own iteration
							contentTypes.add(Pattern.quote(childType.toString()));
						}
					} catch (MimeTypeException e) {
						e.printStackTrace();
					}
				}

				MediaType mt = registry.getSupertype(mimeType.getType());
				if (mt != null && includeSupertype) {
					contentTypes.add(Pattern.quote(mt.toString()));
				}
				
				// Let's split the extensions
				String exts = mimeType.getExtensions().toString();// Here we are collecting all the extensions for this mime
				String[] list = exts.substring(1, exts.length() - 1).split(",");

				List<String> alreadyExisitng = null;
				for (int i = 0; i < list.length; i++) {
					String extn = list[i].trim().substring(1).toLowerCase();// All the lower case
					alreadyExisitng = extVsMimeTypes.get(extn);
					if(alreadyExisitng != null){
						for(String existingMime : alreadyExisitng){
							if(!contentTypes.contains(existingMime)){// Keep the mime types already mapped to the same extension
								contentTypes.add(existingMime);
							}	
						}
					}
					extVsMimeTypes.put(extn, contentTypes); 
				}

				// Need to handle some FP scenarios
				List<String> woff = new ArrayList<String>();
				woff.add("application/x-font-woff");
				woff.add("application/octet-stream");
				List<String> woff2 = new ArrayList<String>();
				woff2.add("application/x-font-woff2");
				woff2.add("application/octet-stream");
				extVsMimeTypes.put("woff", woff); 
				extVsMimeTypes.put("woff2", woff2);

			}
		}
		
		LinkedHashMap<String,List<String>> map = new LinkedHashMap<String,List<String>>();
		LinkedList<String> list = new LinkedList<String>(extVsMimeTypes.keySet());
		Collections.sort(list);
		for(String extn: list) {
			map.put(extn, extVsMimeTypes.get(extn));
		}
		extVsMimeTypes = map;
	}
    
    public String removeURLCharacters(String hostName) {
		if (hostName != null) {
			hostName = hostName.replace("#", "");
			hostName = hostName.replace("&", "");
			hostName = hostName.replace("/", "");
			hostName = hostName.replace("?", "");
		}
		return hostName;
	}

	public String removeOSCommandInjectionChars(String actualValue) {
		if (actualValue != null) {
			// Unsafe OS characters - &,|,;,$,>,<,`,!, newline and backslash
			actualValue = actualValue.replaceAll("[&|;$><`!\n]", "");
			actualValue = actualValue.replace("\\", "");
		}
		return actualValue;
	}
	
	private static final String PROXY_HEADER = "X-Forwarded-For";

    public static String getClientIP(HttpServletRequest request) {
    	return request.getHeader(PROXY_HEADER) != null ? request.getHeader(PROXY_HEADER).split(",")[0] : request.getRemoteAddr();
    }
	
    public static void logRemoteCommand(String moduleName, String command) {
		try {
			HttpServletRequest request = com.adventnet.iam.security.SecurityUtil.getCurrentRequest();
			String requestPath = "NA";
			String clientIPAddress = "NA";
			if (request != null) {
				requestPath = com.adventnet.iam.security.SecurityUtil.getRequestPath(request);
				clientIPAddress = request.getRemoteAddr();
			}
			REMOTE_COMMAND_LOGGER.log(Level.INFO, "Command \"{0}\" is executed by the userid {1} from {2} path in {3} clientIP for the {4} module", new Object[] { command, ServiceDeskUtil.getInstance().getUserId(), requestPath, clientIPAddress, moduleName });
		} catch (Exception e) {
			// A failure in remote command logging must not fail the caller's flow.
			REMOTE_COMMAND_LOGGER.log(Level.INFO, "Remote command log failed. Module - "+moduleName+" Command - "+command);
		}
	}
    
    public String getSameSiteValue(boolean isHTTP) {
    	if(sameSiteValue!=null && (!"none".equalsIgnoreCase(sameSiteValue) || !isHTTP)) {
    		return sameSiteValue;
    	}
    	return null;
    }
    
    public String getMaskedContent(String content) {
		if (content != null && content.length() >= 5) {
			int showContentLength = (content.length() / 2) / 2;
			return content.substring(0, showContentLength) + content.substring(showContentLength, content.length() - showContentLength).replaceAll("\\w", "*") + content.substring(content.length() - showContentLength, content.length());
		}
		return content;
	}
	
}
