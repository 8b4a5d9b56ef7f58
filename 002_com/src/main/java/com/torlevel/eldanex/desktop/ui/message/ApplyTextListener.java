/*
 * Rewrites the compose panel's recipients text from the ids parsed out of it, minus the ids
 * HttpMessenger.difference reports, plus the user ids of every recipient map the panel now holds.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.transfer.HttpMessenger;
import com.torlevel.eldanex.desktop.ui.contacts.ContactsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

final class ApplyTextListener implements ActionListener
{
	private ComposePanel owner;
	private ContactsDialog dialog;
	private java.util.Collection initialItems;
	
	ApplyTextListener(ComposePanel parent, ContactsDialog dialog, java.util.Collection initialItems)
	{
		this.owner = parent;
		this.dialog = dialog;
		this.initialItems = initialItems;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void actionPerformed(ActionEvent ae)
	{
		// Hidden before the work starts, so the dialog closes even when the merge fails, and the
		// field then keeps its old text.
		this.dialog.setVisible(false);
		try
		{
			// Ids in this collection are removed from the parsed set before current recipients are
			// re-added, so an id present in both collections stays.
			java.util.Collection removals = HttpMessenger.difference(this.owner.recipients, this.initialItems);
			java.util.Collection<String> set = this.owner.parseRecipients();
			for(Object rem : removals)
			{
				// Each item must be a map keyed by EldanexService.userId. A wrong type throws here
				// and is reported by the catch below.
				set.remove(((Map<String,String>) rem).get(EldanexService.userId));
			}
			for(Object add : this.owner.recipients)
			{
				set.add(((Map<String,String>) add).get(EldanexService.userId));
			}
			
			// Joins with ", " and no trailing separator: a set of a, b, c gives "a, b, c", one id
			// gives "a", and an empty set gives an empty field.
			StringBuilder builder = new StringBuilder();
			Iterator<String> iterator = set.iterator();
			while(iterator.hasNext())
			{
				builder.append(iterator.next());
				if(iterator.hasNext())
				{
					builder.append(", ");
				}
			}
			this.owner.recipientsField.setText(builder.toString());
		}
		catch(Exception e)
		{
			// Any exception, including a failed cast, ends here; its message appears in an error
			// box over the main frame.
			JOptionPane.showMessageDialog(this.owner.frame.getFrame(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}		
	}
}
