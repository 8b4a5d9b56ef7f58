/*
 * Stores string settings as key/value rows in one table of two longtext columns, created if absent
 * by the constructor. setValue reads the current value through getValue to choose delete, insert
 * or update, and guards the owner key so a set owner changes only through a key ending in
 * "_FORCE". getValue returns the first matching row's value or the default, and listEntries hands
 * a select of the whole table to a ResultPager.
 */
package com.torlevel.eldanex.store;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.ResultPager;
import com.torlevel.eldanex.core.SettingsStore;
import com.torlevel.eldanex.storage.ReceiveRuleController;

import java.util.List;
import java.util.Map;

public final class PropertyTable implements SqlKeywords, SettingsStore {

	private ReceiveRuleController controller;

	private static String escape(String value) {
		return value == null ? null : AccountManager.escapeQuotes(value);
	}

	public PropertyTable(DataStore store, ReceiveRuleController rules) {
		controller = rules;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(createKeyword).append(" ").append(tableKeyword)
					.append(" if not exists ").append(propertyTableName)
					.append(" (").append(ProtocolKeys.propertyKeyColumn)
					.append(" ").append(longtextType).append(", ")
					.append(ProtocolKeys.value).append(" ").append(longtextType)
					.append(")");
			controller.disconnect(sb.toString());
		} catch (Exception e) {
			// A failed create is ignored and the object is still built.
			return;
		}
	}

	
	@Override
	public final void setValue(String key, String value) {	
		// An owner that is already set can only be replaced through the "_FORCE" suffix.
		if (key.equalsIgnoreCase(ProtocolKeys.ownerColumn) && !key.endsWith("_FORCE")) {
			// An absent owner reads as "", so the first owner is accepted; a different owner,
			// compared ignoring case, is dropped silently, and so is a null value, since
			// equalsIgnoreCase(null) is false.
			String oldId = getValue(ProtocolKeys.ownerColumn, "");
			if (oldId != null && !oldId.isEmpty()) {
				if (!oldId.equalsIgnoreCase(value)) {
					return;
				}
			}

		}
		if(key.endsWith("_FORCE")) {
			// replace strips every "_FORCE", so the owner key plus "_FORCE" skips the guard and is
			// written as the plain owner key.
			key=key.replace("_FORCE", "");
		}
		String sql = null;
		String oldValue = null;
		// A null value deletes the key's row.
		if (value == null) {
			sql = new StringBuilder("delete from").append(" ")
					.append(propertyTableName).append(" ").append("where")
					.append(" ").append(ProtocolKeys.propertyKeyColumn).append("='")
					.append(escape(key)).append("'").toString();
		} else {
			StringBuilder builder = new StringBuilder();
			// Null here, whether the key is absent or the lookup failed, picks insert; any other
			// value, even "", picks update.
			oldValue = getValue(key, null);
			if (null == oldValue) {
				builder.append("insert into").append(" ").append(propertyTableName);
				builder.append(" (").append(ProtocolKeys.propertyKeyColumn).append(",")
					.append(ProtocolKeys.value).append(")");
				builder.append("  VALUES ");
				builder.append("('").append(escape(key)).append("',").append("'")
					.append(AccountManager.escapeQuotes(value)).append("')");
			} else {
				builder.append(updateKeyword).append(" ")
					.append(propertyTableName).append(" ").append("set")
					.append(" ").append(ProtocolKeys.value).append("='")
					.append(AccountManager.escapeQuotes(value))
					.append("' ").append(whereKeyword).append(" ")
					.append(ProtocolKeys.propertyKeyColumn).append(" ").append("='").append(escape(key))
					.append("'");				
			}
			sql = builder.toString();
		}
		try {
			controller.disconnect(sql);
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public final String getValue(String key, String defaultVal) {
		try {
			String sql = selectKeyword
					+ " "
					+ "*"
					+ " "
					+ fromKeyword
					+ " "
					+ propertyTableName
					+ " "
					+ whereKeyword
					+ " "
					+ ProtocolKeys.propertyKeyColumn
					+ "= '"
					+ escape(key)
					+ "'";

			List<Map<String, String>> props = AccountManager.fetchFromSource(
					sql, controller);

			if (props.isEmpty()) {
				return defaultVal;
			}
			// With several rows for one key, only the first row's value is returned.
			return props.get(0).get(ProtocolKeys.value);
		} catch (Exception e) {
			// Any failure falls through to the default, as a missing key does.
			;
		}
		return defaultVal;
	}

	@Override
	public final ResultPager listEntries() {
		StringBuilder sb = new StringBuilder();
		sb.append(selectKeyword).append("  * ")
			.append(fromKeyword).append(" ").append(propertyTableName);
		return new ResultPager(controller, sb.toString(), 100L);
	}


}
