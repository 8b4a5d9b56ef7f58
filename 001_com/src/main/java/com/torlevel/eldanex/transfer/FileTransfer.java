package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.TransferReports;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class FileTransfer {
	
	  static final List transfers = new LinkedList();
	   // state 25: outgoing transfer to the given device
	   public static boolean isSending(String deviceId) {
		   boolean sending = false;
		   synchronized(transfers) {
			  Iterator it =  transfers.iterator();
			  while(it.hasNext()) {
				  Transfer t = (Transfer) it.next();
				  if(t.toDevice.equalsIgnoreCase(deviceId) &&
				     t.type == 25) {
					  sending = true;
					  break;
				  }
			  }
		   }
		  return sending;
	   }
	   
	   // state 22: incoming transfer from the given device
	   public static boolean isReceiving(String deviceId) {
		   boolean receiving = false;
		   synchronized(transfers) {
			    Iterator it =  transfers.iterator(); 
			    while(it.hasNext()) {
				  Transfer t = (Transfer) it.next();
				  if(t.fromDevice.equalsIgnoreCase(deviceId) &&
				     t.type == 22) {
					  receiving = true;
						  break;
				  }
			    }
		   }
	  
		  return receiving;
	   }
	public static void receiveFile(String fromUser, String fromDevice) {
		if (!FileTransfer.isReceiving(fromDevice)) {
			Map params = EldanexService.getInstance().getPendingFile(
					fromUser);
			if (params != null && !params.isEmpty()) {
				long size = Long.parseLong((String) params.get("SIZE"));
				if (EldanexService.getInstance().hasFreeSpace(size)) {
					EldanexService.getInstance().handleExistingFile(params);

					java.io.File f = EldanexService.resolveReceivedFile(
							(String) params.get("SUBJECT"),
							(String) params.get("OWNER"),
							baseName((String) params.get("FILENAME")),
							(String) params.get("SPACEID"));
					Transfer t = new Transfer(fromUser, fromDevice,
							EldanexService.getInstance().getUserId(),
							EldanexService.getInstance().getDeviceId(),
							(String) params.get("SUBJECT"),
							(String) params.get("SPACEID"),
							(String) params.get("FILEID"), f, size, f.length(),
							(byte) 22, EldanexService
									.getInstance().isEncrypted(fromUser,
											fromDevice));
					String url = "";
					boolean recvDirect = false;
					boolean sendDirect = true;

					String hostname = null;
					String port = "";
					String splug = "";
					String rplug = "";
				    byte contact_type = Byte.parseByte(EldanexService.getInstance().getDeviceField(t.fromUser, t.fromDevice, "PEERTYPE"));
				    
				    byte self_type = EldanexService.getInstance().getPeerType();
				    
				    boolean isLANTransfer = EldanexService.getInstance().isLanDevice(t.fromUser, t.fromDevice);
				    if(isLANTransfer) {
				    	if(contact_type == 2 ||
				    	   contact_type == 1) {
				    		// fetch the file directly from the contact
				    		port = EldanexService.getInstance().getDeviceField(fromUser, fromDevice, "HTTPPORT");
				    		hostname = EldanexService.getInstance().getDeviceField(fromUser, fromDevice, "INTERNALIP");
				    		sendDirect = false;
				    		recvDirect = true;
				    		 rplug = "rdx";
				    	}else {
				    	  if(self_type == 2 ||
			    			 self_type == 1) {
				    		  // the contact connects to this device directly
					    		port = EldanexService.getInstance().getDeviceField(EldanexService.getInstance().getUserId(), EldanexService.getInstance().getDeviceId(), "HTTPPORT");
					    		hostname = EldanexService.getInstance().getDeviceField(EldanexService.getInstance().getUserId(), EldanexService.getInstance().getDeviceId(), "INTERNALIP");
					    		sendDirect = true;
					    		recvDirect = false;
					    		splug = "sdx";
				    	  }else {
				    		  // both sides go through the relay
						    		port = EldanexService.getInstance().getDeviceField(EldanexService.getInstance().getUserId(), EldanexService.getInstance().getDeviceId(), "RELPO");
						    		hostname = EldanexService.getInstance().getDeviceField(EldanexService.getInstance().getUserId(), EldanexService.getInstance().getDeviceId(), "RELIP");
						    		sendDirect = true;
						    		recvDirect = true;
						    		splug = "sfx";
						    		rplug = "rfx";
				    	  }
				    	}
				    	
				    }else {
				    	if(contact_type == 2) {
				    		// fetch the file directly from the contact
				    		port = EldanexService.getInstance().getDeviceField(fromUser, fromDevice, "HTTPPORT");
				    		hostname = EldanexService.getInstance().getDeviceField(fromUser, fromDevice, "EXTERNALIP");
				    		sendDirect = false;
				    		recvDirect = true;
				    		rplug = "rdx";
				    	}else {
				    	  if(self_type == 2) {
				    		  // the contact connects to this device directly
					    		port = EldanexService.getInstance().getDeviceField(EldanexService.getInstance().getUserId(), EldanexService.getInstance().getDeviceId(), "HTTPPORT");
					    		hostname = EldanexService.getInstance().getDeviceField(EldanexService.getInstance().getUserId(), EldanexService.getInstance().getDeviceId(), "EXTERNALIP");
					    		sendDirect = true;
					    		recvDirect = false;
					    		splug = "sdx";
				    	  }else {
				    		  // both sides go through the relay
						    		port = EldanexService.getInstance().getDeviceField(EldanexService.getInstance().getUserId(), EldanexService.getInstance().getDeviceId(), "RELPO");
						    		hostname = EldanexService.getInstance().getDeviceField(EldanexService.getInstance().getUserId(), EldanexService.getInstance().getDeviceId(), "RELIP");
						    		sendDirect = true;
						    		recvDirect = true;
						    		splug = "sfx";
						    		rplug = "rfx";
				    	  }
				    	}
				    	
				    }
				    if(hostname == null || hostname.length() <= 0) {
						EldanexService.getInstance().log("external ip is invalid." +
					      "using relay for xfer.ip:" + hostname,
					      					LogLevel.WARN);
						hostname = "relay.example";
						port = "80";
						recvDirect = true;
						sendDirect = true;
						
					}
					if(sendDirect) {
					  StringBuilder sendMsg = new StringBuilder();
					  sendMsg.append(EldanexService.cdataElement("FILEID", t.fileId));
					    sendMsg.append(EldanexService.cdataElement("IP", 
					    				EldanexService.getInstance().getExternalIp()));
					    sendMsg.append(EldanexService.cdataElement("SPACEID", t.spaceId));
						sendMsg.append(EldanexService.cdataElement("TXNID", t.txnId));
					    sendMsg.append(EldanexService.cdataElement("OFFSET", Long
							.toString(t.offset)));
					    		
					    url = "http://" + hostname + ":" +
					    												port + "/eldanex2be/" + splug;
					    
					   sendMsg.append(EldanexService.cdataElement("URI", url));
					 
						sendMsg.append(EldanexService.cdataElement("CLIENT", EldanexService.getInstance().clientName));
					    EldanexService.getInstance().deliverMessage(t.fromUser,
							fromDevice, "2", sendMsg.toString());
					}
					      
					    try {
					    	String surl = "http://" + hostname + ":" +
					    	 port + "/eldanex2be/" + rplug;
					    	EldanexService.getInstance().log("FT.receiveFile.url:" + surl 
					    			+ ", isLAN:" + isLANTransfer
					    			+ ", self_type:" + self_type
					    			+ ", contact_type:" + contact_type
					    			+ ", send_mesg:" + sendDirect 
								    +	",self_get:" + recvDirect
							   +  			", xfer_recv:" + params, LogLevel.INFO);
					    	if (recvDirect) {
					    		synchronized (transfers) {
									transfers.add(t);
								}
							ReceiveThread receive = new ReceiveThread(t, surl, fromDevice);
							receive.start();
				         }else {
				        		 EldanexService.getInstance().log("FT.receiveFile.sender will post.isLAN:" + isLANTransfer
						    			+ ", self_type:" + self_type
						    			+ ", contact_type:" + contact_type
						    			+ ", send_mesg:" + sendDirect
								    +	",self_get:" + recvDirect
						    			+ ", url:" + surl
								   +  ", xfer:" + t, LogLevel.INFO);
				         }
				} catch (Exception e) {
					return;
				}

				}else { 
					 EldanexService.getInstance().log("FT.receive.low disk space." + fromUser
							 	 					+ ", file:" + params.get("FILENAME"), LogLevel.SEVERE);
					 FileTransfer.notifyLowDisk((String)params.get("SPACEID"),
							 					(String)params.get("FILEID"),
												(String)params.get("FILENAME"),
												fromUser, fromDevice);
					
					
				}
			} else {
				EldanexService.getInstance().log("FT.receive.from:" + fromUser
						+ ", fromdev:" + fromDevice + ", xfer_recv:" + params,
						LogLevel.INFO);
				EldanexService.getInstance().notifyOnlineDevices(fromUser);
			}

		} else {
			EldanexService.getInstance().log(
					"FT.already receiving." + fromUser, LogLevel.WARN);
		}

	}

	public static void receiveFileDirect(String fromUser, String fromDevice,
			String subject, String description, String spaceId, String fileId,
			String filename, long size, long offset, InputStream in,
			boolean isWebDrop, String note) throws IOException {
		EldanexService.getInstance().log(
				"FT.receiveFieDirect.START.from:" + fromUser + ", iswd:"
						+ isWebDrop
						+ ", allow:"
						+ EldanexService.getInstance().getPreference(
								"WEBDROP_ISALLOW", Defaults.webDropDefault),
				LogLevel.INFO);
		try {
			if (isWebDrop
					&& !Boolean.parseBoolean(EldanexService.getInstance()
							.getPreference("WEBDROP_ISALLOW",
									Defaults.webDropDefault))) {
				EldanexService
						.getInstance()
						.notifyEventHandler(
								EventType.WEBDROPDISABLED,
								"Web Drop attempted but it has been disabled it. Check Settings.");
				return;
			}
		} catch (Exception e) {
		}
		long bytesRemaining = (size - offset);
		if (isWebDrop
				&& EldanexService.getInstance().remainingBandwidth() < bytesRemaining) {
			EldanexService.getInstance().log(
					"FT.receiveFileDirect.QUOTAFINISHED." + fromUser + ", file:"
							+ filename
							+ ", remain:"
							+ EldanexService.getInstance().remainingBandwidth()
							+ ", file size:"
							+ bytesRemaining, LogLevel.SEVERE);
			EldanexService.getInstance().notifyEventHandler(
					EventType.QUOTAFINISHED, "");

			in.close();
			return;
		}

		try {
			Map params;
			if ((params = EldanexService.getInstance().getFileDetails(spaceId,
					fileId)) != null && !params.isEmpty())
				filename = (String) params.get("FILENAME");
		} catch (Exception e) {

		}
		filename = baseName(filename);
		File dest = EldanexService.resolveReceivedFile(subject, fromUser, filename,
				spaceId);
		if (EldanexService.getInstance().hasFreeSpace(size)) {
			Transfer t = new Transfer(fromUser, fromDevice,
					EldanexService.getInstance().getUserId(),
					EldanexService.getInstance().getDeviceId(), subject, spaceId,
					fileId, dest, size, offset, (byte) 22,
					EldanexService.getInstance()
							.isEncrypted(fromUser, fromDevice));

			if (isWebDrop)
				t.recordable = false;
			t.webDrop = isWebDrop;
			t.info = note;
			synchronized (transfers) {
				if(transfers.contains(t))
					return;
				transfers.add(t);
			}
			if (isWebDrop) {
				if (EldanexService.getInstance().getSpaceDetails(spaceId)
						.isEmpty())
					EldanexService.getInstance().recordSpace(fromUser, subject,
							description, spaceId, (byte) 0,
							new Date());
			}
			try {
				Transport.receiveStream(t.txnId, in);
				FileUtil.writeToFile(t, Transport.bufferSize, in);
				t.type = 23;
				EldanexService.getInstance().onFileReceived(t, dest, isWebDrop);
				EldanexService.getInstance().log(
						"FT.receiveFileDirect.DONE." + t, LogLevel.INFO);
			} catch (Exception e) {
				t.type = 27;
				EldanexService.getInstance().log(
						"FT.receiveFileDirect:" + t.toString() + ", err:"
								+ e.getMessage(), LogLevel.SEVERE);
				throw e;
			} finally {
				Transport.cancel(t.txnId);
				EldanexService.getInstance().notifyEventHandler(
						EventType.XFERPROGRESSCHANGED, t);
				synchronized (transfers) {
					transfers.remove(t);
				}
				EldanexService.getInstance().notifyEventHandler(
						EventType.XFERENDED, t);
				if (!isWebDrop && t.type != 27)
					FileTransfer.receiveFile(fromUser, fromDevice);
			}
		} else {
			EldanexService.getInstance().log(
					"FT.receiveFileDirect.low disk space." + fromUser
							+ ", file:" + filename, LogLevel.SEVERE);
			FileTransfer.notifyLowDisk(spaceId, fileId, filename, fromUser,
					fromDevice);

		}
	}

	public static void sendFileAsync(String toUser, String toDevice, 
			String spaceId, String fileId, long offset, String url, 
			boolean isWebPost, String note, String label, 
			String txnId)
	 {

		if (EldanexService.getInstance().canSendFile(toUser, toDevice, spaceId,
				fileId, offset)) {
			Map space = EldanexService.getInstance().getSpaceDetails(spaceId);
			Map fileDetails = EldanexService.getInstance().getFileDetails(spaceId,
					fileId);
			File f = new File((String) fileDetails.get("URI"));
			Transfer t = new Transfer(EldanexService.getInstance().getUserId(),
					EldanexService.getInstance().getDeviceId(), toUser, toDevice,
					(String) space.get("SUBJECT"), spaceId, fileId, f,
					f.length(), offset, (byte) 25,
					EldanexService.getInstance().isEncrypted(toUser, toDevice));

			if (isWebPost)
				t.recordable = false;
			t.webPush = isWebPost;
			t.info = note;
			t.tag = label;

			synchronized (transfers) {
				if(transfers.contains(t))
					return;
				transfers.add(t);
			}

		
			SendThread sender = new SendThread(t, offset, url, txnId);
			sender.start();

		}
	}
	
	 public static void sendFileDirect(String toUser, String toDevice, 
				String spaceId, String	fileId,  long offset,
				OutputStream out, boolean isWebPost, String note, String label)
			throws Exception {
		if (EldanexService.getInstance().canSendFile(toUser, toDevice, spaceId,
				fileId, offset)) {
			Map space = EldanexService.getInstance().getSpaceDetails(spaceId);
			Map fileDetails = EldanexService.getInstance().getFileDetails(spaceId,
					fileId);
			File f = new File((String) fileDetails.get("URI"));
			Transfer t = new Transfer(EldanexService.getInstance().getUserId(),
					EldanexService.getInstance().getDeviceId(), toUser, toDevice,
					(String) space.get("SUBJECT"), spaceId, fileId, f,
					f.length(), offset, (byte) 25,
					EldanexService.getInstance().isEncrypted(toUser, toDevice));

			if (isWebPost)
				t.recordable = false;
			t.webPush = isWebPost;
			t.info = note;
			t.tag = label;

			synchronized (transfers) {
				if(transfers.contains(t))
					return;
				transfers.add(t);
			}

			try {
				EldanexService.getInstance()
						.log("FT.sendFileDirect.START:" + t.toString(), LogLevel.INFO);
				Transport.sendStream(t.txnId, out);
				FileUtil.copyToStream(t, Transport.bufferSize, out);
				t.type = 26;
				EldanexService.getInstance().notifyEventHandler(
						EventType.FILESENT, t);
				
				t.peerInfo = EldanexService.getInstance().isLanDevice(t.toUser, t.toDevice);
					
				EldanexService.getInstance().onFileSent(t, f);
				EldanexService.getInstance().log("FT.sendFileDirect.DONE:" + t.toString(), LogLevel.INFO);
			} catch (Exception e) {
				t.type = 27;
				EldanexService.getInstance().log(
						"FT.sendFileDirect:" + t.toString() + ", err:"
								+ e.getMessage(), LogLevel.SEVERE);
				return;
			} finally {
			
				Transport.cancel(t.txnId);
				EldanexService.getInstance().notifyEventHandler(
						EventType.XFERPROGRESSCHANGED, t);
				synchronized (transfers) {
					transfers.remove(t);
				}
				EldanexService.getInstance().notifyEventHandler(
						EventType.XFERENDED, t);
			}

		} else {
			throw new Exception("Unable to send file");
		}
	}
	 private static String baseName(String filename) {
		 if (filename == null)
			 return null;
		 return new File(filename.replace('\\', '/')).getName();
	 }

	 private static void notifyLowDisk(String spaceId, String fileId, String filename,
			 String fromUser, String fromDevice) {
		   EldanexService.getInstance().notifyEventHandler(EventType.PROBLEM, 
				   "Not enough disk space to receive " + filename + 
				   " from " + EldanexService.getInstance().getFirstName(fromUser));
		  
		   if(EldanexService.getInstance().getPreference("msglowdisk" + filename, "false").equalsIgnoreCase("false")) {
		      EldanexService.getInstance().setPreference("msglowdisk" + filename, "true");
		      Map params = new HashMap();
		      params.put("MESSAGE", "I do not have enough disk space to download " + filename);
		      EldanexService.getInstance().sendMessageWithFields(fromUser, 
						fromDevice, "7", params);
		      
		   }
			EldanexService.getInstance().removeFile(spaceId, fileId) ;
	   }
	 
	 public static String getTransfersHtml() {		 
		 StringBuilder sb = new StringBuilder(); 
			sb.append("<fieldset><legend>DXFERS for ").append(EldanexService.getInstance().getUserId()).
				append(", IP:").append(EldanexService.getInstance().getExternalIp()).append("</legend>");
			if(EldanexService.getInstance().getPeerType() == 2) {
			 synchronized(transfers) {
				 if(!transfers.isEmpty()) {
					 Iterator it = transfers.iterator();
					 while(it.hasNext()) {
						 Transfer t = (Transfer) it.next();
						 try { 
						   sb.append("FROM:");
						   if(t.type == 22) {
							   sb.append(TransferReports.escapeHtml(t.fromUser));
							   sb.append("(").append(EldanexService.getInstance().getDeviceField(t.fromUser, t.fromDevice, "DETECTEDIP"));
							   if(t.webDrop)
								   sb.append("/WD");
							   sb.append("/").append(t.tag);
							   sb.append(")");
							   sb.append(", TO:");
							   sb.append(EldanexService.getInstance().getUserId()).append("(").
							    append(EldanexService.getInstance().getExternalIp()).
							    append("/").append(EldanexService.getInstance().clientName).
							    append(")");
						   }else {
							   sb.append(EldanexService.getInstance().getUserId());
							   sb.append("(").
							     		append(EldanexService.getInstance().getExternalIp()).
							     		append("/").append(EldanexService.getInstance().clientName);
							   sb.append(")");
							    	sb.append(", TO:");
									   sb.append(TransferReports.escapeHtml(t.toUser)).append("(").
									     append(EldanexService.getInstance().getDeviceField(t.toUser, t.toDevice, "DETECTEDIP"));
									   if(t.webPush)
										   sb.append("/WP"); 
									   
									   sb.append("/").append(t.tag);
									   sb.append(")");
								   
						   }
						   sb.append(", FILE:");
					        sb.append(TransferReports.escapeHtml(t.fileName));
					        sb.append(", XFERED:");
					        sb.append(FileUtil.formatSize(t.bytesTransferred));
					        sb.append(" of ");
					        sb.append(FileUtil.formatSize(t.totalSize));
					        sb.append(", @:");
					        sb.append(t.bytesTransferred).append("/").append(t.totalSize);
					        sb.append(", ETA:");
					        sb.append(t.getEta());
						 }catch(Exception e) {
							 sb.append(e.getMessage());
						 }
				        sb.append("<br>");
						 
					 } 
				 } 
			 } 
			}else {
				sb.append("HTTP is not open!");
			}
				 
			sb.append("</fieldset>");
		  return sb.toString(); 
	 }
}
