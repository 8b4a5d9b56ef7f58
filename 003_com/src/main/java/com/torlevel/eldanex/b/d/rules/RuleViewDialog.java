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

    /**
     * Each property loads in its own try, so a missing or non-String value leaves only that
     * setting at its default. Boolean.parseBoolean(null) gives false, so absent flags show as off.
     */
    public RuleViewDialog(FileSelection selection, RulesController owner, MainView parent) {
        super(owner, parent);
        this.rule = selection.getProperties();

        try {
            this.nameField.setText(selection.getSubject());
        } catch (Exception ex) {
        }

        try {
            this.folderField.setText((String) this.rule.get("SOURCEFOLDER"));
        } catch (Exception ex) {
        }

        try {
            this.settings.setValue("MANUAL", Boolean.parseBoolean((String) this.rule.get("MANUAL")));
        } catch (Exception ex) {
        }

        try {
            this.settings.setValue("SYNCTWOWAY", Boolean.parseBoolean((String) this.rule.get("SYNCTWOWAY")));
        } catch (Exception ex) {
        }

        try {
            this.settings.setValue("SYNCDELETES", Boolean.parseBoolean((String) this.rule.get("SYNCDELETES")));
        } catch (Exception ex) {
        }

        try {
            this.settings.setValue("EXCLUDE", (String) this.rule.get("EXCLUDE"));
        } catch (Exception ex) {
        }

        try {
            // When the rule stores no destination, the folder resolved from the selection's group,
            // name and id is shown instead.
            if (this.rule.containsKey("DESTINATIONFOLDER")) {
                this.settings.setValue("DESTINATIONFOLDER", (String) this.rule.get("DESTINATIONFOLDER"));
            } else {
                this.settings.setValue("DESTINATIONFOLDER", FolderResolver.resolveFolder(selection.getGroup(), selection.getSubject(), selection.getSpaceId()).getAbsolutePath());
            }
        } catch (Exception ex) {
        }

        try {
            this.settings.setValue("FILEAGE", (String) this.rule.get("FILEAGE"));
        } catch (Exception ex) {
        }

        // Everything is made non-editable after loading, so this dialog only displays the rule.
        this.nameField.setEditable(false);
        this.folderField.setEditable(false);
        this.changeButton.setEnabled(false);

        this.settings.setEnabledFor("DESTINATIONFOLDER", false);
        this.settings.setEnabledFor("SYNCTWOWAY", false);
        this.settings.setEnabledFor("SYNCDELETES", false);
        this.settings.setEnabledFor("MANUAL", false);
        this.settings.setEnabledFor("EXCLUDE", false);
        this.settings.setEnabledFor("FILEAGE", false);

        this.saveButton.setEnabled(false);

        this.rootPanel.remove(this.contentPanel);
    }

}
