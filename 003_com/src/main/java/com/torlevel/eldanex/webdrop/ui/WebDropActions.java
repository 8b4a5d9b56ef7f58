/*
 * Carries out web drop actions for WebDropPanel inside its tabbed detail pane. Add and edit forms
 * open as tabs, and saves go to SessionManager and then close the selected tab. Delete asks for
 * confirmation first, and showDrop opens a drop's conversation as a tab. Errors from saves and
 * deletes appear in message dialogs over the main frame.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.ContactLoader;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.compose.ConversationPanel;
import com.torlevel.eldanex.compose2.MessageActionHandler;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Handles the actions on web drops: adding, editing, deleting and showing them.
 */
public final class WebDropActions {

    /**
     * The frame of this view is the parent of the confirm and error dialogs.
     */
    private MainView space;
    /**
     * This is the same tab pane that WebDropPanel shows as the right side of its split pane.
     */
    private ClosableTabbedPane dialogHost;
    private WebDropPanel panel;
    /**
     * Created once in the constructor and shared by every ConversationPanel that showDrop opens.
     */
    private MessageActionHandler service;

    public WebDropActions(WebDropPanel panel, ClosableTabbedPane dialogHost, MainView space) {
        this.space = space;
        this.dialogHost = dialogHost;
        this.panel = panel;
        service = new MessageActionHandler(dialogHost, space);
    }

    /**
     * Shows the add dialog.
     */
    public void showAddDialog() {
        WebDropEditPanel shareAddPanel = new WebDropEditPanel(this);
        dialogHost.addTab("New Web Drop",
                new ImageIcon(getClass().getResource("/icons/webdropadd-24.png")),
                shareAddPanel, true, true, null);
    }

    /**
     * Adds a web drop.
     */
    public void addDrop(final String name, final String description, final String limit, final Map details) {
        try {
            // Writes the limit into the caller's details map itself, so the caller's map changes
            // too.
            details.put(ProtocolKeys.sizeLimit, limit);
            // The key is built from the name with the value 3. loadDrops passes that same value to
            // listSpacesByType.
            SessionManager.getInstance().addWebDrop(SessionManager.buildTransferKey(name, (byte) 3, ""), name, description, details);
            // The tab closes only when addWebDrop returns normally. On an exception, the form
            // stays open with its input and the message is shown.
            dialogHost.removeSelectedTab();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(space.getFrame(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shows the edit dialog of a web drop.
     */
    public void showEditDialog(final Map drop) {
        // Details are fetched fresh from SessionManager for the drop's id rather than taken from
        // any row.
        ShareEditPanel shareEditPanel = new ShareEditPanel(drop, SessionManager.getInstance().getDetails((String) drop.get(ProtocolKeys.dropId)), this);
        // The form goes into tab index 1 through replaceTab, titled with the drop's subject. For
        // example, subject Photos gives Edit Web Drop Photos.
        dialogHost.replaceTab(1, "Edit Web Drop " + (String) drop.get(ProtocolKeys.subject),
                new ImageIcon(getClass().getResource("/icons/webdropadd-24.png")),
                shareEditPanel, true, true, null);
    }

    /**
     * Updates a web drop.
     */
    public void updateDrop(final String dropId, final String description, final String limit, final Map details) {
        try {
            // Same pattern as addDrop: the caller's map gets the limit, and the tab closes only if
            // updateSpaceMap succeeds.
            details.put(ProtocolKeys.sizeLimit, limit);
            SessionManager.getInstance().updateSpaceMap(dropId, description, details);
            dialogHost.removeSelectedTab();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(space.getFrame(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Deletes a web drop after asking for confirmation.
     */
    public void deleteDrop(final Map drop) {
        try {
            // Only YES_OPTION deletes; No, Cancel or closing the dialog leave the drop
            // untouched.
            int result = JOptionPane.showConfirmDialog(space.getFrame(), "<html>Are you sure you want to delete?</html>");
            if (result == JOptionPane.YES_OPTION) {
                try {
                    // The drop's space is deleted before its items are removed.
                    SessionManager.getInstance().deleteMessageSpace((String) drop.get(ProtocolKeys.dropId));
                    // Items are looked up by the same drop id that was just deleted.
                    AccountManager.removeItems((String) drop.get(ProtocolKeys.dropId), true);
                    // Closes the tab titled with the drop's subject, which is the title that
                    // showDrop gives it.
                    dialogHost.removeTabByTitle((String) drop.get(ProtocolKeys.subject));
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(space.getFrame(), ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
                // Runs even when deletion failed, so the list reflects what is actually left.
                panel.refresh();
            }
        } catch (Exception ex1) {
        }
    }

    /**
     * Opens a web drop in a new tab.
     */
    public void showDrop(final Map drop) {
        // The drop map is converted with ContactLoader.toItem before the panel is built.
        ConversationPanel convPanel = new ConversationPanel(ContactLoader.toItem(drop), service, space);
        convPanel.hideNewCommentButton();
        convPanel.hideDeleteButton();
        // The tab title is the drop's subject, which deleteDrop later uses to find and close it.
        dialogHost.addTab((String) drop.get(ProtocolKeys.subject),
                new ImageIcon(getClass().getResource("/icons/webdrop-24.png")),
                convPanel, true, true, null);
        // The conversation is loaded only after the panel has been added as a tab.
        convPanel.reloadConversation();
    }
}
