/*
 * Keeps rows of name, key and owner in one table, building each statement as a string from the
 * shared keywords and handing it to the controller's disconnect or to
 * AccountManager.fetchFromSource. The constructor creates the table and then makes all three
 * columns non-null. Writes insert or delete rows, reads select by name or by all three columns,
 * and moveRecord pairs a delete with an insert per row. A null owner on write becomes "default",
 * and nearly every failure is swallowed, so callers get no error signal.
 */
package com.torlevel.eldanex.store;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.RecordStore;
import com.torlevel.eldanex.storage.ReceiveRuleController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class EntryTable implements RecordStore, SqlKeywords {

	private ReceiveRuleController controller;

	/**
	 * Null passes through unescaped, and StringBuilder or string concatenation then writes it as
	 * the text null.
	 */
	private static String escape(String value) {
		return value == null ? null : AccountManager.escapeQuotes(value);
	}

	public EntryTable(DataStore store, ReceiveRuleController rules) {
		controller = rules;
		// Each step has its own try, so a failing step doesn't skip the later ones.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(createKeyword).append(" ").append(tableKeyword)
					.append(" if not exists ").append(entryTableName)
					.append(" (");
			sb.append(ProtocolKeys.nameColumn).append(" ").append(varcharType)
					.append("(40) NOT NULL, ");
			sb.append(ProtocolKeys.keyColumn).append(" ").append(varcharType)
					.append("(75) NOT NULL, ");
			sb.append(ProtocolKeys.ownerColumn).append(" ").append(varcharType)
					.append("(40) NOT NULL, ");
			// The composite key runs key, owner, name, so inserting an identical triple twice is
			// refused and putRecord drops that error.
			sb.append("primary key").append("(").append(ProtocolKeys.keyColumn)
					.append(", ").append(ProtocolKeys.ownerColumn).append(", ")
					.append(ProtocolKeys.nameColumn).append("))");
			controller.disconnect(sb.toString());
		} catch (Exception ex) {
			;
		}
		try {
			StringBuilder sb = new StringBuilder();
			// Adds the owner column when the table lacks it; it becomes NOT NULL only in the last
			// step.
			sb.append(alterKeyword).append("  ").append(tableKeyword)
					.append(" ").append(entryTableName)
					.append(" add if not exists ");
			sb.append(ProtocolKeys.ownerColumn).append(" ").append(varcharType)
					.append("(40)");
			controller.disconnect(sb.toString());
		} catch (Throwable t) {
			;
		}
		try {
			// Null or empty names are deleted before the column turns NOT NULL, so no existing row
			// blocks that change; if the delete throws, the alter in the same try is skipped.
			controller.disconnect(deleteKeyword + " " + fromKeyword + " "
					+ entryTableName + " " + "where" + " "
					+ ProtocolKeys.nameColumn + " is NULL" + " " + "or" + " "
					+ ProtocolKeys.nameColumn + "=''");
			controller.disconnect(alterKeyword + " " + tableKeyword + " "
					+ entryTableName + " " + alterKeyword + " " + "column" + " "
					+ ProtocolKeys.nameColumn + " " + varcharType
					+ "(40) NOT NULL");
		} catch (Exception ex) {
			;
		}
		try {
			// Same two steps for key at length 75, then for owner at 40, matching the lengths at
			// creation.
			controller.disconnect(deleteKeyword + " " + fromKeyword + " "
					+ entryTableName + " " + "where" + " "
					+ ProtocolKeys.keyColumn + " is NULL" + " " + "or" + " "
					+ ProtocolKeys.keyColumn + "=''");
			controller.disconnect(alterKeyword + " " + tableKeyword + " "
					+ entryTableName + " " + alterKeyword + " " + "column" + " "
					+ ProtocolKeys.keyColumn + " " + varcharType
					+ "(75) NOT NULL");
		} catch (Exception ex) {
			;
		}
		try {
			controller.disconnect(deleteKeyword + " " + fromKeyword + " "
					+ entryTableName + " " + "where" + " "
					+ ProtocolKeys.ownerColumn + " is NULL" + " " + "or" + " "
					+ ProtocolKeys.ownerColumn + "=''");
			controller.disconnect(alterKeyword + " " + tableKeyword + " "
					+ entryTableName + " " + alterKeyword + " " + "column" + " "
					+ ProtocolKeys.ownerColumn + " " + varcharType
					+ "(40) NOT NULL");
		} catch (Exception ex) {
			;
		}
	}

	@Override
	public final void putRecord(String name, String key, String owner) {
		// For example, putRecord("a", "k", null) inserts ('a', 'k', 'default'), the owner
		// moveRecord looks for.
		String owner1 = owner;
		if (owner1 == null) {
			owner1 = "default";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("insert into").append(" ").append(entryTableName);
		sb.append(" (").append(ProtocolKeys.nameColumn).append(",")
				.append(ProtocolKeys.keyColumn).append(",")
				.append(ProtocolKeys.ownerColumn).append(")");
		sb.append("  VALUES ");
		sb.append("('").append(escape(name)).append("',").append("'")
				.append(AccountManager.escapeQuotes(key)).append("',")
				.append("'").append(AccountManager.escapeQuotes(owner1))
				.append("')");
		try {
			controller.disconnect(sb.toString());
		} catch (Exception ex) {
			;
		}
	}

	@Override
	public final void removeRecord(String name) {
		String sql = deleteKeyword + " " + fromKeyword + " " + entryTableName
				+ " " + whereKeyword + " " + ProtocolKeys.nameColumn + "='"
				+ escape(name) + "'";
		try {
			controller.disconnect(sql);
		} catch (Exception ex) {
			;
		}
	}

	@Override
	public final void replaceRecord(String name, String key, String owner) {
		String owner1 = owner;
		if (owner1 == null) {
			owner1 = "default";
		}
		// Only deletes, and only the row matching all three values, with a null owner again
		// meaning "default".
		String sql = deleteKeyword + " " + fromKeyword + " " + entryTableName
				+ " " + whereKeyword + " " + ProtocolKeys.nameColumn + "='"
				+ escape(name) + "'" + " and " + ProtocolKeys.keyColumn + "='"
				+ escape(key) + "'" + " and " + ProtocolKeys.ownerColumn + "='"
				+ escape(owner1) + "'";
		try {
			controller.disconnect(sql);
		} catch (Exception ex) {
			;
		}
	}

	@Override
	public final void setRecordValue(String key, String owner) {
		// Deletes every row for this key and owner across all names; a null owner isn't mapped to
		// "default".
		String sql = deleteKeyword + " " + fromKeyword + " " + entryTableName
				+ " " + whereKeyword + " " + ProtocolKeys.keyColumn + "='"
				+ escape(key) + "'" + " and " + ProtocolKeys.ownerColumn + "='"
				+ escape(owner) + "'";
		try {
			controller.disconnect(sql);
		} catch (Exception ex) {
			;
		}
	}

	@Override
	public final List<Map<String, String>> listRecords(String match) {
		// match must not be null, since String.replace throws NullPointerException on a null
		// replacement and nothing here catches it.
		String select = selectKeyword + " * " + fromKeyword + " "
				+ entryTableName + " " + whereKeyword + " "
				+ ProtocolKeys.nameColumn + "= '$"
				+ ProtocolKeys.nameColumn + "'";

		List<Map<String, String>> list = AccountManager.fetchFromSource(
				select.replace("$" + ProtocolKeys.nameColumn, escape(match)),
				controller);
		// An empty result is swapped for a fresh empty list.
		if (list.isEmpty()) {
			return new ArrayList<Map<String, String>>(0);
		}
		return list;
	}

	// Re-assigns every record of the key held by the default owner to the given owner.
	@Override
	public final void moveRecord(String key, String id) {
		// Rows come from controller.listRules, and each default-owned row is deleted before its
		// name is inserted under id. An exception stops the loop with earlier rows already moved.
		// A null id maps back to "default", so each row is deleted and reinserted unchanged.
		try {
			String select = "select * from "
					+ entryTableName + " where " + ProtocolKeys.keyColumn
					+ "='" + escape(key) + "' and " + ProtocolKeys.ownerColumn
					+ "='default'";
			List<Map<String, String>> rows = controller
					.listRules(select);
			Iterator<Map<String, String>> rowIterator = rows.iterator();
			while (rowIterator.hasNext()) {
				Map<String, String> map = rowIterator.next();
				replaceRecord(map.get(ProtocolKeys.nameColumn), map.get(ProtocolKeys.keyColumn), "default");
				putRecord(map.get(ProtocolKeys.nameColumn), key, id);
			}
		} catch (Exception ex) {
			;
		}
	}

	@Override
	public final boolean hasRecord(String name, String key, String owner) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(selectKeyword).append(" * ").append(fromKeyword)
					.append(" ").append(entryTableName).append(" ")
					.append(whereKeyword).append(" ")
					.append(ProtocolKeys.nameColumn).append("='").append(escape(name))
					.append("' ").append(andKeyword).append(" ")
					.append(ProtocolKeys.keyColumn).append("='").append(escape(key))
					.append("' ").append(andKeyword).append(" ")
					.append(ProtocolKeys.ownerColumn).append("='").append(escape(owner))
					.append("'");

			// True only when at least one row comes back; a failed query returns false, as no
			// match does.
			if (!AccountManager.fetchFromSource(sb.toString(), controller)
					.isEmpty()) {
				return true;
			}
		} catch (Exception ex) {
			;
		}

		return false;
	}

}
