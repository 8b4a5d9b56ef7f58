/*
 * Lays out the conversations screen: a toolbar with Send & Receive and New Conversation buttons
 * above a split pane whose left side is a search bar over a conversation list and whose right side
 * is a tab pane. The search bar works through a MessageActionHandler that opens conversations in
 * the tab pane. search() refills the list at startup, when a SPACECHANGED event carries the
 * payload 8 or 6, and when a CLOSE_SELECTED_TAB event arrives. New Conversation puts a
 * ProjectCreatePanel into the tabs with this panel as its listener, which sends CLOSE_SELECTED_TAB
 * back once a conversation is created. perform undoes the event registration and empties the tabs.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.compose2.MessageActionHandler;
import com.torlevel.eldanex.compose2.PanelHost;
import com.torlevel.eldanex.compose2.SearchBar;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;
import com.torlevel.eldanex.ui.widgets.Sizes;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class ConversationsPanel extends JPanel implements PairHandler, Action2 {
	
	private MainView context;
    /**
     * Space type codes handed to the search bar; the constructor puts only the byte 8 in it.
     */
    private Collection spaceEventTypes = new HashSet();
    /**
     * Passed to the search bar alongside spaceEventTypes; this panel never adds to it.
     */
    private Collection pendingTypes = new HashSet();
	private ClosableTabbedPane tabPane;
	private JButton newConversationButton;
	private JPanel listPanel;
	private JSplitPane splitPane;
	private SearchBar messageToolBar;
	private JToolBar mainToolBar;
	private VerticalListScrollPane messageList;
	private PanelHost conversationView;
	private JButton sendReceiveButton;

	public ConversationsPanel(MainView contextView) {
		JLabel spinnerLabel = new JLabel(FileIcons.loaderIcon);
        context = contextView;
        mainToolBar = new JToolBar();
        sendReceiveButton = new JButton();
        newConversationButton = new JButton();
        splitPane = new JSplitPane();
        listPanel = new JPanel();
        messageToolBar = new SearchBar();
        messageList = new VerticalListScrollPane();
        tabPane = new ClosableTabbedPane();

        setBackground(new Color(255, 255, 255));
        setLayout(new BorderLayout(0, 5));
        
        mainToolBar.setBackground(new Color(255, 255, 255));
        mainToolBar.setFloatable(false);
        mainToolBar.setRollover(true);

        sendReceiveButton.setBackground(new Color(255, 255, 255));
        sendReceiveButton.setIcon(new ImageIcon(getClass().getResource("/icons/sendreceive-24.png"))); // NOI18N
        sendReceiveButton.setText("Send & Receive");
        sendReceiveButton.setFocusable(false);
        sendReceiveButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        sendReceiveButton.addActionListener(new SendReceiveListener(this));
        mainToolBar.add(sendReceiveButton);

        newConversationButton.setBackground(new Color(255, 255, 255));
        newConversationButton.setIcon(new ImageIcon(getClass().getResource("/icons/convadd-24.png"))); // NOI18N
        newConversationButton.setText("New Conversation");
        newConversationButton.setFocusable(false);
        newConversationButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        newConversationButton.addActionListener(new NewConversationListener(this));
        mainToolBar.add(newConversationButton);

        add(mainToolBar, BorderLayout.PAGE_START);

        splitPane.setBackground(new Color(255, 255, 255));
        splitPane.setBorder(null);

        listPanel.setBackground(new Color(255, 255, 255));
        listPanel.setLayout(new BorderLayout(0, 5));

        messageToolBar.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        messageToolBar.setRollover(true);
        listPanel.add(messageToolBar, BorderLayout.NORTH);
        listPanel.add(messageList, BorderLayout.CENTER);

        splitPane.setLeftComponent(listPanel);

        tabPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        splitPane.setRightComponent(tabPane);

        add(splitPane, BorderLayout.CENTER);
			
	        // space type shown in this panel
	        spaceEventTypes.add((byte) 8);
	        // Opens selected conversations as tabs in tabPane, so it is created after tabPane and
	        // before configure receives it.
	        conversationView = new MessageActionHandler(tabPane, context);
	        messageList.setMinimumSize(Sizes.fallbackSize);
	        messageList.setPreferredSize(Sizes.defaultSize);
	        // Configure comes before the first search, so that search already has this handler,
	        // the type set and the list to fill.
	        messageToolBar.configure(conversationView, context, spaceEventTypes, pendingTypes, messageList, true);
	        messageToolBar.search();
	        Events.addListener(EventType.SPACECHANGED, this);
	        // Both split-pane calls size the panes relative to the frame taken from context.
	        Layouts.configureSplitPane(context.getFrame(), splitPane);
	        Layouts.setLeftPaneSize(context.getFrame(), splitPane);
    }
	
	@Override
	public final void handle(Object event, Object payload) {
		try {
			// Event and payload are compared by their string forms: a boxed byte 8 gives "8" and
			// matches, as does the String "8"; a null payload skips this branch. Matching by name
			// also lets NavigationTarget values reach the next branch through the same handler.
			if(event.toString().equalsIgnoreCase(EventType.SPACECHANGED.name()) && (payload != null) && (payload.toString().equalsIgnoreCase(Byte.toString((byte) 8)) || payload.toString().equalsIgnoreCase(Byte.toString((byte) 6)))) {
				messageToolBar.search();
			}
			else if(event.toString().equalsIgnoreCase(NavigationTarget.CLOSE_SELECTED_TAB.name())) {
				// Reached when ProjectAddListener reports a created conversation: the selected tab
				// is closed and the list is searched again.
				tabPane.removeSelectedTab();
				messageToolBar.search();
			}
		}
		catch(Exception ignored) {}
	}
	
	@Override
	public final void perform() {
        Events.removeListener(EventType.SPACECHANGED, this);
        tabPane.removeAllTabs();
	}
	
	public final void addNewConversationTab() {
		// Each click builds a fresh ProjectCreatePanel, which loads all contacts again, and puts
		// it at tab index 1 with this panel as its event listener.
		tabPane.replaceTab(
				1,
				"New Conversation", 
				new ImageIcon(getClass().getResource("/icons/convadd-24.png")),
				new ProjectCreatePanel(context, this),
				true,
				true,
				null);
	}
}
