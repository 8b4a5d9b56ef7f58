package com.torlevel.eldanex.desktop.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FontFamilyItemListener implements ItemListener {
    
    private RichTextEditor editor;

    FontFamilyItemListener(RichTextEditor editor) {
        this.editor = editor;
    }

    /**
     * Item changes are ignored here; FontFamilyListener handles family selection.
     */
    public final void itemStateChanged(ItemEvent e) {
    }
}
