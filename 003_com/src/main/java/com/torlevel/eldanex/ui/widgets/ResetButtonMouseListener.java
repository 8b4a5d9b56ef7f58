/*
 * Holds its PasswordResetPanel, but mouseClicked is empty, so clicks reach no panel code through
 * this class.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ResetButtonMouseListener extends MouseAdapter {
    private PasswordResetPanel owner;

    ResetButtonMouseListener(PasswordResetPanel panel) {
        owner = panel;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
    }


}
