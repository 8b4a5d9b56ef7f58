/*
 * Passes a value transferred into a CommentEditorPanel on to its file row model, then selects the
 * Files tab so the result is visible.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.transfer.DataHolder;

final class ConversationSink implements DataHolder {

    private CommentEditorPanel owner;

    ConversationSink(CommentEditorPanel panel) {owner = panel;}

    @Override
    public final void setValue(Object value) {
        owner.attachments.fileRowModel.setValue(value);
        owner.tabs.selectTab("Files");
    }

    @Override
    public final Object getValue() {return "";}
}
