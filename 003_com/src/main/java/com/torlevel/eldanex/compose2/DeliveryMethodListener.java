/*
 * Keeps the delivery label and the send-copy option in step with the delivery selector and stores
 * the selected index, which loadEmailAccounts restores on the next start. Any exception is
 * ignored, so a missing option field leaves the label and stored index as they were.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeliveryMethodListener implements ActionListener {

    private ComposePanel2 composer;

    DeliveryMethodListener(ComposePanel2 composer) {
        this.composer = composer;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        ComposePanel2 mc = this.composer;
        try {
            // Index 0 is Eldanex Secure, and the send-copy option label says that option is not
            // available with it.
            if (mc.deliveryMethod.getSelectedIndex() == 0) {
                mc.deliveryLabel.setText("Secure delivery via Eldanex");
                mc.attachmentPanel.optionsTab.setCheckBoxValue(ProtocolKeys.sendCopy, false);
                mc.attachmentPanel.optionsTab.setFieldEnabled(ProtocolKeys.sendCopy, false);
            } else if (mc.deliveryMethod.getSelectedIndex() == 1) {
                // Eldanex Open enables send-copy again but keeps whatever value it had.
                mc.deliveryLabel.setText("Standard email delivery via Eldanex");
                mc.attachmentPanel.optionsTab.setFieldEnabled(ProtocolKeys.sendCopy, true);
            } else {
                // The label quotes the item as listed, e.g. "Standard email delivery via
                // Email:work".
                mc.attachmentPanel.optionsTab.setFieldEnabled(ProtocolKeys.sendCopy, true);
                StringBuilder builder = new StringBuilder();
                builder.append("Standard email delivery via ");
                builder.append(mc.deliveryMethod.getSelectedItem());
                mc.deliveryLabel.setText(builder.toString());
            }

            // save the selection
            Preferences.put(ProtocolKeys.deliveryIndex, Integer.toString(mc.deliveryMethod.getSelectedIndex()));
        } catch (Exception e) {
        }
    }
}
