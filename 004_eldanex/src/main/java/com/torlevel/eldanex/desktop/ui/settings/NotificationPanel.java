/*
 * Shows three checkboxes that mirror the DISPLAYNOTFN, DISPLAYNOFILESWARN and DISPLAYAUTOTIPS
 * preferences in EldanexClient. Each box gets an ItemListener that writes its state as "true" or
 * "false". Only after all three listeners are attached does the constructor load the stored
 * values, each defaulting to "true".
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.transfer.EldanexClient;

public final class NotificationPanel extends JPanel {
	
	JFileChooser fileChooser = new JFileChooser();
	ButtonGroup buttonGrp = new ButtonGroup();

	
	private JPanel miscPanel = new JPanel();
	JCheckBox notifyBox = new JCheckBox();
	JCheckBox warnNoFilesBox = new JCheckBox();
	JCheckBox tipsBox = new JCheckBox();
	
	public NotificationPanel(final DesktopHost host) {

		this.setBackground(new Color(255, 255, 255));
		this.setBorder(BorderFactory.createTitledBorder(""));
		this.setLayout(new BorderLayout());

		miscPanel.setBackground(new Color(255, 255, 255));
		miscPanel.setBorder(BorderFactory.createTitledBorder("Misc"));
		miscPanel.setLayout(new BoxLayout(miscPanel, BoxLayout.Y_AXIS));
		// Initial value only; it is replaced by the stored preference at the end of the
		// constructor.
		notifyBox.setSelected(true);
		notifyBox.setText("Display notifications?");
		notifyBox.setOpaque(false);
		// Unlike ActionListeners, ItemListeners also fire on a programmatic setSelected that
		// changes the state.
		notifyBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent evt) {
				EldanexClient.getInstance().setPref("DISPLAYNOTFN", Boolean.toString(notifyBox.isSelected()));
			}
		});
		miscPanel.add(notifyBox);
		
		warnNoFilesBox.setSelected(true);
		warnNoFilesBox
		.setText("Show warning when new message contains no files?");
		warnNoFilesBox.setOpaque(false);
		warnNoFilesBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent evt) {
				EldanexClient.getInstance().setPref("DISPLAYNOFILESWARN", Boolean.toString(warnNoFilesBox.isSelected()));
			}
		});
		miscPanel.add(warnNoFilesBox);
		
		tipsBox.setSelected(true);
		tipsBox.setText("Show auto tips?");
		tipsBox.setToolTipText("");
		tipsBox.setOpaque(false);
		tipsBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent evt) {
				EldanexClient.getInstance().setPref("DISPLAYAUTOTIPS", Boolean.toString(tipsBox.isSelected()));
			}
		});
		
		
		miscPanel.add(tipsBox);
		

		this.add(miscPanel, BorderLayout.CENTER);
		
		// A stored "false" changes the box from its initial true, so the listener fires and writes
		// "false" back. A stored or missing value that parses to true changes nothing and writes
		// nothing.
		notifyBox.setSelected(Boolean.parseBoolean(EldanexClient.getInstance().getPref("DISPLAYNOTFN", "true")));
		warnNoFilesBox.setSelected(Boolean.parseBoolean(EldanexClient.getInstance().getPref("DISPLAYNOFILESWARN", "true")));
		tipsBox.setSelected(Boolean.parseBoolean(EldanexClient.getInstance().getPref("DISPLAYAUTOTIPS", "true")));

	}
}
