package com.jallevel.common.ui;

/**
 * Callback invoked when all tips have been displayed.
 * 
 */
public interface CompletionListener {

  /**
   * Invoked when the tip queue has been exhausted.
   */
  void onComplete();
}
