/*
 * Saves the Web Drop settings from a WebDropPanel when Apply is clicked. The two check boxes are
 * stored as true or false text, and then the size limit is parsed, range checked and stored.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import com.torlevel.eldanex.transfer.EldanexClient;

final class ApplyListener implements ActionListener {
    private WebDropPanel panel;

    ApplyListener(final WebDropPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
            // The check box prefs are written before the size is checked, so they are saved even
            // when the size is rejected.
            EldanexClient.getInstance().setPref("WEBDROP_ISALLOW",
                                               Boolean.toString(panel.allowWebDropsBox.isSelected()));
            EldanexClient.getInstance().setPref("WEBDROP_ISSKINNY",
                                               Boolean.toString(panel.skinnyModeBox.isSelected()));
            try {
                int val = Integer.parseInt(panel.sizeCombo.getSelectedItem().toString());
                // Accepts 1 to 2048 inclusive. For example, 0 or 4096 throw here and text like
                // 12MB fails in parseInt; both end in the same dialog, and WEBDROP_LIMITSIZE is
                // not written.
                if ((val < 1) || (val > 2048)) {
                    throw new Exception("invalid number");
                } else {
                    EldanexClient.getInstance().setPref("WEBDROP_LIMITSIZE",
                                                       Integer.toString(val));
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(panel,
                                              "Number must be between 1 and 2048");
            }
    }
}
