/*
 * Builds a white compose area with three closable tabs: files, an HTML description editor and an
 * options form. Data dropped or pasted into the description's text pane goes through a
 * ClipboardTransfer to a FileDropHandler. That handler pushes the data to the files tab and
 * selects that tab.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.ui.editor.HtmlEditorPanel;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.transfer.ClipboardTransfer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashSet;

import javax.swing.JPanel;

public final class MessageComposePanel extends JPanel {
    public MessageComposePanel() {
        new HashSet<String>();
        
        tabs = new ClosableTabbedPane();
        filesTab = new AttachmentPanel();
        descriptionTab = new HtmlEditorPanel();
        optionsTab = new FormPanel();

        setBackground(new Color(255, 255, 255));
        setLayout(new BorderLayout());

        // FileDropHandler selects the tab by the title "Files", so this title and that call must
        // stay equal.
        tabs.addTab("Files", filesTab);
        tabs.addTab("Description", descriptionTab);
        tabs.addTab("Options", optionsTab);

        add(tabs, BorderLayout.CENTER);
        
        //Note: This handler passes received data on to the files tab.
        FileDropHandler fileHandler = new FileDropHandler(this);
        
        //Note: Use the 'ClipboardTransfer' class (inherits from transfer handler).
        ClipboardTransfer transferHandler = new ClipboardTransfer(fileHandler);
        descriptionTab.textPane.setTransferHandler(transferHandler);
    }

    public HtmlEditorPanel descriptionTab;
    public AttachmentPanel filesTab;
    public FormPanel optionsTab;
    public ClosableTabbedPane tabs;
}
