/*
 * Queues a message for purging: given a session message id, it reads that message's stored details
 * and, when an email account is recorded, appends an item carrying the Message-ID under that
 * account's purge node in the owner's XML document, then saves it. Lookup or save failures are
 * printed and otherwise ignored.
 */
package com.eldanex.email;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.XmlDocument;

import java.util.Map;

import org.w3c.dom.Node;

final class PurgeCallback implements PairHandler {
  private AccountManager owner;

  PurgeCallback(AccountManager accountManager) {
    this.owner = accountManager;
  }

  @Override
  public final void handle(Object source, Object data) {
    String messageId = (String) data;
    try {
      Map details = SessionManager.getInstance().getDetails(messageId);
      String acc = (String) details.get("OPT_EMAIL_ACCOUNT");
      if (acc != null && acc.length() > 0) {
        String msgId = (String) details.get("OPT_EMAIL_MESSAGEID");
        Node parent = owner.xmlDoc.ensureNode(
            new StringBuilder("/account[@name='").append(acc).append("']/purge").toString());
        Node child = owner.xmlDoc.createChild(parent, "item");
        XmlDocument.setAttribute2(child, "message-id", msgId);
        owner.save();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
