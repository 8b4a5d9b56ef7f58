package com.torlevel.eldanex.tour;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * Abstract interface for a view that contains tour elements: a content panel
 * for the tour pages, the navigation buttons, a log and a title.
 */
public abstract interface TourView {

	/**
	 * Returns the AbstractButton associated with the "finish" button of the
	 * view. The "finish" button is the one which is to be used at the last
	 * step of the tour screens.
	 */
	AbstractButton getFinishButton();

	/**
	 * Returns the AbstractButton associated with the "next" button of the view.
	 */
	AbstractButton getNextButton();

	/**
	 * Returns the AbstractButton associated with the "previous" button of the
	 * view.
	 */
	AbstractButton getPreviousButton();

	/**
	 * Returns the JPanel where the tour panels should be added in a BorderLayout
	 * as the {@link java.awt.BorderLayout#CENTER} component.
	 */
	JPanel getContentPanel();

	/**
	 * Logs the given message to the tour log.
	 */
	void log(String message);

	/**
	 * Controls the busy state of the view.
	 */
	void setBusy(boolean busy);

	/**
	 * Sets the title of the view.
	 */
	void setTitle(String title);

	/**
	 * Closes the view.
	 */
	void close();
}
