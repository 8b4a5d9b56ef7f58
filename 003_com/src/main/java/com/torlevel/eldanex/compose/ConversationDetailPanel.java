/*
 * Shows one conversation space in a tab pane with a Conversation tab and, when built with a space,
 * host and view, Files and Members tabs as well. That constructor also registers for SPACECHANGED
 * events, on which handle reloads the conversation and refreshes the members; perform removes the
 * registration. Member-list actions go to a ConversationEventHandler, which uses the
 * package-private space, conversationPane and memberView fields.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.compose2.PanelHost;
import com.torlevel.eldanex.compose2.TransferDetailPanel;
import com.torlevel.eldanex.contacts.ui.GroupPanel;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.ui.widgets.SettingKey;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public final class ConversationDetailPanel extends JPanel implements PairHandler, Action2 {

    FileSelection space;
    private MainView context;
    private ClosableTabbedPane tabPane;
    ConversationPanel conversationPane;
    private PanelHost spaceHandle;
    private PairHandler eventHandler;
    private TransferDetailPanel filesPanel;
    GroupPanel memberView;
    
    /**
     * Builds only the Conversation tab; space, host and context stay null and no event listener is
     * registered.
     */
    public ConversationDetailPanel() {
    	eventHandler = new ConversationEventHandler(this);
    	buildLayout();
    }
    
    public ConversationDetailPanel(FileSelection space, PanelHost groupHandle, MainView context) {
        // Created first because memberView is handed it as its listener below.
        eventHandler = new ConversationEventHandler(this);
        this.space = space;
        this.context = context;
        spaceHandle = groupHandle;
        // The three fields are set before buildLayout, which passes them straight into the new
        // ConversationPanel.
        buildLayout();
        filesPanel = new TransferDetailPanel(space, context, false);
        tabPane.addTab("Files", filesPanel);
        memberView = new GroupPanel(context, SessionManager.getInstance().getSummary(space.getSpaceId()));
        memberView.setTransferHandler(null);
        memberView.setListener(eventHandler);
        memberView.removeDeleteButton();
        memberView.removeMessageButton();
        memberView.setBorder(new TitledBorder(""));
        tabPane.addTab("Members", memberView);
        Events.addListener(EventType.SPACECHANGED, this);
        tabPane.selectSavedTab(SettingKey.CONVMESSAGE_TABTITLE.name());
        conversationPane.reloadConversation();
    }

    /**
     * The event is matched by name, ignoring case, and the payload is not looked at.
     */
    @Override
    public final void handle(Object event, Object payload) {if(event.toString().equalsIgnoreCase(EventType.SPACECHANGED.name())) {conversationPane.reloadConversation(); memberView.refresh();}}

    @Override
    public final void perform() {Events.removeListener(EventType.SPACECHANGED, this);}
    
    private void buildLayout() {
        tabPane = new ClosableTabbedPane();
        conversationPane = new ConversationPanel(space, spaceHandle, context);
        setBackground(new Color(255, 255, 255));
        setLayout(new BorderLayout());
        tabPane.addTab("Conversation", conversationPane);
        add(tabPane, BorderLayout.CENTER);    	
    }
    
    
}
