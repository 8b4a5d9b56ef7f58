/*
 * Keeps the files chosen for sending in an insertion-ordered map and mirrors it in a checkable
 * table, under a toolbar that shows the file count, the total size and a license warning. Adding,
 * filtering and clearing all change the map first, then clear the table and rebuild every row
 * through refreshRows, which also recomputes the totals; removal instead drops only the checked
 * rows. attach must run before browseForFiles, because the file dialog needs the account's frame.
 * attach also supplies the listener that receives ADDED and REMOVED notices.
 */
package com.torlevel.eldanex.compose2;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.CheckableTablePanel;
import com.torlevel.eldanex.transfer.DataHolder;
import com.jallevel.common.ui.ToolTipQueue;
import com.jallevel.common.util.FileUtils;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists all files selected for upload, and their sizes.
 */
public final class AttachmentPanel extends javax.swing.JPanel {

    //map containing list of files
    public final Map files = new LinkedHashMap();
    /**
     * Told ItemChange.ADDED or REMOVED, with an empty argument, after the map changes; while it is
     * null, which it is until attach runs, notices are skipped.
     */
    private PairHandler listener;
    /**
     * Created in attach around this panel and handed to the table as its drop listener.
     */
    public DataHolder fileRowModel;
    /**
     * Set only by attach; it gives the owner frame for the file dialog and the busy state used
     * while picked files are added.
     */
    MainView account;
    //licensing restrictions message
    private String licenseLimitMessage = "License limit reached!";

    /**
     * Table of FileRow items. Rows are rebuilt from files rather than edited one at a time, except
     * when checked rows are removed.
     */
    private CheckableTablePanel fileTable;

    /**
     * Creates new form AttachmentPanel
     */
    public AttachmentPanel() {
        // initComponents sets the BorderLayout and puts the toolbar in the north, so the table
        // added to the center below depends on it running first.
        initComponents();
        this.fileTable = new CheckableTablePanel(new FileTableModel());
        // Caps column 1 of the table at 40 pixels wide.
        this.fileTable.table.getColumnModel().getColumn(1).setMaxWidth(40);
        this.add(this.fileTable, java.awt.BorderLayout.CENTER);
    }

    public final void attach(MainView account, PairHandler listener) {
        this.account = account;
        this.listener = listener;
        this.fileRowModel = new ListResultListener(this);
        this.fileTable.setDropListener(this.fileRowModel);
        this.repaint();
        // With unlimited features the size bar is taken off the toolbar, and updateTotals then
        // skips updating it as well.
        if (AccountManager.hasUnlimitedFeaturesNow()) {
            this.toolBar.remove(this.sizeBar);
        }
    }

    /**
     * Appends one FileRow to the table for each map entry, in the map's insertion order, then
     * recomputes the totals and packs the columns. It does not clear the table, so callers clear
     * it first to keep the rows matching the map.
     */
    private void refreshRows() {
        java.util.Collection rows = new java.util.LinkedList();
        for (Object name : this.files.keySet()) {
            rows.add(new FileRow(this, (String) name, (File) this.files.get(name)));
        }
        this.fileTable.addItems(rows);
        this.updateTotals();
        this.fileTable.packColumns();
    }

    /**
     * used to add any files selected by the user
     *
     * @param selected
     */
    public final void addFiles(List selected) {
        // Each chosen file or folder is passed, together with the shared map, to collectFiles,
        // which fills the map with String-to-File entries (refreshRows casts them that way). A
        // folder picked in addFolderButtonActionPerformed arrives here too.
        for (Object object : selected) {
            com.torlevel.eldanex.core.StreamUtils.collectFiles("", (File) object, this.files);
        }
        if (this.listener != null) {
            // The listener is told before the table is rebuilt, so at that point it sees the
            // updated map but not yet the new rows.
            this.listener.handle(ItemChange.ADDED, "");
        }
        this.fileTable.clearItems();
        this.refreshRows();
        // A new tooltip queue shows one unnumbered confirmation on this panel, with a delay
        // setting of 5000.
        ToolTipQueue queue = new ToolTipQueue();
        queue.clear();
        queue.setNumbered(false);
        queue.setDelay(5000);
        queue.enqueue(this, "Files are added and ready to be sent.");
        queue.start();
    }

    /**
     * Merges ready-made entries into the map; as with Map.putAll, an existing key is replaced by
     * the new File. Unlike addFiles, no tooltip is shown.
     */
    public final void putFiles(Map items) {
        this.files.putAll(items);
        if (this.listener != null) {
            this.listener.handle(ItemChange.ADDED, "");
        }
        this.fileTable.clearItems();
        this.refreshRows();
    }

    /**
     * Updates total count and size of files for the toolbar.
     */
    public final void updateTotals() {
        this.countLabel.setText(files.size() + " files");
        long size = 0;
        for (Object obj : this.files.values()) {
            // File.length() returns 0 for a file that no longer exists, so such a file adds
            // nothing to the total.
            size += ((File) obj).length();
        }
        if (!AccountManager.hasUnlimitedFeaturesNow()) {
            // Remaining quota in whole MiB, truncated: for example, 10,485,760 bytes gives 10.
            int MB = (int) (AccountManager.getRemainingBytesNow() / (1024 * 1024));
            this.sizeBar.setMaximum(MB);
            // The total is rounded to the nearest MiB, so 1,572,864 bytes (1.5 MiB) gives 2. The
            // bar value is clamped to the quota: a total of 15 against a quota of 10 fills the bar
            // at 10 and shows the license message.
            int mb = Math.round(size / (float) (1024 * 1024));
            this.sizeBar.setValue(mb >= MB ? MB : mb);
            this.sizeBar.setString(FileUtils.formatSize(size));
            if (MB < mb) {
                this.warningLabel.setText(this.licenseLimitMessage);
            }
        }
    }

    /**
     * removes selected files from the list
     *
     * @param selected files to remove
     */
    public final void removeSelected(Collection selected) {
        // Picks the rows whose File is in the given collection; matching uses File.equals, which
        // compares paths, not map keys.
        Collection checkedItems = new HashSet();
        Collection<FileRow> rows = this.fileTable.getItems();
        for (FileRow row : rows) {
            if (selected.contains(row.file)) {
                checkedItems.add(row);
            }
        }
        // Marks those rows checked, then lets removeChecked update the map, the table, the totals
        // and the listener.
        this.fileTable.addCheckedItems(checkedItems);
        this.removeChecked();
    }

    /**
     * Removes all files marked for removal.
     *
     *
     */
    final void removeChecked() {
        // The checked rows are read before removeCheckedItems runs, because their keys are what
        // remove the entries from the map.
        Collection<FileRow> rows = this.fileTable.getCheckedItems();
        for (FileRow row : rows) {
            this.files.remove(row.key);
        }
        this.fileTable.removeCheckedItems();
        this.updateTotals();
        if (this.listener != null) {
            this.listener.handle(ItemChange.REMOVED, "");
        }
    }

    /**
     * Removes all files from attachment list.
     */
    public final void clearFiles() {
        // Empties the map and rebuilds, which leaves an empty table and recomputes the totals for
        // no files.
        this.files.clear();
        this.fileTable.clearItems();
        this.refreshRows();
    }

    /**
     * Removes files that do not satisfy the requested media type.
     */
    public final void filterByMediaType(String regex) throws Exception {
        java.util.regex.Pattern pattern = com.jallevel.common.util.RegexUtils.compilePattern(regex);
        Collection mismatches = new HashSet();
        // Keys that don't match are collected first and removed in a second loop, because removing
        // from the map while iterating its key set would throw ConcurrentModificationException.
        for (Object name : this.files.keySet()) {
            File file = (File) this.files.get(name);
            // The file name is lower-cased before matching, so the pattern has to be written in
            // lower case to match names that contain capitals.
            if (!com.jallevel.common.util.RegexUtils.matches(file.getName().toLowerCase(), pattern)) {
                mismatches.add(name);
            }
        }
        for (Object key : mismatches) {
            this.files.remove(key);
        }
        this.fileTable.clearItems();
        this.refreshRows();
        // This is thrown only after the table has been rebuilt, so the panel already shows the
        // filtered list. The message carries the count; for example, 3 removals give "3 file(s)
        // were removed because…".
        if (!mismatches.isEmpty()) {
            throw new Exception(mismatches.size() + " file(s) were removed because they did not match the media type.");
        }
    }

    /**
     * Lets the user pick files and adds them, remembering the folder they came from.
     */
    final void browseForFiles(ActionEvent event) {
        File folder;
        try {
            // Starts in the folder used last, or in the working directory when none is stored.
            String path = Preferences.get("ADD_FILES_LAST_DIR", new File("").getAbsolutePath());
            folder = new File(path);
        } catch (Exception ex) {
            folder = new File("");
        }
        // Needs attach to have run, since account supplies the dialog's owner frame.
        FileDialog dialog = new FileDialog(this.account.getFrame());
        dialog.setMultipleMode(true);
        try {
            dialog.setDirectory(folder.getAbsolutePath());
        } catch (Exception ex) {
        }
        // An AWT FileDialog is modal, so this call blocks until the user closes it; getFiles then
        // returns the chosen files, or an empty array on cancel.
        dialog.setVisible(true);
        File[] chosen = dialog.getFiles();
        try {
            // Paired with setBusy(false) in the finally block.
            this.account.setBusy(true);
            List list = Arrays.asList(chosen);
            this.addFiles(list);
            try {
                // Stores the first file's parent folder; when nothing was chosen, get(0) fails and
                // the stored folder stays as it was.
                Preferences.put("ADD_FILES_LAST_DIR", ((File) list.get(0)).getParentFile().getAbsolutePath());
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        } finally {
            // Runs on every path, so the busy state is cleared and the dialog is hidden even if
            // adding fails.
            this.account.setBusy(false);
            dialog.setVisible(false);
        }
    }

    /**
     * Lets the user pick a folder and adds the files in it.
     */
    final void addFolderButtonActionPerformed(ActionEvent event) {
        // Directories-only chooser; the chosen folder itself is passed to addFiles, which hands it
        // to collectFiles. The last-folder preference is read here but not updated.
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(Preferences.get("ADD_FILES_LAST_DIR", new File("").getAbsolutePath()));
        chooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
            this.addFiles(Arrays.asList(chooser.getSelectedFile()));
        }
    }

    /**
     * Builds the toolbar from left to right: Add, Remove Selected, Remove All, the size bar, the
     * file count and the red warning label. It then places the toolbar in the north; the
     * constructor adds the table to the center afterwards. Remove All calls clearFiles directly,
     * while the other two buttons go through their own listener classes.
     */
    private void initComponents() {
        this.toolBar = new javax.swing.JToolBar();
        this.addButton = new javax.swing.JButton();
        this.removeSelectedButton = new javax.swing.JButton();
        this.removeAllButton = new javax.swing.JButton();
        this.leftSeparator = new javax.swing.JToolBar.Separator();
        this.sizeBar = new javax.swing.JProgressBar();
        this.midSeparator = new javax.swing.JToolBar.Separator();
        this.countLabel = new javax.swing.JLabel();
        this.rightSeparator = new javax.swing.JToolBar.Separator();
        this.warningLabel = new javax.swing.JLabel();

        this.setBackground(new java.awt.Color(255, 255, 255));
        this.setBorder(javax.swing.BorderFactory.createTitledBorder("Files"));
        this.setLayout(new java.awt.BorderLayout());

        this.toolBar.setBackground(new java.awt.Color(255, 255, 255));
        this.toolBar.setFloatable(false);
        this.toolBar.setRollover(true);
        this.toolBar.setMargin(new java.awt.Insets(2, 0, 0, 0));

        this.addButton.setBackground(new java.awt.Color(255, 255, 255));
        this.addButton.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/icons/add-20.png")));
        this.addButton.setText("Add");
        this.addButton.setToolTipText("Click to add files.");
        this.addButton.setFocusable(false);
        this.addButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        this.addButton.addActionListener(new AddFilesActionListener(this));

        this.toolBar.add(this.addButton);

        this.removeSelectedButton.setBackground(new java.awt.Color(255, 255, 255));
        this.removeSelectedButton.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/icons/delete-20.png")));
        this.removeSelectedButton.setText("Remove Selected");
        this.removeSelectedButton.setToolTipText("To remove files, mark them using the check boxes and click this button.");
        this.removeSelectedButton.setFocusable(false);
        this.removeSelectedButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        this.removeSelectedButton.addActionListener(new RemoveFilesActionListener(this));

        this.toolBar.add(this.removeSelectedButton);

        this.removeAllButton.setBackground(new java.awt.Color(255, 255, 255));
        this.removeAllButton.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/icons/deleteall-20.png")));
        this.removeAllButton.setText("Remove All");
        this.removeAllButton.setToolTipText("Remove all files.");
        this.removeAllButton.setFocusable(false);
        this.removeAllButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        this.removeAllButton.addActionListener(e -> clearFiles());
        this.toolBar.add(this.removeAllButton);
        this.toolBar.add(this.leftSeparator);

        this.sizeBar.setToolTipText("Total size of files in this message.");
        // Shows 0 until updateTotals first runs.
        this.sizeBar.setString("0");
        this.sizeBar.setStringPainted(true);
        this.toolBar.add(this.sizeBar);
        this.toolBar.add(this.midSeparator);

        this.countLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        this.countLabel.setText("0 files");
        this.toolBar.add(this.countLabel);
        this.toolBar.add(this.rightSeparator);

        this.warningLabel.setForeground(new java.awt.Color(255, 0, 0));
        this.toolBar.add(this.warningLabel);

        this.add(this.toolBar, java.awt.BorderLayout.NORTH);
    }

    private javax.swing.JLabel warningLabel;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JButton addButton;
    private javax.swing.JButton removeSelectedButton;
    private javax.swing.JButton removeAllButton;
    private javax.swing.JLabel countLabel;
    private javax.swing.JProgressBar sizeBar;
    private javax.swing.JToolBar.Separator leftSeparator;
    private javax.swing.JToolBar.Separator midSeparator;
    private javax.swing.JToolBar.Separator rightSeparator;
}
