/*
 * Fills a DownloadRulePanel form from a map: the uid field gets the value under ProtocolKeys.value
 * and is locked, and the folder field gets DESTINATIONFOLDER. Saving passes the selected contact,
 * the uid and the folder to the controller's saveRule, with true as the last argument.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.storage.ReceiveRuleController;
import com.torlevel.eldanex.data.MainView;

import java.util.Map;

public final class NewJobDialog extends DownloadRulePanel {

    public NewJobDialog(Map map, ReceiveRuleController owner, MainView parent) {
        super(owner);

        // A missing key makes toString throw; the catch leaves the field as the base panel set it,
        // and still editable.
        try {
            this.uidField.setText(map.get(ProtocolKeys.value).toString());
            this.uidField.setEditable(false);
        } catch (Exception ex) {
        }

        try {
            this.folderField.setText(map.get("DESTINATIONFOLDER").toString());
        } catch (Exception ex) {
        }
    }

    @Override
    protected final void addRule() {
        // If the combo has no selection, getSelectedItem returns null and this call throws.
        String contact = this.fieldCombo.getSelectedItem().toString();
        String uid = this.uidField.getText();
        String folder = this.folderField.getText();
        this.controller.saveRule(contact, uid, folder, true);
    }
}
