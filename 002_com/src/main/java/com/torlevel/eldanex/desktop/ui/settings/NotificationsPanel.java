/*
 * Builds a column of check boxes, each paired with a listener that writes the box's state to one
 * ClientManager preference. The constructor first creates the boxes with their defaults, then
 * selects each one from its stored preference. Because setSelected fires listeners only when the
 * state actually changes, a stored value that differs from the default is written back, and for
 * the offline email box this also runs connect. The composer box is loaded like the others but is
 * removed from view when there is no paid license.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.MainWindow;

@SuppressWarnings("serial")
public final class NotificationsPanel extends JPanel
{
    /**
     * Read by OfflineEmailListener for the wait cursor, so it must be set before the stored
     * offline email value is applied.
     */
    MainWindow controller;
    private JCheckBox composerCheckBox;
    private JPanel miscPanel;
    /**
     * These four boxes are package-visible because their listeners read isSelected directly.
     */
    JCheckBox warningCheckBox;
    JCheckBox notificationsCheckBox;
    JCheckBox offlineEmailCheckBox;
    JCheckBox autoTipsCheckBox;

    public NotificationsPanel(MainWindow controller)
    {
        JFileChooser localJFileChooser = new JFileChooser();
        this.controller = controller;
        initComponents();
        // The fallback strings match the defaults initComponents sets, so when getPreference
        // returns them no listener fires. Boolean.parseBoolean treats anything but a
        // case-insensitive "true", including null, as false.
        this.notificationsCheckBox.setSelected(Boolean.parseBoolean(ClientManager.getInstance().getPreference(EldanexService.displayNotFn, "true")));
        this.warningCheckBox.setSelected(Boolean.parseBoolean(ClientManager.getInstance().getPreference(EldanexService.displayNoFilesWarn, "true")));
        this.autoTipsCheckBox.setSelected(Boolean.parseBoolean(ClientManager.getInstance().getPreference(EldanexService.displayAutoTips, "true")));
        this.composerCheckBox.setSelected(Boolean.parseBoolean(ClientManager.getInstance().getPreference(EldanexService.displayNewMesg, "false")));
        // Removal happens after the preference is loaded, so the hidden box keeps its stored state
        // and its listener.
        if (!ClientManager.getInstance().hasPaidLicense())
            this.miscPanel.remove(this.composerCheckBox);
        try
        {
            // A stored "false" unchecks this box and so runs OfflineEmailListener, including its
            // showWaitCursor, connect and hideWaitCursor calls. If anything throws, the box keeps its checked
            // default.
            boolean bool = Boolean.parseBoolean(ClientManager.getInstance().getPreference(EldanexService.sendDeviceOfflineEmail, "true"));
            this.offlineEmailCheckBox.setSelected(bool);
        }
        catch (Exception localException)
        {
        }
    }

    private void initComponents()
    {
        ButtonGroup localButtonGroup = new ButtonGroup();
        this.miscPanel = new JPanel();
        this.notificationsCheckBox = new JCheckBox();
        this.warningCheckBox = new JCheckBox();
        this.autoTipsCheckBox = new JCheckBox();
        this.composerCheckBox = new JCheckBox();
        this.offlineEmailCheckBox = new JCheckBox();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));
        setLayout(new BorderLayout());

        this.miscPanel.setBackground(new Color(255, 255, 255));
        this.miscPanel.setBorder(BorderFactory.createTitledBorder("Misc"));
        // Y_AXIS stacks the boxes top to bottom in the order they are added.
        this.miscPanel.setLayout(new BoxLayout(this.miscPanel, BoxLayout.Y_AXIS));

        // Each default is set before addItemListener, so building the panel writes no preferences.
        this.notificationsCheckBox.setSelected(true);
        this.notificationsCheckBox.setText("Display notifications");
        this.notificationsCheckBox.setOpaque(false);
        this.notificationsCheckBox.addItemListener(new NotificationsListener(this));
        this.miscPanel.add(this.notificationsCheckBox);

        this.warningCheckBox.setSelected(true);
        this.warningCheckBox.setText("Show warning when new message contains no files");
        this.warningCheckBox.setOpaque(false);
        this.warningCheckBox.addItemListener(new WarningListener(this));
        this.miscPanel.add(this.warningCheckBox);

        this.autoTipsCheckBox.setSelected(true);
        this.autoTipsCheckBox.setText("Show auto tips");
        this.autoTipsCheckBox.setToolTipText("");
        this.autoTipsCheckBox.setOpaque(false);
        this.autoTipsCheckBox.addItemListener(new AutoTipsListener(this));
        this.miscPanel.add(this.autoTipsCheckBox);

        this.composerCheckBox.setBackground(new Color(255, 255, 255));
        this.composerCheckBox.setText("Show message composer when files dropped over LAN contacts");
        this.composerCheckBox.setToolTipText("");
        this.composerCheckBox.addItemListener(new ComposerListener(this));
        this.miscPanel.add(this.composerCheckBox);

        this.offlineEmailCheckBox.setSelected(true);
        this.offlineEmailCheckBox.setText("Send device offline email notification");
        this.offlineEmailCheckBox.setOpaque(false);
        this.offlineEmailCheckBox.addItemListener(new OfflineEmailListener(this));
        this.miscPanel.add(this.offlineEmailCheckBox);

        add(this.miscPanel, "Center");
    }
}
