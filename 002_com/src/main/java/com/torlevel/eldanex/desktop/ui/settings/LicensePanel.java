/*
 * Lays out a license box with a read-only HTML summary above a row of Account, Purchase, Free
 * Licenses and Refresh buttons, with a promo code field and an Apply button beneath it. Each
 * button gets a listener in this package that keeps a reference back to the panel. The three
 * browser buttons open fixed pages, Refresh reconnects and Apply redeems a code. Refresh and Apply
 * each call refreshInfo when their request succeeds, and they reach in through the package-visible
 * controller, applyButton and promoCodeField fields.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.desktop.core.MainWindow;

/**
 * Settings tab showing the license summary from EldanexClient, with buttons that open web pages,
 * reload the summary and apply a promo code.
 */
@SuppressWarnings("serial")
public final class LicensePanel extends JPanel
{
    /**
     * Supplies showWaitCursor and hideWaitCursor to the refresh and apply listeners.
     */
    MainWindow controller;
    JButton applyButton;
    private JButton accountButton;
    private JButton freeLicensesButton;
    private JPanel codePanel;
    private JPanel licensePanel;
    private JScrollPane infoScroll;
    private JTextPane infoPane;
    /**
     * Its text is passed unmodified to redeemPromo; no trimming or empty check is done here.
     */
    JTextField promoCodeField;
    private JButton purchaseButton;
    private JButton refreshButton;

    /**
     * initComponents must run first because refreshInfo writes into infoPane, which it creates, so
     * the summary is fetched once while the panel is constructed.
     */
    public LicensePanel(MainWindow mainWindow)
    {
        this.controller = mainWindow;
        initComponents();
        this.refreshInfo();
    }

    private void initComponents()
    {
        this.licensePanel = new JPanel();
        this.infoScroll = new JScrollPane();
        this.infoPane = new JTextPane();
        this.refreshButton = new JButton();
        this.purchaseButton = new JButton();
        this.accountButton = new JButton();
        this.freeLicensesButton = new JButton();
        this.codePanel = new JPanel();
        this.promoCodeField = new JTextField();
        this.applyButton = new JButton();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));

        this.licensePanel.setBackground(new Color(255, 255, 255));
        this.licensePanel.setBorder(BorderFactory.createTitledBorder("License"));
        this.licensePanel.setMinimumSize(new Dimension(193, 100));
        this.licensePanel.setPreferredSize(new Dimension(244, 100));

        this.infoScroll.setBackground(new Color(255, 255, 255));
        this.infoScroll.setBorder(null);

        this.infoPane.setEditable(false);
        this.infoPane.setBorder(null);
        // The summary string is rendered as HTML, and the pane cannot be edited by the user.
        this.infoPane.setContentType("text/html");
        this.infoPane.setFont(new Font("Tahoma", 0, 10));
        this.infoPane.setMinimumSize(new Dimension(100, 100));
        this.infoPane.setPreferredSize(new Dimension(100, 100));
        // The pane scrolls inside infoScroll, and refreshInfo resets the caret so the view returns
        // to the top.
        this.infoScroll.setViewportView(this.infoPane);

        this.refreshButton.setText("Refresh");
        this.refreshButton.setToolTipText("Refresh license information.");
        this.refreshButton.addActionListener(new LicenseRefreshListener(this));

        this.purchaseButton.setText("Purchase");
        this.purchaseButton.setToolTipText("Purchase license");
        this.purchaseButton.addActionListener(new PurchaseListener(this));

        this.accountButton.setText("Account");
        this.accountButton.setToolTipText("View your account. This will open a page in your browser.");
        this.accountButton.addActionListener(new AccountListener(this));

        this.freeLicensesButton.setText("Free Licenses");
        this.freeLicensesButton.setToolTipText("Get free licenses");
        this.freeLicensesButton.addActionListener(new FreeLicensesListener(this));

        GroupLayout licensePanelLayout = new GroupLayout(this.licensePanel);
        this.licensePanel.setLayout(licensePanelLayout);
        // Horizontally the summary spans the full width. The buttons sit left to right, followed
        // by a gap of 0 to unbounded width (preferred 81) that absorbs spare space.
        licensePanelLayout.setHorizontalGroup(licensePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.infoScroll)
                .addGroup(licensePanelLayout.createSequentialGroup()
                        .addComponent(this.accountButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.purchaseButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.freeLicensesButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.refreshButton)
                        .addGap(0, 81, Short.MAX_VALUE)));
        // Vertically the summary gets its default minimum, prefers 75 pixels and takes all extra
        // height, while the four buttons share one baseline below it.
        licensePanelLayout.setVerticalGroup(licensePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(licensePanelLayout.createSequentialGroup()
                        .addComponent(this.infoScroll, -1, 75, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(licensePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(this.refreshButton)
                                .addComponent(this.purchaseButton)
                                .addComponent(this.accountButton)
                                .addComponent(this.freeLicensesButton))));

        this.codePanel.setBackground(new Color(255, 255, 255));
        this.codePanel.setBorder(BorderFactory.createTitledBorder("License Code"));
        // BorderLayout with a 5-pixel horizontal gap lets the field stretch in the centre and
        // keeps the Apply button at its natural width on the right.
        this.codePanel.setLayout(new BorderLayout(5, 0));

        this.promoCodeField.setToolTipText("If you have a promo code, then enter it here and click the APPLY button.");
        this.codePanel.add(this.promoCodeField, "Center");

        this.applyButton.setText("Apply");
        this.applyButton.setToolTipText("Apply the promo code");
        this.applyButton.addActionListener(new ApplyCodeListener(this));
        this.codePanel.add(this.applyButton, "East");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // In these calls -1 is GroupLayout.DEFAULT_SIZE and -2 is GroupLayout.PREFERRED_SIZE.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(this.codePanel, -1, -1, Short.MAX_VALUE)
                .addComponent(this.licensePanel, -1, 427, Short.MAX_VALUE));
        // The license box absorbs extra height (preferred 127), and the code panel stays fixed at
        // its preferred height below it.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(this.licensePanel, -1, 127, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.codePanel, -2, -1, -2)));
    }

    /**
     * Fetches the summary from EldanexClient on the calling thread, so when a listener calls this,
     * the wait cursor it shows covers the fetch.
     */
    final void refreshInfo()
    {
        // Clearing first means that if getLicenseSummary throws, the pane is left empty rather
        // than showing the previous summary.
        this.infoPane.setText(null);
        this.infoPane.setText(EldanexClient.getInstance().getLicenseSummary());

        try
        {
            // Moves the caret to the start so a long summary is shown from its top; any failure
            // here is ignored and the new text stays.
            this.infoPane.setCaretPosition(0);
        }
        catch (Exception localException)
        {
        }
    }
}
