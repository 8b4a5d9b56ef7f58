package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener for the create button; clicks need no extra handling
 */
final class CreateButtonMouseListener extends MouseAdapter {

    /**
     * The click handler is empty. Creation runs from the button's action event in
     * CreateActionListener.
     */
    private CreateAccountPanel panel;

    CreateButtonMouseListener(CreateAccountPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }
}
