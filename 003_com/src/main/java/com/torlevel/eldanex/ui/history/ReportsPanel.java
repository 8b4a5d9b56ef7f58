/*
 * Shows a filterable table of transfer history. The toolbar picks a status, a contact and optional
 * after and before dates, and each change is saved to Preferences under the panel's settings
 * prefix and triggers runSearch. runSearch clears the table, shows a loading label and starts a
 * LoadWorker. buildQuery turns the current filters into a paged SessionManager search, and the
 * save listener also uses it. An atomic busy flag gates searches, so selections set during setup
 * do not start one. The date calendars are static, so all panels share them.
 */
package com.torlevel.eldanex.ui.history;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.ResultPager;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.FreeLicenseDialog;
import com.torlevel.eldanex.ui.widgets.DatePickerPanel;
import com.torlevel.eldanex.ui.widgets.FontScaler;
import com.torlevel.eldanex.ui.widgets.ResultsNavigationBar;
import com.torlevel.eldanex.ui.widgets.SettingKey;
import com.jallevel.common.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class ReportsPanel extends JPanel {

	/**
	 * Builds the widgets only: owner and settingsPrefix stay null, no settings or contacts are
	 * loaded and no search runs.
	 */
	public ReportsPanel() {
		initComponents();
		updateDateLabels();
	}

	/**
	 * Panel without a report id, so reportId stays null. owner is set before loadSettings because
	 * initComponents hands it to the navigation bar. If loading contacts throws, the contact combo
	 * stays empty and no search starts.
	 */
	public ReportsPanel(String settingsPrefix, MainView panel) {
		owner = panel;
		this.settingsPrefix = settingsPrefix;
		loadSettings();
		try {
			List contacts = ContactManager.getInstance().getAllContacts();
			ContactManager.sortContacts(contacts);
			populateContacts(contacts);
		} catch (Exception ignored) {
		}
		scrollPane.getViewport().setBackground(new Color(255, 255, 255));
	}

	/**
	 * Panel tied to one report space: reportId is the selection's space id, and the session's
	 * count detail fills the label, so a count of "12" shows " 12 file(s).". Contact loading here
	 * is outside a try, and only this constructor makes table clicks open folders.
	 */
	public ReportsPanel(FileSelection file, String settingsPrefix, MainView panel) {
		owner = panel;
		this.settingsPrefix = settingsPrefix;
		loadSettings();
		reportId = file.getSpaceId();
		List contacts = ContactManager.getInstance().getAllContacts();
		ContactManager.sortContacts(contacts);
		populateContacts(contacts);
		try {
			Map details = SessionManager.getInstance().getDetails(reportId);
			String count = (String) details.get(ProtocolKeys.count);
			if (count != null && !count.isEmpty()) {
				countLabel.setText((new StringBuilder(" ")).append(count).append(" file(s).").toString());
			}
		} catch (Exception ignored) {
		}
		reportTable.addMouseListener(new OpenFolderListener(this));
		scrollPane.getViewport().setBackground(new Color(255, 255, 255));
	}

	/**
	 * Shared setup for the two full constructors. Widgets and models exist before preferences are
	 * applied. busy is held while the status and contact selections are restored, so the listeners
	 * those selections fire do not search.
	 */
	private void loadSettings() {
		initComponents();
		reportTable.setRowHeight(FontScaler.getDefaultRowHeight());
		// Searches start from the filter listeners, so the search button is taken off the toolbar.
		toolBar.remove(searchButton);
		contactModel = new DefaultComboBoxModel();
		contactCombo.setModel(contactModel);
		tableModel = new HistoryTableModel();
		reportTable.setModel(tableModel);
		reportTable.setAutoCreateRowSorter(true);
		// Applied once per class load because the calendars are static. Both end at 23:59:00
		// today, and the after date moves back seven days, so on the 10th it becomes the 3rd at
		// 23:59:00.
		if (!initialized) {
			afterCalendar.set(Calendar.HOUR_OF_DAY, 23);
			afterCalendar.set(Calendar.MINUTE, 59);
			afterCalendar.set(Calendar.SECOND, 0);
			afterCalendar.add(Calendar.WEEK_OF_MONTH, -1);
			beforeCalendar.set(Calendar.HOUR_OF_DAY, 23);
			beforeCalendar.set(Calendar.MINUTE, 59);
			beforeCalendar.set(Calendar.SECOND, 0);
			initialized = true;
		}
		try {
			beforeCheck.setSelected(Preferences.getBoolean((new StringBuilder()).append(settingsPrefix).append(SettingKey.REPORTS_SEARCH_BEFOREDATE_ENABLED.name()).toString(), false));
		} catch (Exception ignored) {
		}
		try {
			afterCheck.setSelected(Preferences.getBoolean((new StringBuilder()).append(settingsPrefix).append(SettingKey.REPORTS_SEARCH_AFTERDATE_ENABLED.name()).toString(), false));
		} catch (Exception ignored) {
		}
		try {
			// The current after time is the default, so the calendar is unchanged when nothing is
			// stored.
			long time = Preferences.getLong((new StringBuilder()).append(settingsPrefix).append(SettingKey.REPORTS_SEARCH_AFTERDATE.name()).toString(), afterCalendar.getTime().getTime());
			afterCalendar.setTime(new Date(time));
		} catch (Exception ignored) {
		}
		updateDateLabels();
		busy.set(true);
		try {
			statusCombo.setSelectedItem(Preferences.get((new StringBuilder()).append(settingsPrefix).append(SettingKey.REPORTS_SEARCH_STATUS.name()).toString(), "Sent"));
		} catch (Exception ignored) {
		}
		try {
			// The contact model was just replaced and is still empty, so this normally throws and
			// is ignored; populateContacts applies the stored index once contacts exist.
			contactCombo.setSelectedIndex(Preferences.getInt((new StringBuilder()).append(settingsPrefix).append(SettingKey.REPORTS_SEARCH_CONTACTINDEX.name()).toString(), 0));
		} catch (Exception ignored) {
		}
		try {
			// Inside the busy window this sets statusCode and saves the status but does not
			// search.
			applyStatusFilter();
		} catch (Exception ignored) {
		}
		busy.set(false);
		// Widths are kept per prefix; ResizeListener saves them again after each resize.
		FreeLicenseDialog.restoreColumnWidths(settingsPrefix, reportTable);
		FreeLicenseDialog.addResizeListener(reportTable, new ResizeListener(this));
	}

	/**
	 * Returns at once while busy. Otherwise it sets the flag, empties and repaints the table and
	 * adds the loading label at the south edge before the worker starts; this method never clears
	 * the flag.
	 */
	public final void runSearch() {
		if (busy.get()) {
			return;
		}
		busy.set(true);
		tableModel.clear();
		reportTable.repaint();
		add(loadingLabel, BorderLayout.SOUTH);
		LoadWorker loader = new LoadWorker(this);
		loader.execute();
	}

	/**
	 * An unchecked date box passes 0 for that bound. The "Any" contact, in any letter case,
	 * becomes the wildcard key "%" with no contact id. filters must already hold the selected
	 * contact's properties, which contactChanged sets. The page size comes from preferences and is
	 * 50 if unset.
	 */
	final ResultPager buildQuery() {
		long afterDate = afterCheck.isSelected() ? afterCalendar.getTime().getTime() : 0L;
		long beforeDate = beforeCheck.isSelected() ? beforeCalendar.getTime().getTime() : 0L;
		String contactKey = (String) filters.get(ProtocolKeys.contactKey);
		String contactId = (String) filters.get(ProtocolKeys.userIdContact);
		if (contactKey.equalsIgnoreCase("Any")) {
			contactKey = "%";
			contactId = null;
		}
		return SessionManager.getInstance().openSearchPager(reportId, contactKey, contactId, statusCode, Preferences.getInt((new StringBuilder()).append(settingsPrefix).append(SettingKey.REPORTS_FILES_PAGEDDISPLAYCOUNT.name()).toString(), 50), afterDate, beforeDate, ProtocolKeys.created, false);
	}

	/**
	 * Maps the combo index to a status code: 1 gives 26, 2 gives 21, 3 gives 2, and any other
	 * index, including 0, gives 23. It then saves the selected label and requests a search, which
	 * runSearch skips while busy.
	 */
	final void applyStatusFilter() {
		byte status = 0;
		switch (statusCombo.getSelectedIndex()) {
		default:
			status = 23;
			break;

		case 1:
			status = 26;
			break;

		case 2:
			status = 21;
			break;

		case 3:
			status = 2;
			break;
		}
		statusCode = status;
		try {
			Preferences.put((new StringBuilder()).append(settingsPrefix).append(SettingKey.REPORTS_SEARCH_STATUS.name()).toString(), statusCombo.getSelectedItem().toString());
		} catch (Exception ignored) {
		}
		runSearch();
	}

	/**
	 * Both labels read the shared static calendars, so another panel's change shows here only
	 * after this runs again.
	 */
	final void updateDateLabels() {
		beforeButton.setText(DateUtil.formatShortDate(beforeCalendar.getTime()));
		afterButton.setText(DateUtil.formatShortDate(afterCalendar.getTime()));
	}

	/**
	 * Appends an "Any" entry to the caller's list, then fills the combo, keeping the first contact
	 * for each contactKey, so keys a, b, a give a, b, Any. Adding to the empty model selects the
	 * first entry and fires the contact item listener. That listener sets filters, and busy stops
	 * its search.
	 */
	private void populateContacts(List contacts) {
		Map any = new HashMap();
		any.put(ProtocolKeys.contactKey, "Any");
		contacts.add(any);
		Collection names = new HashSet();
		int defaultIndex = Preferences.getInt((new StringBuilder()).append(settingsPrefix).append(SettingKey.REPORTS_SEARCH_CONTACTINDEX.name()).toString(), 0);
		// A negative stored index falls back to the first entry.
		if (defaultIndex < 0) {
			defaultIndex = 0;
		}
		busy.set(true);
		try {
			contactModel.removeAllElements();
			for (Iterator it = contacts.iterator(); it.hasNext();) {
				Map contact = (Map) it.next();
				if (!names.contains(contact.get(ProtocolKeys.contactKey))) {
					names.add(contact.get(ProtocolKeys.contactKey));
					contactModel.addElement(new ContactDisplay(this, contact));
				}
			}

		} catch (Exception ignored) {
		}
		// An index past the end throws, and the first entry is selected instead.
		try {
			contactCombo.setSelectedIndex(defaultIndex);
		} catch (Exception ignored) {
			try {
				contactCombo.setSelectedIndex(0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		busy.set(false);
		// busy is cleared first, so this search actually runs.
		runSearch();
	}

	/**
	 * owner must be set before this runs, since the navigation bar receives it here.
	 */
	private void initComponents() {
		toolBar = new JToolBar();
		statusCombo = new JComboBox();
		byLabel = new JLabel();
		contactCombo = new JComboBox();
		gapLabel1 = new JLabel();
		afterCheck = new JCheckBox();
		afterButton = new JButton();
		gapLabel2 = new JLabel();
		beforeCheck = new JCheckBox();
		beforeButton = new JButton();
		searchButton = new JButton();
		saveButton = new JButton();
		toolbarExtra = new ResultsNavigationBar(owner);
		countLabel = new JLabel();
		scrollPane = new JScrollPane();
		reportTable = new JTable();
		setBackground(new Color(255, 255, 255));
		setLayout(new BorderLayout());
		toolBar.setBackground(new Color(255, 255, 255));
		toolBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		// Indices 0 to 2 of this list feed applyStatusFilter.
		statusCombo.setModel(new DefaultComboBoxModel(new String[]{"Received", "Sent", "Pending Receive"}));
		statusCombo.addItemListener(new FilterItemListener(this));
		toolBar.add(statusCombo);
		byLabel.setBackground(new Color(255, 255, 255));
		byLabel.setText(" by ");
		toolBar.add(byLabel);
		contactCombo.addItemListener(new ContactItemListener(this));
		toolBar.add(contactCombo);
		gapLabel1.setBackground(new Color(255, 255, 255));
		gapLabel1.setText("  ");
		toolBar.add(gapLabel1);
		afterCheck.setBackground(new Color(255, 255, 255));
		afterCheck.setText("After");
		afterCheck.setFocusable(false);
		afterCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		afterCheck.addActionListener(new AfterCheckListener(this));
		toolBar.add(afterCheck);
		afterButton.setBackground(new Color(255, 255, 255));
		afterButton.setText("1/1/1");
		afterButton.setToolTipText("Select the after date.");
		afterButton.setFocusable(false);
		afterButton.setHorizontalTextPosition(SwingConstants.CENTER);
		afterButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		afterButton.addActionListener(new AfterDateListener(this));
		toolBar.add(afterButton);
		gapLabel2.setBackground(new Color(255, 255, 255));
		gapLabel2.setText("  ");
		toolBar.add(gapLabel2);
		beforeCheck.setBackground(new Color(255, 255, 255));
		beforeCheck.setText("Before");
		beforeCheck.setFocusable(false);
		beforeCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		beforeCheck.addActionListener(new BeforeCheckListener(this));
		toolBar.add(beforeCheck);
		beforeButton.setBackground(new Color(255, 255, 255));
		beforeButton.setText("1/1/1");
		beforeButton.setToolTipText("Select the before date.");
		beforeButton.setFocusable(false);
		beforeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		beforeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		beforeButton.addActionListener(new BeforeDateListener(this));
		toolBar.add(beforeButton);
		searchButton.setBackground(new Color(255, 255, 255));
		searchButton.setIcon(new ImageIcon(getClass().getResource("/icons/search-20.png")));
		searchButton.setToolTipText("Search.");
		searchButton.setFocusable(false);
		searchButton.setHorizontalTextPosition(SwingConstants.CENTER);
		searchButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		searchButton.addActionListener(new SearchListener(this));
		toolBar.add(searchButton);
		saveButton.setBackground(new Color(255, 255, 255));
		saveButton.setIcon(new ImageIcon(getClass().getResource("/icons/save-20.png")));
		saveButton.setToolTipText("Save.");
		saveButton.setFocusable(false);
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(new SaveReportListener(this));
		toolBar.add(saveButton);
		toolbarExtra.setRollover(true);
		toolBar.add(toolbarExtra);
		toolBar.add(countLabel);
		add(toolBar, BorderLayout.NORTH);
		scrollPane.setBackground(new Color(255, 255, 255));
		scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		reportTable.setAutoCreateRowSorter(true);
		scrollPane.setViewportView(reportTable);
		add(scrollPane, BorderLayout.CENTER);
	}

	// Status combo selection changed.
	static void statusChanged(ReportsPanel panel, ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			try {
				panel.owner.refresh();
				panel.applyStatusFilter();
			} catch (Exception ignored) {
			} finally {
				panel.owner.reset();
			}
		}
	}

	// Contact combo selection changed.
	static void contactChanged(ReportsPanel panel, ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			try {
				panel.owner.refresh();
				try {
					panel.filters = ContactDisplay.class.cast(panel.contactCombo.getSelectedItem()).properties;
				} catch (Exception ignored) {
				}
				try {
					Preferences.put((new StringBuilder()).append(panel.settingsPrefix).append(SettingKey.REPORTS_SEARCH_CONTACTINDEX.name()).toString(), Integer.toString(panel.contactCombo.getSelectedIndex()));
				} catch (Exception ignored) {
				}
				panel.runSearch();
			} catch (Exception ignored) {
			} finally {
				try {
					Preferences.put((new StringBuilder()).append(panel.settingsPrefix).append(SettingKey.REPORTS_SEARCH_CONTACTINDEX.name()).toString(), Integer.toString(panel.contactCombo.getSelectedIndex()));
				} catch (Exception ignored) {
				}
				panel.owner.reset();
			}
		}
	}

	// "After" check box toggled.
	static void afterCheckToggled(ReportsPanel panel, ActionEvent event) {
		try {
			panel.owner.refresh();
			Preferences.put((new StringBuilder()).append(panel.settingsPrefix).append(SettingKey.REPORTS_SEARCH_AFTERDATE_ENABLED.name()).toString(), Boolean.toString(panel.afterCheck.isSelected()));
			panel.runSearch();
		} catch (Exception ignored) {
		} finally {
			panel.owner.reset();
		}
	}

	// "After" date button pressed.
	static void afterDateSelected(ReportsPanel panel, ActionEvent event) {
		DatePickerPanel picker = new DatePickerPanel();
		picker.showIn(panel);
		afterCalendar.setTime(picker.getSelectedDate().getTime());
		afterCalendar.set(Calendar.HOUR_OF_DAY, 23);
		afterCalendar.set(Calendar.MINUTE, 59);
		afterCalendar.set(Calendar.SECOND, 0);
		panel.updateDateLabels();
		Preferences.put((new StringBuilder()).append(panel.settingsPrefix).append(SettingKey.REPORTS_SEARCH_AFTERDATE.name()).toString(), Long.toString(afterCalendar.getTime().getTime()));
		panel.runSearch();
	}

	// "Before" check box toggled.
	static void beforeCheckToggled(ReportsPanel panel, ActionEvent event) {
		try {
			panel.owner.refresh();
			Preferences.put((new StringBuilder()).append(panel.settingsPrefix).append(SettingKey.REPORTS_SEARCH_BEFOREDATE_ENABLED.name()).toString(), Boolean.toString(panel.beforeCheck.isSelected()));
			panel.runSearch();
		} catch (Exception ignored) {
		} finally {
			panel.owner.reset();
		}
	}

	/**
	 * Enclosing view; its refresh and reset calls wrap each filter change, and its frame parents
	 * the save listener's FileDialog.
	 */
	MainView owner;
	/**
	 * Prepended to every preference key, so panels with different prefixes keep separate settings.
	 */
	String settingsPrefix;
	ResultPager reportData;
	/**
	 * Properties map of the selected contact; buildQuery reads contactKey and userIdContact from
	 * it.
	 */
	Map filters;
	/**
	 * Space id passed to the search; null unless the panel is built from a FileSelection.
	 */
	String reportId;
	private byte statusCode;
	/**
	 * Static, so one before date is shared by every panel.
	 */
	static Calendar beforeCalendar = Calendar.getInstance();
	static Calendar afterCalendar;
	/**
	 * Set after the default calendar times are applied, so later panels keep the shared dates.
	 */
	private static boolean initialized;
	private DefaultComboBoxModel contactModel;
	HistoryTableModel tableModel;
	PairHandler eventHandler;
	/**
	 * Gates runSearch; held while selections are set by code.
	 */
	AtomicBoolean busy;
	JLabel loadingLabel;
	private JButton afterButton;
	private JCheckBox afterCheck;
	private JButton beforeButton;
	JCheckBox beforeCheck;
	JComboBox contactCombo;
	private JLabel gapLabel1;
	private JLabel gapLabel2;
	private JLabel byLabel;
	private JScrollPane scrollPane;
	private JToolBar toolBar;
	ResultsNavigationBar toolbarExtra;
	JTable reportTable;
	private JButton saveButton;
	private JButton searchButton;
	private JComboBox statusCombo;
	private JLabel countLabel;

	static {
		afterCalendar = Calendar.getInstance();
	}

	{
		// Runs before each constructor body, so the handler, busy flag and loading label exist
		// when loadSettings and runSearch use them.
		eventHandler = new ListActionTask(this);
		busy = new AtomicBoolean(false);
		loadingLabel = new JLabel(FileIcons.loaderIcon);
	}

}
