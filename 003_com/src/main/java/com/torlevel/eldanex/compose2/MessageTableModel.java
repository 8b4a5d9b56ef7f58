/*
 * Table model with one row per Map of file fields. The columns show an icon chosen by file name,
 * the name, a formatted size and a formatted creation date. Size and date are stored as decimal
 * strings and are parsed on every read.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.ui.widgets.ListTableModel;
import com.jallevel.common.util.DateUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.Icon;

public final class MessageTableModel extends ListTableModel {

	public MessageTableModel() {
		super(
				new LinkedList(
						Arrays.asList("Type", "Name", "Size", "Date")),
				new LinkedList(
						Arrays.asList(Icon.class, String.class, String.class,
								String.class)));
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		// Any failure makes the cell an empty string, for example a bad row, a missing key or a
		// non-numeric size. For a valid size, the string "2048" is parsed to 2048 and then
		// formatted.
		try {
			final Map rowValues = (Map) getRow(row);
			switch (column) {
			case 0:
				return FileIcons.iconFor((String) rowValues.get(
						ProtocolKeys.fileName));
			case 1:
				return rowValues.get(ProtocolKeys.fileName);
			case 2:
				final long size = Long.parseLong((String) rowValues.get(
						ProtocolKeys.fileSize));
				return StreamUtils.formatSize(size);
			case 3:
				return DateUtil.formatDate(
						new Date(Long.parseLong((String) rowValues.get(
						ProtocolKeys.created))));
			default:
				return "";
			}
		} catch (Exception ex) {
		}
		return "";
	}

}
