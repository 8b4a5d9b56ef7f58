/*
 * Custom header for a closable tab: an icon-and-title label with a close button at the line end.
 * It also holds the content and close handler that ClosableTabbedPane reads back by title.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings({"WeakerAccess"})
public class TabHeaderPanel extends JPanel {

   public static String closedIconName = "tab_closed";
   ClosableTabbedPane tabPane;
   javax.swing.JComponent content;
   Action2 closeHandler;
   JLabel titleLabel;
   Color borderColor = new Color(128,0,0);

    // One HoverBorderListener instance is shared by every header.
    static final MouseListener mouseListener = new HoverBorderListener();


    public TabHeaderPanel(ClosableTabbedPane tabPane, String title, JComponent tabContent, Icon tabIcon, Action2 closeHandler) {
        super();

        try {
            this.content = tabContent;
            this.tabPane = tabPane;
            this.closeHandler = closeHandler;

            this.setBackground(new Color(255, 255, 255));
            this.setOpaque(false);
            this.setLayout(new BorderLayout());

            titleLabel = new JLabel(title, tabIcon, SwingConstants.LEFT);
            this.add(titleLabel, BorderLayout.CENTER);
            // Adding titleLabel again without a constraint places it at CENTER once more. Swing
            // removes a component before re-adding it to the same container, so the label appears
            // once.
            this.add(titleLabel);
            this.add(new CloseIconButton(this), BorderLayout.LINE_END);
        }
        catch (Throwable ignored) {
        }

    }
}
