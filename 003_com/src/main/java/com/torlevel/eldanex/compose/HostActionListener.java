package com.torlevel.eldanex.compose;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Sends every action event on to the owning editor panel's addComment.
 */
final class HostActionListener implements ActionListener {

    private CommentEditorPanel owner;

    HostActionListener(CommentEditorPanel panel) {owner = panel;}

    @Override
    public final void actionPerformed(ActionEvent event) {CommentEditorPanel.addComment(owner, event);}
}
