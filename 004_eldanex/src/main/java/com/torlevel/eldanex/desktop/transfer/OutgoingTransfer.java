/*
 * Describes a sent mail summary that carries a list of file beans, and decides whether it has
 * reached every recipient and whether it has gone stale. isComplete asks the client singleton
 * about each recipient at most once per object, then keeps returning the stored complete flag;
 * isStale builds on that answer. Equality and hashing both use the key without regard to case, so
 * the two agree.
 */
package com.torlevel.eldanex.desktop.transfer;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.MailSummary;
import com.jallevel.common.util.ItemBean;
import com.jallevel.common.util.ItemProperty;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class OutgoingTransfer extends MailSummary {
	private List files2;
	/**
	 * Set after the first recipient check, so later isComplete calls return the stored flag
	 * without asking the client again.
	 */
	private boolean resolved = false;

	public OutgoingTransfer(String key, String from, Set to, String subject,
			String extra, byte flags, Date sent) {
		super(key, from, to, subject, extra, flags, sent);
	}

	public final void setFiles2(List files) {
		this.files2 = files;
	}

	public final List getFiles() {
		return files2;
	}

	public final Map getFilesByName() {
		Map files = new HashMap();
		if ((files2 == null) || (files2.isEmpty()))
			return files;

		Iterator it = files2.iterator();
		while (it.hasNext()) {
			ItemBean bean = (ItemBean) it.next();
			// Each bean must carry FILENAME and URI properties; a repeated file name replaces the
			// earlier entry in the map.
			files.put(bean.getProperty("FILENAME").toString(), new File(bean
					.getProperty(ItemProperty.URI.toString()).toString()));
		}

		return files;
	}

	@Override
	public final int countFiles() {
		if (files2 == null)
			return 0;
		else
			return files2.size();
	}

	@Override
	public final String toString() {
		StringBuilder b = new StringBuilder();
		b.append("From:").append(this.from).append(", sub:")
				.append(this.subject).append(", to:").append(this.recipients)
				.append(", files:");
		if (this.files2 == null)
			b.append("0 files");
		else
			b.append(this.files2);

		return b.toString();
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof OutgoingTransfer) {
			OutgoingTransfer t = (OutgoingTransfer) o;

			if (t.getKey().equalsIgnoreCase(getKey())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		// Lower-cased with the ROOT locale so keys that the case-insensitive equals treats as
		// equal also hash alike.
		return (getKey().toLowerCase(java.util.Locale.ROOT).hashCode());
	}

	@Override
	public final boolean isComplete() {
		// Only a flag of 1 with no earlier check leads to a per-recipient lookup; any other flag
		// returns complete unchanged.
		if ((flags != 1) || (resolved)) {
			return complete;
		} else {
			Collection missingContacts = new HashSet();
			missingContacts.addAll(recipients);

			Collection toRemove = new HashSet();
			Iterator contacts = missingContacts.iterator();

			while (contacts.hasNext()) {
				String userId = (String) contacts.next();
				if (EldanexClient.getInstance().isSent(this.key, userId)) {
					toRemove.add(userId);
				}
			}

			missingContacts.removeAll(toRemove);

			// Complete becomes true only when every recipient has been sent to; otherwise it keeps
			// its earlier value and is never set to false here.
			if (missingContacts.isEmpty()) {
				complete = true;
			}

			resolved = true;

			return complete;
		}
	}

	@Override
	public final boolean isStale() {
		boolean stale = false;

		if (isComplete())
			return stale;

		long now = System.currentTimeMillis();
		long then = date.getTime();

		// 86400000 ms is 24 hours, so an incomplete transfer sent more than a day ago counts as
		// stale.
		if ((now - then) > 86400000L) {
			stale = true;
		}

		return stale;
	}
}
