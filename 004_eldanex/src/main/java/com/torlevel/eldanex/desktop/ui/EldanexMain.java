/*
 * Program entry point: main queues a launcher on the AWT event thread, and the frame's constructor
 * embeds a MainWindow and sizes itself to fit.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.EventQueue;
import java.security.Policy;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EldanexMain extends JFrame {
	JPanel contentPanel = new JPanel();
	JLabel statusLabel = new JLabel();
	private static final Logger ELDANEX_LOGGER = Logger.getLogger("eldanex");

	static {
		// When the class loads, the eldanex logger is switched off and an AllPermissionPolicy is
		// installed; a failure to set the policy is ignored so startup goes on.
		ELDANEX_LOGGER.setLevel(Level.OFF);
		try {
			Policy.setPolicy(new AllPermissionPolicy());
		} catch (Exception ignored) {
		}
	}

	public EldanexMain() {
		getContentPane().add(new MainWindow(this));

		pack();
	}

	public static void main(final String[] args) {
		EventQueue.invokeLater(new MainWindowLauncher());
	}
}
