/*
 * Shows a license agreement as HTML in a scrolling viewer above a pair of I Agree / I Disagree
 * radio buttons. The text is fetched once, in the constructor, through Transport.get from the URL
 * stored under gbe.lic.agreement in config/eldanex.properties. The button panel is public, so
 * other code can reach the container of the two choices.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.editor.HtmlViewer;
import com.torlevel.eldanex.transfer.Transport;
import com.jallevel.common.util.AppConfig;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class LicenseAgreementPanel extends JPanel {

    private JRadioButton agreeButton;
    private ButtonGroup buttonGroup;
    private JRadioButton disagreeButton;
    private JScrollPane scrollPane;
    public JPanel buttonPanel;

    public LicenseAgreementPanel() {
        buttonGroup = new ButtonGroup();
        scrollPane = new JScrollPane();
        buttonPanel = new JPanel();
        agreeButton = new JRadioButton();
        disagreeButton = new JRadioButton();

        setLayout(new BorderLayout());

        add(scrollPane, BorderLayout.CENTER);

        // Both radio buttons share one ButtonGroup, so selecting one deselects the other; neither
        // starts selected.
        buttonGroup.add(agreeButton);
        agreeButton.setText("I Agree");
        buttonPanel.add(agreeButton);

        buttonGroup.add(disagreeButton);
        disagreeButton.setText("I Disagree");
        buttonPanel.add(disagreeButton);

        add(buttonPanel, BorderLayout.PAGE_END);

        HtmlViewer textPane = new HtmlViewer();
        scrollPane.setViewportView(textPane);

        // Any exception while reading the config or fetching the text is caught and ignored, which
        // leaves the viewer without the agreement text.
        try {
            AppConfig configProps = AppConfig.getInstance("config/eldanex.properties", LicenseAgreementPanel.class);
            String agreementUrl = configProps.getProperty("gbe.lic.agreement");

            String licenseAgreementText = Transport.get(agreementUrl, new HashMap(), new HashMap());
            textPane.setText(licenseAgreementText);
            // Moving the caret to 0 scrolls the viewer back to the top of the loaded text.
            textPane.setCaretPosition(0);

        } catch (Exception e) {
        }
    }

}
