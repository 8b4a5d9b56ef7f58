/*
 * Item listener registered on the font family box; its handler is empty, so family changes are
 * carried out by FontFamilyListener on the action event instead.
 */
package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FontFamilyItemListener implements ItemListener {
    
    private RichTextEditor editor;
    private RichTextPanel panel;

    FontFamilyItemListener(RichTextEditor editor) {
        this.editor = editor;
    }

    /** The same job for RichTextPanel, 002's copy of this editor. */
    FontFamilyItemListener(RichTextPanel panel) {
        this.panel = panel;
    }

    public final void itemStateChanged(ItemEvent e) {
    }
}
