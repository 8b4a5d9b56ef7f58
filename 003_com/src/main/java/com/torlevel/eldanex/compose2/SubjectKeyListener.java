/*
 * Stops ComposePanel renaming its subject from files once the user types any character in the
 * subject field.
 */
package com.torlevel.eldanex.compose2;

final class SubjectKeyListener extends java.awt.event.KeyAdapter {

    private ComposePanel panel;

    SubjectKeyListener(ComposePanel panel) {
        this.panel = panel;
    }
    
    @Override
    public final void keyTyped(java.awt.event.KeyEvent event) {
        this.panel.autoSubject = false;
    }
    
}
