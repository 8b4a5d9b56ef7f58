/*
 * Finishes a message send on a background thread. It reads two boolean options, sends a space
 * invite when the file list is not empty, then pushes updates to each recipient. Invite failures
 * are swallowed, so the per-user pushes still run.
 */
package com.torlevel.eldanex.transfer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class MessageDeliveryThread extends Thread {
	private EldanexService owner;
    private Map options;
    private List fileList;
    private String spaceId;
    private String title;
    private String description;
    private Collection users;
    private long totalSize;
    
    
     MessageDeliveryThread(EldanexService owner,Map options, List fileList, String spaceId, String title,String description,Collection users,long totalSize) { 
		this.owner = owner;
        this.options=options;
        this.fileList=fileList;
        this.spaceId=spaceId;
        this.title=title;
        this.description=description;
        this.users=users;
        this.totalSize=totalSize;
     }
    
    
    @Override
    public void run() {
        // Both flags stay false unless the option is a String equal to true, ignoring case; a
        // non-String value throws on the cast, which is caught.
        boolean allowWebApp=false,emailCopySelf=false;
        
        try {
            allowWebApp=Boolean.parseBoolean((String)options.get("MSGOPT_ALLOWWEBAPP"));
        } catch (Exception ignore) { 
        }
        
        try {
            emailCopySelf=Boolean.parseBoolean((String)options.get("MSGOPT_EMAILCOPYSELF"));
        } catch (Exception ignore) { 
        }
        
        // An empty file list skips the invite, but users are still pushed below.
        if (!fileList.isEmpty()) {
            try {
                owner.sendSpaceInvite(spaceId, title,description, users, fileList.size(), totalSize,allowWebApp,emailCopySelf);
            } catch (Exception ignore) {
            }
        }
        
        // Each element of users must be a String, or the cast throws and ends the loop.
        for (Iterator u=users.iterator();u.hasNext();) {
            String user=(String)u.next();
            owner.pushUpdatesForUser(user);
        }

    }
}
