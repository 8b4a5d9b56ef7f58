/*
 * White dashboard section that places its children with a left-aligned WrapFlowLayout;
 * setBorderTitle replaces the border with a titled one.
 */
package com.torlevel.eldanex.dashboard;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.jallevel.common.ui.WrapFlowLayout;

public final class SectionPanel extends JPanel {
	public SectionPanel() {
		setBackground(new Color(255, 255, 255));
		this.setLayout(new WrapFlowLayout(FlowLayout.LEFT));
	}

	public final void setBorderTitle(String t) {
		setBorder(BorderFactory.createTitledBorder(t));
	}
}
