/*
 * Keeps the user's mail accounts in an accounts.xml file under the configuration directory and
 * works on them: it loads and saves that file, tests SMTP and POP settings by sending a message
 * and then fetching mail, polls every enabled account for new mail, sends mail through an account
 * and guesses server settings for an address. Passwords are held decoded in the in-memory document
 * xmlDoc and are base64-encoded behind an enc: prefix only while save writes the file, so every
 * method that reads settings sees plain values. The rest are static helpers that never touch
 * xmlDoc: license and quota checks over a list of maps, each guarded by locking that list; numeric
 * preference counters and a usage report; builders for send and receive links, embed snippets and
 * notification HTML; and a resource-bundle lookup that setLocale must prepare first.
 */
package com.eldanex.email;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.FieldNames;
import com.torlevel.eldanex.core.HttpClient;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.CryptoUtil;
import com.torlevel.eldanex.core.FeatureGroup;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.XmlDocument;
import com.torlevel.eldanex.core.StatCounter;
import com.torlevel.eldanex.core.TaskScheduler;
import com.torlevel.eldanex.storage.ReceiveRuleController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class AccountManager {

	/**
	 * Guards checkAccounts so that only one pass over the accounts runs at a time; a second caller
	 * that finds it already true returns at once instead of waiting.
	 */
	private AtomicBoolean syncing = new AtomicBoolean(false);
	/**
	 * Points at accounts.xml in the configuration directory; it is set once in the constructor and
	 * is both read by loadAccounts and overwritten by save.
	 */
	private File accountsFile;
	/**
	 * Parsed accounts document with passwords in plain form. loadAccounts replaces it on every
	 * call, so edits made in memory but not yet saved are lost by getAccountNames, checkAccounts
	 * and sendMessage, which all reload first.
	 */
	XmlDocument xmlDoc;
	/**
	 * Shared by all callers and null until setLocale runs, so getString before setLocale throws a
	 * NullPointerException.
	 */
	private static ResourceBundle bundle;
	
	/**
	 * Only InstanceHolder creates the instance, through the package-private byte constructor
	 * below.
	 */
	private AccountManager() {
		accountsFile = new File(SessionManager.getConfDirectory(), "accounts.xml");
		try {
			// A failure here is dropped, so xmlDoc stays null if the file exists but cannot be
			// parsed; methods that do not reload first then fail until a later loadAccounts
			// succeeds.
			loadAccounts();
		} catch (Exception e) {
		}
		// Hands this instance to PurgeCallback for the event fired before a space is deleted.
		Events.addListener(EventType.SPACEDELETED_BEFORE, new PurgeCallback(this));
	}

	// Used by InstanceHolder
	AccountManager(byte unused) {
		this();
	}
	
	public static synchronized AccountManager getInstance() {
		// Returns the one instance kept by InstanceHolder; every instance method works on that
		// object's xmlDoc.
		return InstanceHolder.instance;
	}

	public static void scheduleProcessing(int unused) {
		// The first run is one minute from now; the scheduler gets a RefreshTask under the name
		// Email Processor, with 5 minutes as its repeat value. The int argument is not read.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, 1);
		TaskScheduler.getInstance().schedule("Email Processor", new RefreshTask((byte) 0), start, 5L, TimeUnit.MINUTES);
	}

	// Quotes a value as an XPath string literal
	private static String xpathLiteral(String value) {
		// XPath 1.0 has no escape inside a literal, so the quote type is picked from the content.
		// With no apostrophe the value goes in single quotes; a null becomes the text 'null'
		// through string concatenation.
		if(value == null || value.indexOf('\'') == -1) {
			return "'"+value+"'";
		}
		// The value holds an apostrophe but no double quote, so double quotes can wrap it
		// unchanged.
		if(value.indexOf('"') == -1) {
			return "\""+value+"\"";
		}
		// The value holds both quote kinds, so it is cut at each apostrophe and rejoined with
		// concat. For a'b"c this gives concat('a',"'",'b"c').
		return "concat('"+value.replace("'", "',\"'\",'")+"')";
	}
	
	/**
	 * Re-reads the whole file into a fresh document, then decodes its passwords so xmlDoc never
	 * holds the encoded form outside save.
	 */
	private void loadAccounts() throws IOException, ParserConfigurationException, SAXException {
		// Empty root used when no file exists yet, so the first saveAccount has an accounts
		// element to add to.
		String accounts = "<accounts></accounts>";
		try {
			if(accountsFile.exists()) {
				xmlDoc = new XmlDocument(new FileInputStream(accountsFile));
			} else {
				 xmlDoc = new XmlDocument(accounts);
			}
		} catch (Exception e) {
			// An existing file that fails to parse is reported to the caller instead of being
			// replaced by an empty document, which a later save would write over the real
			// accounts.
			if(accountsFile.exists()) {
				throw new IOException("Unable to read accounts file", e);
			}
			// The file did not exist, or vanished between the checks, so an empty document is used
			// and no error is raised.
			xmlDoc = new XmlDocument(accounts);
		}
		convertPasswords(false);
	}
	
	private void convertPasswords(boolean encode) {
		// Covers every pop3 and every smtp element anywhere in the document; each kind keeps its
		// password under a different attribute name.
		List<Node> pop3s = xmlDoc.selectElements("//pop3");
		for (Node pop3 : pop3s) {
			convertPassword("mail.password", pop3, encode);
		}
		List<Node> smtps = xmlDoc.selectElements("//smtp");
		for (Node smtp : smtps) {
			convertPassword("mail.smtp.password", smtp, encode);
		}
	}
	
	private void convertPassword(String field, Node node, boolean encode) {
		// Each kind uses its own attribute name: mail.password for pop3 and mail.smtp.password for
		// smtp.
		String pswd = XmlDocument.getAttribute(node, field);
		// The -1 limit keeps trailing empty pieces, so enc: with nothing after it still yields a
		// second element. Base64 text contains no colon, so parts[1] is the whole encoded payload.
		String parts[] = pswd.split(":", -1);
		if(encode) {
			// Encodes only values not already carrying the enc prefix (compared ignoring case), so
			// calling this twice never double-encodes. A plain password that itself begins with
			// enc: is left as it is.
			if(!parts[0].equalsIgnoreCase("enc")) {
				// getBytes uses the platform default charset. For example secret is stored as
				// enc:c2VjcmV0.
				String value = new String(CryptoUtil.base64Encode(pswd.getBytes()));
				XmlDocument.setAttribute2(node, field, "enc:"+value);
			}
		} else {
			// Only prefixed values are decoded; a password already written in plain text stays as
			// it is.
			if(parts[0].equalsIgnoreCase("enc")) {
				pswd = CryptoUtil.base64DecodeString(parts[1]);
				XmlDocument.setAttribute2(node, field, pswd);
			}
		}
	}
	
	/**
	 * Encodes the passwords in place, writes the whole document over the file, then decodes again.
	 * The decode sits in finally so xmlDoc returns to plain values even when opening or writing
	 * the file fails.
	 */
	public final void save() throws IOException, TransformerException {
		//Encode passwords before writing the file
		convertPasswords(true);
		try {
			FileOutputStream out = new FileOutputStream(accountsFile);
			try {
				xmlDoc.write(out);
			} finally {
				out.close();
			}
		} finally {
			convertPasswords(false);
		}
	}

	/**
	 * Reloads from disk first, so the names reflect the file and not unsaved in-memory changes.
	 * Names come in document order, and any duplicate names are kept.
	 */
	public final List getAccountNames() throws IOException, ParserConfigurationException, SAXException {
		loadAccounts();
		List accounts = new LinkedList();
		List<Node> accNodes = xmlDoc.selectElements("//account");
		for (Node node : accNodes) {
			String name = XmlDocument.getAttribute(node, "name");
			accounts.add(name);
		}		
		return accounts;
	}

	public final Map getSmtpSettings(String accountName) {
		// Reads the in-memory document without reloading; the name is quoted through xpathLiteral
		// so names holding quotes still match.
		String xpath = "//account[@name="+xpathLiteral(accountName)+"]/smtp";
		Node smtpNode = xmlDoc.selectNode(xpath);
		return XmlDocument.getAttributes(smtpNode);
	}

	public final Map getPop3Settings(String accountName) {
		String xpath = "//account[@name="+xpathLiteral(accountName)+"]/pop3";
		return XmlDocument.getAttributes(xmlDoc.selectNode(xpath));
	}

	/**
	 * Checks both protocols end to end: a message carrying a random id is sent from the account's
	 * SMTP user to that same address, then POP mail is fetched and KeywordMatchCallback looks for
	 * the id. The account is saved only when both steps succeed; otherwise an Exception carries
	 * the SMTP and POP error text gathered in sb.
	 */
	public final boolean testAccount(String accountName, Map pop3,
			Map smtp) throws Exception {
		StringBuilder sb = new StringBuilder();
		// AtomicBoolean flags are used so the fetch callback can report success back into this
		// method.
		AtomicBoolean smtpOk = new AtomicBoolean(false);
		AtomicBoolean popOk = new AtomicBoolean(false);
		
		// The random id ties the fetched mail to this particular test, so an older message in the
		// inbox cannot pass it.
		String randomUid = UUID.randomUUID().toString();
		
		try {
			Properties dtl = new Properties();
			dtl.putAll(smtp);
			MailSender smtpChecker = new MailSender(dtl);
			// The personal name and user from the SMTP map are given as both sender and recipient,
			// so the test mail goes to the account itself.
			smtpChecker.send("Test message", "Test message sent on "+new Date()+". Test id: "+randomUid, 
					new HashSet(), dtl.getProperty("mailx.smtp.personal"), dtl.getProperty("mail.smtp.user"), 
					dtl.getProperty("mailx.smtp.personal"), dtl.getProperty("mail.smtp.user"), null, null);
			smtpOk.set(true);
		} catch (Exception e) {
			sb.append("Invalid SMTP settings. Error:"+e.getMessage()+".\n");
		}

		//Allow sent message to arrive
		Thread.sleep(10000);
		
		try {
			Properties dtl = new Properties();
			dtl.putAll(pop3);
			Map options = new HashMap();
			// Only one message is requested, so the match depends on the test mail being the one
			// fetched.
			options.put(SearchOption.DOWNLOADCOUNT, 1);
			MailFetcher pop3Checker = new MailFetcher(dtl, "Inbox", options);
			try {
				pop3Checker.fetchMessages(new KeywordMatchCallback(this, randomUid, popOk));
			} finally {
				// The fetcher is closed even when fetching throws; that exception then reaches the
				// outer catch and becomes the POP error text.
				pop3Checker.close();
			}
		} catch (Exception e) {
			sb.append("Invalid POP settings. Error:"+e.getMessage()+".");
		}
		//save if both successful
	    if(popOk.get() && smtpOk.get()) {
	    	saveAccount(accountName, smtp, pop3);
	    } else if(!popOk.get() || !smtpOk.get()) {
	    	throw new Exception(sb.toString());
	    }
	    return popOk.get() & smtpOk.get();
	}

	/**
	 * Sends a test message whose body is the given spaceId, from the SMTP user to itself. It
	 * returns true or throws, wrapping any failure in an Exception whose message starts with
	 * Invalid SMTP settings.
	 */
	public static boolean testSmtpSettings(Map smtp, String spaceId) throws Exception {
		boolean smtpOk = false;
		try {
			Properties dtl = new Properties();
			
			dtl.putAll(smtp);
			
			MailSender smtpChecker = new MailSender(dtl);

			smtpChecker.send("Test message", spaceId, 
					new HashSet(), dtl.getProperty("mailx.smtp.personal"), dtl.getProperty("mail.smtp.user"), 
					dtl.getProperty("mailx.smtp.personal"), dtl.getProperty("mail.smtp.user"), null, null);
			smtpOk = true;
		} catch (Exception e) {
			throw new Exception("Invalid SMTP settings. Error:"+e.getMessage());
		}
		return smtpOk;
	}

	/**
	 * Connects with the given POP settings and asks for one message; the result is whatever
	 * StopCallback left in popOk. Connection or fetch failures become an Exception instead of a
	 * false result.
	 */
	public final boolean testPop3Settings(Map pop3) throws Exception {
		AtomicBoolean popOk = new AtomicBoolean(false);
		try {
			Properties dtl = new Properties();
			dtl.putAll(pop3);
			Map options = new HashMap();
			options.put(SearchOption.DOWNLOADCOUNT, 1);
			MailFetcher pop3Checker = new MailFetcher(dtl, "Inbox", options);
			try {
				pop3Checker.fetchMessages(new StopCallback(this, popOk));
			} finally {
				pop3Checker.close();
			}
		} catch (Exception e) {
			throw new Exception("Invalid POP settings. Error:"+e.getMessage()+".");
		}
		return popOk.get();
	}

	public final void saveAccount(String accountName, Map smtp, Map pop3) throws IOException, TransformerException {
		// Finds the account by name. If none exists, a new enabled account of type EMAIL is
		// created with empty pop3 and smtp children, so the lookups below always find both nodes.
		Node root = xmlDoc.selectNode("//account[@name="+xpathLiteral(accountName)+"]");
		if(root == null) {
			root = xmlDoc.addChild("", "account");
			XmlDocument.setAttribute2(root, "name", accountName);
			XmlDocument.setAttribute2(root, "type", AddressType.EMAIL.name());
			XmlDocument.setAttribute2(root, "enabled", "true");
			xmlDoc.createChild(root, "pop3");
			xmlDoc.createChild(root, "smtp");
		} 
		Node pop3Node = xmlDoc.selectNodeIn(root, "pop3");
		
		// Each map entry becomes an attribute of the pop3 node, and keys and values must be
		// Strings or the casts throw. Attributes whose keys are missing from the map are not
		// removed here.
		for (Object key : pop3.keySet()) {
			XmlDocument.setAttribute2(pop3Node, (String) key, (String) pop3.get(key));			
		}
		
		Node smtpNode = xmlDoc.selectNodeIn(root, "smtp");
		
		for (Object key : smtp.keySet()) {
			XmlDocument.setAttribute2(smtpNode, (String) key, (String) smtp.get(key));			
		}

		// Writes the whole document at once, which also stores changes made to other accounts
		// since the last load.
		save();
		
	}

	public final void deleteAccount(String accountName) throws IOException, TransformerException {
		// Removes the matching account from the in-memory document and writes the file; the
		// document is not reloaded first.
		xmlDoc.removeNode("//account[@name="+xpathLiteral(accountName)+"]");
		save();
	}

	public final void checkAccounts(boolean forImport) {
		// Claims the flag atomically; a caller that loses returns without doing any work, and the
		// finally block frees the flag only for the caller that won.
		if(!syncing.compareAndSet(false, true)) return;
		try {
			// Reloads the file so that accounts added or disabled on disk are picked up by this
			// pass.
			loadAccounts();
			// Only accounts whose enabled attribute is exactly the text true are polled.
			List<Node> accounts = xmlDoc.selectElements("//account[@enabled=\"true\"]");
			for (Node node : accounts) {
				try {
					AddressType at = AddressType.valueOf(XmlDocument.getAttribute(node, "type"));
					String name = XmlDocument.getAttribute(node, "name");
					Map pop3 = XmlDocument.getAttributes(xmlDoc.selectNodeIn(node, "pop3"));
					Map options = new HashMap();
					// Attribute names under pop3/options must be SearchOption constant names; an
					// unknown name makes valueOf throw, and the catch below reports that account
					// and moves on to the next.
					Map tmp = XmlDocument.getAttributes(xmlDoc.selectNodeIn(node, "pop3/options"));
					for (Object key : tmp.keySet()) {
						options.put(SearchOption.valueOf(key.toString()), tmp.get(key));
					}
					// Only EMAIL accounts are processed; other types are skipped without any
					// report.
					switch (at) {
					case EMAIL : 
							processAccount(name, pop3, options, forImport);
					}
				} catch(Throwable  t) {
					// nameUUIDFromBytes yields the same id on every call, so all account problems
					// are reported under one fixed space id.
					String spaceId = UUID.nameUUIDFromBytes("email_error_spaceid".getBytes()).toString();
					SessionManager.getInstance().reportProblem(spaceId, "Email Account Problem", "Account "+XmlDocument.getAttribute(node, "name")+" could not be processed.<br>Error:"+t.getMessage());
				}
			}
		} catch (Exception ioe) {
			// Reached when the file cannot be loaded at all; the report names the accounts file's
			// absolute path.
			String spaceId = UUID.nameUUIDFromBytes("email_error_spaceid".getBytes()).toString();
			SessionManager.getInstance().reportProblem(spaceId, "Email Account Problem", "Accounts file may not be set correctly. File: "+accountsFile.getAbsolutePath()+"<br>Error:"+ioe.getMessage());			
		} finally {
			syncing.set(false);
		}
	}

	/**
	 * Polls one account: it deletes on the server any messages queued under purge, then fetches
	 * new messages through AccountRegistrar and fires a space-changed event when at least one was
	 * processed.
	 */
	private void processAccount(String name, Map pop3, Map headerFilters, boolean forImport) throws MessagingException {
		Properties dtl = new Properties();
		
		// Every value is cast to String, as Properties.setProperty requires.
		for (Object key : pop3.keySet()) {
			dtl.setProperty((String) key, (String) pop3.get(key));			
		}
		String folderName = "Inbox";

		try {
			// A missing FOLDERNAME option makes toString throw on null; the exception is caught
			// and the folder stays Inbox.
			folderName = headerFilters.get(SearchOption.FOLDERNAME).toString();
		} catch (Exception e) {
		}		
		
		MailFetcher fetcher = new MailFetcher(dtl, folderName, headerFilters);

		//Purge
		try {
			List<String> uniqueIDs = new LinkedList<String>();
			// Each purge child of the account carries the message-id of a message to delete on the
			// server.
			List<Node> purge = xmlDoc.getChildElements("/account[@name="+xpathLiteral(name)+"]/purge");
			for (Node node : purge) {
				try {
					String uniqueID = (XmlDocument.getAttribute(node, "message-id"));
					uniqueIDs.add(uniqueID);
					// The entry is detached at once, even when its message-id could not be read.
					XmlDocument.detach(node);
				} catch (Exception e) {
				}
				
			}
			if(!uniqueIDs.isEmpty()) {
				// The file is saved before the server deletion runs, so the purge entries are gone
				// from disk even if the deletion then fails.
				save();
				fetcher.deleteMessages(uniqueIDs);
			}
			// Errors in the purge step are ignored, so a failed deletion never stops the fetch
			// below.
			fetcher.closeFolder();
		} catch (Exception e) {
		}

		// AccountRegistrar increments this counter for the messages it handles; the count decides
		// whether an event is fired afterwards.
		AtomicInteger processedMessages = new AtomicInteger(0);
		try {
			fetcher.fetchMessages(new AccountRegistrar(this, name, processedMessages, forImport, fetcher));
		} finally {
			// The fetcher is closed even when fetching throws; that exception then reaches
			// checkAccounts, which reports the account.
			fetcher.close();
		}
		if(processedMessages.get() > 0)
			Events.fireLater(EventType.SPACECHANGED, (byte) 0);
	}

	/**
	 * Sends through an account's SMTP settings, read after a fresh load of the file. For HTML the
	 * message is built and sent here by hand; for plain text the work is handed to MailSender.send
	 * with the same sender, recipient and reply-to values.
	 */
	public final void sendMessage(String accountName, String subject, String message, 
			String toName, boolean htmlText) throws IOException, MessagingException, ParserConfigurationException, SAXException {
		loadAccounts();
		Map smtpMap = XmlDocument.getAttributes(xmlDoc.selectNode("//account[@name="+xpathLiteral(accountName)+"]/smtp"));
		Properties smtp = new Properties();
		for (Object key : smtpMap.keySet()) {
			smtp.setProperty((String) key, (String) smtpMap.get(key));			
		}
		MailSender smtpServer = new MailSender(smtp);
		if(htmlText) {
			Collection<File> attachments = new HashSet<File>();
			String personal = (String) smtpMap.get("mailx.smtp.personal");
			String from = (String) smtpMap.get("mail.smtp.user");
			// The recipient and reply-to display names are contact labels looked up by address or
			// user id.
			String toDisplay = ContactManager.getInstance().getLabel(toName);
			String fromDisplay = ContactManager.getInstance().getLabel(SessionManager.getInstance().getUserId());
			String replyTo = SessionManager.getInstance().getUserId();
			
			InternetAddress fromAddress = new InternetAddress(from);
			fromAddress.setPersonal(personal);
			InternetAddress toAddress = new InternetAddress(toName);
			toAddress.setPersonal(toDisplay);
			Set<InternetAddress> toAddresses = new HashSet<InternetAddress>();
			toAddresses.add(toAddress);
			
			InternetAddress replyToAddress = null;
			// The reply-to address is the current user id; if it cannot be parsed as an address,
			// no reply-to is set and sending carries on.
			try {
				replyToAddress = new InternetAddress(replyTo);
				replyToAddress.setPersonal(fromDisplay);
			} catch (Exception e) {
			}

			String uid = UUID.randomUUID().toString().replaceAll("-", ".");
			try {
				uid = "<"+uid+"@"+fromAddress.getAddress().split("@")[1]+">";
			} catch (Exception e) {
			}
			
			Message msg = new MessageIdMimeMessage(smtpServer.session, uid);
		    // A related multipart holding a single text/html body part.
		    MimeMultipart mp = new MimeMultipart("related");
		    MimeBodyPart part = new MimeBodyPart();
		    part.setContent(message, "text/html");
		    mp.addBodyPart(part);
			if(attachments != null && !attachments.isEmpty()) {
				MailSender.attachFiles(mp, attachments, false);
			}
		    msg.setContent(mp);
		    msg.setFrom(fromAddress);
		    if(replyToAddress != null) {
		    	msg.setReplyTo(new InternetAddress[]{replyToAddress});
		    }
		    msg.setSubject(subject);
		    msg.setSentDate(new Date());
		    
		    StringBuilder ack = new StringBuilder();

		    msg.setRecipients(Message.RecipientType.TO, 
		            toAddresses.toArray(new InternetAddress[toAddresses.size()])); 
		    boolean bcc = true;
		    if(bcc){
		    	// A copy always goes to the sender through BCC.
		    	msg.addRecipient(Message.RecipientType.BCC, fromAddress);
		    }
		    // saveChanges updates the message headers before sending.
		    msg.saveChanges();
			
			try {
		        // Sends through a transport taken from the MailSender's session; close runs in
		        // finally, so the connection is released even when connect or send fails.
		        Transport transport = smtpServer.session.getTransport();
		        try {
		            transport.connect();
		            transport.sendMessage(msg,
		                msg.getAllRecipients());
		        } finally {
		            transport.close();
		        }
			} catch (Throwable e) {
				e.printStackTrace();
				ack.append(e.getMessage());
				// Any failure is printed and rethrown as a MessagingException; a Throwable that is
				// not an Exception is passed with a null cause.
				throw new MessagingException(e.getMessage(), e instanceof Exception ? (Exception) e : null);
			}
		    
		} else {
			smtpServer.send(subject, message, new HashSet(), (String) smtpMap.get("mailx.smtp.personal"), (String) smtpMap.get("mail.smtp.user"), 
					ContactManager.getInstance().getLabel(toName), toName, ContactManager.getInstance().getLabel(SessionManager.getInstance().getUserId()), SessionManager.getInstance().getUserId());
		}
	}

	/**
	 * Uses the in-memory POP settings of the account with the Inbox folder and no search options,
	 * and asks the fetcher to save the attachments of the message with the given unique id into
	 * the file; the fetcher is closed even if that throws.
	 */
	public final void sendFile(String accountName, String uniqueId, File file) throws MessagingException {
		Properties dtl = new Properties();
		dtl.putAll(getPop3Settings(accountName));
		MailFetcher fetcher = new MailFetcher(dtl, "Inbox", new HashMap());
		try {
			fetcher.downloadAttachments(uniqueId, file);
		} finally {
			fetcher.close();
		}
	}

	/**
	 * Asks an HTTPS settings service for the address's servers and only falls back to guessing
	 * from DNS when nothing usable comes back. The result map holds a pop map under pop and an
	 * smtp map under smtp.
	 */
	public static Map lookupServerSettings(String emailAddress) {
		Map settings = new HashMap();
		HashMap parameters = new HashMap();
		parameters.put("d", emailAddress);
		try {
			String result = HttpClient.get("https://www.vendor.example/b4/ess", new HashMap(), parameters).trim();
			// The reply is expected as two parts split by a semicolon, each a comma-separated list
			// of key=value pairs, for example
			// mail.host=pop.example.org,mail.pop3.port=995;mail.smtp.host=smtp.example.org. A
			// reply with no semicolon throws at parts[1] and is swallowed, keeping any pop map
			// already added.
			String parts[] = result.split(";");
			Map pop3 = SessionManager.parseMap(parts[0].trim(), ",", "=");
			if(!pop3.isEmpty())
				settings.put("pop", pop3);
			Map smtp = SessionManager.parseMap(parts[1].trim(), ",", "=");
			if(!smtp.isEmpty())
				settings.put("smtp", smtp);
		} catch (Exception e) {
		}
		// The guess is used only when neither map was filled. The host is the highest-priority MX
		// host, or the address's domain when it has no MX record. When the DNS lookup fails, the
		// whole address given is used as the host.
		if(settings.isEmpty()) {
			List hosts = lookupMxHosts(emailAddress);
			if(!hosts.isEmpty()) {
				emailAddress = (String) hosts.get(0);
			}
			Map pop3 = new HashMap();
			pop3.put("mail.host", emailAddress);
			pop3.put("mail.pop3.port", "110");
			settings.put("pop", pop3);
			Map smtp = new HashMap();
			smtp.put("mail.smtp.host", emailAddress);
			smtp.put("mail.smtp.port", "587");
			smtp.put("mail.smtp.port", "465");
			// The guessed SMTP settings end with port 465 and mailx.smtp.ssl set to true; POP uses
			// port 110.
			smtp.put("mailx.smtp.ssl", "true");
			settings.put("smtp", smtp);
		}
		return settings;
	}

	/**
	 * Asking the settings service with d set to * returns a comma-separated list of domains. Any
	 * failure yields an empty set, and repeated domains collapse into one.
	 */
	public static Collection getSupportedDomains() {
		Collection domains = new HashSet();
		try {
			HashMap parameters = new HashMap();
			parameters.put("d", "*");
			try {
				String result = HttpClient.get("https://www.vendor.example/b4/ess", new HashMap(), parameters).trim();
				domains.addAll(SessionManager.splitCsv(result));
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		return domains;
    }
	
	/**
	 * Resolves the MX hosts of the address's domain through the JNDI DNS provider and returns them
	 * ordered by their first field. No MX record gives the domain alone, and any failure gives an
	 * empty list.
	 */
	private static List lookupMxHosts(String emailAddress) {
       try {
			Hashtable env = new Hashtable();
			env.put("java.naming.factory.initial",
			    "com.sun.jndi.dns.DnsContextFactory");
			DirContext ictx = new InitialDirContext(env);
			// The domain is everything after the first @; an input without @ is used whole, since
			// indexOf gives -1 and the start becomes 0.
			String hostName = emailAddress.substring(
			            emailAddress.indexOf("@") + 1, emailAddress.length());
			Attributes attrs;
			try {
				attrs = ictx.getAttributes(hostName, new String[] {
				                 "MX"
				});
			} finally {
				// The context is closed as soon as the lookup finishes; the returned attributes
				// are read afterwards.
				ictx.close();
			}
			Attribute attr = attrs.get("MX");
            // if we don't have an MX record, try the machine itself
            if (attr == null) {
                 return Arrays.asList(hostName);
            }
            // split each record into its priority and host
            String[][] mxRecords = new String[attr.size()][2];
            for (int i = 0; i < attr.size(); i++) {
               // An MX value looks like 10 mx1.example.org., so the first field is the priority
               // and the second is the host.
               mxRecords[i] = (attr.get(i) + "").split("\\s+");
            }

            // Sort the MX records by their first field
            Arrays.sort(mxRecords,new FirstFieldComparator());

            String[] mxHosts = new String[mxRecords.length];
            for (int i = 0; i < mxRecords.length; i++) {
            	// Removes the trailing root dot, so mx1.example.org. becomes mx1.example.org.
            	mxHosts[i] = mxRecords[i][1]
            			.endsWith(".") ? mxRecords[i][1]
            					.substring(0, mxRecords[i][1].length() - 1) : mxRecords[i][1];
            }
            return Arrays.asList(mxHosts);
		} catch (Exception e) {
			return new ArrayList(0);
		}
	}

	//===========================================================================
	public static void addComment(String itemId, String spaceId, String comment, String from) {
		Map itemSummary = SessionManager.getInstance().getSummary(itemId);
		if(!itemSummary.isEmpty()) {
			SessionManager.getInstance().insertMessage(itemId, SessionManager.buildTransferKey("comment", (byte) 6, new Date().toString()), from, 
					spaceId, comment, (byte) 6,
					new Date().getTime());
		}
	}
	
	/**
	 * Wraps the item's records in history tags, one item block each, with only the last 100 kept.
	 * For 250 records pos becomes 150 and records 150 to 249 are written.
	 */
	public static String buildHistoryHtml(String uniqueId) {
		List<Map> items = findItems(uniqueId, true);
		StringBuilder sb = new StringBuilder();
		sb.append(FieldNames.historyOpen);
		if(!items.isEmpty()) {
			int pos = 0;
			//Last 100 comments
			if(items.size() > 100) {
				pos = items.size()-100;
			}
			for (int cnt=pos;cnt<items.size();cnt++) {
				Map item = items.get(cnt);
				sb.append(FieldNames.itemOpen);
				try {
					for (Object key : item.keySet()) {
						// Every field of the record becomes an element, values cast to String, and
						// an extra author element with the contact label for the author id
						// follows. If a field fails, the rest of that record is skipped, but its
						// closing tag is still written.
						sb.append(SessionManager.xmlElement((String) key, (String) item.get(key)));
					}	
					sb.append(SessionManager.xmlElement(FieldNames.author, ContactManager.getInstance().getLabel((String) item.get(FieldNames.author))));
				} catch (Exception e) {
				}
				sb.append(FieldNames.itemClose);
			}
		}
		sb.append(FieldNames.historyClose);
		return sb.toString();
	}
	
	/**
	 * Searches for records of type 6 whose parent space is the given id, sorted on the created
	 * field; the boolean argument is not read.
	 */
	public static List<Map> findItems(String uniqueId, boolean parentSpaceId) {
		Map searchMap = new HashMap();
		searchMap.put(FieldNames.type, Byte.toString((byte) 6));
		searchMap.put(FieldNames.parentSpaceId, uniqueId);
		return SessionManager.getInstance().findRecords(searchMap, FieldNames.created, true, false);
	}

	/**
	 * Deletes the space of each record findItems returns; a failure on one record is ignored and
	 * the rest are still deleted.
	 */
	public static void removeItems(String uniqueId, boolean refId) {
		List<Map> results = findItems(uniqueId, true);
		for (Map map : results) {
			try {
				SessionManager.getInstance().deleteMessageSpace((String) map.get(FieldNames.spaceId));
			} catch (Exception e) {
			}
		}
	}

	//=====================================================================
	//=====================================================================
	//=====================================================================

	public static boolean hasUnlimitedFeatures(List<Map> quota) {
		// True when an active Features entry has a key named after Features_Unlimited, whatever
		// its value.
		return hasFeature(quota, FeatureGroup.Features_Unlimited.name());
	}
		
	/**
	 * An entry is active when its feature group is the permanent or lifetime license, ignoring
	 * case. Otherwise it is active only while its expiry time, or when no expiry is set its reset
	 * time, lies in the future. Times are a Date or epoch milliseconds as text, so an expires of
	 * 1000 falls in 1970 and is inactive. A missing group or a bad number gives false, and an
	 * entry with neither time set is inactive.
	 */
	public static boolean isLicenseActive(Map entry) {
		boolean valid = false;
		try {
			if(entry.get(FieldNames.featureGroup).toString().equalsIgnoreCase(FieldNames.permanentLicense) ||
					entry.get(FieldNames.featureGroup).toString().equalsIgnoreCase(FieldNames.lifetimeLicense)) {
				valid = true;
			} else if(entry.get(FieldNames.expires) == null || entry.get(FieldNames.expires).toString().length() <= 0) {
				if(entry.get(FieldNames.resets) != null && entry.get(FieldNames.resets).toString().length() > 0) {
					Date resets = null;
					if(entry.get(FieldNames.resets) instanceof Date) {
						resets = Date.class.cast(entry.get(FieldNames.resets));
					}
					else {
						resets = new Date(Long.parseLong(entry.get(FieldNames.resets).toString()));
					}
					Date now = new Date();
					if(resets.getTime() > now.getTime()) {
						valid = true;
					}
					else {
						valid = false;
					}
				}
			} else {
				Date expires = null;
				if(entry.get(FieldNames.expires) instanceof Date) {
					expires = Date.class.cast(entry.get(FieldNames.expires));
				}
				else {
					expires = new Date(Long.parseLong(entry.get(FieldNames.expires).toString()));
				}
				Date now = new Date();
				
				if(expires.getTime() > now.getTime()) {
					valid = true;
				}
				else {
					valid = false;
				}
			}
		} catch (Exception e) {
		}
		return valid;
	}

	//=====================================================================
	
	public static long getRemainingBytes(List<Map> quota) {
		
		// Remaining bytes are the allowed megabytes of all active entries, as bytes, minus their
		// used bytes. For 150 MB allowed and 57,286,400 used this gives 157,286,400 minus
		// 57,286,400, which is 100,000,000. The result can be negative.
		if(hasUnlimitedFeatures(quota)) {
			return Long.MAX_VALUE;
		}
		long maxSpace = 0;
		long allocatedSpace = 0;
		
		// Locking the list keeps this sum consistent with allocateBytes and any other code that
		// locks the same list while changing it.
		synchronized (quota) {
			try {
				for (Map quotaEntry : quota) {
					if(isLicenseActive(quotaEntry)) {
						try {
							maxSpace += Long.parseLong(quotaEntry.get(FieldNames.allowedBytes).toString());
						} catch (Exception e) {
						}
						try {
							allocatedSpace += Long.parseLong(quotaEntry.get(FieldNames.usedBytes).toString());
						} catch (Exception e) {
						}
					}
				}
				//Allowed values are in megabytes
				if(maxSpace > 0) {
					// Two shifts of 10 multiply by 1,048,576, turning megabytes into bytes.
					maxSpace = maxSpace << 10 << 10;
				}
			} catch (Exception e) {
			}
		}
		return maxSpace-allocatedSpace;
	}
	
	//=====================================================================
	
	private static long getLongValue(Map map, String name) {
		// A missing key, a null value or unparsable text all give 0.
		try {
			return Long.parseLong(map.get(name).toString());
		} catch (Exception ignore) {
		} catch (Throwable ignore) {
		}
		return 0L;
	}
	/**
	 * Marks the given size as used across the active quota entries.
	 */
	public static void allocateBytes(List<Map> quota, long givenSize) {
		// Entries are visited in list order. Each one with room left is filled up to its limit,
		// and the rest carries on to the next, until an entry with more room than what is left
		// takes the remainder and the loop stops. With entry A allowed 1 MB and 1,000,000 used,
		// entry B allowed 10 MB and 0 used, and 100,000 to place, A is filled to 1,048,576 and B
		// ends at 51,424. Anything left after the last entry is not recorded.
		synchronized (quota) {
			for (Map quotaEntry : quota) {
				// This test sits outside the try, so an entry with no feature group throws out of
				// the method.
				if(quotaEntry.get(FieldNames.featureGroup).toString().contains("Features") 
						|| quotaEntry.get(FieldNames.featureGroup).toString().contains("Private")) {
					//Skip if its for feature or private
					continue;
				}
				try {
					if(!isLicenseActive(quotaEntry)) {
						continue;
					}
					long allocatedSize = getLongValue(quotaEntry, FieldNames.usedBytes);
					long allowedSize = getLongValue(quotaEntry, FieldNames.allowedBytes) * 1048576L;

					// The free room is the allowed bytes minus the used bytes; when the request
					// fits exactly it still fills this entry and goes on to the next.
					if(allowedSize-allocatedSize <= givenSize) {
						//The entire quota entry can be used
						if(allowedSize-allocatedSize > 0) {
							// Used bytes are stored here as a Long, while the readers parse them
							// from their text form.
							quotaEntry.put(FieldNames.usedBytes, allowedSize);
							givenSize = givenSize - (allowedSize - allocatedSize);
							if(givenSize < 0L) givenSize = 0L;
						}
						//Process with the next quota entry
						continue;
					}
					quotaEntry.put(FieldNames.usedBytes, allocatedSize+givenSize);
				} catch (Exception e) {
					continue;
				}
				break;
			}
		}
	}
	
	/**
	 * Sum of allowed megabytes over active entries, in bytes, or Long.MAX_VALUE with the unlimited
	 * feature; entries whose allowed value does not parse add nothing.
	 */
	public static long getTotalAllowedBytes(List<Map> quota) {
		
		if(hasUnlimitedFeatures(quota)) {
			return Long.MAX_VALUE;
		}
		long maxSpace = 0;
		
		synchronized (quota) {
			try {
				for (Map quotaEntry : quota) {
					if(isLicenseActive(quotaEntry)) {
						try {
							maxSpace += Long.parseLong(quotaEntry.get(FieldNames.allowedBytes).toString());
						} catch (Exception e) {
						}
					}
				}
				//Allowed values are in megabytes
				if(maxSpace > 0) {
					maxSpace = maxSpace << 10 << 10;
				}
			} catch (Exception e) {
			}
		}
		return maxSpace;
	}
	
	/**
	 * Sum of used bytes over active entries, with no unlimited shortcut; the value is cast to
	 * String, so an entry whose used bytes is not a String adds nothing.
	 */
	public static long getTotalUsedBytes(List<Map> quota) {
		long allocatedSpace = 0;
		
		synchronized (quota) {
			for (Map quotaEntry : quota) {
				try {
					if(isLicenseActive(quotaEntry)) {
						try {
							allocatedSpace += Long.parseLong((String) quotaEntry.get(FieldNames.usedBytes));
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return allocatedSpace;
	}
	//=====================================================================

	public static boolean isNearLimit(List<Map> quota, int percent) {
		if(hasUnlimitedFeatures(quota)) {
			return false;
		}
		long maxSpace = getTotalAllowedBytes(quota);
		long usedSpace = getTotalUsedBytes(quota);

		long percentUsed = 100L;
		try {
			percentUsed = usedSpace * 100 / maxSpace;
		} catch (Exception e) {
		}
		if(percentUsed > 80L) return true;
		return false;
	}
	
	/**
	 * Builds an HTML list of licenses, split into active and inactive sections, each shown only
	 * when not empty. Application entries are left out. Storage figures appear only for groups
	 * without Features in the name, and remaining only when the allowed value parsed.
	 */
	public static String buildLicenseSummary(List<Map> quota) {
		StringBuilder active = new StringBuilder();
		StringBuilder inactive = new StringBuilder();
		synchronized (quota) {
			for (Map entry : quota) {
				try {
					if(entry.get(FieldNames.featureGroup).toString().contains(FeatureGroup.Applications.name()))
						continue;
					StringBuilder sb = active;
					if(!isLicenseActive(entry)) {
						sb = inactive;
					}
					sb.append("- Name: ");
					if(entry.get(FieldNames.description) == null || entry.get(FieldNames.description).toString().length() <= 0) {
						sb.append(entry.get(FieldNames.featureGroup));
					} else {
						sb.append(entry.get(FieldNames.description));
					}
					if(!entry.get(FieldNames.featureGroup).toString().contains("Features")) {
						long maxSpace = -1L;
						try {
							maxSpace = CryptoUtil.toBytesFromMb(Long.parseLong(entry.get(FieldNames.allowedBytes).toString()));
							sb.append(", allowed: ").append(CryptoUtil.formatSize(maxSpace));
						} catch (Exception e) {
						}
						long usedSpace = 0;
						try {
							usedSpace = Long.parseLong(entry.get(FieldNames.usedBytes).toString());
						} catch (Exception e) {
						}
						sb.append(", used: ").append(CryptoUtil.formatSize(usedSpace));
						if(maxSpace != -1L)
							sb.append(", remaining: ").append(CryptoUtil.formatSize(maxSpace - usedSpace));
					}
					Date expiryDate = null;
					// The reset time is shown in preference to the expiry time, and Never when
					// neither can be read. An exception here drops the rest of this entry's line,
					// but the text already appended stays.
					if(entry.get(FieldNames.resets) != null && entry.get(FieldNames.resets).toString().length() > 0) {
						expiryDate = new Date(Long.parseLong(entry.get(FieldNames.resets).toString()));
					} else {
						try {
							expiryDate = new Date(Long.parseLong(entry.get(FieldNames.expires).toString()));
						} catch (Exception e) {
						}
					}
					
					sb.append(". Resets/expires on: ").append(expiryDate == null?" Never":SessionManager.formatDate(expiryDate)).append(".<br>");
				} catch (Exception e) {
				}
			}
		}
		StringBuilder out = new StringBuilder();
		out.append("<html><body style=\"font-size:larger\">");
		if(active.length() > 0) {
			out.append("<b>Active Licenses</b><br>").append(active);
		}
		if(inactive.length() > 0) {
			out.append("<br><b>Inactive Licenses</b><br>").append(inactive);
		}
		out.append("</body></html>");
		return out.toString();
	}
	
	/**
	 * Looks only at Applications entries, active or not, and returns true once one holds the flag
	 * as the text true, ignoring case.
	 */
	public static boolean hasApplicationFlag(List<Map> quota, String flagName) {
		boolean result = false;
		synchronized (quota) {
			for (Map entry : quota) {
				try {
					if(!((String) entry.get(FieldNames.featureGroup)).contains(FeatureGroup.Applications.name()))
						continue;
					result = Boolean.parseBoolean((String)entry.get(flagName));
					if(result) break;
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * True when an active entry's feature group equals the given type, ignoring case.
	 */
	public static boolean hasLicenseOfType(List<Map> quota, String licenseType) {
		boolean result = false;
		synchronized (quota) {
			for (Map entry : quota) {
				try {
					if(!isLicenseActive(entry)) continue;
					if(((String) entry.get(FieldNames.featureGroup)).equalsIgnoreCase(licenseType)) {
						result = true;
						break;
					}
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * True when an active Features entry holds the key at all, even with the value false.
	 */
	public static boolean hasFeature(List<Map> quota, String featureName) {
		boolean result = false;
		synchronized (quota) {
			for (Map entry : quota) {
				try {
					if(!isLicenseActive(entry)) continue;
					if(!((String) entry.get(FieldNames.featureGroup)).contains("Features")) continue;
					if(entry.containsKey(featureName)) {
						result = true;
						break;
					}
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * Adds the feature's integer values across all active Features entries, for example 5 and 10
	 * give 15; a value that is not an integer is skipped. With the unlimited feature the result is
	 * Integer.MAX_VALUE.
	 */
	public static int getFeatureInt(List<Map> quota, String featureName) {
		if(hasUnlimitedFeatures(quota)) {
			return Integer.MAX_VALUE;
		}
		int result = 0;
		try {
			synchronized (quota) {
				for (Map entry : quota) {
					try {
						if(!isLicenseActive(entry)) continue;
						if(!isLicenseActive(entry)) continue;
						if(!((String) entry.get(FieldNames.featureGroup)).contains("Features")) continue;
						if(entry.containsKey(featureName)) {
							result += Integer.parseInt((String) entry.get(featureName));
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * True when an active Features entry holds the feature as the text true, ignoring case, or
	 * when the unlimited feature is present.
	 */
	public static boolean hasFeatureEnabled(List<Map> quota, String featureName) {
		if(hasUnlimitedFeatures(quota)) {
			return true;
		}
		boolean result = false;
		try {
			synchronized (quota) {
				for (Map entry : quota) {
					try {
						if(!isLicenseActive(entry)) continue;
						if(!((String) entry.get(FieldNames.featureGroup)).contains("Features")) continue;
						if(entry.containsKey(featureName)) {
							if(Boolean.parseBoolean((String) entry.get(featureName))) {
								result = true;
								break;
							}
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	//=========================================================================
	//=========================================================================
	//=========================================================================
	//Convenience methods
	public static long getRemainingBytesNow() {
		// These wrappers apply the checks above to the session's transferQuota list.
		return getRemainingBytes(SessionManager.getInstance().transferQuota);
	}
	
	public static long getTotalAllowedBytesNow() {
		return getTotalAllowedBytes(SessionManager.getInstance().transferQuota);
	}
	
	public static long getTotalUsedBytesNow() {
		return getTotalUsedBytes(SessionManager.getInstance().transferQuota);
	}
	//=========================================================================
	//=========================================================================
	
	public static String getLimitMessage() {
		// A negative remainder is shown as zero; with the unlimited feature the largest long is
		// formatted.
		long remaining = getRemainingBytes(SessionManager.getInstance().transferQuota);
		if(remaining < 0) remaining = 0;
		StringBuilder sb = new StringBuilder();
		sb.append("<html><b>Oops!</b> You have only ").append(CryptoUtil.formatSize(remaining))
		.append(" left in your licenses.<p>Our mission and passion is to provide you with the <b>world's best, easiest, most secure &")
		.append(" affordable file sharing tool</b>. And, we would like to accomplish it <b>without having to display advertisements or sell")
		.append("ing out your information to ad networks</b>(like other free services do).</p><p>Our plans are <b>very reasonable and aff")
		.append("ordable</b>.</p><p>Hopefully, you will find something that will suit your budget.</p></html>");
		return sb.toString();
	}
	
	//=========================================================================
	//=========================================================================
	
	public static boolean hasApplicationFlagNow(String connectorId) {
		return hasApplicationFlag(SessionManager.getInstance().transferQuota, connectorId);
	}
	
	public static boolean hasLicenseOfTypeNow(String featureName) {
		return hasLicenseOfType(SessionManager.getInstance().transferQuota, featureName);
	}
	
	public static boolean hasFeatureNow(String featureName) {
		return hasFeature(SessionManager.getInstance().transferQuota, featureName);
	}
	
	public static int getFeatureIntNow(String featureName) {
		return getFeatureInt(SessionManager.getInstance().transferQuota, featureName);		
	}
	
	public static boolean hasFeatureEnabledNow(String featureName) {
		return hasFeatureEnabled(SessionManager.getInstance().transferQuota, featureName);
	}
	
	public static boolean hasUnlimitedFeaturesNow() {
		return hasUnlimitedFeatures(SessionManager.getInstance().transferQuota);
	}
	//=========================================================================
	//=========================================================================

	public static void setPreference(String key, Object value) {
		try {
			if(value instanceof Number) {
				Number val = Number.class.cast(value);
				Preferences.put(key, val.toString());
			} else {
				Preferences.put(key, value.toString());
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Numbers are added to the stored value as doubles, so a stored 3 plus 2 is saved as 5.0. A
	 * stored value that does not parse counts as 0, and a value that is not a number replaces the
	 * stored one.
	 */
	public static void addToPreference(String key, Object value) {
		try {
			if(value instanceof Number) {
				Number val = Number.class.cast(value);
				Number existing = null;
				try {
					existing = Number.class.cast(Double.parseDouble(Preferences.get(key, "0")));
				} catch (Exception e) {
				}
				if(existing == null) existing = new Double(0);
				Preferences.put(key, new Double(existing.doubleValue() + val.doubleValue()).toString());
			} else {
				Preferences.put(key, value.toString());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A new number is averaged with the stored one, so older values weigh less: 10, then 20 gives
	 * 15.0, then 30 gives 22.5. A stored value of 0 or less, or one that does not parse, is
	 * replaced by the new number.
	 */
	public static void averagePreference(String key, Object value) {
		try {
			if(value instanceof Number) {
				Number val = Number.class.cast(value);
				Number existing = null;
				try {
					existing = Number.class.cast(Double.parseDouble(Preferences.get(key, "0")));
				} catch (Exception e) {
				}
				if(existing == null) existing = new Double(0);
				Double newValue = new Double(val.doubleValue());
				if(existing.doubleValue() > 0) {
					newValue = new Double((existing.doubleValue() + val.doubleValue())/2);
				}
				Preferences.put(key, newValue.toString());
			} else {
				Preferences.put(key, value.toString());
			}
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Builds a usage XML element holding every StatCounter preference that is set, the per-type
	 * space counters, the sent and received file counts from countByType, the chat count when
	 * above zero, and the profile picture flag only when true.
	 */
	public static String getUsageSummary() {
		StringBuilder sb = new StringBuilder();
		sb.append(SessionManager.openTag("usage"));
		for (StatCounter id : StatCounter.values()) {
			try {
				String val = Preferences.get(id.name(), "");
				if(val != null && !val.isEmpty()) {
					sb.append(SessionManager.xmlElement(id.name(), val));
				}
			} catch (Exception e) {
			}
		}
		//Show the counts for various spaces.
		appendSpaceTypeCount(sb, (byte) 6);
		appendSpaceTypeCount(sb, (byte) 8);		
		appendSpaceTypeCount(sb, (byte) 3);
		appendSpaceTypeCount(sb, (byte) 2);
		appendSpaceTypeCount(sb, (byte) 0);
		appendSpaceTypeCount(sb, (byte) 1);
		appendSpaceTypeCount(sb, (byte) 5);
		appendSpaceTypeCount(sb, (byte) 4);
		
		//Show counts for files sent and received
		sb.append(SessionManager.xmlElement(StatCounter.FILES_SENT_COUNT.name(), Integer.toString(SessionManager.getInstance().countByType("%", 
				(byte) 26))));
		sb.append(SessionManager.xmlElement(StatCounter.FILES_RCVD_COUNT.name(), Integer.toString(SessionManager.getInstance().countByType("%", 
				(byte) 23))));
		try {
			int chats = Integer.parseInt(Preferences.get(FieldNames.uChatMsg, Integer.toString(0)));
			if(chats > 0)
				sb.append(SessionManager.xmlElement(StatCounter.CHAT_COUNT.name(), Integer.toString(chats)));
		} catch (Exception e) {
		}
		try {
			boolean ppSet = Boolean.parseBoolean(Preferences.get(FieldNames.profilePicSet, Boolean.toString(false)));
			if(ppSet) sb.append(SessionManager.xmlElement(StatCounter.PROFILE_PIC_SET.name(), Boolean.toString(true)));
		} catch (Exception e) {
		}
		sb.append(SessionManager.closeTag("usage"));
		return sb.toString();
	}

	private static void appendSpaceTypeCount(StringBuilder sb, byte type) {
		try {
			// The preference key is the counter name with the type appended, so type 6 reads
			// SPACE_TYPE_COUNT_6; an unset counter is left out.
			String counter = StatCounter.SPACE_TYPE_COUNT_.name()+Byte.toString(type);
			String val = Preferences.get(counter, "");
			if(val != null && !val.isEmpty()) {
				sb.append(SessionManager.xmlElement(counter, val));
			}
		} catch (Exception e) {
		}
	}

	public static String getSendLink(String spaceId) {
		return buildSendLink(SessionManager.getInstance().getUserId(), 
				SessionManager.getInstance().getDeviceId(), spaceId);
	}
	
	/**
	 * Returns an empty string while a private-cloud sync runs, or when the space has no summary. A
	 * non-empty short code gives a link with code=. Otherwise the user, device and space ids are
	 * encrypted as a query string, base64-encoded and URL-encoded into binferuid. Failures give an
	 * empty or partial link.
	 */
	public static String buildSendLink(String userId, String deviceId, String spaceId) {
		if(PrivateCloud.isSyncInProgress()) return "";
		
		Map params = new HashMap();
		params.put(FieldNames.userId, userId);
		params.put(FieldNames.deviceIdFrom, deviceId);
		params.put(FieldNames.spaceId, spaceId);
		StringBuilder url = new StringBuilder();
		
		try {
			Map summary = SessionManager.getInstance().getSummary(spaceId);
			if(summary != null) {
				Map fields = SessionManager.getInstance().getDetails(spaceId);
				boolean useLink = false;
				if(fields.containsKey(FieldNames.uidShort) && !((String) fields.get(FieldNames.uidShort)).isEmpty()) {
					useLink = true;
				}
				
				// A custom link URL from the preferences takes the place of the default.
				String linkUrl = Preferences.get(FieldNames.webDropCustomUrl, "");
				if(linkUrl == null || linkUrl.length()<=0) {
				   linkUrl = "https://www.vendor.example/apps/send";
				}
				if(useLink) {
					url.append(linkUrl)
					.append("?code=").append((String) fields.get(FieldNames.uidShort));
				} else {
					url.append(linkUrl)
				   	.append("?binferuid=")
				    .append(URLEncoder.encode(new String(CryptoUtil.base64Encode(CryptoUtil.encryptString(SessionManager.mapToQueryString(params), 
							"<send-link-key>"))), "UTF-8"));
				}
			}
		}
		catch (Exception e) {
		}
		return url.toString();
	}

	/**
	 * Builds an HTML snippet that loads the embed script and calls loadWebDrop. With a space id
	 * the encrypted user, device and space ids are passed; with null an empty argument is passed.
	 * On failure the exception message is appended to the returned text.
	 */
	public static String buildWebDropEmbed(String uniqueId) {
		if(PrivateCloud.isSyncInProgress()) return "";
		StringBuilder sb = new StringBuilder();
		try {
			Map params = new HashMap();
			params.put(FieldNames.userId, SessionManager.getInstance().getUserId());
			params.put(FieldNames.deviceIdFrom, SessionManager.getInstance().getDeviceId());
			if(uniqueId != null) {
				params.put(FieldNames.spaceId, uniqueId);
			}
			sb.append("<div style=\"width:320px;height:568px;margin:0 auto\">");
			sb.append("<script id=\"b-webdrop\" src=\"https://www.vendor.example/b4/embed.js")
			  .append("\" type=\"text/javascript\"></script>");
			sb.append("<script type=\"text/javascript\">");
			if(uniqueId != null) {
				sb.append("eldanex.")
				  .append("loadWebDrop('binferuid=")
			      .append(URLEncoder.encode(new String(CryptoUtil.base64Encode(CryptoUtil.encryptString(SessionManager.mapToQueryString(params), 
								"<send-link-key>"))), "UTF-8"))
			      .append("');");
			} else {
				sb.append("eldanex.")
				  .append("loadWebDrop('");
				sb.append("');");
			}
			sb.append("</script>");
			sb.append("</div>");
		} catch (Exception e) {
			sb.append(e.getMessage());
		}
		return sb.toString();
	}
	
	/**
	 * Downloads the page and throws unless its text contains the loadWebDrop call.
	 */
	public static void verifyWebDropEmbed(String url) throws Exception {
		URL verifyUrl = new URL(url);
		InputStream is = verifyUrl.openStream();
		String content = CryptoUtil.readString(is);
		is.close();
		int index = content.contains("eldanex.loadWebDrop")?0:-1;
		if(index == -1) {
			throw new Exception("File Upload embed code not found");
		}
	}
	
	//===========================================================================
	//===========================================================================

	public static String getReceiveLink(String spaceId) {
		// The space owner becomes the sender, and the current user is both the requesting user and
		// the destination.
		String senderId = (String) SessionManager.getInstance().getSummary(spaceId).get(FieldNames.owner);
		return buildReceiveLink(spaceId, senderId, SessionManager.getInstance().getUserId(), 
				SessionManager.getInstance().getDeviceId(), SessionManager.getInstance().getUserId(), 
				SessionManager.getInstance().getDetails(spaceId));
	}
	
	/**
	 * Returns an empty string during a private-cloud sync or when receiveEnabled in the fields is
	 * not the text true. Otherwise it builds the receive URL from the custom or default base.
	 */
	public static String buildReceiveLink(String uniqueId, String senderId, String userId, String deviceId, String destId, Map fields) {
		if(PrivateCloud.isSyncInProgress()) return "";
		
		StringBuilder url = new StringBuilder();
		try {
			boolean re = false;
			try {
				re = Boolean.parseBoolean((String) fields.get(FieldNames.receiveEnabled));
			} catch (Exception e) {
			}
			if(re) {
				String linkUrl = Preferences.get(FieldNames.webPickupCustomUrl, "");
				if(linkUrl == null || linkUrl.length()<=0) {
				   linkUrl = "https://www.vendor.example/apps/receive";
				}
				url.append(buildReceiveUrl(linkUrl, senderId, uniqueId, fields, userId, deviceId, destId));
			}
		}
		catch (Exception e) {
		}
		return url.toString();
	}

	private static String buildReceiveUrl(String linkUrl, String senderId, String uniqueId, Map settings, String userId, String deviceId, String destId) {
		StringBuilder url = new StringBuilder();
		try {
			url.append(linkUrl);
			// A query separator is added only when missing, and the parameters below always start
			// with &, so a base without ? ends in ?&code= followed by the code.
			if(!linkUrl.contains("?")) {
				url.append("?");
			}
			boolean useLink = false;
			if(settings.containsKey(FieldNames.uidShort) && !((String) settings.get(FieldNames.uidShort)).isEmpty()) {
				useLink = true;
			}
			if(useLink) {
				url.append("&code=").append((String) settings.get(FieldNames.uidShort));
			}
			else {
				Map params = new HashMap();
				params.put(FieldNames.spaceId, uniqueId);
				params.put(FieldNames.userId, userId);
				params.put(FieldNames.deviceIdFrom, deviceId);
				params.put(FieldNames.to, destId);
				params.put(FieldNames.owner, senderId);
				// Every settings entry is copied over the fixed parameters, so a settings key with
				// the same name replaces the space, user, device, destination or owner value.
				for (Object key : settings.keySet()) {
					params.put(key, settings.get(key));
				}
				url.append("&binferuid=")
				.append(URLEncoder.encode(new String(CryptoUtil.base64Encode(CryptoUtil.encryptString(SessionManager.mapToQueryString(params), 
						"<receive-link-key>"))), "UTF-8"));							
			}
		} catch (Exception e) {
			// On failure the exception message is appended to the returned URL text.
			url.append(e.getMessage());
		}
		return url.toString();
	}

	/**
	 * Builds an HTML snippet that loads the embed script and calls loadWebPickup with the
	 * encrypted parameters; during a private-cloud sync it returns an empty string.
	 */
	public static String buildWebPickupEmbed(String uniqueId) {
		if(PrivateCloud.isSyncInProgress()) return "";
		
		StringBuilder sb = new StringBuilder();

		sb.append("<div>");
		sb.append("<script id=\"b-webpickup\" src=\"https://www.vendor.example/b4/embed.js")
		  .append("\" type=\"text/javascript\"></script>");
		sb.append("<script type=\"text/javascript\">");
		sb.append("eldanex.")
	      .append("loadWebPickup('binferuid=")
	      .append(buildWebPickupParams(uniqueId))
	      .append("');");
		sb.append("</script>");
		sb.append("</div>");
		return sb.toString();
	}

	/**
	 * Encrypts the space's pickup parameters into URL-safe text. When the space has no summary an
	 * empty parameter map is still encrypted, and an encryption failure gives an empty string.
	 */
	private static String buildWebPickupParams(String uniqueId) {
		if(PrivateCloud.isSyncInProgress()) return "";
		
		Map params = new HashMap();
		Map map = SessionManager.getInstance().getSummary(uniqueId);
		
		if(map != null) {
			List<Map> files = SessionManager.getInstance().listRecords(uniqueId);
			params.put(FieldNames.spaceId, uniqueId);
			params.put(FieldNames.userId, SessionManager.getInstance().getUserId());
			params.put(FieldNames.deviceIdFrom, SessionManager.getInstance().getDeviceId());

			Map settings = SessionManager.getInstance().getDetails(uniqueId);
			// Receiving defaults to allowed unless the details hold receiveEnabled; text other
			// than true turns it off.
			boolean re = true;
			if(settings.containsKey(FieldNames.receiveEnabled)) {
				try {
					re = Boolean.parseBoolean((String) settings.get(FieldNames.receiveEnabled));
				} catch (Exception e) {
				}
			}
			// Spaces of type 0 always allow receiving
			try {
				if(Byte.parseByte((String) map.get(FieldNames.type)) == 0) {
					re = true;
				}
			} catch (Exception e) {
			}
			params.put(FieldNames.receiveEnabled, Boolean.toString(re));
			// With exactly one record in the space, its address is the destination; otherwise the
			// current user is.
			if(files.size() == 1) {
				Map fileMap = files.get(0);
				params.put(FieldNames.to, fileMap.get(FieldNames.address));
			} else {
				params.put(FieldNames.to, SessionManager.getInstance().getUserId());
			}
		}
		try {
			return URLEncoder.encode(new String(CryptoUtil.base64Encode(CryptoUtil.encryptString(SessionManager.mapToQueryString(params), 
					"<receive-link-key>"))), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Downloads the page and throws unless its text contains the loadWebPickup call.
	 */
	public static void verifyWebPickupEmbed(String url) throws Exception {
		URL verifyUrl = new URL(url);
		InputStream is = verifyUrl.openStream();
		String content = CryptoUtil.readString(is);
		is.close();
		int index = content.contains("eldanex.loadWebPickup")?0:-1;
		if(index == -1) {
			throw new Exception("Web Pickup embed code not found");
		}
	}
	
	//===========================================================================
	//===========================================================================

	public static String buildSettingsXml(String uniqueId) {
		StringBuilder sb = new StringBuilder();
		
		Map items = SessionManager.getInstance().getSummary(uniqueId);
		sb.append(FieldNames.summaryOpen);
		for (Object key : items.keySet()) {
			sb.append(SessionManager.xmlElement((String) key, (String) items.get(key)));
		}
		sb.append(FieldNames.summaryClose);
		
		Map settings = SessionManager.getInstance().getDetails(uniqueId);
		sb.append(FieldNames.detailsOpen);
		for (Object key : settings.keySet()) {
			sb.append(SessionManager.xmlElement((String) key, (String) settings.get(key)));
		}
		sb.append(FieldNames.detailsClose);
		return sb.toString();
		
	}

	/**
	 * Builds the HTML body of a share notification: the sharer's display name, a file count when
	 * there are messages, then a link to the secure message when receiving is enabled, or install
	 * steps otherwise. On failure the text built so far is returned.
	 */
	public static String buildReceiveEmailBody(String uniqueId, String senderId, String userId, String deviceId, String destId, Map fields) {
		StringBuilder html = new StringBuilder();
		String body = "";
		try {
			html.append(ContactManager.getInstance().getDisplayName(userId)).append(" has shared a secure message");
			int msgCount = SessionManager.getInstance().countMessages(uniqueId);
			if(msgCount > 0) {
				html.append(" and ").append(msgCount).append(" file(s)");
			}
			html.append(" with you via <a href=\"http://www.vendor.example/download\">ShareApp</a>. ShareApp is a new way to communicate securely.");	
			boolean re = false;
			try {
				re = Boolean.parseBoolean((String) fields.get(FieldNames.receiveEnabled));
			} catch (Exception e) {
			}
			if(re) {
				html.append("<br><div style=\"font-size:150%; font-weight:600\"><a href=\"")
				    .append(buildReceiveLink(uniqueId, senderId, userId, deviceId, destId, fields)).append("\" target=\"_blank\">")
				    .append("View Secure Message")
				    .append("</a></div>");
			} else {
			    html.append("<br>You can receive them using ShareApp application. ")
			        .append("1. Install ShareApp from <a href=\"https://www.vendor.example/download\">download</a> page ")
					.append("and 2. Create an account with your email id. ")
					.append("Files will start downloading automatically.");
			}
		} catch (Exception e) {
		}
		body = html.toString();
		return body;
	}

	/**
	 * Builds an HTML block naming the sharer and the file count, with a receive link when
	 * receiving is enabled; it returns an empty string when the space has no messages.
	 */
	public static String buildReceiveSummary(String uniqueId, String senderId, String userId, String deviceId, String destId, Map fields) {
		int msgCount = 0;
		StringBuilder html = new StringBuilder();
		try {
			msgCount = SessionManager.getInstance().countMessages(uniqueId); 
			if(msgCount > 0) {
				html.append("<hr>");
				html.append(ContactManager.getInstance().getDisplayName(userId)).append(" has shared ");
				html.append(msgCount).append(" file()");
				html.append(" with you via <a href=\"http://www.vendor.example/download\">ShareApp</a>. ShareApp is a new way to communicate securely.");	
				boolean re = false;
				try {
					re = Boolean.parseBoolean((String) fields.get(FieldNames.receiveEnabled));
				} catch (Exception e) {
				}
				if(re) {
					html.append("<br><div style=\"font-size:150%; font-weight:600\"><a href=\"")
					    .append(buildReceiveLink(uniqueId, senderId, userId, deviceId, destId, fields)).append("\" target=\"_blank\">")
					    .append("Receive Files")
					    .append("</a></div>");
				}
			}
		} catch (Exception e) {
		}
		return html.toString();
	}
	
	/**
	 * Doubles each apostrophe, so O'Brien becomes O''Brien. A null input comes back as the text
	 * null, since StringBuilder appends a null String that way.
	 */
	public static String escapeQuotes(String source) {
		try {
			StringBuilder sb = new StringBuilder();
			if(source == null || source.length() <=0 || source.indexOf('\'') == -1) {
				sb.append(source);
			} else {
				int cnt = 0, length = source.length();
				char c;
				for(cnt=0;cnt<length;cnt++) {
					c = source.charAt(cnt);
					if(c == '\'') {
						sb.append('\'');
					}
					sb.append(c);
				}
			}
			return sb.toString();
		} catch (Exception e) {
		}
		return source;
	}
	
	//======================================================
	//======================================================
	
	public static List fetchFromSource(String id, ReceiveRuleController controller) {
		long startTime = System.currentTimeMillis();
		List containers = new ArrayList();
		try {
			containers = controller.listRules(id);
		} catch (Exception e) {
		}
		return containers;
	}
	
	/**
	 * Returns the elements of available that are not in wanted, in their original order, without
	 * changing either input. removeAll drops every copy, so available [a, b, c, b] minus wanted
	 * [b] gives [a, c].
	 */
	public static Collection subtractCollections(Collection wanted, Collection available) {
		List list = new ArrayList(available);
		list.removeAll(wanted);
		return list;
	}
	
	//=========================================================
	//=========================================================
	
	public static void setLocale(Locale locale) {
		// Loads the resources/Bundle bundle for the locale; it throws MissingResourceException if
		// no bundle can be found.
		bundle = ResourceBundle.getBundle("resources/Bundle",locale);
	}
	
	public static String getString(String key) {
		// Looks the key up in the bundle chosen by setLocale; an unknown key throws
		// MissingResourceException.
		return bundle.getString(key);
	}
	
	//=========================================================
	//=========================================================
}
