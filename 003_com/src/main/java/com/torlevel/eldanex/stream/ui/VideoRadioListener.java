/*
 * Empties the share form's file picker when the Video radio is clicked, so files picked for
 * another media type are dropped.
 */
package com.torlevel.eldanex.stream.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class VideoRadioListener implements ActionListener {

    private ShareForm owner;

    VideoRadioListener(ShareForm owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        this.owner.filePicker.clearFiles();
    }
}
