package com.torlevel.eldanex.transfer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class MessageDeliveryThread extends Thread {
	private EldanexService owner;
    private Map options;
    private List recipients;
    private String subject;
    private String sender;
    private String spaceId;
    private Collection files;
    private long timestamp;
    
    
     MessageDeliveryThread(EldanexService owner,Map options, List recipients, String subject, String sender,String spaceId,Collection files,long timestamp) { 
		this.owner = owner;
        this.options=options;
        this.recipients=recipients;
        this.subject=subject;
        this.sender=sender;
        this.spaceId=spaceId;
        this.files=files;
        this.timestamp=timestamp;
     }
    
    
    @Override
    public void run() {
        boolean allowWebApp=false,emailCopySelf=false;
        
        try {
            allowWebApp=Boolean.parseBoolean((String)options.get("MSGOPT_ALLOWWEBAPP"));
        } catch (Exception ignore) { 
        }
        
        try {
            emailCopySelf=Boolean.parseBoolean((String)options.get("MSGOPT_EMAILCOPYSELF"));
        } catch (Exception ignore) { 
        }
        
        if (!recipients.isEmpty()) {
            try {
                owner.sendSpaceInvite(subject, sender,spaceId, files, recipients.size(), timestamp,allowWebApp,emailCopySelf);
            } catch (Exception ignore) {
            }
        }
        
        for (Iterator f=files.iterator();f.hasNext();) {
            String fileId=(String)f.next();
            owner.pushUpdatesForUser(fileId);
        }

    }
}
