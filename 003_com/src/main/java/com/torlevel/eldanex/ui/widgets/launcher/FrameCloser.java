/*
 * Handles a two-argument callback by hiding and then disposing the dialog passed to its
 * constructor, whatever the source and event are.
 */
package com.torlevel.eldanex.ui.widgets.launcher;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

final class FrameCloser implements PairHandler {

  private ConfirmDialog frame;
  
  FrameCloser(TourLauncher launcher,ConfirmDialog dlg){
    this.frame = dlg;
  }

  @Override
  public final void handle(Object source, Object event) {
    this.frame.setVisible(false);
    this.frame.dispose();    
  }

}
