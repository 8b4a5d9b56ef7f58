/*
 * Adds the five web drop option fields to a FormPanel, each filled from a map of String values
 * keyed by ProtocolKeys. Each licence-gated option is editable only when its feature check passes;
 * otherwise it is added disabled, with a tooltip saying the licence does not allow it.
 * addDefaultOptions supplies a fixed default map, and addOptions builds the fields and finally
 * ties Combine Files to ExclusiveOptionListener.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.FileUploadFeature;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.compose2.FormPanel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;

public final class UploadOptionsBuilder {

    public final void addDefaultOptions(final FormPanel panel) {
        // Defaults are Enable ticked, an empty password, and Combine Files, Show Email and Show
        // Message unticked.
        Map defaults = new HashMap();
        defaults.put(ProtocolKeys.enabled, "true");
        defaults.put(ProtocolKeys.setPassword, "");
        defaults.put(ProtocolKeys.sizeLimit, "1024");
        defaults.put(ProtocolKeys.combineFiles, "false");
        defaults.put(ProtocolKeys.showEmail, "false");
        defaults.put(ProtocolKeys.showComment, "false");
        addOptions(panel, defaults, true);
    }

    public final void addOptions(final FormPanel panel, final Map values, final boolean enabled) {
        // checked starts true, but parseBoolean returns false for a missing value, so a map
        // without the enabled key gives an unticked box; only "true", in any case, ticks it.
        boolean checked = true;
        try {
            // The catch covers a non-String value and keeps the earlier value of checked.
            checked = Boolean.parseBoolean((String) values.get(ProtocolKeys.enabled));
        } catch (Exception ignore) {
        }
        panel.addCheckBox("Enable", ProtocolKeys.enabled, checked,
                "Enable.", true);

        String password = "";
        try {
            // A missing key sets password to null rather than leaving "", because get returns null
            // without throwing.
            password = (String) values.get(ProtocolKeys.setPassword);
        } catch (Exception ignore2) {
        }
        if (AccountManager
                .hasFeatureEnabledNow(FileUploadFeature.FileUpload_Password
                        .name())) {
            panel.addTextField("Set password", ProtocolKeys.setPassword,
                    password, "Set password.", true);
        } else {
            panel.addTextField("Set password", ProtocolKeys.setPassword,
                    password,
                    "<html>Set password.<br><b>License does not allow this feature.</b></html>", false);
        }


        // checked is reset before each option so a failed parse cannot carry over the previous
        // option's value.
        checked = false;
        try {
            checked = Boolean.parseBoolean((String) values
                    .get(ProtocolKeys.combineFiles));
        } catch (Exception ignore4) {
        }
        if (AccountManager
                .hasFeatureEnabledNow(FileUploadFeature.FileUpload_CombineUploads
                        .name())) {
            // The last argument is true on this branch, where the feature check passed, and false
            // in the else branch.
            panel.addCheckBox(
                    "Combine Files",
                    ProtocolKeys.combineFiles,
                    checked,
                    "<html>Combine all files.<br>When enabled, Email and Comment input will not show.</html>",
                    true);
        } else {
            panel.addCheckBox(
                    "Combine Files",
                    ProtocolKeys.combineFiles,
                    checked,
                    "<html>Combine all files.<br>When enabled, Email and Comment input will not show.<br><b>License does not allow this feature.</b></html>",
                    false);
        }


        checked = false;
        try {
            checked = Boolean.parseBoolean((String) values.get(ProtocolKeys.showEmail));
        } catch (Exception ignore5) {
        }
        if (AccountManager.hasFeatureEnabledNow(FileUploadFeature.FileUpload_ShowEmail.name())) {
            panel.addCheckBox(
                    "Show Email Input",
                    ProtocolKeys.showEmail,
                    checked,
                    "Sender must send email address.", true);
        } else {
            panel.addCheckBox(
                    "Show Email Input",
                    ProtocolKeys.showEmail,
                    checked,
                    "<html>Sender must send email address.<br><b>License does not allow this feature.</b></html>",
                    false);
        }

        checked = false;
        try {
            checked = Boolean.parseBoolean((String) values.get(ProtocolKeys.showComment));
        } catch (Exception ignore6) {
        }
        if (AccountManager.hasFeatureEnabledNow(FileUploadFeature.FileUpload_ShowComment
                .name())) {
            panel.addCheckBox(
                    "Show Message Input",
                    ProtocolKeys.showComment,
                    checked,
                    "Allow sender to add comment.",
                    true);
        } else {
            panel.addCheckBox(
                    "Show Message Input",
                    ProtocolKeys.showComment,
                    checked,
                    "<html>Allow sender to add comment.<br><b>License does not allow this feature.</b></html>",
                    false);
        }

        // The listener is attached only after all the checkboxes exist, because it looks up the
        // email and comment boxes by key; a failed lookup or cast is ignored.
        try {
            ((JCheckBox) panel.findComponent(ProtocolKeys.combineFiles)).addItemListener(new ExclusiveOptionListener(this, panel));
        } catch (Exception ignore7) {
        }
    }


}
