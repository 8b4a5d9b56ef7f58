/*
 * Reads mail from one POP3 folder and hands each selected message to a PairHandler as a map. The
 * constructor connects the store and looks up the folder named by the account. fetchMessages,
 * deleteMessages and downloadAttachments open that shared folder if it is closed and close it with
 * expunge when done, so flags set during a call take effect then. fetchMessages walks the newest
 * messages backwards through the option filters, builds subject, body, sender, time, thread ids
 * and attachment count, calls the handler, and may save a known contact's attachments to disk.
 * close releases the folder, then the store.
 */
package com.eldanex.email;

import com.torlevel.eldanex.core.FileTransfer;
import com.torlevel.eldanex.core.FolderResolver;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.core.TransferManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

public final class MailFetcher {
  private Store store;
  private String accountName;
  /**
   * Keyed by SearchOption constants; values are read through toString, so typed values and
   * configuration text both work.
   */
  private Map options;
  private Session session;
  private javax.mail.Folder folder;
  /**
   * Another thread may set this to false to stop fetchMessages; it is checked only after a message
   * has reached the handler, so that message still gets its flags.
   */
  public AtomicBoolean running = new AtomicBoolean(true);

  static {
    try {
      // Set once at class load and JVM-wide: multipart boundaries are found by scanning the body
      // rather than trusting the boundary parameter, and sockets prefer IPv4.
      System.setProperty("mail.mime.multipart.ignoreexistingboundaryparameter", "true");
      System.setProperty("java.net.preferIPv4Stack", "true");

    } catch (Exception e) {

    }
  }

  /**
   * Writes into the caller's Properties and connects at once, so a bad host or login throws here.
   */
  public MailFetcher(Properties p, String accountName, Map options) throws MessagingException {
    this.accountName = accountName;
    this.options = options;
    p.put("mail.store.protocol", "pop3");
    p.put("mail.debug", "false");
    boolean ssl = false;
    try {
      // parseBoolean gives false for a missing key, so the default is a plain connection.
      ssl = Boolean.parseBoolean(p.getProperty("mailx.pop3.ssl"));
    } catch (Exception ex) {

    }
    if (ssl) {
      // There is no fallback to a plain socket, and the server name is checked against its
      // certificate.
      p.put("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
      p.put("mail.pop3.socketFactory.fallback", "false");
      p.put("mail.pop3.socketFactory.port", p.getProperty("mail.pop3.port"));
      p.put("mail.pop3.ssl.checkserveridentity", "true");
    }
    this.session = Session.getInstance(p);
    this.session.setDebug(false);
    this.store = this.session.getStore();
    this.store.connect(p.getProperty("mail.host"), p.getProperty("mail.user"), p.getProperty("mail.password"));
    folder = store.getFolder(accountName);
  }

  /**
   * The finally closes the folder with expunge on every exit, including a non-numeric
   * DOWNLOADCOUNT that makes parseInt throw.
   */
  public final void fetchMessages(PairHandler handler) throws MessagingException {
    openReadWrite();
    try {
    int msgStart = 1;
    int msgCount = folder.getMessageCount();
    final int MAX_RETRIEVAL_COUNT = options.containsKey(SearchOption.DOWNLOADCOUNT)
        ? Integer.parseInt(options.get(SearchOption.DOWNLOADCOUNT).toString())
        : 50;
    // Example: 120 messages and a limit of 50 give msgStart 71, so messages 71 to 120 are fetched.
    if (msgCount > MAX_RETRIEVAL_COUNT) {
      msgStart = msgCount - MAX_RETRIEVAL_COUNT + 1;
    }

    String subjectMatch = null;
    if (options.containsKey(SearchOption.SUBJECTMATCH)) {
      // Used as a regex with String.matches, so it must match the whole subject.
      subjectMatch = options.get(SearchOption.SUBJECTMATCH).toString();
    }
    Date ignoreBefore = null;
    if (options.containsKey(SearchOption.IGNOREBEFOREDATE)) {
      Object value = options.get(SearchOption.IGNOREBEFOREDATE);
      // accounts.xml gives the options as text (milliseconds)
      ignoreBefore = value instanceof Date ? (Date) value : new Date(Long.parseLong(value.toString()));
    }
    boolean ignoreRead = false;
    if (options.containsKey(SearchOption.IGNOREREAD)) {
      ignoreRead = Boolean.parseBoolean(options.get(SearchOption.IGNOREREAD).toString());
    }
    boolean deleteAfterRead = false;
    if (options.containsKey(SearchOption.DELETEAFTERREAD)) {
      deleteAfterRead = Boolean.parseBoolean(options.get(SearchOption.DELETEAFTERREAD).toString());
    }

    javax.mail.search.FlagTerm searchUnreadTerm = new javax.mail.search.FlagTerm(
        new Flags(javax.mail.Flags.Flag.SEEN), false);
    // Only the presence of SEARCHUNREADONLY counts; the search spans all unseen messages, not the
    // msgStart range, so the limit is applied below.
    javax.mail.Message[] messages = options.containsKey(SearchOption.SEARCHUNREADONLY)
        ? folder.search(searchUnreadTerm)
        : folder.getMessages(msgStart, msgCount);

    if (messages != null && messages.length > 0) {
      // Example: 80 results and a limit of 50 give first 30, so i runs from 79 down to 30.
      int first = messages.length > MAX_RETRIEVAL_COUNT ? messages.length - MAX_RETRIEVAL_COUNT : 0;
      for (int i = messages.length - 1; i >= first; i--) {
        javax.mail.Message m = messages[i];
        boolean handled = false;
        try {
          // This ends the whole loop, so lower-numbered messages are never examined; a message
          // without a sent date never triggers it.
          if (ignoreBefore != null && m.getSentDate() != null && m.getSentDate().before(ignoreBefore)) {
            // stop at the first message sent before the cutoff date
            break;
          }
          if (subjectMatch == null || (m.getSubject() != null && m.getSubject().matches(subjectMatch))) {
            // The finally still runs, but handled is false there, so skipped messages get no
            // flags.
            if (ignoreRead && m.getFlags().contains(Flags.Flag.SEEN)) {
              continue;
            }
            String text = this.getBodyText(m);
            if (text == null) {
              text = "";
            }
            boolean filterPassed = true;
            // Case-sensitive substring test; an empty body fails any non-empty filter.
            if (options.containsKey(SearchOption.BODYCONTAINS)) {
              if (!text.toString().contains(options.get(SearchOption.BODYCONTAINS).toString())) {
                filterPassed = false;
              }
            }
            if (filterPassed) {
              Map email = new TreeMap();
              Map extras = new HashMap();
              email.put(ProtocolKeys.extras, extras);
              email.put(ProtocolKeys.subject, m.getSubject() != null ? m.getSubject() : "");
              email.put(ProtocolKeys.description, text);
              email.put(ProtocolKeys.created, Long.toString((m.getSentDate() != null ? m.getSentDate() : new Date()).getTime()));
              // Without an InternetAddress sender no owner is set, and the attachment step below
              // then throws and is skipped.
              InternetAddress fromAddr = getSender(m);
              if (fromAddr != null) {
                email.put(ProtocolKeys.owner, fromAddr.getAddress());
                extras.put("OPT_EMAIL_PERSONAL", fromAddr.getPersonal());
              }
              String attachmentCount = Integer.toString(countAttachments(m));
              extras.put("OPT_EMAIL_ATTACHMENTCOUNT", attachmentCount);
              extras.put(ProtocolKeys.count, attachmentCount);
              Map<String, String> allHeaders = new TreeMap();
              try {
                for (Enumeration<Header> e = m.getAllHeaders(); e.hasMoreElements();) {
                  Header header = e.nextElement();
                  // Upper-cased names are the keys, so a repeated header keeps only its last
                  // value.
                  String key = header.getName().toUpperCase();
                  allHeaders.put(key, header.getValue());
                  try {
                    if (key.equalsIgnoreCase("References")) {
                      // The last References id is hashed the way getMessageUuid hashes a
                      // Message-ID, so parentSpaceId equals the parent's messageUuid when the
                      // header texts match.
                      List<String> refs = Arrays.asList(header.getValue().split("\\s+"));
                      if (!refs.isEmpty()) {
                        email.put(ProtocolKeys.parentSpaceId, UUID
                            .nameUUIDFromBytes(refs.get(refs.size() - 1).getBytes()).toString());
                      }
                    } else if (key.equalsIgnoreCase("message-id")) {
                      extras.put("OPT_EMAIL_MESSAGEID", header.getValue());
                    }
                  } catch (Exception ee) {
                    ee.printStackTrace();
                  }
                }
                email.put(ProtocolKeys.messageUuid,
                    getMessageUuid(m));
                // Drops a parent link that points at the message itself.
                if (email.get(ProtocolKeys.parentSpaceId) != null && email.get(ProtocolKeys.parentSpaceId)
                    .toString().equalsIgnoreCase(email.get(ProtocolKeys.messageUuid).toString())) {
                  email.remove(ProtocolKeys.parentSpaceId);
                }
              } catch (Throwable x) {
              }
              // handled turns true only once the handler returns; if the handler throws, the outer
              // catch swallows it and no flags are set.
              handler.handle(accountName, email);
              handled = true;
              try {
                int count = Integer.parseInt((String) extras.get("OPT_EMAIL_ATTACHMENTCOUNT"));
                // Attachments are saved only when at least one was counted and the owner is a
                // known contact; failures here are swallowed.
                if (count > 0 && ContactManager.getInstance().hasContact(email.get(ProtocolKeys.owner).toString())) {
                  File folder = FolderResolver.resolveFolder(
                      email.get(ProtocolKeys.owner).toString(), email.get(ProtocolKeys.subject).toString(),
                      email.get(ProtocolKeys.messageUuid).toString());
                  saveAttachments(m, folder);
                }
              } catch (Exception x) {
              }
              if (!running.get()) {
                break;
              }
            }
          }
        } catch (Throwable t) {

        } finally {
          // flags are applied to every handled message
          try {
            if (handled && options.containsKey(SearchOption.APPLYFLAGREAD)) {
              m.setFlag(Flags.Flag.SEEN, true);
            }
            // DELETED only marks the message; removal happens when closeFolder expunges.
            if (handled && deleteAfterRead) {
              m.setFlag(Flags.Flag.DELETED, true);
            }
          } catch (Throwable tt) {

          }
        }
      }
    }

    } finally {
      closeFolder();
    }
  }

  /**
   * Marks messages whose first Message-ID header is in the list and removes each match from the
   * caller's list, so the list must be mutable and ends holding only the ids not found. Messages
   * without the header are skipped, and an empty list opens nothing.
   */
  public final void deleteMessages(List<String> messageIds) {
    if (!messageIds.isEmpty()) {
      openReadWrite();
      try {
        javax.mail.Message[] messages = folder.getMessages();
        for (int i = messages.length - 1; i >= 0; i--) {

          try {
            javax.mail.Message m = messages[i];
            String msgId = m.getHeader("Message-ID")[0];
            if (messageIds.contains(msgId)) {
              m.setFlag(Flags.Flag.DELETED, true);
              messageIds.remove(msgId);
            }
          } catch (Throwable t) {

          }
          if (messageIds.isEmpty()) {
            break;
          }
        }
      } catch (Exception e) {

      }
      // The expunging close is what removes the marked messages.
      closeFolder();
    }
  }

  /**
   * Matches case-insensitively and returns null if nothing matches; the folder is left open
   * read-only so the caller can still read the returned message.
   */
  private Message findMessage(String messageId) {
    javax.mail.Message found = null;
    openReadOnly();
    try {
      javax.mail.Message[] messages = folder.getMessages();
      for (int i = messages.length - 1; i >= 0; i--) {
        try {
          javax.mail.Message m = messages[i];
          String msgId = m.getHeader("Message-ID")[0];
          if (messageId.equalsIgnoreCase(msgId)) {
            found = m;
            break;
          }
        } catch (Exception e) {

        }
      }
    } catch (Exception e) {

    }
    return found;
  }

  public final void downloadAttachments(String messageId, File folder) {
    try {
      javax.mail.Message m = findMessage(messageId);
      // This is a no-op once findMessage has opened the folder; a null message fails inside the
      // own catch of saveAttachments.
      openReadOnly();
      saveAttachments(m, folder);
    } catch (Exception ex) {

    }
    closeFolder();
  }

  /**
   * Skips a message whose session details already record a download, and records one only when
   * every part succeeded; a message without an InternetAddress sender is skipped by the outer
   * catch.
   */
  private static void saveAttachments(javax.mail.Message message, File folder) {
    try {
      String messageUuid = getMessageUuid(message);
      InternetAddress sender = getSender(message);
      String from = sender.getAddress();
      if (message != null
          && !SessionManager.getInstance().getDetails(messageUuid)
              .containsKey("OPT_EMAIL_ATTACHMENTDOWNLOADED")) {
        Multipart mp = (Multipart) message.getContent();
        boolean failed = false;
        for (int i = 0; i < mp.getCount(); i++) {
          FileTransfer f = null;
          try {
            BodyPart part = mp.getBodyPart(i);
            if (part != null) {
              String disposition = part.getDisposition();
              String fileName = part.getFileName();
              // Same rule as countAttachments: disposition and name must both exist, and the part
              // counts if it is marked attachment or its name is non-empty.
              if (disposition != null && fileName != null &&
                  (javax.mail.Part.ATTACHMENT.equalsIgnoreCase(disposition) || !fileName.isEmpty())) {
                File target = new File(folder, fileName);
                // Names such as ../x that resolve outside folder are skipped without marking
                // failure.
                if (!isWithinFolder(folder, target)) {
                  continue;
                }
                if (target.exists()) {
                  target.delete();
                }
                String shaHash = SessionManager.computeFileHash(target, "");
                f = new FileTransfer(
                    from,
                    "default",
                    SessionManager.getInstance().getUserId(),
                    SessionManager.getInstance().getDeviceId(),
                    message.getSubject(),
                    messageUuid,
                    shaHash,
                    target,
                    part.getSize(),
                    0L,
                    (byte) 21,
                    false, 0);
                f.visible = false;
                // A part already in transfer is skipped; otherwise it is copied in 128 KiB chunks
                // while registered, and the finally below unregisters it.
                if (!TransferManager.isActive(f)) {
                  TransferManager.addTransfer(f);
                  StreamUtils.readFileFrom(f, 128 * 1024, part.getInputStream());
                  f.status = 23;
                  SessionManager.getInstance().insertMessage(messageUuid, shaHash, fileName, target.length(),
                      target.getAbsolutePath(), target.lastModified(), from, (byte) 23);
                  SessionManager.getInstance().onFileReceived(f);
                }
              }
            }
          } catch (Throwable th) {
            // One failing part does not stop the rest, but it keeps the download mark unset so a
            // later call tries again.
            failed = true;
          } finally {
            if (f != null) {
              TransferManager.removeTransfer(f);
            }
          }
        }
        if (!failed) {
          SessionManager.getInstance().setProperty(messageUuid, "OPT_EMAIL_ATTACHMENTDOWNLOADED", "true");
        }
      }
    } catch (Exception e) {

    }
  }

  /**
   * Canonical paths resolve .. and links first. Example: folder /data/in and name ../x give
   * /data/x, which lacks the prefix /data/in/; the added separator also rejects /data/inbox/x. A
   * null folder means the working directory.
   */
  private static boolean isWithinFolder(File folder, File target) throws IOException {
    String base = (folder != null ? folder : new File("")).getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    return target.getCanonicalPath().startsWith(base);
  }

  /**
   * Returns the first From entry if it is an InternetAddress; a missing or empty From list or
   * another address type gives null.
   */
  private static InternetAddress getSender(javax.mail.Message msg) {
    InternetAddress sender = null;
    try {
      Address[] from = msg.getFrom();
      if (from[0] instanceof InternetAddress) {
        sender = InternetAddress.class.cast(from[0]);
      }
    } catch (Exception ex) {

    }
    return sender;
  }

  /**
   * A name-based UUID of the first Message-ID stays stable across fetches; without that header it
   * hashes subject, date and sender text, and only if that throws does it use a random UUID.
   */
  private static String getMessageUuid(javax.mail.Message msg) {
    String id;
    try {
      String messageId = msg.getHeader("Message-ID")[0];
      id = UUID.nameUUIDFromBytes(messageId.getBytes()).toString();
    } catch (Exception ex) {
      try {
        id = UUID.nameUUIDFromBytes((msg.getSubject() + "|" + msg.getSentDate() + "|" + getSender(msg)).getBytes()).toString();
      } catch (Exception ex2) {
        id = UUID.randomUUID().toString();
      }
    }
    return id;
  }

  /**
   * Does nothing when the folder is already open, even read-only; a failed open is swallowed and
   * shows up when the folder is next read.
   */
  private void openReadWrite() {
    try {
      if (folder != null && !folder.isOpen()) {
        folder.open(javax.mail.Folder.READ_WRITE);
      }
    } catch (Exception ex) {

    }
  }

  private void openReadOnly() {
    try {
      if (folder != null && !folder.isOpen()) {
        folder.open(javax.mail.Folder.READ_ONLY);
      }
    } catch (Exception ex) {

    }
  }

  /**
   * expunge=true removes every message flagged DELETED while the folder was open.
   */
  public final void closeFolder() {
    try {
      if (folder != null && folder.isOpen()) {
        folder.close(true);
      }
    } catch (Exception ex) {

    }
  }

  public final void close() {
    closeFolder();
    try {
      store.close();
    } catch (Throwable e) {
      e.printStackTrace();

    }
  }

  /**
   * Returns the first text found, recursing into multiparts, or null. In multipart/alternative,
   * text/html returns at once, text/plain is kept as a fallback, and any other part type is
   * returned when reached; plain then html yields the html.
   */
  private String getBodyText(javax.mail.Part p) {
    String text = null;
    try {
      if (p.isMimeType("text/*")) {
        text = (String) p.getContent();
      }
      if (p.isMimeType("multipart/alternative")) {
        // prefer html text over plain text
        Multipart mp = (Multipart) p.getContent();
        for (int i = 0; i < mp.getCount(); i++) {
          javax.mail.Part bp = mp.getBodyPart(i);
          if (bp.isMimeType("text/plain")) {
            if (text == null) {
              text = getBodyText(bp);
            }
          } else if (bp.isMimeType("text/html")) {
            String s = getBodyText(bp);
            if (s != null) {
              return s;
            }
          } else {
            return getBodyText(bp);
          }
        }
      } else if (p.isMimeType("multipart/*")) {
        // Other multiparts yield the first part with text, so a leading alternative part beats
        // later attachments.
        Multipart mp = (Multipart) p.getContent();
        for (int i = 0; i < mp.getCount(); i++) {
          text = getBodyText(mp.getBodyPart(i));
          if (text != null) {
            break;
          }
        }
      }
    } catch (Exception ee) {
    }
    return text;
  }

  /**
   * Uses the same rule as saveAttachments; content that is not multipart fails the cast and gives
   * 0.
   */
  private static int countAttachments(javax.mail.Message m) {
    int count = 0;
    try {
      Multipart mp = (Multipart) m.getContent();
      for (int i = 0; i < mp.getCount(); i++) {
        BodyPart part = mp.getBodyPart(i);
        if (part != null) {
          String disposition = part.getDisposition();
          String fileName = part.getFileName();
          if (disposition != null && fileName != null &&
              (javax.mail.Part.ATTACHMENT.equalsIgnoreCase(disposition) || !fileName.isEmpty())) {
            ++count;
          }
        }
      }
    } catch (Exception e) {

    }
    return count;
  }
}
