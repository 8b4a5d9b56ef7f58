/*
 * Key listener for the SharePanel subject field; keyTyped does nothing, so typing only edits the
 * field itself.
 */
package com.torlevel.eldanex.stream.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SubjectKeyListener extends KeyAdapter {

    private SharePanel composer;

    SubjectKeyListener(SharePanel composeMessage) {
        this.composer = composeMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void keyTyped(KeyEvent ke) {
        
    }

}
