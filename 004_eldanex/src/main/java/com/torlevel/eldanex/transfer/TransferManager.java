/*
 * Static entry points that start, track and report file transfers. Each one builds a Transfer and
 * adds it to the shared activeTransfers list only if no equal transfer is already there. The work
 * then runs either on a ReceiveFileThread or SendFileThread, or on the caller's thread with a
 * supplied stream, and the direct cases remove the transfer again in a finally block. After a
 * threaded receive, and after a direct receive that is not a web drop, requestReceive runs again
 * to fetch the next pending file from the same sender. The list also feeds the HTML status page.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.TransferReports;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class TransferManager {
	
    // transfers
    static final List activeTransfers = new LinkedList();
    
    
	/**
	 * Is transfer available
	 * @param toUser ID
	 * @param type Transfer Type
	 * @return boolean
	 */
    public static boolean isTransferActive(final String toUser, final byte type){
        // Matches on the recipient ID, ignoring case, and on the exact type. The scan holds the
        // list's lock, as each access to activeTransfers in these files does, because the
        // LinkedList is shared between threads.
        boolean inProgress = false;
        synchronized(activeTransfers){
	        for (final Iterator iter = activeTransfers.iterator(); iter.hasNext();) {
	            final Transfer x= (Transfer)iter.next();
	            if(x.toUser.equalsIgnoreCase(toUser) && x.type == type) {
	             inProgress = true;
	             break;
	            }
	        }
        }
        return inProgress;
    }
    
	/**
	 * Show status
	 * @return String
	 */
   public static String buildStatusPage(){
       // Builds an HTML fragment that lists transfers only when this side's peer type is 2, and
       // shows a fixed notice otherwise.
       final StringBuilder htm = new StringBuilder();
       htm.append("<fieldset><legend>DXFERS for ").append( EldanexClient.getInstance().getUserId())
               .append(", IP:").append( EldanexClient.getInstance().getDetectedIp()).append("</legend>");
     
       if (EldanexClient.getInstance().getPeerType() == 2) {
           synchronized(activeTransfers){
	           if (!activeTransfers.isEmpty()) {
	               for (final Iterator iter = activeTransfers.iterator(); iter.hasNext();) {
	                   final Transfer x = (Transfer)iter.next();
	                   try{
	                       htm.append("FROM:");
	                       // For type 22 the contact is the sender and this user the recipient,
	                       // with -WD marking web drops; any other type is shown as sent from this
	                       // user, with -WP marking web pushes.
	                       if (x.type==22){
	                           htm.append( TransferReports.escapeHtml(x.fromUser));
	                           htm.append("(").append(EldanexClient.getInstance().getContactDetectedIp(x.fromUser));
	                           if(x.webDrop) {
	                               htm.append("-WD");
	                           }
	                           htm.append(")");
	                           htm.append(", TO:");
	                           htm.append(EldanexClient.getInstance().getUserId()).append("(").append(EldanexClient.getInstance().getDetectedIp()).append(")");
	                       }else{
	                           htm.append(EldanexClient.getInstance().getUserId());
	                           htm.append("(").append(EldanexClient.getInstance().getDetectedIp());
	                           htm.append(")");
	                           htm.append(", TO:");
	                           htm.append( TransferReports.escapeHtml(x.toUser)).append("(").append(EldanexClient.getInstance().getContactDetectedIp( x.toUser));
	                           if(x.webPush) {
	                               htm.append("-WP");
	                           }
	                           htm.append(")");
	                       }
	                       htm.append(", FILE:");
	                       htm.append( TransferReports.escapeHtml(x.fileName));
	                       htm.append(", XFERED:");
	                       htm.append(FileUtil.formatSize(x.bytesTransferred));
	                       htm.append(" of ");
	                       htm.append(FileUtil.formatSize( x.totalSize));
	                       htm.append(", @:");
	                       // Bandwidth and ETA are recomputed by their getters while the list lock
	                       // is held.
	                       htm.append(x.getBandwidth());
	                       htm.append(", ETA:");
	                       htm.append(x.getEta());
	                   }catch(final Exception e){
	                       // A failing row shows the exception message instead of stopping the
	                       // page.
	                       htm.append(e.getMessage());
	                   }
	                   htm.append( "<br>");
	               }
	               htm.append("</tbody></table>");
	           }
           }
       } else {
           htm.append("HTTP is not open!");
       }
       htm.append("</fieldset>");
       return htm.toString();
   }
    
	/**
	 * Initiate Receive thread
	 * @param uid ID
	 */
    public static void requestReceive(final String uid){
        // An active type 22 entry whose recipient is uid ends the call early, and nothing new is
        // started.
        if(isTransferActive(uid,(byte) 22)){
            buildStatusPage();
            return;
        }
        final Map status = EldanexClient.getInstance().getPendingFile(uid);
        // A null or empty map means nothing is pending for uid, and the else branch sends it a
        // reminder instead.
        if(status!=null && !status.isEmpty()){
            final File localFile = EldanexClient.getFileForSpace((String)status.get("SUBJECT"),(String)status.get("OWNER"),(String)status.get("FILENAME"),(String)status.get("SPACEID"));
            // The offset is the length of the local file already on disk, so a receive resumes:
            // with 3,000,000 bytes present and a SIZE of 10,000,000, it starts at 3,000,000. A
            // missing or non-numeric SIZE throws NumberFormatException to the caller.
            final Transfer xfer = new Transfer(uid, EldanexClient.getInstance().getUserId(),(String)status.get("SUBJECT"),
            		(String)status.get("SPACEID"),(String)status.get("FILEID"),
                    localFile,Long.parseLong((String)status.get("SIZE")),localFile.length(),(byte) 22,EldanexClient.getInstance().needsEncryption(uid));
            synchronized(activeTransfers){
	            // Checking, adding and starting under one lock keeps two callers from starting
	            // threads for the same transfer key.
	            if (!activeTransfers.contains(xfer)) {
	                activeTransfers.add(xfer);
	                final ReceiveFileThread recv = new ReceiveFileThread(xfer);
	                recv.start();
	            }
            }
        }else{
            EldanexClient.getInstance().sendDaysReminder(uid);
        }
    }
    
    
	/**
	 * Receive a file directly
	 * @param fromAdd ID
	 * @param subject Subject
	 * @param toName Destination
	 * @param spaceId Space ID
	 * @param fileId File ID
	 * @param fileName File Name
	 * @param size Size
	 * @param offset Offset
	 * @param stream Stream
	 * @param isWebDrop Is Web Drop
	 * @param tag Tag
	 * @throws Exception
	 */
    public static void receiveDirect(final String fromAdd,final String subject, final String toName, final String spaceId,
                                     final String fileId,final String fileName,
                                     final long size, final long offset, final InputStream stream, final boolean isWebDrop,final String tag) throws Exception{
        try {
            if(isWebDrop) {
                // Web drops are refused when the WEBDROP_ISALLOW preference does not parse as
                // true; if reading it throws, the drop goes ahead.
                if (!Boolean.parseBoolean(EldanexClient.getInstance().getPref("WEBDROP_ISALLOW",
                        AccountApi.TRUE_TEXT)))
                {
                    EldanexClient.getInstance().fireEvent(EventType.WEBDROPDISABLED,
                            "Web Drop attempted but it has been disabled it. Check Settings.");
                    return;
                }
            }
        } catch (final Exception ignore){}
        // Transfers not from Provider (in any case) need more remaining bandwidth than the bytes
        // still to come: size 10,000,000 at offset 4,000,000 needs more than 6,000,000, so exactly
        // 6,000,000 left is refused.
        if (!fromAdd.equalsIgnoreCase("Provider") && (!fromAdd.equalsIgnoreCase("Provider")) &&
                (EldanexClient.getInstance().getRemainingBandwidth()<=(size-offset))){
            EldanexClient.getInstance().fireEvent(EventType.QUOTAFINISHED, "");
            stream.close();
            return;
        }
        final File localFile = EldanexClient.getFileForSpace(subject,fromAdd,fileName,spaceId);
        final Transfer xfer = new Transfer(fromAdd, EldanexClient.getInstance().getUserId(), subject, spaceId, fileId,
                                           localFile, size, offset, (byte) 22,EldanexClient.getInstance().needsEncryption(fromAdd));
        if(isWebDrop) {
            // Web drops are stored unencrypted, whatever needsEncryption returned for the sender.
            xfer.encrypted = false;
        }
        xfer.webDrop = isWebDrop;
        xfer.tag = tag;
        synchronized(activeTransfers){
        	// A duplicate key closes the incoming stream and leaves the running transfer alone.
        	if(activeTransfers.contains(xfer)){
        		stream.close();
        		return;
        	}
        	activeTransfers.add(xfer);
        }
        
        if(isWebDrop) {
            final Map props = EldanexClient.getInstance().getSpace(spaceId);
            // A web drop into an unknown space first records that space through saveOutgoing.
            if(props.isEmpty()) {
                EldanexClient.getInstance().saveOutgoing(fromAdd,subject, toName, spaceId,(byte) 0,new Date());
            }
        }
        EldanexClient.getInstance().log("FT.receiveFileDirect:" +", xfer:" + xfer,LogLevel.INFO);
        try {
        	// The stream is registered under transferKey before writing, so HttpTransport can
        	// reach it by that key; the finally block forgets it again.
        	HttpTransport.uploadStream(xfer.transferKey,stream);
            FileUtil.writeToFile(xfer,524288,stream);
            xfer.type=23;
            EldanexClient.getInstance().completeDownload(xfer, localFile,tag,isWebDrop);
            EldanexClient.getInstance().log("FR." + xfer,LogLevel.INFO);
        } catch (final Exception e) {
            xfer.type = 27;
            EldanexClient.getInstance().log("receiveFileDirect:"+ xfer.toString() +", err:" + e.getMessage(),LogLevel.SEVERE);
            // The error is rethrown only after the finally block has cleaned up.
            throw e;
        } finally {
        	HttpTransport.cancelTransfer(xfer.transferKey);
            EldanexClient.getInstance().fireEvent(EventType.XFERPROGRESSCHANGED,xfer);
            synchronized(activeTransfers){
            	activeTransfers.remove(xfer);
            }
            EldanexClient.getInstance().fireEvent(EventType.XFERENDED,"");

            //Now go get more
            if(!isWebDrop) {
                requestReceive(fromAdd);
            }
        }
    }
	

	/**
	 * Initiate Send thread
	 * @param toUser ID
	 * @param spaceId Space ID
	 * @param fileId File ID
	 * @param localFile Local file
	 * @param fileOffset Offset
	 * @param transferUrl URL
	 * @param isWebPush Is Web Push
	 * @param tag Tag
	 * @param referrerURL Link
	 * @param txnId Transaction ID
	 */
    public static void sendFileAsync(final String toUser,final String spaceId,final String fileId,
    		final File localFile, final long fileOffset, 
            final String transferUrl, final boolean isWebPush,final String tag, final String referrerURL,final String txnId){
        // When checkQuota refuses, nothing is started and the caller is not told.
        if(EldanexClient.getInstance().checkQuota(toUser,spaceId,fileId,fileOffset)) {
            final Map status = EldanexClient.getInstance().getSpace(spaceId);
            // The total size is the local file's length at this moment, and a web push below turns
            // encryption off.
            final Transfer xfer = new Transfer(EldanexClient.getInstance().getUserId(), toUser,(String)status.get("SUBJECT"),
            		spaceId, fileId, localFile, localFile.length(), fileOffset, (byte) 25, EldanexClient.getInstance().needsEncryption(toUser));
            if(isWebPush) {
                xfer.encrypted = false;
            }
            xfer.webPush = isWebPush;
            xfer.tag = tag;
            xfer.info = referrerURL;
            synchronized(activeTransfers){
            	if(activeTransfers.contains(xfer)) {
            		return;
            	}
            	activeTransfers.add(xfer);
            }
            // fileOffset is passed in the thread's size slot and goes out as TO.
            final SendFileThread send = new SendFileThread(xfer, localFile, fileOffset,transferUrl,txnId);
            send.start();
        }
    }

	/**
	 * Send file directly
	 * @param toUser ID
	 * @param spaceId Space ID
	 * @param fileId File ID
	 * @param fileOffset Offset
	 * @param stream Stream
	 * @param isWebPush Is Web Push
	 * @param tag Tag
	 * @param referrerURL Link
	 * @throws Exception
	 */
    public static void sendFileDirect(final String toUser,final String spaceId,final String fileId, final long fileOffset,
                                      final OutputStream stream, final boolean isWebPush,final String tag, final String referrerURL) throws Exception{
        if(EldanexClient.getInstance().checkQuota(toUser,spaceId,fileId,fileOffset)) {
            final Map status = EldanexClient.getInstance().getSpace(spaceId);
            final Map queryTransfer = EldanexClient.getInstance().getFileRecord(spaceId,fileId);
            // The file path comes from the stored record's URI, not from the caller.
            final File localFile = new File((String)queryTransfer.get("URI"));
            final Transfer xfer = new Transfer(EldanexClient.getInstance().getUserId(), toUser,(String)status.get("SUBJECT"),spaceId,fileId,
                                            localFile, localFile.length(), fileOffset, (byte) 25, EldanexClient.getInstance().needsEncryption(toUser));
            if(isWebPush) {
                xfer.encrypted = false;
            }
            xfer.webPush = isWebPush;
            xfer.tag = tag;
            xfer.info = referrerURL;

            synchronized(activeTransfers){
            	// A duplicate returns without writing anything to the stream.
            	if(activeTransfers.contains(xfer)) {
            		return;
            	}
            	activeTransfers.add(xfer);
            }
            try {
            		HttpTransport.downloadStream(xfer.transferKey,stream);
        		FileUtil.copyToStream(xfer,524288,stream);
                // Type 26 and FILESENT follow only a copy that returned normally, and a web push
                // then also uploads the file.
                xfer.type = 26;
                EldanexClient.getInstance().fireEvent(EventType.FILESENT,xfer);
                if(xfer.webPush) {
                    EldanexClient.getInstance().uploadFile(xfer, localFile);
                }
                
            } catch (final Exception e) {
                // Unlike receiveDirect, errors here are logged and not rethrown, so the caller
                // sees a normal return.
                xfer.type = 27;
                EldanexClient.getInstance().log("sendFileDirect:"+ xfer.toString() +", err:" + e.getMessage(),LogLevel.SEVERE);
            } finally {
            	HttpTransport.cancelTransfer(xfer.transferKey);
                EldanexClient.getInstance().fireEvent(EventType.XFERPROGRESSCHANGED,xfer);
                synchronized(activeTransfers){
                	activeTransfers.remove(xfer);
                }
                EldanexClient.getInstance().fireEvent(EventType.XFERENDED,"");
            }
        } else {
            // A quota refusal is reported by throwing here, unlike sendFileAsync, which returns
            // silently.
            final Exception e = new Exception("Unable to send file");
            throw e;
        }
    }
}
