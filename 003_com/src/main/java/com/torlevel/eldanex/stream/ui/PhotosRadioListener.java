/*
 * Empties the share form's file picker when the Photos radio is clicked, so files picked for
 * another media type are dropped.
 */
package com.torlevel.eldanex.stream.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PhotosRadioListener implements ActionListener {

    private ShareForm owner;

    PhotosRadioListener(ShareForm owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        this.owner.filePicker.clearFiles();
    }
}
