/*
 * Pairs the Swing component a queued tip appears under with the text it shows.
 */
package com.jallevel.common.ui;

import javax.swing.JComponent;

final class TooltipEntry {

  JComponent component;
  String text;

  public TooltipEntry(TooltipManager manager, JComponent comp,
      String text) {
    this.component = comp;
    this.text = text;
  }
}
