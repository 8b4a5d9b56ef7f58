package com.torlevel.eldanex.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Reports discarded and status-26 transfers in one post per subject, then empties the pending map;
 * syncScheduled is always cleared at the end.
 */
final class SyncThread extends Thread
{
	private SessionManager sessionManager;
	
	SyncThread(SessionManager sessionManager) {
		super();
		
		this.sessionManager = sessionManager;
	}
	
	@Override
	public final void run() {
		try {
			System.currentTimeMillis();
			Collection processedQueues = new HashSet();
			FileTransfer dFile = null;
			LinkedList peerTransfers = null;
			
			for (Iterator i = sessionManager.pendingTransfers.keySet().iterator(); i.hasNext(); ) {
				String subject = (String)i.next();

				// Each subject's request starts with the user id and holds one file element per
				// reported transfer; a subject with none still posts the user id alone.
				StringBuilder sb = new StringBuilder();
				sb.append(SessionManager.xmlElement(Tags.USER_ID, sessionManager.getUserId()));
				
				peerTransfers = (LinkedList)sessionManager.pendingTransfers.get(subject);
				for (Iterator i1 = peerTransfers.iterator(); i1.hasNext(); ) {
					dFile = (FileTransfer)i1.next();
					// only discarded transfers and pending requests (status 26) are reported
					if (dFile.isDiscarded() || dFile.status == 26) {
						sb.append(SessionManager.openTag("file"));
						try {
							// A discarded transfer reports the peer as FROM_IP and this host as
							// TO_IP; a status-26 transfer swaps the two.
							if (dFile.isDiscarded()) {
								sb.append(SessionManager.xmlElement(Tags.FROM_USER, dFile.sender));
								sb.append(SessionManager.xmlElement(Tags.FROM_CLIENT, dFile.fromClient));
								sb.append(SessionManager.xmlElement(Tags.FROM_IP, dFile.fromIp));
								sb.append(SessionManager.xmlElement(Tags.TO_USER, dFile.recipient));
								sb.append(SessionManager.xmlElement(Tags.TO_CLIENT, dFile.toClient));
								sb.append(SessionManager.xmlElement(Tags.TO_IP, sessionManager.externalIp));
							}
							else if (dFile.status == 26) {
								sb.append(SessionManager.xmlElement(Tags.FROM_USER, dFile.sender));
								sb.append(SessionManager.xmlElement(Tags.FROM_CLIENT, dFile.fromClient));
								sb.append(SessionManager.xmlElement(Tags.FROM_IP, sessionManager.externalIp));
								sb.append(SessionManager.xmlElement(Tags.TO_USER, dFile.recipient));
								sb.append(SessionManager.xmlElement(Tags.TO_CLIENT, dFile.toClient));
								sb.append(SessionManager.xmlElement(Tags.TO_IP, dFile.fromIp));
							}
							
							sb.append(SessionManager.xmlElement(Tags.PARKED, Boolean.toString(dFile.isParked())));
							sb.append(SessionManager.xmlElement(Tags.DISCARDED, Boolean.toString(dFile.isDiscarded())));
							// Only bytes moved in this session are reported: 700 transferred from
							// an offset of 200 gives 500.
							sb.append(SessionManager.xmlElement(Tags.SIZE, Long.toString(dFile.transferredBytes() - dFile.offset)));
							sb.append(SessionManager.xmlElement(Tags.BANDWIDTH, Integer.toString(dFile.averageKbps())));
							sb.append(SessionManager.xmlElement(Tags.ELAPSED.toString(), Double.toString(dFile.elapsedSeconds())));
							
							sb.append(SessionManager.xmlElement(Tags.FILE_NAME, dFile.fileName));
							sb.append(SessionManager.xmlElement(Tags.FILE_ID, dFile.fileId));
							sb.append(SessionManager.xmlElement(Tags.SPACE_ID, dFile.spaceId));
							sb.append(SessionManager.xmlElement(Tags.SUBJECT, dFile.subject));
							sb.append(SessionManager.xmlElement(Tags.CLIENT_ID, dFile.clientId));
							sb.append(SessionManager.xmlElement(Tags.OS_NAME, sessionManager.osName));
							sb.append(SessionManager.xmlElement(Tags.MODE, Byte.toString(dFile.status)));
							sb.append(SessionManager.xmlElement(Tags.ENCRYPTED, Boolean.toString(dFile.encrypted)));
							
							if (dFile.lanSend) {
								sb.append(SessionManager.xmlElement(Tags.LAN, "true"));
							}
						}
						catch (Exception e1) {
							
						}
						sb.append(SessionManager.closeTag("file"));
					} // end of if discarded
				}
				// A subject is marked processed even if its post below fails, so its transfers are
				// still dropped.
				processedQueues.add(subject);
	
				String t = sb.toString();
			
			    try {
					String response = sessionManager.postRequest("u", t);
    				// The response is parsed only when no private cloud sync is running; otherwise
    				// it is ignored.
    				if (PrivateCloud.isSyncInProgress() == false) {
    					sessionManager.parseResponse(response);
    				}
			    }
			    catch (Exception e) {
	                
                }
			}
		
			try {
				// Removal waits until iteration ends, so the key set is not changed while it is
				// being walked.
				for (Iterator i2 = processedQueues.iterator(); i2.hasNext(); ) {
					String subject = (String)i2.next();
					((LinkedList)sessionManager.pendingTransfers.get(subject)).clear();
					sessionManager.pendingTransfers.remove(subject);
				}
			}
			catch (Exception e) {
				
			}
		}
		catch (Exception e1) {
			
		}
		finally {
			// Reset in finally so a new sync can be scheduled even after a failure.
			sessionManager.syncScheduled.set(false);
		}
	}
}
