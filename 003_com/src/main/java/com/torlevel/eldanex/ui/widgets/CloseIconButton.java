/*
 * Draws a 24 by 24 X button for a tab header. When clicked, it removes the header's content from
 * its tab pane and then runs the header's close callback. It reads the tab pane, content, callback
 * and stroke color from the TabHeaderPanel it is given.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Close button in the tab title
 */

final class CloseIconButton
extends JButton
implements ActionListener{
	
	private TabHeaderPanel host;
	
	public CloseIconButton(final TabHeaderPanel host){
		super();
		this.host=host;
		final Dimension size=new Dimension(24,24);
		this.setPreferredSize(size);
		this.setMaximumSize(size);
		this.setMinimumSize(size);
		// A fixed BasicButtonUI keeps the look and feel from restyling the button, and the empty
		// updateUI below stops a look-and-feel refresh from replacing it.
		this.setUI(new BasicButtonUI());
		this.setContentAreaFilled(false);
		this.setFocusable(false);
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setBorderPainted(false);
		this.addMouseListener(TabHeaderPanel.mouseListener);
		this.setRolloverEnabled(true);
		this.addActionListener(this);
	}
	
	@Override
	public final void actionPerformed(final ActionEvent ae)
	{
		// The tab is removed before the callback runs, and a null callback is skipped.
		host.tabPane.remove(host.content);
		if(host.closeHandler!=null){
			host.closeHandler.perform();
		}
	}
	
	@Override
	public final void updateUI(){}
	
	@Override
	protected final void paintComponent(final Graphics g) {
		super.paintComponent(g);
		final Graphics2D g2 = (Graphics2D) g.create();
		if(getModel().isPressed()){
			g2.translate(1,1);
		}
		g2.setStroke(new BasicStroke(2));
		g2.setColor(host.borderColor);
		// At 24 by 24 the strokes run from (8,8) to (16,16) and from (16,8) to (8,16).
		g2.drawLine(8,8,getWidth()-8,getHeight()-8);
		g2.drawLine(getWidth()-8,8,8,getHeight()-8);
		g2.dispose();
	}
}
