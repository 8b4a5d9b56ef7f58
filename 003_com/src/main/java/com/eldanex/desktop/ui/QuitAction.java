/*
 * Quit action: asks the loaded main view to quit, and exits with status 0 if that throws,
 * including while mainView is null.
 */
package com.eldanex.desktop.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class QuitAction extends AbstractAction {
    private Eldanex owner;

    QuitAction(Eldanex owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        try {
            owner.mainView.quitApplication(true);
        } catch (Exception e) {
            System.exit(0);
        }
    }
}
