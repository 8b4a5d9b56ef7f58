/*
 * Table cell renderer that shows Long values as formatted file sizes, null as blank text, and any
 * other value through its toString.
 */
package com.torlevel.eldanex.desktop.transfer;

import com.jallevel.common.util.FileUtils;

import javax.swing.table.DefaultTableCellRenderer;

public final class FileSizeRenderer extends DefaultTableCellRenderer {

	@Override
	public final void setValue(final Object value) {
		String sz = "";
		if (value instanceof Long)
			sz = FileUtils.formatSize(Long.class.cast(value));
		else if (value == null)
			sz = "";
		else
			sz = value.toString();

		setText(sz);
	}
}
