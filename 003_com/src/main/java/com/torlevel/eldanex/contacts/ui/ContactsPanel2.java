package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Selectable contacts browser: a find field, an Add button for a new contact by e-mail, and one
 * check box per contact. The bound selection holds the maps of the checked contacts.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class ContactsPanel2 extends JPanel {
	MainView context;
	private Collection selection = new HashSet();
	private JTextField txtFind = new JTextField();
	private JButton btnCreate = new JButton("Add");
	private JPanel listPanel = new JPanel();

	public ContactsPanel2(MainView context) {
		this.context = context;
		setLayout(new BorderLayout());
		JPanel top = new JPanel(new BorderLayout());
		txtFind.setToolTipText("Find contacts");
		txtFind.addActionListener(new ContactsActionListenerOne(this));
		txtFind.addKeyListener(new ContactsKeyReleaseListener(this));
		btnCreate.setToolTipText("Add a new contact by e-mail address");
		btnCreate.addActionListener(new ContactsActionListenerTwo(this));
		top.add(txtFind, BorderLayout.CENTER);
		top.add(btnCreate, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		add(new JScrollPane(listPanel), BorderLayout.CENTER);
		populateList();
	}

	/**
	 * The given collection is the live selection: checking or unchecking a contact adds or removes
	 * its map there.
	 */
	public final void bindSelection(Collection selected) {
		this.selection = selected;
		populateList();
	}

	public final void setContacts(Collection selected) {
		bindSelection(selected);
	}

	final void populateList() {
		listPanel.removeAll();
		String filter = txtFind.getText().trim().toLowerCase();
		List contacts = ContactManager.getInstance().getAllContacts();
		for (Iterator it = contacts.iterator(); it.hasNext();) {
			final Map contact = (Map) it.next();
			String userId = (String) contact.get(ProtocolKeys.userId);
			String label = ContactManager.getInstance().getDisplayName(userId);
			if (!filter.isEmpty() && !(label + " " + userId).toLowerCase().contains(filter)) {
				continue;
			}
			final JCheckBox box = new JCheckBox(label + " (" + userId + ")", isSelected(userId));
			box.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					select(contact, box.isSelected());
				}
			});
			listPanel.add(box);
		}
		listPanel.revalidate();
		listPanel.repaint();
	}

	private boolean isSelected(String userId) {
		for (Object o : selection) {
			if (o instanceof Map && userId != null && userId.equalsIgnoreCase((String) ((Map) o).get(ProtocolKeys.userId))) {
				return true;
			}
		}
		return false;
	}

	private void select(Map contact, boolean selected) {
		String userId = (String) contact.get(ProtocolKeys.userId);
		for (Iterator it = selection.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof Map && userId != null && userId.equalsIgnoreCase((String) ((Map) o).get(ProtocolKeys.userId))) {
				it.remove();
			}
		}
		if (selected) {
			selection.add(contact);
		}
	}

	void txtFindActionPerformed(ActionEvent evt) {
		populateList();
	}

	void txtFindKeyReleased(KeyEvent evt) {
		populateList();
	}

	void btnCreateActionPerformed(ActionEvent evt) {
		String email = JOptionPane.showInputDialog(this, "E-mail address of the new contact:", txtFind.getText());
		if (email != null && !email.trim().isEmpty()) {
			try {
				ContactManager.getInstance().addContact(email.trim(), "default");
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
			populateList();
		}
	}
}
