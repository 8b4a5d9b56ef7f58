/*
 * Shows the account's license summary as HTML, with a background refresh, buttons that open web
 * pages and a promo code entry. loadLicenseText rebuilds the text from the constructor, after each
 * refresh and whenever a LICENSEREFRESHED event reaches licenseListener. The panel registers that
 * listener on creation. Acting as a PairHandler itself, it removes the listener again when handed
 * a source matching TabHeaderPanel's closed icon name. Some controls are removed at the end of
 * construction depending on LicenseManager checks.
 */
package com.torlevel.eldanex.ui.settings;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.license.LicenseManager;
import com.torlevel.eldanex.ui.widgets.TabHeaderPanel;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;

@SuppressWarnings("all")
public final class LicensePanel extends JPanel implements PairHandler {

	MainView app;

	private JScrollPane licenseScroll;
	private JTextPane licenseText;
	private JPanel buttonPanel;
	JButton refreshButton;
	private JPanel licenseCodePanel;
	JTextField promoCodeField;
	JButton applyCodeButton;
	private JButton purchaseButton;
	private JButton accountButton;

	public LicensePanel(final MainView app) {
		this.app = app;

		licenseScroll = new JScrollPane();
		licenseText = new JTextPane();
		buttonPanel = new JPanel();
		refreshButton = new JButton();
		purchaseButton = new JButton();
		accountButton = new JButton();

		freeLicensesButton = new JButton();
		affiliateButton = new JButton();

		licenseCodePanel = new JPanel();
		promoCodeField = new JTextField();
		applyCodeButton = new JButton();

		setBackground(new Color(255, 255, 255));
		setLayout(new GridBagLayout());

		licenseScroll.setBackground(new Color(255, 255, 255));
		licenseScroll.setBorder(BorderFactory.createTitledBorder("Licenses"));

		licenseText.setEditable(false);
		licenseText.setBorder(null);
		licenseText.setContentType("text/html");
		licenseText.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		licenseText.setMinimumSize(new Dimension(100, 100));
		licenseText.setPreferredSize(new Dimension(100, 100));
		licenseScroll.setViewportView(licenseText);

		// fill 1 is BOTH and both weights are 1, so the license view takes all spare space. The
		// later rows use gridx 0 with the default relative gridy, so they stack below it in add
		// order.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = 1;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(licenseScroll, gridBagConstraints);

		buttonPanel.setBackground(new Color(255, 255, 255));
		buttonPanel.setLayout(new FlowLayout(0));

		refreshButton.setText("Refresh");
		refreshButton.setToolTipText("Refresh license information.");
		refreshButton.addActionListener(new ActionListener() {

			public final void actionPerformed(final ActionEvent e) {
				// refreshing blocks a second refresh while one is in flight. The flag is set and
				// the button disabled here on the event thread, and both are reset only in done(),
				// which Swing also runs on that thread.
				if (refreshing.get()) {
					return;
				}

				refreshing.set(true);

				refreshButton.setEnabled(false);

				SwingWorker worker = new SwingWorker() {

					private Boolean fetchLicenses() {
						// Reconnect runs off the event thread. Its failure is swallowed and true
						// is still returned, so done() behaves the same either way and never reads
						// the result. process ignores the published empty chunk.
						try {
							SessionManager.getInstance().reconnect();
							publish("");
						} catch (Exception ex) {

						}
						return true;
					}

					protected final Object doInBackground() {
						return fetchLicenses();
					}

					@Override
					protected final void process(final List chunks) {

					}

					@Override
					protected final void done() {
						// The text reloads even after a failed reconnect. The reload's own
						// exceptions are caught before the flag and button are restored, so a
						// failing reload can't leave refresh disabled.
						try {
							loadLicenseText();
						} catch (Exception ex) {

						}

						refreshing.set(false);

						refreshButton.setEnabled(true);
					}
				};
				worker.execute();

			}
		});
		buttonPanel.add(refreshButton);

		purchaseButton.setText("Purchase");
		purchaseButton.setToolTipText("Purchase license.");
		purchaseButton.addActionListener(new ActionListener() {

			public final void actionPerformed(final ActionEvent e) {
				String purl = "http://www.vendor.example/plans"; //$NON-NLS-1$

				// Desktop.browse throws when browsing is unsupported or fails; the dialog then
				// gives the address to open by hand.
				try {
					Desktop.getDesktop().browse(URI.create(purl));
				} catch (Exception ex) {
					JOptionPane
							.showMessageDialog(
									LicensePanel.this,
									"Failed to open browser. Please visit " + purl); //$NON-NLS-1$
				}
			}
		});
		buttonPanel.add(purchaseButton);

		accountButton.setText("Account");
		accountButton
				.setToolTipText("View your account. This will open a page in your browser.");
		accountButton.addActionListener(new ActionListener() {

			public final void actionPerformed(final ActionEvent e) {
				String acurl = "http://www.vendor.example/apps/account"; //$NON-NLS-1$
				try {
					Desktop.getDesktop().browse(URI.create(acurl));
				} catch (Exception ex) {
					JOptionPane
							.showMessageDialog(
									LicensePanel.this,
									"Failed to open browser. Please visit http://www.vendor.example/apps/account"); //$NON-NLS-1$
				}
			}
		});
		buttonPanel.add(accountButton);

		freeLicensesButton.setText("Free Licenses");
		freeLicensesButton.setToolTipText("Get free licenses.");
		freeLicensesButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				String purl = "http://www.vendor.example/promotions"; //$NON-NLS-1$

				try {
					Desktop.getDesktop().browse(URI.create(purl));
				} catch (Exception ex) {
					JOptionPane
							.showMessageDialog(
									LicensePanel.this,
									"Failed to open browser. Please visit " + purl); //$NON-NLS-1$
				}
			}
		});
		buttonPanel.add(freeLicensesButton);

		affiliateButton.setText("Earn Money");
		affiliateButton.setToolTipText("Learn about affiliate program.");
		affiliateButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				String purl = "http://www.vendor.example/affiliates"; //$NON-NLS-1$

				try {
					Desktop.getDesktop().browse(URI.create(purl));
				} catch (Exception ex) {
					JOptionPane
							.showMessageDialog(
									LicensePanel.this,
									"Failed to open browser. Please visit " + purl); //$NON-NLS-1$
				}
			}
		});
		buttonPanel.add(affiliateButton);

		// fill 2 is HORIZONTAL and anchor 18 is NORTHWEST, so this row only widens; its
		// FlowLayout(0) lines the buttons up from the left.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = 2;
		gridBagConstraints.anchor = 18;
		gridBagConstraints.weightx = 1.0;
		add(buttonPanel, gridBagConstraints);

		licenseCodePanel.setBackground(new Color(255, 255, 255));
		licenseCodePanel.setBorder(BorderFactory
				.createTitledBorder("License Code"));
		licenseCodePanel.setLayout(new GridBagLayout());

		promoCodeField.setToolTipText("If you have a promo code, then enter it here and click the APPLY button.");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = 2;
		gridBagConstraints.weightx = 1.0;
		licenseCodePanel.add(promoCodeField, gridBagConstraints);

		applyCodeButton.setText("Apply");
		applyCodeButton.setToolTipText("Apply the promo code."); //$NON-NLS-1$
		applyCodeButton.addActionListener(new ActionListener() {

			// Runs on the event thread: the button is disabled, app.refresh() runs, then the
			// entered code goes to SessionManager. True shows a confirmation and false an error
			// dialog. An exception shows nothing, but finally still calls app.reset() and
			// re-enables the button on every path.
			public final void actionPerformed(final ActionEvent e) {
				try {
					applyCodeButton.setEnabled(false);

					app.refresh();

					String promoCode = promoCodeField.getText();
					SessionManager sm = SessionManager.getInstance();

					if (sm.changePassword(promoCode)) {
						JOptionPane.showMessageDialog(LicensePanel.this,
								"Code applied.");
					} else {
						JOptionPane
								.showMessageDialog(
										LicensePanel.this,
										"Code is invalid or already applied.",
										"Error", JOptionPane.ERROR_MESSAGE);
					}

				} catch (Exception x) {

				} finally {
					app.reset();

					applyCodeButton.setEnabled(true);
				}
			}
		});

		licenseCodePanel.add(applyCodeButton, new GridBagConstraints());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = 2;
		gridBagConstraints.anchor = 18;
		gridBagConstraints.weightx = 1.0;
		add(licenseCodePanel, gridBagConstraints);

		// Makes the HTML pane use the component's Tahoma 12 font wherever the markup sets none.
		licenseText.putClientProperty("JEditorPane.honorDisplayProperties",
				true);

		loadLicenseText();

		// licenseListener is a field initializer, which runs before this body, so it already
		// exists here although declared below; handle() removes it again.
		Events.addListener(EventType.LICENSEREFRESHED, licenseListener);

		buttonPanel.remove(freeLicensesButton);
		buttonPanel.remove(affiliateButton);

		// Either LicenseManager check removes the purchase button and the license code panel, and
		// one of them also removes the account button. Removing the code panel twice when both
		// hold does nothing more, since Container.remove ignores a component it no longer holds.
		// An exception stops any removals not yet made.
		try {
			if (LicenseManager.isMicrosoft() || LicenseManager.isApple()) {
				buttonPanel.remove(purchaseButton);
			}
			if (LicenseManager.isApple()) {
				buttonPanel.remove(accountButton);
				remove(licenseCodePanel);
			}
			if (LicenseManager.isMicrosoft()) {
				remove(licenseCodePanel);
			}
		} catch (Exception x) {

		}

	}

	private PairHandler licenseListener = new PairHandler() {
		@Override
		public final void handle(final Object source, final Object obj) {
			// A source that is not an EventType throws ClassCastException at this cast; only
			// LICENSEREFRESHED reloads the text.
			EventType et = (EventType) source;
			switch (et) {
			case LICENSEREFRESHED:
				loadLicenseText();
				break;
			default:
				break;
			}
		}
	};

	final void loadLicenseText() {
		// Clearing first drops the old document before the new HTML summary, built from the
		// session's transferQuota, is set. The caret then returns to 0 so the view shows the top,
		// and a failure to move it is ignored.
		licenseText.setText(null);

		licenseText.setText(AccountManager
				.buildLicenseSummary(SessionManager.getInstance().transferQuota));

		try {
			licenseText.setCaretPosition(0);
		} catch (Exception x) {

		}
	}

	/**
	 * Guards against overlapping background refreshes; it is true from a click until that
	 * refresh's done().
	 */
	AtomicBoolean refreshing = new AtomicBoolean(false);

	private JButton freeLicensesButton;
	private JButton affiliateButton;

	@Override
	public final void handle(Object source, Object obj) {
		// A source whose toString equals TabHeaderPanel.closedIconName, ignoring case, detaches
		// licenseListener, pairing the registration in the constructor; other keys are ignored.
		String key = source.toString();

		if (key.equalsIgnoreCase(TabHeaderPanel.closedIconName)) {
			Events.removeListener(EventType.LICENSEREFRESHED, licenseListener);
		}
	}
}
