/*
 * MimeMessage whose saveChanges writes the given Message-ID instead of generating one, so deliver
 * keeps the same id across repeated saves.
 */
package com.eldanex.email;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

final class MessageIdMimeMessage extends MimeMessage {
  private String messageId;

  public MessageIdMimeMessage(Session session, String messageId) {
    super(session);
    this.messageId = messageId;
  }

  @Override
  protected final void updateMessageID() throws MessagingException {
    setHeader("Message-ID", messageId);
  }
}
