/*
 * Performs one outgoing transfer on its own thread by posting the file through HttpTransport, with
 * CGI-style parameters that describe the sender, recipient, sizes and space. On success the
 * transfer gets type 26, a FILESENT event is fired and, for web pushes, the file is also uploaded.
 * On failure it gets type 27 and the error is logged. Cleanup runs in either case, and the outer
 * catch swallows the rethrown error, so the thread ends quietly.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

final class SendFileThread extends Thread {
    private Transfer transfer;
    private File localFile; 
    private long size;
    private String url;
    private String txnId;

    /**
     * size holds the resume offset as TransferManager passes it and is sent as TO, while TL is the
     * file's full length.
     */
    SendFileThread(final Transfer transfer, final File localFile, final long size,final String url,final String txnId) {
        super();
        this.transfer = transfer;
        this.localFile = localFile;
        this.size = size;
        this.url = url;
        this.txnId = txnId;
    }

    public final void run() {
        try{
            try{
                final Map cgiParams = new HashMap();
                if(txnId!=null) {
                    cgiParams.put("TXNID",txnId);
                }
                cgiParams.put("TT","SND");
                cgiParams.put("TS",EldanexClient.getInstance().getUserId());
                cgiParams.put("TR",transfer.toUser);
                cgiParams.put("TL",Long.toString(this.localFile.length()));
                cgiParams.put("TO",Long.toString(this.size));
                cgiParams.put("TFN",URLEncoder.encode(localFile.getName(),"UTF-8"));
                cgiParams.put("TBN",transfer.fileId);
                cgiParams.put("TST",URLEncoder.encode(transfer.subject,"UTF-8"));
                cgiParams.put("TSI",transfer.spaceId);
                cgiParams.put("TWD","false");

                // CTD carries the file's modification time in milliseconds since the epoch.
                cgiParams.put("CTD",Long.toString(localFile.lastModified()));
                HttpTransport.sendTransferRequest(transfer,url,cgiParams);
                transfer.type=26;
                EldanexClient.getInstance().fireEvent(EventType.FILESENT,transfer);
                if(transfer.webPush) {
                    EldanexClient.getInstance().uploadFile(transfer, localFile);
                }

            }catch(final Exception e){
                transfer.type = 27;
                EldanexClient.getInstance().log("sendFile:"+ transfer.toString() +", err:" + e.getMessage(),LogLevel.SEVERE);
                throw e;
            }
            finally{
                // Progress is reported before the transfer leaves the shared list, and XFERENDED
                // follows the removal.
                EldanexClient.getInstance().fireEvent(EventType.XFERPROGRESSCHANGED,transfer);
                synchronized(TransferManager.activeTransfers){
                	TransferManager.activeTransfers.remove(transfer);
                }
                EldanexClient.getInstance().fireEvent(EventType.XFERENDED,"");
            }
        }catch(final Exception e){

        }
    }
}
