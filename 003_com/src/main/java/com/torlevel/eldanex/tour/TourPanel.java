package com.torlevel.eldanex.tour;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import com.torlevel.eldanex.data.MainView;

/**
 * This class represents a tour screen. It must be extended to create actual
 * screens - each subclass becomes a screen.
 */
public abstract class TourPanel extends JPanel {

	/**
	 * Only read here for the frame width in addHtmlPage, so it must be non-null with a frame
	 * before that method is called.
	 */
	public MainView host;

	private JScrollPane scrollPane;
	private JTextPane textPane;
	/**
	 * Set by TourNavigator when the page is shown. Until then refreshButtons, log, setBusy and
	 * navigateTo have no navigator to call.
	 */
	private TourNavigator navigator;

	/**
	 * Returns the tour panel's title.
	 */
	protected abstract String getTitle();

	/**
	 * Returns the next page, shown when the next button is clicked. If this
	 * method returns null, the current page stays shown.
	 */
	protected abstract TourPanel getNextPage();

	/**
	 * This method is called when the page is loaded, that is, when the page is
	 * made visible.
	 */
	protected abstract void onShow();

	/**
	 * Returns true if the previous button may be enabled while this page is
	 * shown.
	 */
	protected abstract boolean canGoBack();

	/**
	 * Returns true to enable the next button; false to disable it.
	 */
	protected abstract boolean canGoNext();

	/**
	 * Returns whether the finish button is enabled.
	 */
	protected abstract boolean isFinishEnabled();

	/**
	 * This method is called when the finish button is clicked and only after a
	 * call to {@link #canFinish()} has returned true.
	 */
	protected abstract void onFinish();

	/**
	 * Used by subclasses that need to decide whether the finish button should
	 * allow exiting the tour UI. Returns true by default.
	 */
	protected boolean canFinish() {
		return true;
	}

	/**
	 * Creates new form TourPanel
	 */
	public TourPanel(MainView host) {
		this.host = host;
		scrollPane = new JScrollPane();
		textPane = new JTextPane();

		setBackground(new Color(255, 255, 255));
		setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 10));
		setLayout(new BorderLayout(5, 5));

		scrollPane.setBackground(new Color(255, 255, 255));
		scrollPane.setBorder(null);
		scrollPane.setViewportView(textPane);

		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Called each time the navigator shows this page, before onShow, so onShow may already use the
	 * delegating methods.
	 */
	final void setNavigator(TourNavigator navigator) {
		this.navigator = navigator;
	}

	/**
	 * Adds a read-only pane titled "Tour" showing the given HTML content at the
	 * given BorderLayout position.
	 */
	public final void addHtmlPage(String html, String position) {
		// Any failure is swallowed. If sizing fails, the pane has already been added, without a
		// preferred size.
		try {
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBackground(new Color(255, 255, 255));
			scrollPane.setBorder(null);
			JTextPane editor = new JTextPane();
			editor.setEditable(false);
			editor.setBorder(BorderFactory.createTitledBorder("Tour"));
			editor.setContentType("text/html");
			editor.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			scrollPane.setViewportView(editor);

			add(scrollPane, position);
			editor.setText(html);
			// Width is a third of the host frame's current width, height is 100 pixels. A
			// 900-pixel frame gives 300 x 100.
			scrollPane.setPreferredSize(new Dimension(host.getFrame().getWidth() / 3, 100));
			// Puts the caret back at the start after setText, so the pane opens scrolled to the
			// top of the content.
			editor.setCaretPosition(0);
		} catch (Exception ex) {
		}
	}

	/**
	 * Call this method each time any state changes (enabled/visible) affecting
	 * the buttons happens.
	 */
	public final void refreshButtons() {
		navigator.updateButtons();
	}

	/**
	 * Logs the given message into the log area of the view.
	 */
	public final void log(String message) {
		navigator.log(message);
	}

	/**
	 * Sets whether the view is busy.
	 */
	public final void setBusy(boolean busy) {
		navigator.setBusy(busy);
	}

	/**
	 * Navigates inside the tour UI to the given page.
	 */
	public final void navigateTo(TourPanel page) {
		navigator.navigateTo(page);
	}
}
