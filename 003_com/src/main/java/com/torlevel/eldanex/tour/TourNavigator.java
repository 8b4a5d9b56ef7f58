package com.torlevel.eldanex.tour;

import java.awt.BorderLayout;
import java.util.EmptyStackException;
import java.util.Stack;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * Tour navigation that swaps pages inside the content panel of a
 * {@link TourView}, keeping a history of the pages shown before.
 */
public final class TourNavigator {

	/**
	 * Previously shown pages. The current page is pushed each time another page
	 * is navigated to, and popped when going back.
	 */
	private final Stack<TourPanel> history = new Stack<>();

	/**
	 * The reference to the currently visible tour page. Starts as null and is
	 * initialized upon navigation to the first page.
	 */
	TourPanel current = null;

	/**
	 * Creates a new TourNavigator for the given view and registers listeners on
	 * its next, previous and finish buttons.
	 */
	public TourNavigator(TourView view) {
		this.view = view;
		this.view.getNextButton().addActionListener(new NextListener(this));
		this.view.getPreviousButton().addActionListener(
			new PreviousListener(this));
		this.view.getFinishButton().addActionListener(new FinishListener(this));
	}

	/**
	 * Shows the given tour page and removes the currently displayed page from
	 * view, if any. If the page is null, only the buttons are updated and false
	 * is returned. If the given page is not null, the method ALWAYS returns
	 * true. The current page, if any, is pushed onto the history stack before
	 * the new page is shown.
	 * <p>
	 * This method should be used by tour pages implementations in order to move
	 * on to another page.
	 */
	public final boolean navigateTo(TourPanel page) {
		if (page == null) {
			// Update buttons, do nothing
			updateButtons();
			return false;
		}

		// Here we know page won't be null
		if (current != null) {
			// Pushed so Previous returns to it. reset clears current first, so the old page is not
			// pushed.
			history.push(current);
		}

		show(page);
		return true;
	}

	/**
	 * Shows the previous page navigated to, if any. If the history is empty,
	 * only the buttons are updated and false is returned; otherwise, returns
	 * true to indicate an operation was done.
	 */
	public final boolean goBack() {
		TourPanel prev;
		try {
			// An empty stack is the only signal that there is nothing to go back to.
			prev = history.pop();
		} catch (EmptyStackException ex) {
			// Update buttons, do nothing
			updateButtons();
			return false;
		}

		// Here we know prev won't be null
		show(prev);
		return true;
	}

	/**
	 * Shows the given page in the view's content panel, replacing the current
	 * one.
	 */
	private void show(final TourPanel page) {
		final JPanel panel = view.getContentPanel();
		if (current != null) {
			// Removed first so the content panel only ever holds one page in CENTER.
			panel.remove(current);
		}

		current = page;
		// Assigned before onShow so the page can log or refresh buttons while showing.
		current.setNavigator(this);
		panel.add(current, BorderLayout.CENTER);
		// Changing the children of a visible container needs validate and repaint before the new
		// page lays out and draws.
		panel.validate();
		panel.repaint();

		// Update the next, previous buttons properly
		updateButtons();

		// Ask the view to update its title
		try {
			// A failing title does not stop the page from being shown.
			view.setTitle(page.getTitle());
		} catch (Exception ex) {
		}

		// Tell the new page it is now visible
		page.onShow();
	}

	/**
	 * Resets this navigator's content to the given tour page. All other pages in
	 * this tour manager will be lost.
	 * <p>
	 * Note this method is equivalent to manually removing the currently visible
	 * tour page from its parent, clearing this' history and navigating to the
	 * given page (calling {@link #navigateTo(TourPanel)}).
	 */
	public final void reset(TourPanel page) {
		// Remove the current page from the content panel
		if (current != null) {
			view.getContentPanel().remove(current);
			history.clear();
			// Clearing current keeps navigateTo from pushing the removed page onto the emptied
			// history.
			current = null;
		}
		navigateTo(page);
	}

	/**
	 * Needs a current page, since every button state is read from it. Previous needs both the
	 * page's consent and a non-empty history.
	 */
	public final void updateButtons() {
		final AbstractButton prev = view.getPreviousButton();
		if (prev != null) {
			prev.setEnabled(current.canGoBack() && !history.isEmpty());
		}

		final AbstractButton next = view.getNextButton();
		if (next != null) {
			next.setEnabled(current.canGoNext());
		}

		final AbstractButton finish = view.getFinishButton();
		if (finish != null) {
			finish.setEnabled(current.isFinishEnabled());
		}

	}

	/**
	 * The view this navigator is associated with. Passed in the constructor.
	 */
	final TourView view;

	public final void log(String message) {
		try {
			// Failures in the view are swallowed so logging never interrupts page logic.
			view.log(message);
		} catch (Exception ex) {
		}
	}

	public final void setBusy(boolean busy) {
		try {
			view.setBusy(busy);
		} catch (Exception ex) {
		}
	}
}
