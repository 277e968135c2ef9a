/*
 * Builds a per-helpdesk stylesheet by reading a template from the custom/style folder under the
 * root directory, swapping its "@key" placeholders for the values in a JSON object and writing the
 * result. After the file is written it stores a fresh UI timestamp and the chosen font family in
 * global config. It also serves UI personalization settings from the GlobalPersonalize table
 * through a shared cache, loading every known key in one query so later lookups need no database
 * trip. The theme getters build on that lookup and fall back to fixed defaults when nothing is
 * stored.
 */
package com.calvodex.servicedesk.setup.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.common.util.PersonalizationUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CSSUtil {
	
	/**
	 * Static and reassigned on every getInstance call, so all callers share whichever instance was
	 * obtained last.
	 */
	private static CSSUtil util = null;
	private static Logger logger = Logger.getLogger(CSSUtil.class.getName());
	protected JSONObject uiCustomizationSettings = new JSONObject();
	
	public static final String UI_PERSONALIZE_CACHE="UI_PERSONALIZE_CACHE";
	/**
	 * Only these keys are read from GlobalPersonalize, and they are always loaded together in one
	 * query.
	 */
	public static final ArrayList<String> UI_PERSONALIZE_KEYS=new ArrayList<String>();
	static{
		UI_PERSONALIZE_KEYS.add("theme_settings");
		UI_PERSONALIZE_KEYS.add("organize_tab");
		UI_PERSONALIZE_KEYS.add("browser_title");
	}
	
	/**
	 * Prefers a class registered under "CSSUTIL" and falls back to a plain CSSUtil; if an
	 * exception is thrown it is logged and the previously held instance, possibly null, is
	 * returned.
	 */
	public static CSSUtil getInstance(){
		try{
			ServiceDeskUtil.getInstance();
			util = (CSSUtil)ServiceDeskUtil.getUtilClassInstance("CSSUTIL", null);
			if(util == null){
				util = new CSSUtil();
			}
		}
		catch(Exception e){			
			logger.log(Level.INFO, "Exception when getting Css Util Instance");
		}
		return util;
	}
	
	/**
	 * Steps run in order: read the template, substitute, write the file, then update config. Any
	 * failure is caught and reported as {"success":false} instead of being thrown. A missing
	 * font_family key fails only after the file has already been written.
	 */
	public String applyCustomizedCssSettings(JSONObject colors) throws Exception{
		JSONObject result = new JSONObject();
		try{
			String templateCss = getCssFromTemplate();
			templateCss = replaceTemplateValues(templateCss, colors);
			writeCssFile(templateCss);
			// A new value is stored on every save, so it changes each time the styles are applied.
			GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig("timestamp", "UI", ""+System.currentTimeMillis());
			GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig("font-family", "rta", colors.getString("font_family"));
			result.put("success", true);
		}
		catch(Exception e){
			e.printStackTrace();
			result.put("success", false);
		}
		return result.toString();
	}
	
	// Replaces every "@<key>" placeholder in the template with the given value
	private String replaceTemplateValues(String templateCss, JSONObject colors) throws Exception {		  
		
		  Iterator iter = colors.keySet().iterator();
		  while(iter.hasNext()) {
			 String key = (String)iter.next();
			 String value = colors.get(key).toString(); 
		     // String.replace swaps every occurrence, so {"primary":"#123456"} turns
		     // "color:@primary;" into "color:#123456;".
		     templateCss = templateCss.replace("@"+key, value);
		  }
		  return templateCss;
	}
	
	private void writeCssFile(String userCss) throws Exception {
		  OutputStreamWriter writer = null;
		  String user_css_name = getUserCSSName();
		  File cssFile = new File(user_css_name);
		  // createNewFile only makes the file if it is absent; the FileOutputStream below
		  // truncates any existing content, so the file is fully replaced.
		  cssFile.createNewFile();
		  FileOutputStream fileStream = new FileOutputStream(cssFile);
		  writer = new OutputStreamWriter(fileStream,"UTF-8");
		  try {
			  writer.write(userCss);
		  }
		  catch(Exception ex) {
			  ex.printStackTrace();
			  logger.log(Level.SEVERE,"Exception while writing to Custom properties file");
			  throw ex;
		  }
		  finally {
			  writer.close();
			  fileStream.close();
		  }
	  }
	  
	  /**
	   * With no helpdesk on the thread, or the default helpdesk, the name is user_styles.css;
	   * helpdesk 5 gets user_styles_5.css. base_path already ends in a separator and another is
	   * appended, so the path contains a doubled separator.
	   */
	  protected String getUserCSSName() {
		  String sep = File.separator;
		  String base_path = SDDataManager.getInstance().getRootDir() + sep; 
		  String custom_path = base_path + sep + "custom" + sep + "style" + sep ;
		  String user_css_name = custom_path + "user_styles.css";
		  Long helpdeskID = MDHThreadLocal.getHelpdesk();
		  if(helpdeskID != null && !MDHSettings.getInstance().isDefaultHelpdesk(helpdeskID)){
			  user_css_name = custom_path + "user_styles_"+helpdeskID+".css";
		  }
		  return user_css_name;
	  }
	
	private String getCssFromTemplate() throws Exception {
		String sep = File.separator;
		String base_path = SDDataManager.getInstance().getRootDir() + sep; 
		String custom_path = base_path + sep + "custom" + sep + "style" + sep ;
		String template_file_name = custom_path + "user_styles_template.css";
		File template_file = new File(template_file_name);
		FileInputStream templateStream = new FileInputStream(template_file);
		StringBuilder templateContent = new StringBuilder();
		try {
			// readLine drops line terminators, so the template's lines are joined with nothing
			// between them.
			BufferedReader reader = new BufferedReader(new InputStreamReader(templateStream,"UTF-8"));
			String lineText = reader.readLine();
			while(lineText != null) {
				templateContent.append(lineText);
				lineText = reader.readLine();
			}
		} 
		catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception while parsing user_styles_template.css {0}",new Object[]{ex.getMessage()});
			throw ex;
		} 
		finally {
			// Only the underlying stream is closed here; the reader wraps it and needs no separate
			// close.
			templateStream.close();
		}
		return templateContent.toString();
	}
	
	/**
	 * Returns true when no theme settings are stored or the flag is absent.
	 */
	public boolean getUserAllowedCustomizeTheme(){
        JSONObject data = getUICustomization("theme_settings");
        if (data != null && data.has("allow_user_customization")) {
            return data.getBoolean("allow_user_customization");
        }
        return true;
    }
	
	public String getThemeType(){
        JSONObject data = getUICustomization("theme_settings");
        if (data != null && data.has("css_type")) {
            return data.getString("css_type");
        }
        // "Blue" is used when no css_type is stored.
        return "Blue";
    }
	
	public String getAdminSetFontFamily(){
        JSONObject data = getUICustomization("theme_settings");
        if (data != null && data.has("font_family")) {
            return data.getString("font_family");
        }
        return "Roboto, Arial";
    }
	
	/**
	 * A non-empty user-level font overrides the admin font. If the personalization lookup fails,
	 * the admin font is kept.
	 */
	public String getFontFamily(){
	    String fontFamily = getAdminSetFontFamily() ;
	    try{
	        String userFontFamily = PersonalizationUtil.getInstance().getUserPersonalization("userTheme", "fontFamily");
	        if(userFontFamily!=null && !userFontFamily.equals("")){
	            fontFamily = userFontFamily;
	        }
	    }catch(Exception ex){
	        ex.printStackTrace();
	    }
        return fontFamily;
      }
	
	/**
	 * Cache values are JSON strings, or "null" for a listed key with no row. A key outside
	 * UI_PERSONALIZE_KEYS returns null without a query, and the cache is left unchanged. Any
	 * exception also yields null.
	 */
	public JSONObject getUICustomization(String key) {
        try {
			HashMap<String, String> cachedData= (HashMap<String, String>) CacheUtil.getFromCache(UI_PERSONALIZE_CACHE);
			if(cachedData!=null){
				String data=cachedData.get(key);
				if(data!=null){
					// "null" marks a key known to have no stored settings
					if("null".equals(data)){
						return null;
					}
					else{
						return new JSONObject(data);
					}
				}
			}
			else{
				cachedData=new HashMap<String, String>();
			}
			JSONObject data=null;
			if(UI_PERSONALIZE_KEYS.contains(key)){
				SelectQuery query = new SelectQueryImpl(new Table("GlobalPersonalize"));
		 		query.addSelectColumn(new Column("GlobalPersonalize", "*"));
	     		Criteria criteria = new Criteria(Column.getColumn("GlobalPersonalize", "KEY"), UI_PERSONALIZE_KEYS.toArray(),QueryConstants.IN);
	     		query.setCriteria(criteria);
			    DataObject dObj = DataAccessUtil.getInstance().get(query);
			    for(int i=0;i < UI_PERSONALIZE_KEYS.size(); i++){
			    	// Every listed key is first marked "null" so that keys without rows are cached
			    	// as absent and do not trigger another query.
			    	cachedData.put(UI_PERSONALIZE_KEYS.get(i),"null");
			    }
			    if(dObj.containsTable("GlobalPersonalize")){
			    	Iterator iterator = dObj.getRows("GlobalPersonalize");
				 	while(iterator.hasNext()){
				 		Row row = (Row)iterator.next();
		            	String rowKey = row.getString("KEY");
		            	String rowData = row.getString("DATA");
		            	// A row whose DATA is null stores a null value here, so the next lookup of
		            	// that key misses the cache and queries again.
		            	cachedData.put(rowKey,rowData);
		            	if(key.equals(rowKey) && rowData!=null){
		            		data=new JSONObject(rowData);
		            	}
				 	}
			    }
				ArrayList tables=new ArrayList();
				tables.add("GlobalPersonalize");
				// The whole map is stored, covering every listed key and not just the one
				// requested.
				CacheUtil.addToCache(UI_PERSONALIZE_CACHE,cachedData,tables);
			}
            return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
	}
}
