/*
 * Sends one HTML email over SMTP through a Session built in the constructor from the caller's
 * properties and a PasswordAuthenticator. send turns name and address strings into InternetAddress
 * values. deliver then builds a multipart body with the HTML text first and one part per file,
 * sets a Message-ID under the sender's domain, and transmits to each recipient. Failures are
 * gathered into one exception that is rethrown unchecked.
 */
package com.eldanex.email;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.UUID;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public final class MailSender {

  /**
   * deliver sets this to null when the server rejects the login.
   */
  Session session = null;
  private Properties properties;

  static {
    new HashSet<>();
    new HashSet<>();
  }

  /**
   * Writes SMTP settings into the caller's Properties; mailx.smtp.ssl, read with parseBoolean,
   * turns on SSL and STARTTLS when true and is off when missing.
   */
  public MailSender(Properties properties) {
    this.properties = properties;
    // sets SMTP server properties
    properties.put("mail.smtp.auth", "true");
    properties.put("mail.transport.protocol", "smtp");
    properties.put("mail.debug", "false");
    boolean ssl = false;
    try {
      ssl = Boolean.parseBoolean(properties.getProperty("mailx.smtp.ssl"));
    } catch (Exception ex) {

    }
    if (ssl) {
      properties.put("mail.smtp.ssl.enable", "true");
      properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
      properties.put("mail.smtp.socketFactory.fallback", "false");
      properties.put("mail.smtp.starttls.enable", "true");
    }
    String smtpUser = properties.getProperty("mail.smtp.user");
    String smtpPassword = properties.getProperty("mail.smtp.password");
    // The authenticator supplies mail.smtp.user and mail.smtp.password whenever the session needs
    // a login.
    this.session = Session.getInstance(properties, new PasswordAuthenticator(smtpUser, smtpPassword));
    this.session.setDebug(false);
  }

  /**
   * Any failure building the Reply-To, such as a null address, just leaves it out, while an
   * unparsable sender or recipient address throws AddressException.
   */
  public final void send(String subject, String message, Collection<File> attachments,
      String fromName, String fromAddress, String toName, String toAddress, String personal, String address) throws UnsupportedEncodingException, AddressException {
    InternetAddress from = new InternetAddress(fromAddress);
    from.setPersonal(fromName);
    InternetAddress to = new InternetAddress(toAddress);
    to.setPersonal(toName);
    Collection<InternetAddress> toAddresses = new HashSet<>();
    toAddresses.add(to);

    InternetAddress replyTo = null;
    try {
      replyTo = new InternetAddress(address);
      replyTo.setPersonal(personal);
    } catch (Exception ex) {

    }

    deliver(subject, message, attachments, from, toAddresses, replyTo);
  }

  private void deliver(String subject, String message, Collection<File> attachments, InternetAddress from,
      Collection<InternetAddress> to, InternetAddress replyToThis)
      throws UnsupportedEncodingException {

    try {
      // Example: a sender x@host gives <random-uuid-with-dots@host>; a sender without @ makes the
      // index fail, and the bare dotted UUID stays.
      String mid = UUID.randomUUID().toString().replaceAll("-", ".");
      try {
        mid = "<" + mid + "@" + from.getAddress().split("@")[1] + ">";
      } catch (Exception ee) {

      }

      // The subclass writes mid on every saveChanges, so the id survives the per-recipient saves
      // below.
      Message msg = new MessageIdMimeMessage(session, mid);

      MimeMultipart multipart = new MimeMultipart("related");

      MimeBodyPart messageBodyPart = new MimeBodyPart();
      // The text is sent as HTML and stays the first part, before any attachments.
      messageBodyPart.setContent(message, "text/html");
      multipart.addBodyPart(messageBodyPart);

      // adds attachments
      if (attachments != null && !attachments.isEmpty()) {
        attachFiles(multipart, attachments, false);
      }

      msg.setContent(multipart);
      msg.setFrom(from);
      if (replyToThis != null) {
        msg.setReplyTo(new InternetAddress[] { replyToThis });
      }
      msg.setSubject(subject);
      msg.setSentDate(new Date());

      StringBuilder errStr = new StringBuilder();
      boolean bFail = false;
      // sends the e-mail
      for (InternetAddress toAddr : to) {
        try {
          // The TO recipient is replaced on each pass, and saveChanges rebuilds the headers before
          // each send.
          msg.setRecipient(Message.RecipientType.TO, toAddr);
          msg.saveChanges();
          // The explicit smtps transport is used only when a property named ssl exists; otherwise
          // Transport.send connects with the session settings and authenticator.
          if (properties.get("ssl") != null) {
            Transport tr = session.getTransport("smtps");
            try {
              tr.connect(properties.getProperty("mail.smtp.host"),
                  properties.getProperty("mail.smtp.user"),
                  properties.getProperty("mail.smtp.password"));
              tr.sendMessage(msg, msg.getAllRecipients());
              System.out.println(
                  new StringBuilder().append("MailSender.sub:").append(subject).append(", from:")
                      .append(msg.getFrom()[0])
                      .append(", to:").append(toAddr).toString());
            } catch (Exception ex) {
              throw ex;
            } finally {
              tr.close();
            }
          } else {
            Transport.send(msg);
          }
        } catch (AuthenticationFailedException aex) {
          bFail = true;
          session = null;
          errStr.append(aex.getMessage());
          break;
        } catch (Exception sfe) {
          if (bFail) {
            errStr.append("\n");
          }
          bFail = true;
          errStr.append(sfe.getMessage());
        }
      }
      if (bFail) {
        // This checked exception is caught by the outer catch and rethrown unchanged through
        // sneakyThrow.
        throw new Exception(errStr.toString());
      }
    } catch (Throwable ex) {
      // sneakyThrow never returns, so this throw is never reached; callers receive the original
      // exception even when it is checked and undeclared.
      throw sneakyThrow(ex);
    }
  }

  /**
   * Add atachments
   */
  static void attachFiles(MimeMultipart multipart, Collection<File> attachFiles, boolean inline)
      throws IOException, MessagingException {
    // Each file becomes its own body part through attachFile, which takes the part's file name
    // from the File.
    for (File filePath : attachFiles) {
      MimeBodyPart attachPart = new MimeBodyPart();
      attachPart.attachFile(filePath);
      multipart.addBodyPart(attachPart);
    }
  }

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Generics are erased, so this cast checks nothing and the original throwable propagates as it
    // is.
    throw (T) thrown;
  }
}
