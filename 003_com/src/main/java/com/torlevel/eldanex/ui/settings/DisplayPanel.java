/*
 * Lets the user choose a font scaling percentage with a slider. A settled slider value previews
 * the scale on this panel's own label and button fonts through a FontScaler built from it. Apply
 * builds another FontScaler from the same value and applies it to the frame taken from app. The
 * slider starts from the stored SCALEPERC preference.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.FontScaler;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("all")
public final class DisplayPanel extends JPanel {

	MainView app;

	JSlider fontSizeSlider;
	JLabel descriptionLabel;
	JButton applyButton;
	JLabel percentLabel;

	public DisplayPanel() {
		fontSizeSlider = new JSlider();
		descriptionLabel = new JLabel();
		applyButton = new JButton();
		percentLabel = new JLabel();

		setBackground(new Color(255, 255, 255));
		setBorder(BorderFactory.createTitledBorder("Display"));

		fontSizeSlider.setBackground(new Color(255, 255, 255));
		// With the default 0 to 100 range, labels land at 0, 50 and 100, and snapping settles the
		// value on a multiple of 10; for example, a release at 37 becomes 40.
		fontSizeSlider.setMajorTickSpacing(50);
		fontSizeSlider.setMinorTickSpacing(10);
		fontSizeSlider.setPaintLabels(true);
		fontSizeSlider.setPaintTicks(true);
		fontSizeSlider.setSnapToTicks(true);
		fontSizeSlider.setToolTipText("");
		fontSizeSlider.setValue(0);
		fontSizeSlider.addChangeListener(new ChangeListener() {

			// Fires whenever the slider's value changes. Drags are skipped so the preview is
			// rebuilt only once the value settles.
			public final void stateChanged(final ChangeEvent e) {
				if (fontSizeSlider.getValueIsAdjusting()) {
					return;
				}

				int perc = fontSizeSlider.getValue();

				// Example: a settled 30 shows "30 %" and restyles these three components from
				// FontScaler(30); nothing outside this panel changes until Apply.
				percentLabel.setText(perc + " %");

				FontScaler fs = new FontScaler(perc);

				Font newFont = fs.getButtonFont();

				descriptionLabel.setFont(newFont);
				percentLabel.setFont(newFont);
				applyButton.setFont(newFont);
				applyButton.setMargin(fs.getInsets("Button.margin"));

			}
		});

		descriptionLabel.setText("Increase font size by");

		applyButton.setText("Apply");
		applyButton.addActionListener(new ActionListener() {

			public final void actionPerformed(final ActionEvent e) {
				int perc = fontSizeSlider.getValue();
				FontScaler fs = new FontScaler(perc);

				fs.applyScaling(app.getFrame());
			}
		});

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);

		// The slider stretches across the full width from a preferred 279 pixels, while the labels
		// row and the button keep their preferred widths.
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(fontSizeSlider,
				GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE).addGroup(
				layout
						.createSequentialGroup()
						.addGroup(
								layout
										.createParallelGroup(
												GroupLayout.Alignment.LEADING)
										.addGroup(
												layout
														.createSequentialGroup()
														.addComponent(
																descriptionLabel)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																percentLabel))
										.addComponent(applyButton)).addGap(0,
								0, Short.MAX_VALUE)));

		// The bottom container gap, preferred 219 and unbounded, absorbs extra height so the
		// stacked controls stay at the top.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout
						.createSequentialGroup()
						.addGroup(
								layout
										.createParallelGroup(
												GroupLayout.Alignment.LEADING)
										.addComponent(descriptionLabel)
										.addComponent(percentLabel)).addGap(17,
								17, 17).addComponent(fontSizeSlider,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(applyButton).addContainerGap(219,
								Short.MAX_VALUE)));

		// This comes after the listener is attached, so a stored value fires it and fills the
		// label and preview fonts. A stored 0 equals the initial value, fires nothing and leaves
		// the label empty. On any exception the slider stays at 0.
		try {
			int perc = Preferences.getInt("SCALEPERC", 0);
			fontSizeSlider.setValue(perc);
		} catch (Exception x) {

		}

	}

	/**
	 * Runs the shared setup first, then records app, which Apply reads on each click to find the
	 * frame to rescale.
	 */
	public DisplayPanel(final MainView app) {
		this();
		this.app = app;
	}
}
