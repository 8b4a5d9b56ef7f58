/*
 * Each full constructor stores the item and view, builds the toolbar, adds a table whose first
 * column is capped at 40 pixels and whose second renders sizes, then opens a pager, gives it to
 * navigationBar with refreshListener as controller, and shows the first page. The constructors
 * differ in how the pager is opened and whether a host is set; without a host, ViewLogsListener
 * opens logs in a view tab. Table callbacks through accept and the view-file button both end in
 * openFile, while the folder and log buttons read item, table, config and host from their own
 * listener classes.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ResultPager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.TablePanel;

import java.awt.Desktop;
import java.io.File;
import java.util.Map;

/**
 * Table of one item's transfers, with file, folder and log actions. Rows arrive page by page
 * through navigationBar and DetailRefreshListener.
 */
public final class TransferDetailPanel extends javax.swing.JPanel implements com.jallevel.common.ui.Callback {

    /**
     * The item whose transfers are listed; the listeners read its space id, type and subject.
     */
    FileSelection item;

    /**
     * Created only by the constructors that take an item; the no-argument constructor leaves it
     * null.
     */
    protected TablePanel table;

    protected MainView config;

    /**
     * Null unless a constructor taking a PanelHost sets it; ViewLogsListener chooses between host
     * and view by this.
     */
    PanelHost host;

    /**
     * Builds only the toolbar: no table and no pager, and config is still null when the navigation
     * bar is created.
     */
    public TransferDetailPanel() {
        initComponents();
    }

    public TransferDetailPanel(FileSelection sel, MainView c) {
        item = sel;
        config = c;
        // config is assigned before initComponents because the navigation bar is constructed with
        // it.
        initComponents();
        table = new TablePanel(new MessageTableModel(), (com.jallevel.common.ui.Callback) this, 2);
        table.table.getColumnModel().getColumn(0).setMaxWidth(40);
        add(table, java.awt.BorderLayout.CENTER);
        table.setColumnRenderer(1, new com.torlevel.eldanex.model.SizeCellRenderer());
        // Pages of 20 rows; includeSentItems is already true here because field initializers run
        // before the constructor body.
        ResultPager pager = SessionManager.getInstance().openPagerFrom(sel.getSpaceId(), 20L, includeSentItems);
        navigationBar.setResults(pager);
        navigationBar.setController(refreshListener);
        // Showing the first page calls refreshListener, which fills the table, so the table must
        // be added before this line.
        navigationBar.showNextResults();
    }

    /**
     * Only the five-argument constructor's search pager uses this sort key.
     */
    private String sortKey = ProtocolKeys.created;

    /**
     * Read only by the two-argument constructor; the other constructors that clear it pass false
     * directly.
     */
    private boolean includeSentItems = true;

    /**
     * Field initializers run before any constructor body, so this listener exists when the
     * constructors hand it to navigationBar.
     */
    private PairHandler refreshListener = new DetailRefreshListener(this);

    /**
     * Same as the two-argument constructor except that the pager is opened with the sent-items
     * flag false.
     */
    public TransferDetailPanel(FileSelection sel, MainView c, boolean store) {
        includeSentItems = false;
        item = sel;
        config = c;
        initComponents();
        table = new TablePanel(new MessageTableModel(), this, 2);
        table.table.getColumnModel().getColumn(0).setMaxWidth(40);
        add(table, java.awt.BorderLayout.CENTER);
        table.setColumnRenderer(1, new com.torlevel.eldanex.model.SizeCellRenderer());
        ResultPager pager = SessionManager.getInstance().openPagerFrom(sel.getSpaceId(), 20L, false);
        navigationBar.setResults(pager);
        navigationBar.setController(refreshListener);
        navigationBar.showNextResults();
    }

    /**
     * Opens a search pager filtered by mediaType instead of the plain space pager, and records the
     * host.
     */
    public TransferDetailPanel(FileSelection sel, int mediaType, PanelHost caller, MainView c) {
        item = sel;
        config = c;
        initComponents();
        host = caller;
        table = new TablePanel(new MessageTableModel(), this, 2);
        table.table.getColumnModel().getColumn(0).setMaxWidth(40);
        add(table, java.awt.BorderLayout.CENTER);
        table.setColumnRenderer(1, new com.torlevel.eldanex.model.SizeCellRenderer());
        try {
            // The count property must be a decimal string; a missing or malformed value leaves the
            // label at its initial "0 files".
            long count = Long.parseLong((String) sel.getProperties().get(ProtocolKeys.count));
            countLabel.setText(count + " file(s)");
        } catch (Exception ignore) {
        }
        ResultPager pager = SessionManager.getInstance().openSearchPager(sel.getSpaceId(), null, null, (byte) 2, mediaType, 0L, 0L, null, false);
        navigationBar.setResults(pager);
        navigationBar.setController(refreshListener);
        navigationBar.showNextResults();
    }

    public TransferDetailPanel(FileSelection sel, int type, PanelHost caller, MainView c, boolean store) {
        // Search variant that sorts by sortKey and clears includeSentItems.
        includeSentItems = false;
        item = sel;
        config = c;
        initComponents();
        host = caller;
        table = new TablePanel(new MessageTableModel(), this, 2);
        table.table.getColumnModel().getColumn(0).setMaxWidth(40);
        add(table, java.awt.BorderLayout.CENTER);
        table.setColumnRenderer(1, new com.torlevel.eldanex.model.SizeCellRenderer());
        try {
            long count = Long.parseLong((String) sel.getProperties().get(ProtocolKeys.count));
            countLabel.setText(count + " file(s)");
        } catch (Exception ignore) {
        }
        ResultPager pager = SessionManager.getInstance().openSearchPager(sel.getSpaceId(), null, null, (byte) 2, 5L, 0L, 0L, sortKey, false);
        navigationBar.setResults(pager);
        navigationBar.setController(refreshListener);
        navigationBar.showNextResults();
    }

    /**
     * Opens the selected row's file with the desktop's default application. config.refresh runs
     * first and config.reset always runs last, even on failure, and any exception, such as a row
     * without a status or uri, ends in a dialog showing its message.
     */
    final void openFile() {
        config.refresh();
        try {
            Map properties = (Map) table.getSelectedItem();
            String status = (String) properties.get(ProtocolKeys.status);
            // The status is stored as text, so it is compared with the string form of 21; such
            // rows only get a pending-download notice instead of an open.
            if (status.equalsIgnoreCase(Byte.toString((byte) 21))) {
                javax.swing.JOptionPane.showMessageDialog(this, "Pending download");
            } else {
                File file = new File((String) properties.get(ProtocolKeys.uri));
                Desktop.getDesktop().open(file);
            }
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage());
        } finally {
            config.reset();
        }
    }

    /**
     * Builds the toolbar left to right: the three action buttons, a separator, the count label, a
     * separator, then the navigation bar; the constructors add the table afterwards in the center.
     */
    private void initComponents() {

        toolBar = new javax.swing.JToolBar();
        viewFileButton = new javax.swing.JButton();
        viewFolderButton = new javax.swing.JButton();
        viewLogsButton = new javax.swing.JButton();
        leftSeparator = new javax.swing.JToolBar.Separator();
        countLabel = new javax.swing.JLabel();
        rightSeparator = new javax.swing.JToolBar.Separator();
        // Built with config, which is still null when reached from the no-argument constructor.
        navigationBar = new com.torlevel.eldanex.ui.widgets.ResultsNavigationBar(config);

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(221, 221, 221)));
        setLayout(new java.awt.BorderLayout());

        toolBar.setBackground(new java.awt.Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        // A 2-pixel margin on top only.
        toolBar.setMargin(new java.awt.Insets(2, 0, 0, 0));

        viewFileButton.setBackground(new java.awt.Color(255, 255, 255));
        viewFileButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/misc/file-20.png"))); // NOI18N
        viewFileButton.setText("View File");
        viewFileButton.setToolTipText("Open the currently selected file with the default system viewer.");
        viewFileButton.addActionListener(new ViewFileListener(this));
        toolBar.add(viewFileButton);

        viewFolderButton.setBackground(new java.awt.Color(255, 255, 255));
        viewFolderButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/folder-20.png"))); // NOI18N
        viewFolderButton.setText("View Folder");
        viewFolderButton.setToolTipText("Open folder where the file is stored.");
        viewFolderButton.addActionListener(new ViewFolderListener(this));
        toolBar.add(viewFolderButton);

        viewLogsButton.setBackground(new java.awt.Color(255, 255, 255));
        viewLogsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/reports-20.png"))); // NOI18N
        viewLogsButton.setText("View Logs");
        viewLogsButton.setToolTipText("View transfer logs.");
        viewLogsButton.addActionListener(new ViewLogsListener(this));
        toolBar.add(viewLogsButton);
        toolBar.add(leftSeparator);

        countLabel.setBackground(new java.awt.Color(255, 255, 255));
        countLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        countLabel.setText("0 files");
        toolBar.add(countLabel);
        toolBar.add(rightSeparator);

        navigationBar.setRollover(true);
        toolBar.add(navigationBar);

        add(toolBar, java.awt.BorderLayout.NORTH);
    }

    /**
     * Table callback; the passed object is ignored and openFile reads the selection itself.
     */
    @Override
    public final void accept(Object object) {
        openFile();
    }
    private javax.swing.JLabel countLabel;

    private javax.swing.JToolBar.Separator leftSeparator;


    private com.torlevel.eldanex.ui.widgets.ResultsNavigationBar navigationBar;


    private javax.swing.JToolBar.Separator rightSeparator;

    private javax.swing.JToolBar toolBar;

    private javax.swing.JButton viewFileButton;


    private javax.swing.JButton viewFolderButton;


    private javax.swing.JButton viewLogsButton;

}
