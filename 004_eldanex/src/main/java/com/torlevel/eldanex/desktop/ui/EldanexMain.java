package com.torlevel.eldanex.desktop.ui;

import java.awt.EventQueue;
import java.security.Policy;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class EldanexMain extends JFrame {
	static {
		Logger.getLogger("eldanex").setLevel(Level.OFF);
		try {
			Policy.setPolicy(new PermissivePolicy());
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
