/*
 * Builds the message history view: a toolbar of direction and contact combos, after and before
 * date buttons, search and save, above a sortable table. The small listener classes hold this
 * panel and work through its package-visible fields. The date listeners edit afterCal and
 * beforeCal, search fills messages and the table model, and the save and row click listeners read
 * them back. The constructor calls initComponents before touching any widget and ends with a first
 * search, so the table opens filled.
 */
package com.torlevel.eldanex.desktop.ui.history;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.jallevel.common.util.DateUtil;
import com.jallevel.common.util.ItemBean;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Panel for viewing sent and received messages.
 */
public final class MessageHistoryPanel extends JPanel {

	MainWindow controller;

	private DefaultComboBoxModel userModel;

	MessageTableModel tableModel;


	/**
	 * Holds the last result of listByDateRange, which is handed to the table and reused by
	 * SaveListener. It stays null until a search succeeds, and a failed search leaves the previous
	 * list in place.
	 */
	List messages;

	/**
	 * Upper bound passed to listByDateRange. Field initialisers run before the constructor body,
	 * so it already holds the current time when the constructor trims it.
	 */
	Calendar beforeCal = Calendar.getInstance();

	Calendar afterCal = Calendar.getInstance();

	private JButton afterButton;

	private JButton beforeButton;

	private JButton searchButton;

	private JLabel viewLabel;

	private JLabel beforeLabel;

	private JLabel spacerLabel;

	private JLabel spacerLabel2;
	
	JLabel directionLabel;

	private JLabel afterLabel;

	private JScrollPane scrollPane;

	private JToolBar toolBar;

	JTable table;

	private JButton saveButton;

	/**
	 * Creates new MessageHistoryPanel
	 */
	public MessageHistoryPanel(final MainWindow controller) {
		super();

		initComponents();

		this.controller = controller;

		// Builds one combo entry per contact plus a leading "Anyone" entry, so an empty contact
		// list still gives a one-item combo.
		final List contacts = EldanexClient.getInstance().getContacts();
		UserItem ui = null;
		final Object[] items = new Object[contacts.size() + 1];
		ItemBean mi = new ItemBean("Anyone", "USER");

		// This is the user ID that search() passes to listByDateRange when "Anyone" is selected.
		mi.setProperty(com.jallevel.common.model.UserAttribute.USERID.toString(), "anyone"); //$NON-NLS-1$

		ui = new UserItem(this, mi);
		items[0] = ui;

		// slot 0 holds "Anyone", so contact i - 1 goes to slot i
		for (int i = 1; i < items.length; i++) {
			final ItemBean item = new ItemBean();
			// The cast requires each contact to be a Map. Otherwise a ClassCastException
			// propagates out of the constructor.
			item.getProperties().putAll((Map) contacts.get(i - 1));
			ui = new UserItem(this, item);
			items[i] = ui;
		}

		userModel = new DefaultComboBoxModel(items);

		userCombo.setModel(userModel);

		userCombo.setSelectedIndex(0);

		tableModel = new MessageTableModel();
		table.setModel(tableModel);

		// setModel replaced the table's model, so this makes the table build a row sorter for it.
		// RowClickListener converts view rows to model rows for that reason.
		table.setAutoCreateRowSorter(true);

		table.addMouseListener(new RowClickListener(this));

		// Both bounds become 23:59:00 today, then after steps back seven days. For example, run at
		// 10:00 on a Wednesday, the window runs from last Wednesday 23:59:00 to today 23:59:00.
		afterCal.set(Calendar.HOUR_OF_DAY, 23);
		afterCal.set(Calendar.MINUTE, 59);
		afterCal.set(Calendar.SECOND, 0);
		afterCal.add(Calendar.WEEK_OF_MONTH, -1);

		beforeCal.set(Calendar.HOUR_OF_DAY, 23);
		beforeCal.set(Calendar.MINUTE, 59);
		beforeCal.set(Calendar.SECOND, 0);

		// Needs the combos, model and both bounds set up above. Any error shows in a dialog
		// instead of ending construction.
		search();

	}

	/**
	 * Loads the messages for the selected direction, contact and date window, and replaces the
	 * table rows with them. Any error is shown in a dialog, and hideWaitCursor runs whether or not the
	 * load succeeds, pairing with the showWaitCursor call at the start.
	 */
	final void search() {
		try {

			controller.showWaitCursor();

			// Maps the selected direction to the message type byte: "Received" gives 23, and any
			// other choice, which with this combo is "Sent", gives 26.
			int msgType = 0;

			final String direction = directionCombo.getSelectedItem().toString();

			if (direction.equalsIgnoreCase("Received")) {
				msgType = 23;
			} else {
				msgType = 26;
			}

			// Reads the selected UserItem's USERID property, which is "anyone" for the first
			// entry. Any exception while reading it lands in the error dialog, and no request is
			// sent.
			final String userId =
					(UserItem.class
							.cast(userCombo.getSelectedItem())).bean.getProperty(
							com.jallevel.common.model.UserAttribute.USERID.toString())
							.toString();

			messages =
					EldanexClient.getInstance().listByDateRange((byte) msgType, userId,
							afterCal.getTime(), beforeCal.getTime());

			// Clears first, since addRows appends to the rows already held.
			tableModel.clear();

			tableModel.addRows(messages);

			updateDateButtons();

		} catch (final Exception e) {
			JOptionPane.showMessageDialog(controller.getFrame(), e
					.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		} finally {

			controller.hideWaitCursor();

		}

	}

	/**
	 * Shows both bounds on their buttons through DateUtil.formatDate. It is called after each
	 * search and each date pick, since the buttons don't read the calendars themselves.
	 */
	final void updateDateButtons() {
		beforeButton.setText(DateUtil.formatDate(beforeCal.getTime()));
		afterButton.setText(DateUtil.formatDate(afterCal.getTime()));

	}

	/**
	 * Creates every widget and lays out the toolbar left to right so it reads as a phrase, such as
	 * "View Received from Anyone After [date] Before [date]", followed by the search and save
	 * icons, with the table in a scroll pane below.
	 */
	void initComponents() {

		toolBar = new JToolBar();
		viewLabel = new JLabel();
		directionCombo = new JComboBox();
		directionLabel = new JLabel();
		userCombo = new JComboBox();
		spacerLabel = new JLabel();
		afterLabel = new JLabel();
		afterButton = new JButton();
		spacerLabel2 = new JLabel();
		beforeLabel = new JLabel();
		beforeButton = new JButton();
		searchButton = new JButton();
		saveButton = new JButton();
		scrollPane = new JScrollPane();
		table = new JTable();

		setLayout(new BorderLayout());

		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		viewLabel.setText("View ");
		toolBar.add(viewLabel);

		directionCombo.setModel(new DefaultComboBoxModel(new String[] {
				"Received", "Sent" }));
		// The listener is added after the model is set, so the initial "Received" selection fires
		// nothing. The " from " text set below matches that default by hand.
		directionCombo.addItemListener(new DirectionListener(this));

		toolBar.add(directionCombo);

		directionLabel.setText(" from ");
		toolBar.add(directionLabel);

		toolBar.add(userCombo);

		spacerLabel.setText("  ");
		toolBar.add(spacerLabel);

		afterLabel.setText("After");
		toolBar.add(afterLabel);

		afterButton.setToolTipText("Select the after date.");
		afterButton.setFocusable(false);
		afterButton.setHorizontalTextPosition(SwingConstants.CENTER);
		afterButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		afterButton.addActionListener(new AfterDateListener(this));

		toolBar.add(afterButton);

		spacerLabel2.setText("  ");
		toolBar.add(spacerLabel2);

		beforeLabel.setText("Before");
		toolBar.add(beforeLabel);

		beforeButton.setToolTipText("Select the before date.");
		beforeButton.setFocusable(false);
		beforeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		beforeButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		beforeButton.addActionListener(new BeforeDateListener(this));

		toolBar.add(beforeButton);

		searchButton.setIcon(new ImageIcon(getClass().getResource(
				"/icons/eldanex/search20.png"))); // NOI18N
		searchButton.setToolTipText("Search");
		searchButton.setFocusable(false);
		searchButton.setHorizontalTextPosition(SwingConstants.CENTER);
		searchButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		searchButton.addActionListener(new SearchListener(this));

		toolBar.add(searchButton);

		saveButton.setIcon(new ImageIcon(getClass().getResource(
				"/icons/eldanex/save20.png"))); // NOI18N
		saveButton.setToolTipText("Save");
		saveButton.setFocusable(false);
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		saveButton.addActionListener(new SaveListener(this));

		toolBar.add(saveButton);

		add(toolBar, BorderLayout.PAGE_START);

		table.setAutoCreateRowSorter(true);
		scrollPane.setViewportView(table);

		add(scrollPane, BorderLayout.CENTER);
	}

	private JComboBox userCombo;

	JComboBox directionCombo;

}
