/*
 * Fills a FormPanel with the five share options: download, comments, password, IP restriction and
 * expiry. addDefaultOptions supplies starting values for a new share. The static addOptions builds
 * the fields from any option map and is given an editable flag. Download is always offered. The
 * other four are each gated by a license feature check on AccountManager. When a feature is off,
 * its field is shown blank or unchecked, is never editable, and gets a tooltip noting the license.
 */
package com.torlevel.eldanex.stream.ui;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.StreamingFeature;
import com.torlevel.eldanex.compose2.FormPanel;
import com.eldanex.email.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the share options form.
 *
 */
public final class ShareOptionsBuilder{


    /**
     * Adds the default share options.
     */
    public final void addDefaultOptions(FormPanel forms) {
       // The values are strings because addOptions reads them back from a String map; empty
       // strings leave the text fields blank.
       Map<String,String> data=new HashMap<>();
        // Add the fields
        data.put(ProtocolKeys.allowDownload, "true");
        data.put(ProtocolKeys.allowComments, "false");
        data.put(ProtocolKeys.password, "");
        data.put(ProtocolKeys.ipRestriction, "");
        data.put(ProtocolKeys.expiry, "");
        
    	// Defaults are built as editable, since they belong to a share that is still being
    	// composed.
    	addOptions(forms,data,true);
    }
    
    /**
     * The keys used here are the ones FormPanel.collectValues returns, which callers send on or
     * save as share properties.
     */
    public static void addOptions(FormPanel forms, Map<String,String> data, boolean editable) {
            boolean allowDownload = false;
            try{
            	// Boolean.parseBoolean yields false for null or any text other than "true"
            	// ignoring case, so a missing key gives an unchecked box.
            	allowDownload=Boolean.parseBoolean(data.get(ProtocolKeys.allowDownload));
            }catch(Exception e){
            	
            }
            forms.addCheckBox("Allow download",ProtocolKeys.allowDownload,allowDownload,"Allow users to download files",editable); 
            boolean allowComments = false;
            try{
            	allowComments=Boolean.parseBoolean(data.get(ProtocolKeys.allowComments));
            }catch(Exception e){
            	
            }
            // With the comments feature off, the stored value is ignored, and the box is shown
            // unchecked and locked whatever editable says.
            if (AccountManager.hasFeatureEnabledNow(StreamingFeature.Streaming_Comments.name())) {
            	forms.addCheckBox("Allow comments",ProtocolKeys.allowComments,allowComments,"Allow users to comment.",editable);
			} else {
				forms.addCheckBox("Allow comments",ProtocolKeys.allowComments,false,"<html>Allow users to comment.<br><b>License does not allow this feature.</b></html>",false);
			}
            String password = "";
            try{
            	// Map.get returns null when the key is missing, which replaces the "" default
            	// before the field is built.
            	password=(data.get(ProtocolKeys.password));
            }catch(Exception e){
            	
            }if (AccountManager.hasFeatureEnabledNow(StreamingFeature.Streaming_Password.name())) {
            	forms.addTextField("Password",ProtocolKeys.password,password,"Set password to access this share.",editable);
			} else {
				// When unlicensed, the field is blanked and locked, so the stored password is not
				// shown.
				forms.addTextField("Password",ProtocolKeys.password,"","<html>Set password to access this share.<br><b>License does not allow this feature.</b></html>",false);
			}
            String ipAddress = "";
            try{
            	ipAddress=(data.get(ProtocolKeys.ipRestriction));
            }catch(Exception e){
            	
            }if (AccountManager.hasFeatureEnabledNow(StreamingFeature.Streaming_IPAddress.name())) {
            	// The text is passed through unchanged; nothing here checks that it is a valid IP
            	// address.
            	forms.addTextField("IP Restriction",ProtocolKeys.ipRestriction,ipAddress,"<html>Only allow the specified IP address.<br>* allows all.<br>Invalid IP blocks everyone.</html>",editable);
			} else {
				forms.addTextField("IP Restriction",ProtocolKeys.ipRestriction,"","<html>Only allow the specified IP address."+
			"<br>* allows all.<br>Invalid IP blocks everyone.<br><b>License does not allow this feature.</b></html>",false);
			}
            String expiry = "";
			
            try{
            	expiry=(data.get(ProtocolKeys.expiry));
            }catch(Exception e){
            	
            }if (AccountManager.hasFeatureEnabledNow(StreamingFeature.Streaming_Expiration.name())) {
            	// The expiry text is not parsed or validated here; the month/day/year form appears
            	// only in the tooltip.
            	forms.addTextField("Expiry Date",ProtocolKeys.expiry,expiry,"<html>This share will expire on the specified date.<br>month/day/year. eg: 1/1/2015</html>",editable);
			} else {
				forms.addTextField("Expiry Date",ProtocolKeys.expiry,"","<html>This share will expire on the specified date.<br>month/day/year. eg: 1/1/2015.<br><b>License does not allow this feature.</b></html>",false);
			}
    }

}
