/*
 * Table model that shows File objects as rows with type icon, name, size and last-modified date
 * columns. addFile appends rows, and getValueAt reads each cell from the file system on every
 * call, so a repaint shows the file's current state.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.support.FileIcons;
import com.torlevel.eldanex.desktop.ui.ListTableModel;
import com.torlevel.eldanex.transfer.FileUtil;
import com.jallevel.common.util.DateUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.Icon;

public final class FileTableModel extends ListTableModel {

    private String notFoundMessage = "File does not exist!";

    public FileTableModel() {
        super(new LinkedList(Arrays.asList("Type", "Name", "Size", "Date")),
                new LinkedList(Arrays.asList(Icon.class, String.class, String.class, String.class)));
    }

    /**
     * Adds one file as the last row; a file that is already listed is not added again.
     */
    public final void addFile(File file) {
        addAll(Collections.singletonList(file));
    }

    public final int getItemCount() {
        return size();
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        try {
            File file = (File) getItem(rowIndex);
            // A file missing on disk yields the message for every column index, the icon column
            // included.
            if (!file.exists()) {
                return notFoundMessage;
            }
            switch (columnIndex) {
                case 0:
                    return FileIcons.getFileIcon(file.getName());
                case 1:
                    return file.getName();
                case 2:
                    return FileUtil.formatSize(file.length());
                case 3:
                    return DateUtil.formatDate(new Date(file.lastModified()));
                default:
                    return "";
            }
        } catch (Exception e) {
            // Any failure, such as a row index out of range or an item that is not a File,
            // produces an empty cell instead of an exception.
            return "";
        }
    }
}
