/*
 * Table cell renderer that shows Long values as formatted file sizes through FileUtils.formatSize,
 * other values by toString and null as empty text.
 */
package com.torlevel.eldanex.model;

import com.jallevel.common.util.FileUtils;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * File size cell renderer for tables.
 */
public final class SizeCellRenderer extends DefaultTableCellRenderer {

    @Override
    public final void setValue(Object size) {
        String s = "";
        // Only Long is formatted; an Integer size falls through to toString and shows the raw
        // number.
        if (size instanceof Long) {
            Long l = Long.class.cast(size);
            s = FileUtils.formatSize(l.longValue());
        } else if (size != null) {
            s = size.toString();
        }
        setText(s);
    }

}
