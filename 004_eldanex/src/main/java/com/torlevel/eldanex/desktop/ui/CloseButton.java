package com.torlevel.eldanex.desktop.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Close button of a tab header: removes the header's tab and tells the header's handler.
 */
final class CloseButton extends JButton implements ActionListener {
    private TabHeader header;

    CloseButton(TabHeader header) {
        this.header = header;
        Dimension size = new Dimension(17, 17);
        setPreferredSize(size);
        setUI(new BasicButtonUI());
        setContentAreaFilled(false);
        setFocusable(false);
        setBorder(BorderFactory.createEtchedBorder());
        setBorderPainted(false);
        addMouseListener(TabHeader.closeListener);
        setRolloverEnabled(true);
        addActionListener(this);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        header.owner.remove(header.content);
        if (header.handler != null) {
            header.handler.put(TabHeader.tabClosedKey, header.content);
        }
    }

    @Override
    public final void updateUI() {
    }

    @Override
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        if (getModel().isPressed()) {
            g2.translate(1, 1);
        }
        g2.setStroke(new BasicStroke(2));
        g2.setColor(getModel().isRollover() ? Color.RED : Color.DARK_GRAY);
        g2.drawLine(5, 5, getWidth() - 6, getHeight() - 6);
        g2.drawLine(getWidth() - 6, 5, 5, getHeight() - 6);
        g2.dispose();
    }
}
