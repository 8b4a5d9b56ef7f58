/*
 * Lists a space's recipients as a vertical column of labels, one per record from the session
 * manager. A label gets the completed icon when the session manager reports the space has that key
 * and value, otherwise the warning icon if the space has expired, otherwise no icon.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.model.FileSelection;

import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class MemberListPanel extends JPanel {

	public MemberListPanel() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
	}

	public MemberListPanel(FileSelection space) {
		this();
		for(Map recipientEntry : (List<Map>)SessionManager.getInstance().listRecords(space.getSpaceId())) {
			// Failures are caught per record, so a record whose key or value is not a String drops
			// only its own label.
			try {
				JLabel label = new JLabel(ContactManager.getInstance().formatEntry((String)recipientEntry.get(ProtocolKeys.propertyKey), (String)recipientEntry.get(ProtocolKeys.propertyValue)));
				if(SessionManager.getInstance().hasProperty(space.getSpaceId(), (String)recipientEntry.get(ProtocolKeys.propertyKey), (String)recipientEntry.get(ProtocolKeys.propertyValue))) {
					label.setIcon(FileIcons.completedIcon);
				}
				else if(space.isExpired()) {
					label.setIcon(FileIcons.warningIcon);
				}
				add(label);
			} 
			catch(Exception ignored) {}		      
		}
	}
	
}
