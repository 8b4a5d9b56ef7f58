/*
 * Passes content transferred onto a CommentPanel's editor to its file row model and shows the
 * Files tab; getValue always returns an empty string.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.transfer.DataHolder;

final class CommentFileCallback implements DataHolder {
    private CommentPanel panel;

    CommentFileCallback(CommentPanel commentPanel) {
        this.panel = commentPanel;
    }

    @Override
    public final void setValue(Object obj) {
        this.panel.attachments.fileRowModel.setValue(obj);
        this.panel.tabs.selectTab("Files");
    }

    @Override
    public final Object getValue() {
        return "";
    }
}
