/*
 * Forwards a click on the streams panel's New Stream button to its controller, which opens a share
 * tab in the detail pane.
 */
package com.torlevel.eldanex.stream.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewStreamListener implements ActionListener {

    private StreamsPanel owner;

    NewStreamListener(StreamsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        this.owner.controller.newStream();
    }
}
