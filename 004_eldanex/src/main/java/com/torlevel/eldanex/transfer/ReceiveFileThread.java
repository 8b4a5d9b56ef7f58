/*
 * Runs one incoming transfer handshake on its own thread. It decides which side listens and on
 * which address, tells the sender the details in a chat message and/or contacts the chosen
 * endpoint itself, then asks TransferManager for the next pending file from that sender. The
 * choice depends on whether both sides share an external IP and on the two peer types. Whatever
 * happens, the finally block fires a progress event, drops the transfer from the shared
 * activeTransfers list and fires XFERENDED; a failure sets type 27 and is only logged.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

final class ReceiveFileThread extends Thread {
	private  Transfer transfer;

	ReceiveFileThread(final Transfer transfer) {
		super();
		this.transfer = transfer;
	}

	public final void run() {
		transfer.type = 22;
		try{
		final Node contactDom = EldanexClient.getInstance().doc.selectNode("/contacts/contact[USERID = \"" +
			transfer.fromUser + "\"]");
		final byte contactType = EldanexClient.getInstance().getContactPeerType(transfer.fromUser);
		final byte myPeerType = EldanexClient.getInstance().getPeerType();
		boolean sendMessage = true;
		boolean sendRequest = true;
		// doType is the suffix sent to the contact, recvType the one this side requests
		String txnId="", port="", addr="", doType="", recvType="";
		boolean sameIp = false;
		// Matching external IPs put both sides on one network, so the branches below use internal
		// addresses and also accept peer type 1.
		if(EldanexClient.getInstance().doc.getText("/self/EXTERNALIP").equalsIgnoreCase(EldanexClient.getInstance().doc.getTextOf(contactDom,"EXTERNALIP"))) {
			sameIp = true;
		}
		if(!sameIp){
			// When the contact is type 2 it listens: this side connects to the contact's HTTP port
			// with suffix rdx and sends no chat message.
			if(contactType == 2){
				port = EldanexClient.getInstance().doc.getTextOf(contactDom,"HTTPPORT");
				addr = EldanexClient.getInstance().doc.getTextOf(contactDom,"EXTERNALIP");
				sendMessage = false;
				sendRequest = true;
				recvType = "rdx";
			}else if(myPeerType == 2){
				port = EldanexClient.getInstance().doc.getText("/self/HTTPPORT");
				addr = EldanexClient.getInstance().doc.getText("/self/EXTERNALIP");
				sendMessage = true;
				sendRequest = false;
				doType = "sdx";
			}else{
				sendMessage = true;
				sendRequest = true;
				addr = EldanexClient.getInstance().doc.getText("/self/RELIP");
				port = EldanexClient.getInstance().doc.getText("/self/RELPO");
				doType = "sfx";
				recvType = "rfx";
			}
		}else{
			if(contactType == 1 || contactType == 2){
				port = EldanexClient.getInstance().doc.getTextOf(contactDom,"HTTPPORT");
				addr = EldanexClient.getInstance().doc.getTextOf(contactDom,"INTERNALIP");
				sendMessage = false;
				sendRequest = true;
				recvType = "rdx";
			}else if(myPeerType == 1 || myPeerType == 2){
				port = EldanexClient.getInstance().doc.getText("/self/HTTPPORT");
				addr = EldanexClient.getInstance().doc.getText("/self/INTERNALIP");
				sendMessage = true;
				sendRequest = false;
				doType = "sdx";
			}else{
				sendMessage = true;
				sendRequest = true;
				addr = EldanexClient.getInstance().doc.getText("/self/RELIP");
				port = EldanexClient.getInstance().doc.getText("/self/RELPO");
				doType = "sfx";
				recvType = "rfx";
			}
		}
		// If the branches above found no usable address, a fixed host on port 80 is used instead.
		if(addr == null || addr.length()<=0){
			addr = "www.provider.example";
			port = "80";
		}
        txnId = EldanexClient.joinParts(transfer.fromUser,transfer.toUser,transfer.spaceId,transfer.fileId);
		if(sendMessage){
			final StringBuilder msg = new StringBuilder();
			msg.append(EldanexClient.cdataTag("FILEID" , transfer.fileId));
			msg.append(EldanexClient.cdataTag("IP" , EldanexClient.getInstance().getDetectedIp()));
			msg.append(EldanexClient.cdataTag("SPACEID" , transfer.spaceId));
			msg.append(EldanexClient.cdataTag("TXNID" , txnId));
			msg.append(EldanexClient.cdataTag("OFFSET" , Long.toString(transfer.offset)));
			// sendMessage is true only on the branches that set doType, so the URI sent here
			// always ends in a non-empty suffix.
			msg.append(EldanexClient.cdataTag("URI" , "http://"+addr+":"+port+"/eldanex2be/"+doType));
			msg.append(EldanexClient.cdataTag("CLIENT" , EldanexClient.getInstance().clientName));
			EldanexClient.getInstance().sendChat(transfer.fromUser,"2",msg.toString());
		}
		final String urlString = "http://"+addr+":"+port+"/eldanex2be/"+recvType;
		EldanexClient.getInstance().log("FT.receiveFile.L:" + sameIp + ", sT:" + myPeerType + ", cT:" + contactType + ", sT:" + myPeerType + ", sm:" + sendMessage +
                               ",sg:" + sendRequest +", u:" + urlString +", xfer:" + transfer,LogLevel.INFO);
        if(sendRequest){
            final Map cgiParams = new HashMap();
            cgiParams.put("TXNID",txnId);
            cgiParams.put("TT","RCV");
            cgiParams.put("TS",transfer.fromUser);
            cgiParams.put("TR",EldanexClient.getInstance().getUserId());
            cgiParams.put("TL",Long.toString(transfer.totalSize));
            cgiParams.put("TO",Long.toString(transfer.offset));
            cgiParams.put("TFN",URLEncoder.encode(transfer.fileName,"UTF-8"));
            cgiParams.put("TST",URLEncoder.encode(transfer.subject,"UTF-8"));
            cgiParams.put("TSI",transfer.spaceId);
            cgiParams.put("TBN",transfer.fileId);
            cgiParams.put("TEN","false");
            cgiParams.put("CLI" , EldanexClient.getInstance().clientName);
            HttpTransport.sendTransferNotice(transfer,urlString,cgiParams);
            // Type 23 is set before requestReceive runs. This transfer stays in activeTransfers
            // until the finally block, so a pending entry with the same key is not started again
            // from here.
            transfer.type=23;
            EldanexClient.getInstance().completeTransfer(transfer);
            TransferManager.requestReceive(transfer.fromUser);
        }
        
		}catch(final Exception e){
			transfer.type = 27;
			EldanexClient.getInstance().log("receiveFile:" + transfer.toString() +", err:" + e.getMessage(),LogLevel.SEVERE);
		}finally{
			EldanexClient.getInstance().fireEvent(EventType.XFERPROGRESSCHANGED,transfer);
			synchronized(TransferManager.activeTransfers){
				TransferManager.activeTransfers.remove(transfer);
			}
			EldanexClient.getInstance().fireEvent(EventType.XFERENDED,"");
		}
	}

}
