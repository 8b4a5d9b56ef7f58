/*
 * Builds a tour window as one column: a bold title, a content panel for the current page, a
 * timestamped log, and a tool bar with a busy icon and the previous, next and finish buttons.
 * TourNavigator gets the buttons and content panel through the getters, attaches its listeners and
 * swaps pages in the content panel's center. Log messages may come from any thread; they are
 * stored under a lock and the text area is rebuilt on the event thread. Closing is passed on to
 * the PairHandler given at construction.
 */
package com.torlevel.eldanex.tour;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel implementing {@link TourView}: a title, a content panel for the tour
 * pages, a log area and a tool bar with the navigation buttons. The log area
 * can be hidden by calling {@link #hideLogScroll()}.
 */
public final class TourViewPanel extends JPanel implements TourView {

	/**
	 * Receives "CLOSE" when the view closes; it stays null with the no-argument constructor, so
	 * close then does nothing.
	 */
	private PairHandler listener;
	// All log entries, oldest first
	private List logEntries = new LinkedList();

	/**
	 * Creates a new instance of TourViewPanel
	 */
	public TourViewPanel() {
		initComponents();
	}

	/**
	 * The MinSizeListener must be added after initComponents, which creates contentPanel; each
	 * page added afterwards raises this panel's minimum size to at least its preferred size.
	 */
	public TourViewPanel(MainView mainView, PairHandler listener) {
		this.listener = listener;
		initComponents();
		contentPanel.addContainerListener(new MinSizeListener(this));
	}

	/**
	 * FinishListener calls this only after the current page's onFinish returns without an
	 * exception.
	 */
	@Override
	public final void close() {
		if (listener != null) {
			listener.handle("CLOSE", "");
		}
	}

	/**
	 * Returns the JPanel where the tour panels should be added in a BorderLayout
	 * as the {@link BorderLayout#CENTER} component.
	 */
	@Override
	public final JPanel getContentPanel() {
		return contentPanel;
	}

	/**
	 * Logs the given message to the tour log.
	 */
	@Override
	public final void log(String message) {
		// refreshLog takes the same lock while reading, so appends from other threads don't
		// interleave with it; each entry gets the current date appended in parentheses.
		synchronized (logEntries) {
			logEntries.add(message + " (" + new Date() + ")");
		}
		// The text area is updated on the event thread only: called there, it is rebuilt at once;
		// otherwise a LogRefresher is queued to do it.
		if (SwingUtilities.isEventDispatchThread()) {
			refreshLog();
		} else {
			SwingUtilities.invokeLater(new LogRefresher(this));
		}
	}

	/**
	 * Rebuilds the whole text newest first, so entries [a, b, c] give "c\nb\na\n". Setting the
	 * caret to 0 scrolls to the top, where the newest entry is, and any exception is dropped so it
	 * doesn't reach log's caller.
	 */
	final void refreshLog() {
		try {
			StringBuilder all = new StringBuilder();
			synchronized (logEntries) {
				for (int i = logEntries.size() - 1; i >= 0; i--) {
					all.append((String) logEntries.get(i)).append("\n");
				}
			}
			logArea.setText(all.toString());
			logArea.setCaretPosition(0);
		} catch (Exception ex) {
		}
	}

	/**
	 * Hides the JScrollPane containing the log area.
	 */
	public final void hideLogScroll() {
		// contentPanel and logScroll both have weighty 1.0 and share the extra height; once the
		// log is removed, contentPanel takes all of it.
		remove(logScroll);
	}

	/**
	 * Controls the busy state of the view. When set to true, a loader icon is
	 * shown in the tool bar.
	 */
	@Override
	public final void setBusy(boolean busy) {
		// The icon label sits at the left of the tool bar, before the buttons; a null icon clears
		// it.
		if (busy) {
			iconLabel.setIcon(FileIcons.loaderIcon);
		} else {
			iconLabel.setIcon(null);
		}
	}

	/**
	 * Sets the title of the view.
	 */
	@Override
	public final void setTitle(String title) {
		titleLabel.setText(title);
	}

	/**
	 * All are created in initComponents; TourNavigator reaches the three buttons through the
	 * getters to attach listeners and toggle their enabled state.
	 */
	private JLabel titleLabel;
	private JPanel contentPanel;
	private JScrollPane logScroll;
	private JTextArea logArea;
	private JToolBar toolBar;
	private JButton nextButton;
	private JButton previousButton;
	private JButton finishButton;

	/**
	 * Each component after the title sets gridx 0 and keeps the relative gridy, so all stack in
	 * one column in the order added: title, content, log, tool bar.
	 */
	private void initComponents() {
		titleLabel = new JLabel();
		contentPanel = new JPanel();
		logScroll = new JScrollPane();
		logArea = new JTextArea();
		toolBar = new JToolBar();
		iconLabel = new JLabel();
		previousButton = new JButton();
		nextButton = new JButton();
		finishButton = new JButton();

		setBackground(new Color(255, 255, 255));
		setLayout(new GridBagLayout());

		// Bold and 7 points larger than the default font; the default constraints keep the title
		// centered at its preferred size.
		titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | Font.BOLD, titleLabel.getFont().getSize() + 7));
		add(titleLabel, new GridBagConstraints());

		contentPanel.setBackground(new Color(255, 255, 255));
		contentPanel.setLayout(new BorderLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(contentPanel, gridBagConstraints);

		logScroll.setBackground(new Color(255, 255, 255));
		logScroll.setBorder(BorderFactory.createTitledBorder("Logs"));

		logArea.setEditable(false);
		logArea.setColumns(20);
		logArea.setFont(logArea.getFont().deriveFont(logArea.getFont().getSize() + 1f));
		logArea.setLineWrap(true);
		logArea.setRows(3);
		logScroll.setViewportView(logArea);
		// Leaves a 5-pixel margin to the left, right and below the log, none above it.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.PAGE_START;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 5);

		add(logScroll, gridBagConstraints1);

		toolBar.setFloatable(false);
		toolBar.setRollover(true);

		iconLabel.setFont(iconLabel.getFont());
		toolBar.add(iconLabel);

		previousButton.setBackground(new Color(255, 255, 255));
		// Buttons are bold and 3 points larger; setFocusable(false) keeps a click from taking
		// focus away from the page.
		previousButton.setFont(previousButton.getFont().deriveFont(previousButton.getFont().getStyle() | Font.BOLD, previousButton.getFont().getSize() + 3));
		previousButton.setFocusable(false);
		previousButton.setHorizontalTextPosition(SwingConstants.CENTER);
		previousButton.setLabel("Previous");
		previousButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(previousButton);

		nextButton.setBackground(new Color(255, 255, 255));
		nextButton.setFont(nextButton.getFont().deriveFont(nextButton.getFont().getStyle() | Font.BOLD, nextButton.getFont().getSize() + 3));
		nextButton.setFocusable(false);
		nextButton.setHorizontalTextPosition(SwingConstants.CENTER);
		nextButton.setLabel("Next");
		nextButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(nextButton);

		finishButton.setBackground(new Color(255, 255, 255));
		finishButton.setFont(finishButton.getFont().deriveFont(finishButton.getFont().getStyle() | Font.BOLD, finishButton.getFont().getSize() + 3));
		finishButton.setText("Finish");
		finishButton.setFocusable(false);
		finishButton.setHorizontalTextPosition(SwingConstants.CENTER);
		finishButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(finishButton);

		// With no fill, the tool bar keeps its preferred width and sits at the right edge.
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.anchor = GridBagConstraints.EAST;
		add(toolBar, gridBagConstraints2);

	}

	/**
	 * Shows FileIcons.loaderIcon while busy and nothing otherwise.
	 */
	private JLabel iconLabel;

	/**
	 * Returns the finish button.
	 */
	@Override
	public final AbstractButton getFinishButton() {
		return finishButton;
	}

	/**
	 * Returns the next button.
	 */
	@Override
	public final AbstractButton getNextButton() {
		return nextButton;
	}

	/**
	 * Returns the previous button.
	 */
	@Override
	public final AbstractButton getPreviousButton() {
		return previousButton;
	}
}
