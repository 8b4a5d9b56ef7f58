/*
 * Shows one conversation as a toolbar, a scrolling list of its comments and a comment editor
 * underneath. reloadConversation builds a ResultPager query for the conversation's child records
 * sorted by date, fetches the current page and passes it to showMessages. showMessages starts a
 * ConversationLoader to fill messageContainer. The navigation bar shares the same pager and
 * delivers later pages through refreshListener. SPACECHANGED events and the sort combo trigger
 * full reloads. The syncing flag, set here and cleared by the loader, keeps reloads from
 * overlapping, and perform must be called to stop event delivery.
 */
package com.torlevel.eldanex.compose;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.ResultPager;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.ContactLoader;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.ResultsNavigationBar;
import com.torlevel.eldanex.ui.widgets.SettingKey;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;
import com.torlevel.eldanex.compose2.PanelHost;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

//
// ConversationPanel
//
// This shows an embedded message editor and message list.
//

public final class ConversationPanel extends JPanel implements PairHandler, Action2 {

    // Construction.
    public ConversationPanel() {
        // The no-argument form builds the controls with null conversation, host and tabs, and
        // starts no load.
        buildUi();
        toolBar.remove(deleteButton);
    }

    /**
     * The PanelHost argument is kept as tabs and the MainView as host. Both, with conversation,
     * must be set before buildUi, which passes them to the CommentEditorPanel.
     */
    public ConversationPanel(FileSelection existingItem, PanelHost host, MainView mainFrame) {
        conversation = existingItem;
        this.host = mainFrame;
        tabs = host;

        buildUi();
        toolBar.remove(deleteButton);
        toolBar.remove(newCommentButton);
        
        // Restores the saved sort choice before the first load, defaulting to 0 (recent first).
        // Setting it can fire the sort listener, which reloads as well; the syncing guard then
        // makes the later reload return early while that load is in progress.
        sortOrder.setSelectedIndex(Preferences.getInt(SettingKey.CONVERSATION_SORTDATE_INDEX.name(), 0));
        
        // The bar gets the main view as its busy tracker and refreshListener as the receiver of
        // the pages it fetches.
        refreshControl.setBusyTracker(mainFrame);
        refreshControl.setController(refreshListener);
        reloadConversation();
        
        // The registration lasts until perform removes it.
        Events.addListener(EventType.SPACECHANGED, this);
    }
    
    // Event handling.
    @Override
    public final void handle(Object eventType, Object eventData) {
        // Only SPACECHANGED events count. The event data must read "8" or "6" as text, built with
        // the same Byte.toString form the query uses for its object type.
        if (!eventType.toString().equalsIgnoreCase(EventType.SPACECHANGED.name())) return;
        if (eventData != null) {
            if (eventData.toString().equalsIgnoreCase(Byte.toString((byte) 8))) reloadConversation();
            else if (eventData.toString().equalsIgnoreCase(Byte.toString((byte) 6))) reloadConversation();
        }
    }

    public final void reloadConversation() {
        
        // Returns at once if a load is already in flight; ConversationLoader.done resets the flag.
        if (!syncing.compareAndSet(false, true)) return;
    	
        // Carries the previous pager's offset into the new one, so a reload stays on the same
        // page. It is 0 on the first call because results is still null.
        long remainingCount = 0;
        if (results != null) remainingCount = results.getCurrentOffset();
        
        Set<Byte> objectTypes = new HashSet<Byte>();
        objectTypes.add((byte) 6);
    	
        // Index 0 ("Show Recent First") gives a descending date sort; any other index gives
        // ascending.
        boolean ascending = (sortOrder.getSelectedIndex() != 0);
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put(ProtocolKeys.OBJECT_TYPE, Byte.toString((byte) 6));
        queryParams.put(ProtocolKeys.PARENT_ID, conversation.getSpaceId());
        // The page size comes from preferences, defaulting to 10.
        results = SessionManager.getInstance().createRecord(null, objectTypes, new HashSet<String>(), queryParams, ProtocolKeys.DATE, ascending, Preferences.getInt(SettingKey.MESSAGES_DISPLAYCOUNT.name(), 10), false);
        
        if (remainingCount > 0) {
            results.setOffset(remainingCount);
        }
        // The navigation bar is pointed at the new pager, so its paging follows this query.
        refreshControl.setResults(results);
        
        List entries;
        // A failed fetch shows the error and continues with an empty list, so the loader still
        // runs and clears syncing.
        try {
            entries = results.nextPage();
        } catch (Exception e) {
            entries = new LinkedList();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Problem", JOptionPane.ERROR_MESSAGE);
        }
        showMessages(ContactLoader.toItems(entries));
    }
    
    /**
     * A fresh loader is needed for each call because a SwingWorker executes only once.
     */
    final void showMessages(List<FileSelection> items) {
        final ConversationLoader loader = new ConversationLoader(this, items);
        loader.execute();
    }

    // Toolbar button visibility.
    
    public final void hideNewCommentButton() {
        toolBar.remove(newCommentButton);
    }

    public final void hideDeleteButton() {
        toolBar.remove(deleteButton);
    }

    // Dispose code.
    @Override
    public final void perform() {
        // Unregisters from SPACECHANGED so a discarded panel stops reloading.
        Events.removeListener(EventType.SPACECHANGED, this);
    }

    /**
     * Receives a page of raw entries from the navigation bar, converts them with
     * ContactLoader.toItems and shows them through showMessages, without checking or setting the
     * syncing flag.
     */
    private final class EventListener implements PairHandler {

        @Override
        public final void handle(Object pairKey, Object pairValue) {
			List matches = (List) pairValue;
            List<FileSelection> entries;
            try {
            	entries = ContactLoader.toItems(matches);
	            showMessages(entries);
	        } catch (Exception e) {
	            JOptionPane.showMessageDialog(ConversationPanel.this, e.getMessage(), "Problem", JOptionPane.ERROR_MESSAGE);
	        }
        }
    }
    
    private EventListener refreshListener = new EventListener(); 

    // Component setup.
    private void buildUi() {

        // Lays the panel out in grid rows: the toolbar at row 0, the message list at row 1 taking
        // all spare height, and the comment editor at row 2.
        toolBar = new JToolBar();
        syncButton = new JButton();
        newCommentButton = new JButton();
        deleteButton = new JButton();
        sortOrder = new JComboBox<String>();
        refreshControl = new ResultsNavigationBar();
        messageContainer = new VerticalListScrollPane();
        messageList = new CommentEditorPanel(conversation, host, tabs);

        setBackground(new Color(255, 255, 255));
        setLayout(new GridBagLayout());

        toolBar.setBackground(new Color(255, 255, 255));
        toolBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        syncButton.setBackground(new Color(255, 255, 255));
        syncButton.setIcon(new ImageIcon(getClass().getResource("/icons/sendreceive-20.png")));
        syncButton.setText("Sync");
        syncButton.setToolTipText("Sync");
        syncButton.setDoubleBuffered(true);
        syncButton.setFocusable(false);
        syncButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        syncButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // host.refresh and host.reset surround the whole handler, including both dialogs.
                host.refresh();
                try {
                    Object[] options = new Object[] { "Only changes", "Everything" };
                    int selectedOption; 
                    // Closing the dialog returns -1, which skips the sync. Choice 0, "Only
                    // changes", passes false; choice 1, "Everything", passes true.
                    selectedOption = JOptionPane.showOptionDialog(host.getFrame(), "Select an option.", "Sync", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                    if (selectedOption >= 0) {
                        SyncThread sync = new SyncThread(ConversationPanel.this, (selectedOption != 0));
                        sync.setPriority(Thread.MIN_PRIORITY);
                        // The sync runs on its own low-priority thread, so the notice below
                        // appears when the sync starts, not when it finishes.
                        sync.start();
                        JOptionPane.showMessageDialog(host.getFrame(),"In process. This could take some time.");
                    }
                } catch (Exception x) {
                    JOptionPane.showMessageDialog(host.getFrame(), x.getMessage(), "Problem", JOptionPane.ERROR_MESSAGE);
                }
                host.reset();
            }
        });
        toolBar.add(syncButton);

        newCommentButton.setBackground(new Color(255, 255, 255));
        newCommentButton.setIcon(new ImageIcon(getClass().getResource("/icons/convadd-20.png")));
        newCommentButton.setText("New Comment");
        newCommentButton.setFocusable(false);
        newCommentButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        newCommentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The member check only warns; the new-comment tab opens even when the list is
                // empty.
                Collection<?> memberList = SessionManager.getInstance().listRecords(conversation.getSpaceId());
                if (memberList.isEmpty()) {
                	JOptionPane.showMessageDialog(
							ConversationPanel.this, 
							"<html>There are no members in this conversation.<br>If you own this conversation, then add some members.</html>",
                			"No Members", 
							JOptionPane.WARNING_MESSAGE
						);
                }
                CommentPanel messageEditor = new CommentPanel(conversation, host, tabs);
                tabs.addTab(
					"New Comment",
					new ImageIcon(getClass().getResource("/icons/convadd-24.png")),
					messageEditor, 
					true,
					true,
					null
				);
            }
        });
        toolBar.add(newCommentButton);

        deleteButton.setBackground(new Color(255, 255, 255));
        deleteButton.setIcon(new ImageIcon(getClass().getResource("/icons/delete-20.png")));
        deleteButton.setText("Delete Conversation");
        deleteButton.setFocusable(false);
        deleteButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        deleteButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                
                // When a tab host is present, deletion is handed to it and no confirmation is
                // shown here.
                if (tabs != null) {
                    tabs.deleteItem(conversation);
                    return;
                }
                String description = "<html>Are you sure you want to permanently delete this conversation?<br><b>This cannot be undone.</b></html>";
                Object[] options = new Object[] {"Delete Message, Comments & Files", "Delete Message & Comments"};
                // showConfirmDialog returns YES_OPTION for Yes, which equals OK_OPTION, so Yes
                // confirms.
                if (JOptionPane.showConfirmDialog(host.getFrame(), description) == JOptionPane.OK_OPTION) {
                	host.refresh();
                    try {
                        // Items are removed before the message space itself. If either call
                        // throws, a warning is shown and any step after it is skipped.
                        AccountManager.removeItems(conversation.getSpaceId(), false);
                        SessionManager.getInstance().deleteMessageSpace(conversation.getSpaceId());
                    } catch (Exception x) {
                        JOptionPane.showMessageDialog(
                        		ConversationPanel.this, 
                				x.getMessage(), 
                				"Failed to delete", 
                				JOptionPane.WARNING_MESSAGE);
                    } finally {
                    	// Runs after success or failure, so host.refresh is always paired with
                    	// reset.
                    	host.reset();
                    }
                }
            }
        });
        toolBar.add(deleteButton);

        sortOrder.setModel(new DefaultComboBoxModel<String>(new String[] { "Show Recent First", "Show Oldest First" }));
        sortOrder.setMaximumSize(new Dimension(200, Short.MAX_VALUE));
        sortOrder.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                // Saves the index as text under the same key the constructor reads, then reloads
                // in the new order.
                Preferences.put(SettingKey.CONVERSATION_SORTDATE_INDEX.name(), Integer.toString(sortOrder.getSelectedIndex()));
                reloadConversation();
            }
        });
        toolBar.add(sortOrder);

        refreshControl.setRollover(true);
        toolBar.add(refreshControl);
        
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        add(toolBar, constraints);

        messageContainer.setBackground(new Color(255, 255, 255));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        add(messageContainer, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        // Five pixels separate the editor from the list above it.
        constraints.insets = new Insets(5, 0, 0, 0);
        add(messageList, constraints);
    }

    // Swing controls.
    private CommentEditorPanel messageList;
    private JToolBar toolBar;
    private JButton newCommentButton;
    private JButton syncButton;

    /**
     * The package-private fields from here on are read directly by ConversationLoader.
     */
    MainView host;
    private JButton deleteButton;
    private ResultsNavigationBar refreshControl;
	/**
	 * True from the start of reloadConversation until the loader's done.
	 */
	AtomicBoolean syncing = new AtomicBoolean(false);
    VerticalListScrollPane messageContainer;
    JComboBox sortOrder;
    FileSelection conversation;

    /**
     * Shown at the top of the list while a load runs, and removed in the loader's done.
     */
    JLabel iconLabel = new JLabel(FileIcons.loaderIcon);
    /**
     * Null until the first reload; each later reload copies its offset before replacing it.
     */
    ResultPager results;
    PanelHost tabs;
}
