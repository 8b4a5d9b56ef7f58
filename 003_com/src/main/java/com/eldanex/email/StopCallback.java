/*
 * Sets the shared stop flag on any call, ignoring both arguments, so whatever polls that flag can
 * end its work.
 */
package com.eldanex.email;

import com.torlevel.eldanex.core.PairHandler;

import java.util.concurrent.atomic.AtomicBoolean;

final class StopCallback implements PairHandler {
  private AtomicBoolean stopFlag;

  StopCallback(AccountManager accountManager, AtomicBoolean bStop) {
    this.stopFlag = bStop;
  }

  @Override
  public final void handle(Object source, Object data) {
    this.stopFlag.set(true);
  }
}
