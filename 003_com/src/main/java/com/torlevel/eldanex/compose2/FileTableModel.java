package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.ui.widgets.CheckableTableModel;
import com.jallevel.common.util.DateUtil;
import com.jallevel.common.util.FileUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.Icon;

/**
 * Table model over FileRow rows. A row counts as ticked while it is in the checked set.
 */
public final class FileTableModel extends CheckableTableModel {

	/**
	 * Overwritten on every getValueAt call with the row being read.
	 */
	private FileRow currentFile = null;

	public FileTableModel() {
		super(
				new LinkedList<String>(
						Arrays.asList("Type", "Name", "Size", "Date")),
				new LinkedList<>(
						Arrays.asList(Icon.class, String.class, String.class,
								String.class)));
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		// A bad row index or a row that is not a FileRow gives a null cell.
		try {
			currentFile = (FileRow) getRows().get(row);
		} catch (Exception ex) {
			return null;
		}
		switch (column) {
		case 0:
			// Column 0 reports the checked state as a Boolean.
			if (checked.contains(currentFile)) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		case 1:
			return FileIcons.iconFor(currentFile.file.getName());
		case 2:
			return currentFile.label;
		case 3:
			return FileUtils.formatSize(currentFile.file.length());
		case 4:
			return DateUtil
					.formatDate(new Date(currentFile.file.lastModified()));
		case 5:
			return "";
		default:
			return "";
		}
	}


}
