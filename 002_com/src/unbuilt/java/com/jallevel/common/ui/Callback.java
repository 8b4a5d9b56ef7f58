package com.jallevel.common.ui;

/**
 * The signature for callback interface with 1 param
 * 
 */
public interface Callback {

  /**
   * Invoked when the callback is called.
   * 
   * @param arg
   */
  void accept(Object arg);

}
