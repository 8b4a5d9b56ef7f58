/*
 * Clears the SharePanel's chosen files whenever the Music radio button is clicked, so files picked
 * for one media type are not kept under another.
 */
package com.torlevel.eldanex.stream.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MusicTypeListener implements ActionListener {

    private SharePanel composer;

    MusicTypeListener(SharePanel composeMessage) {
        this.composer = composeMessage;
    }

    /**
     * {@inheritDoc}
     *
     * Clears the selected files.
     *
     */
    @Override
    public final void actionPerformed(ActionEvent ae) {
       composer.clearSelection();
    }

}
