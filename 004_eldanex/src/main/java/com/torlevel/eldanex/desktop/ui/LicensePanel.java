/*
 * Shows a license agreement in a scrollable HTML viewer, with I Agree and I Disagree radio buttons
 * below it. The agreement text is fetched over HTTP while the panel is constructed. The address
 * comes from the gbe.lic.agreement property in config/eldanex.properties. Any exception during the
 * fetch is swallowed, and the viewer stays empty. buttonPanel is public so callers can reach the
 * button row.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.editor.HtmlViewer;
import com.torlevel.eldanex.transfer.HttpTransport;
import com.jallevel.common.util.AppConfig;

import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel showing the license agreement with agree and disagree options
 */
public class LicensePanel extends JPanel {

    private javax.swing.ButtonGroup buttonGroup;
    private JRadioButton agreeButton;
    private JRadioButton disagreeButton;
    public javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane scrollPane;

    /**
     * Creates the license panel
     */
    public LicensePanel() {
        buttonGroup = new javax.swing.ButtonGroup();
        scrollPane = new javax.swing.JScrollPane();
        buttonPanel = new javax.swing.JPanel();
        agreeButton = new javax.swing.JRadioButton();
        disagreeButton = new javax.swing.JRadioButton();

        setLayout(new java.awt.BorderLayout());
        add(scrollPane, java.awt.BorderLayout.CENTER);

        // Both radio buttons share one ButtonGroup, so selecting one clears the other, and neither
        // is selected at the start.
        buttonGroup.add(agreeButton);
        agreeButton.setText("I Agree");
        buttonPanel.add(agreeButton);

        buttonGroup.add(disagreeButton);
        disagreeButton.setText("I Disagree");
        buttonPanel.add(disagreeButton);

        add(buttonPanel, java.awt.BorderLayout.PAGE_END);

        final HtmlViewer viewer = new HtmlViewer();
        scrollPane.setViewportView(viewer);

        try {
            String text = HttpTransport.fetchText(
                    AppConfig.getInstance("config/eldanex.properties", LicensePanel.class).getProperty("gbe.lic.agreement"),
                    new HashMap(), new HashMap());

            // The caret moves back to position 0 after appending, so the agreement is shown from
            // its beginning.
            viewer.appendHtml(text);
            viewer.setCaretPosition(0);
        } catch (Exception ignore) {
        }
    }
}
