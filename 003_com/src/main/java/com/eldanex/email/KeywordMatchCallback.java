/*
 * Sets a shared AtomicBoolean once any email map handed to it carries the keyword in its
 * description text; it never clears the flag.
 */
package com.eldanex.email;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

final class KeywordMatchCallback implements PairHandler {
  private String keyword;
  private AtomicBoolean matched;

  KeywordMatchCallback(AccountManager accountManager, String keyword, AtomicBoolean matched) {
    this.keyword = keyword;
    this.matched = matched;
  }

  @Override
  public final void handle(Object source, Object data) {
    Map email = (Map) data;
    try {
      // A map without a description makes toString throw, and the empty catch turns that into no
      // match.
      String text = email.get(ProtocolKeys.description).toString();
      if (text.contains(keyword)) {
        matched.set(true);
      }
    } catch (Exception e) {
    }
  }
}
