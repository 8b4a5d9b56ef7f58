/*
 * Builds a MainFrame off the event thread and installs it into the EldanexMain content pane during
 * process. createMainFrame publishes exactly once on each path, an empty array on success or the
 * caught exception on failure, so process sees either an empty list or one error.
 */
package com.torlevel.eldanex.desktop.ui;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

final class StartupWorker extends SwingWorker {
	private EldanexMain main;

	StartupWorker(final EldanexMain main) {
		this.main = main;
	}

	private MainFrame createMainFrame() {
		MainFrame frame;
		try {
			frame = new MainFrame(this.main);
			publish(new Exception[] {});
		} catch (final Exception ex) {
			publish(new Exception[] { ex });
			return null;
		}
		return frame;
	}

	protected final void process(final List items) {
		try {
			if (!items.isEmpty()) {
				// An empty list means success; get() then returns the frame, waiting if
				// doInBackground has not yet returned.
				throw (Exception) items.get(0);
			}
			this.main.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

			final MainFrame frame = (MainFrame) get();
			this.main.getContentPane().remove(this.main.loadingPanel);
			frame.populate();
			this.main.getContentPane().add(frame);
		} catch (Exception ex) {
			ex.printStackTrace();

			StringBuilder sb;
			(sb = new StringBuilder()).append(ex.getMessage()).append("\n");
			for (StackTraceElement elm : ex.getStackTrace()) {
				sb.append(elm).append("\n");
			}
			JOptionPane.showMessageDialog(null,
					"An unxpected error has occured:" + sb.toString());
		}
	}

	protected final Object doInBackground() {
		return createMainFrame();
	}
}
