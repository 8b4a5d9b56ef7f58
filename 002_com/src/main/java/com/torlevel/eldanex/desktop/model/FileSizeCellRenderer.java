package com.torlevel.eldanex.desktop.model;

import com.jallevel.common.util.MiscUtils;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Long values are shown as formatted sizes, null as empty text, and anything else by its
 * toString().
 */
public final class FileSizeCellRenderer extends DefaultTableCellRenderer {

    //format file size
    @Override
    public void setValue(Object value) {
        setText((value instanceof Long)
                ? MiscUtils.formatSize(Long.class.cast(value).longValue()) : (value == null ? "" : value.toString()));
    }
}
