/*
 * Pairs a component with its queued tooltip text, read directly by package code.
 */
package com.jallevel.common.ui;

import javax.swing.JComponent;

final class TipEntry {
    JComponent component;
    String text;
    
    public TipEntry(ToolTipQueue tipQueue, JComponent component, String text) {
        this.component = component;
        this.text = text;
    }
    
}
