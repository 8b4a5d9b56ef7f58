/*
 * Shows a rule as a RuleDialog built from a FileSelection. The subject fills the name, and the
 * selection's properties map supplies the folder and the settings. The name, folder, change and
 * save controls and the six listed settings are then disabled, and the content panel is removed
 * from the root panel.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.FolderResolver;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;

import java.util.Map;

/**
 * Read-only view of a sync rule.
 */
public final class RuleViewDialog extends RuleDialog {

    private Map rule;

    public RuleViewDialog(FileSelection selection, RulesController owner, MainView parent) {
        super(owner, parent);
        this.rule = selection.getProperties();

        // Each value is set in its own try block, so one missing or mistyped entry, such as a
        // non-String value failing a cast, does not stop the others.
        try {
            this.nameField.setText(selection.getSubject());
        } catch (Exception ex) {
        }

        try {
            this.folderField.setText((String) this.rule.get("SOURCEFOLDER"));
        } catch (Exception ex) {
        }

        try {
            this.settings.setCheckBoxValue("MANUAL", Boolean.parseBoolean((String) this.rule.get("MANUAL")));
        } catch (Exception ex) {
        }

        try {
            this.settings.setCheckBoxValue("SYNCTWOWAY", Boolean.parseBoolean((String) this.rule.get("SYNCTWOWAY")));
        } catch (Exception ex) {
        }

        try {
            this.settings.setCheckBoxValue("SYNCDELETES", Boolean.parseBoolean((String) this.rule.get("SYNCDELETES")));
        } catch (Exception ex) {
        }

        try {
            this.settings.setTextValue("EXCLUDE", (String) this.rule.get("EXCLUDE"));
        } catch (Exception ex) {
        }

        try {
            // With no DESTINATIONFOLDER key, the field shows the absolute path that FolderResolver
            // derives from the selection's group, subject and space id. Because containsKey is
            // used, a key that is present with a null value does not fall back.
            if (this.rule.containsKey("DESTINATIONFOLDER")) {
                this.settings.setTextValue("DESTINATIONFOLDER", (String) this.rule.get("DESTINATIONFOLDER"));
            } else {
                this.settings.setTextValue("DESTINATIONFOLDER", FolderResolver.resolveFolder(selection.getGroup(), selection.getSubject(), selection.getSpaceId()).getAbsolutePath());
            }
        } catch (Exception ex) {
        }

        try {
            this.settings.setTextValue("FILEAGE", (String) this.rule.get("FILEAGE"));
        } catch (Exception ex) {
        }

        this.nameField.setEditable(false);
        this.folderField.setEditable(false);
        this.changeButton.setEnabled(false);

        this.settings.setFieldEnabled("DESTINATIONFOLDER", false);
        this.settings.setFieldEnabled("SYNCTWOWAY", false);
        this.settings.setFieldEnabled("SYNCDELETES", false);
        this.settings.setFieldEnabled("MANUAL", false);
        this.settings.setFieldEnabled("EXCLUDE", false);
        this.settings.setFieldEnabled("FILEAGE", false);

        this.saveButton.setEnabled(false);

        this.rootPanel.remove(this.contentPanel);
    }

}
