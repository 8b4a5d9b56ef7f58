/*
 * Checkbox table model over File rows. Column 0 reports whether the row's file is checked, and
 * columns 1 to 4 give its icon, name, size and modification date, read from the file system on
 * each call.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.support.FileIcons;
import com.torlevel.eldanex.desktop.ui.CheckableTableModel;
import com.jallevel.common.util.DateUtil;
import com.jallevel.common.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.Icon;

public final class SelectableFileTableModel extends CheckableTableModel {

    private File selectedFile = null;

    public SelectableFileTableModel() {
        super(new LinkedList<>(Arrays.asList("Type", "Name", "Size", "Date")),
                new LinkedList<>(Arrays.asList(Icon.class, String.class, String.class, String.class)));
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        try {
            // The row's file is stored in the selectedFile field and overwritten by every cell
            // lookup, so the field holds whichever row was read last.
            selectedFile = (File) getItems().get(rowIndex);
        } catch (Exception e) {
            // An invalid row index or an item that is not a File gives a null cell.
            return null;
        }
        switch (columnIndex) {
            case 0:
                // Checked when the row's file is in selectedItems.
                return selectedItems.contains(selectedFile) ? Boolean.TRUE : Boolean.FALSE;
            case 1:
                return FileIcons.getFileIcon(selectedFile.getName());
            case 2:
                return selectedFile.getName();
            case 3:
                return FileUtils.formatSize(selectedFile.length());
            case 4:
                return DateUtil.formatDate(new Date(selectedFile.lastModified()));
            case 5:
                return "";
            default:
                return "";
        }
    }
}
