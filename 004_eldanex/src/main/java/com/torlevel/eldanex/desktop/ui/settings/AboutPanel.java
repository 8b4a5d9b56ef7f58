package com.torlevel.eldanex.desktop.ui.settings;

import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Settings item naming the program, its version and the signed-in account.
 */
public final class AboutPanel extends JPanel {

    public AboutPanel(DesktopHost host) {
        setLayout(new BorderLayout());
        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder("About"));
        add(new JLabel("<html>Eldanex 3.0<br>Signed in as " + EldanexClient.getInstance().getSelfName()
                + " (" + EldanexClient.getInstance().getUserId() + ")<br>Help: http://www.sharetool.example/help</html>"),
                BorderLayout.CENTER);
    }
}
