/*
 * Builds a transparent tab header from a label carrying the title and icon, followed by a close
 * button. The owner pane, tab content and handler are stored in package-visible fields, and the
 * CloseButton receives the header itself.
 */
package com.torlevel.eldanex.desktop.ui;

import com.jallevel.common.util.KeyValueSink;

import java.awt.FlowLayout;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class TabHeader extends JPanel {
    DynamicTabbedPane owner;
    JComponent content;
    KeyValueSink handler;

    /**
     * A single static listener instance shared by every TabHeader.
     */
    static final MouseListener closeListener = new TabMouseListener();

    /**
     * A public, non-final static field, so any code can replace the key for all headers.
     */
    public static String tabClosedKey = "tab_closed";

    public TabHeader(DynamicTabbedPane owner, String title, JComponent content, Icon icon, KeyValueSink handler) {
        try {
            this.content = content;
            this.owner = owner;
            this.handler = handler;
            setOpaque(false);
            // Zero horizontal and vertical gaps keep the label and the close button flush
            // together.
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

            JLabel label = new JLabel(title, icon, SwingConstants.LEFT);

            add(label);

            // The close button is added after the label, so it appears to the label's right.
            add(new CloseButton(this));
        } catch (Throwable ex) {
            // the header is left as far as it was built
        }
    }
}
