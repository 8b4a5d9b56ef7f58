/*
 * Builds a settings panel of checkboxes, each tied to one preference key, plus a Save button. Each
 * checkbox listener writes its new state to Preferences as the string "true" or "false" as soon as
 * the box is clicked, so Save does not store these values; it only starts a SaveSettingsWorker.
 * The constructor first wires and adds every component with hard-coded initial selections, then
 * overwrites each selection from stored preferences, and finally removes two checkboxes from the
 * layout while keeping their fields and listeners.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class NotificationSettingsPanel extends JPanel {
    /**
     * Keeps a second SaveSettingsWorker from starting while one is running; the Save click sets it
     * and the worker's done() clears it on the event thread.
     */
    AtomicBoolean saving = new AtomicBoolean(false);
    JCheckBox transfersTabCheckBox = new JCheckBox();
    JCheckBox notificationsCheckBox = new JCheckBox();
    JCheckBox noFilesWarningCheckBox = new JCheckBox();
    JCheckBox autoTipsCheckBox = new JCheckBox();
    /**
     * This box has a preference loaded into it but is removed from the panel further down, so it
     * is never part of the visible list.
     */
    private JCheckBox composerCheckBox = new JCheckBox();
    JCheckBox offlineEmailCheckBox = new JCheckBox();
    JCheckBox onlineEmailCheckBox = new JCheckBox();
    JCheckBox chatOnCompleteCheckBox = new JCheckBox();
    JCheckBox completeEmailCheckBox = new JCheckBox();
    JCheckBox showOptionsCheckBox = new JCheckBox();
    /**
     * SaveSettingsWorker reads this button and saving directly, which is why both are
     * package-private.
     */
    JButton saveButton = new JButton();

    public NotificationSettingsPanel(MainView appContext) {
        new ButtonGroup();
        setBackground(new Color(255, 255, 255));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // These setSelected calls only decide the state if the later preference read throws; when
        // no value is stored, the default passed to Preferences.get decides it instead.
        notificationsCheckBox.setSelected(true);
        notificationsCheckBox.setText("Display notifications. Turning off will still show error and problem notifications.");
        notificationsCheckBox.setOpaque(false);
        // Listeners are registered before stored values are loaded, which is harmless because
        // setSelected changes the model without firing an ActionEvent, so loading never writes
        // back to Preferences.
        notificationsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences.put(ProtocolKeys.displayNotFn, Boolean.toString(notificationsCheckBox.isSelected()));
            }
        });
        add(notificationsCheckBox);
        noFilesWarningCheckBox.setSelected(true);
        noFilesWarningCheckBox.setText("Show warning when new message contains no files.");
        noFilesWarningCheckBox.setOpaque(false);
        noFilesWarningCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences.put(ProtocolKeys.displayNoFilesWarn, Boolean.toString(noFilesWarningCheckBox.isSelected()));
            }
        });
        add(noFilesWarningCheckBox);
        autoTipsCheckBox.setSelected(true);
        autoTipsCheckBox.setText("Show auto tips.");
        autoTipsCheckBox.setToolTipText("");
        autoTipsCheckBox.setOpaque(false);
        autoTipsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences.put(ProtocolKeys.displayAutoTips, Boolean.toString(autoTipsCheckBox.isSelected()));
            }
        });
        add(autoTipsCheckBox);
        composerCheckBox.setBackground(new Color(255, 255, 255));
        composerCheckBox.setText("Show message composer when files dropped over LAN contacts.");
        composerCheckBox.setToolTipText("");
        composerCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences.put(ProtocolKeys.displayNewMesg, Boolean.toString(composerCheckBox.isSelected()));
            }
        });
        add(composerCheckBox);
        offlineEmailCheckBox.setSelected(true);
        offlineEmailCheckBox.setText("Send device offline email notification.");
        offlineEmailCheckBox.setOpaque(false);
        offlineEmailCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences.put(ProtocolKeys.sendDeviceOfflineEmail, Boolean.toString(offlineEmailCheckBox.isSelected()));
            }
        });
        add(offlineEmailCheckBox);
        onlineEmailCheckBox.setText("Send device online email notification.");
        onlineEmailCheckBox.setOpaque(false);
        onlineEmailCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences.put(ProtocolKeys.sendDeviceOnlineEmail, Boolean.toString(onlineEmailCheckBox.isSelected()));
            }
        });
        add(onlineEmailCheckBox);
        chatOnCompleteCheckBox.setBackground(new Color(255, 255, 255));
        chatOnCompleteCheckBox.setSelected(true);
        chatOnCompleteCheckBox.setText("Show chat messages when all files are sent.");
        chatOnCompleteCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences.put(ProtocolKeys.sendChatMesgOnComplete, Boolean.toString(chatOnCompleteCheckBox.isSelected()));
            }
        });
        add(chatOnCompleteCheckBox);
        completeEmailCheckBox.setBackground(new Color(255, 255, 255));
        completeEmailCheckBox.setText("Send email when message is completely sent.");
        completeEmailCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences.put(ProtocolKeys.sendMessageFullySentEmail, Boolean.toString(completeEmailCheckBox.isSelected()));
            }
        });
        add(completeEmailCheckBox);
        transfersTabCheckBox.setBackground(new Color(255, 255, 255));
        transfersTabCheckBox.setText("Auto show Transfers tab when transfer begins.");
        transfersTabCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences.put(ProtocolKeys.autoShowTransfers, Boolean.toString(transfersTabCheckBox.isSelected()));
            }
        });
        add(transfersTabCheckBox);
        showOptionsCheckBox.setBackground(new Color(255, 255, 255));
        showOptionsCheckBox.setSelected(true);
        showOptionsCheckBox.setText("Show options before sending a message.");
        showOptionsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Preferences.put(ProtocolKeys.messageShowOptionsBeforeSend, Boolean.toString(showOptionsCheckBox.isSelected()));
            }
        });
        add(showOptionsCheckBox);
        saveButton.setText("Save");
        // Clicks are ignored while a save is running, and the button is disabled so this shows;
        // the worker's done() re-enables it.
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!saving.get()) {
                    saving.set(true);
                    saveButton.setEnabled(false);
                    // The worker gets this panel so it can reset saving and the button when it
                    // finishes.
                    SaveSettingsWorker saveWorker = new SaveSettingsWorker(NotificationSettingsPanel.this);
                    saveWorker.execute();
                }
            }
        });
        add(saveButton);
        // Each stored value goes through Boolean.parseBoolean, so only a case-insensitive "true"
        // checks the box: "TRUE" checks it, while "1" or "yes" clears it. If the read throws, the
        // hard-coded selection set above stays.
        try {
            notificationsCheckBox.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.displayNotFn, "true")));
        } catch (Exception e) {
        }
        try {
            noFilesWarningCheckBox.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.displayNoFilesWarn, "true")));
        } catch (Exception e) {
        }
        try {
            autoTipsCheckBox.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.displayAutoTips, "true")));
        } catch (Exception e) {
        }
        // This box had no hard-coded selection, so if this read throws it stays unchecked.
        try {
            composerCheckBox.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.displayNewMesg, "false")));
        } catch (Exception e) {
        }
        // Removed after its value is loaded, so the stored preference still sets its state even
        // though the box is not shown.
        remove(composerCheckBox);
        try {
            offlineEmailCheckBox.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.sendDeviceOfflineEmail, "true")));
        } catch (Exception e) {
        }
        try {
            // The stored value is loaded here even though this box is removed at the end of the
            // constructor.
            onlineEmailCheckBox.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.sendDeviceOnlineEmail, "false")));
        } catch (Exception e) {
        }
        try {
            chatOnCompleteCheckBox.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.sendChatMesgOnComplete, "true")));
        } catch (Exception e) {
        }
        try {
            completeEmailCheckBox.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.sendMessageFullySentEmail, "false")));
        } catch (Exception e) {
        }
        try {
            transfersTabCheckBox.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.autoShowTransfers, "false")));
        } catch (Exception e) {
        }
        try {
            showOptionsCheckBox.setSelected(Boolean.parseBoolean(Preferences.get(ProtocolKeys.messageShowOptionsBeforeSend, "true")));
        } catch (Exception e) {
        }
        // This runs inside the constructor, before the panel is first laid out, so the remaining
        // boxes stack in order with no gap where this one was.
        remove(onlineEmailCheckBox);
    }
}
