/*
 * Authenticator that answers every JavaMail credential request with the fixed username and
 * password given to its constructor, used by MailSender for the SMTP login.
 */
package com.eldanex.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

final class PasswordAuthenticator extends Authenticator {
  private String password;
  private String username;

  public PasswordAuthenticator(String username, String password) {
    this.password = password;
    this.username = username;
  }

  @Override
  public final PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(username, password);
  }
}
