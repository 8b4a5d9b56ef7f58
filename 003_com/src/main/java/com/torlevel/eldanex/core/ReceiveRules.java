/*
 * Keeps receive rules in an XML file in the configuration directory, each rule mapping a key name
 * and value to a destination folder, behind a lazily created singleton. The constructor and
 * reloadIfChanged read the file through load, which falls back to an empty rules document and
 * renames rules beyond the licensed count; the static methods then query or edit the in-memory
 * document and write it back through save. load, save, listRules, removeRuleNode and addRule's
 * edit block all lock the instance's monitor. Failures inside load, save, lookups and addRule's
 * edit block are swallowed.
 */
package com.torlevel.eldanex.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Node;

import com.eldanex.email.AccountManager;

public final class ReceiveRules {
	/**
	 * Set once by getInstance; every static entry point works on this object.
	 */
	public static ReceiveRules instance;
	private File file = new File(SessionManager.getConfDirectory(),
			"receiverules.xml");
	private XmlDocument xmlDoc;
	/**
	 * File modification time seen at the last load; reloadIfChanged reloads on any difference,
	 * even a move to an older time.
	 */
	private long lastModified;

	private ReceiveRules() {
		// load runs before the time is read, so when load creates a missing file through save,
		// that new file's time is recorded and the first reloadIfChanged does not reload it.
		load();
		lastModified = file.lastModified();
	}

	/**
	 * Lazy creation under the class lock, so concurrent first callers build and load only one
	 * instance.
	 */
	private static synchronized ReceiveRules getInstance() {
		if (instance == null) {
			ReceiveRules recordsUpdate = new ReceiveRules();
			instance = recordsUpdate;
		}
		return instance;
	}

	public final void reloadIfChanged() {
		if (lastModified != file.lastModified()) {
			lastModified = file.lastModified();
			load();
		}
	}

	private synchronized void load() {
		String defaultXmlRules = "<rules note=\""
				+ "BE CAREFUL MAKING CHANGES TO THIS FILE!!! READ THE DOCUMENTATION BEFORE YOU DO SO.\">"
				+ "</rules>";

		try {
			File fileToBackup = file;
			try {
				if (fileToBackup.exists()) {
					FileInputStream fileInputStream = new FileInputStream(
							fileToBackup);
					try {
						this.xmlDoc = new XmlDocument(fileInputStream);
					} finally {
						fileInputStream.close();
					}
				} else {
					this.xmlDoc = new XmlDocument(defaultXmlRules);
					// Writes the default document so the file exists next time; save writes
					// nothing while SessionManager has no database.
					save();
				}
			} catch (Exception e) {
				// On a reload a parse failure keeps the previously loaded document; only the first
				// load falls back to the empty default.
				if (this.xmlDoc == null) {
					this.xmlDoc = new XmlDocument(defaultXmlRules);
				}
			}
			// KEEPSOURCEPATH defaults to true; a value setKeepSourcePath stored before is kept.
			if (this.xmlDoc.getText("/KEEPSOURCEPATH").isEmpty())
				this.xmlDoc.setText("", "KEEPSOURCEPATH", "true");
			String licensingString = SyncFeature.Sync_RuleCount.name();
			int rulecount = AccountManager.getFeatureIntNow(licensingString);
			List currentXmlRules = this.xmlDoc.selectElements("//rule");
			// Example: a licensed count of 3 with 5 rules renames the rules at indexes 3 and 4 and
			// reports "Receive rules license allows 3. Rules defined 5."; with exactly 3 rules the
			// loop does nothing.
			if (currentXmlRules.size() >= rulecount) {
				boolean rulesCleaned = false;
				// rules beyond the licensed count are disabled by renaming them
				for (int i = rulecount; i < currentXmlRules.size(); ++i) {
					Node ruleToDelete = (Node) currentXmlRules.get(i);
					// Renamed elements stay in the file but no longer match //rule, so lookups,
					// listings and the quota check in addRule ignore them.
					xmlDoc.document.renameNode(ruleToDelete,
							ruleToDelete.getNamespaceURI(), "ruleextra");
					rulesCleaned = true;
				}
				if (rulesCleaned) {
					String message = "Receive rules license allows "
							+ rulecount + ". Rules defined "
							+ currentXmlRules.size() + ".";
					Events.fireOrQueue(EventType.PROBLEM, message);
					// Saving keeps the renaming in the file, so the limit still holds after a
					// restart.
					save();
				}
			}
		} catch (Exception e) {
		}
	}

	private synchronized void save() {
		saveToFile(file);
	}

	private void saveToFile(File saveToFile) {
		try {
			// Nothing is written while SessionManager has no database, and every error, Throwables
			// included, is discarded.
			if (SessionManager.getDatabase() != null) {
				FileOutputStream fileOutputStream = new FileOutputStream(
						saveToFile);
				StreamUtils.writeString(this.xmlDoc.toString(), saveToFile);
				fileOutputStream.close();
			}
		} catch (Throwable ex) {
		}
	}

	// Quotes a value as an XPath string literal
	private static String xpathLiteral(String text) {
		// String.valueOf turns null into the text null. Example: O'Brien has no double quote and
		// becomes "O'Brien"; a'b"c has both kinds and becomes concat('a',"'",'b"c').
		String value = String.valueOf(text);
		if (value.indexOf('\'') < 0) {
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0) {
			return "\"" + value + "\"";
		}
		return "concat('" + value.replace("'", "',\"'\",'") + "')";
	}

	private File findDestinationFolder(String keyName, String value) {
		String text = null;
		try {
			// Both values pass through xpathLiteral, so quotes cannot break the query; the first
			// rule whose key matches both is used.
			String query = "//rule[key/NAME=" + xpathLiteral(keyName)
					+ "][key/VALUE=" + xpathLiteral(value) + "]";
			Node ruleElem = this.xmlDoc.selectNode(query);

			text = this.xmlDoc.getTextIn(ruleElem, "DESTINATIONFOLDER");
			// A missing or empty DESTINATIONFOLDER counts as no match and yields null, as does any
			// other failure.
			if ((text == null) || (text.isEmpty())) {
				throw new Exception();
			}
			return new File(text);
		} catch (Exception e) {
		}
		return null;
	}

	public static File getDestinationFolder(String keyName, String value) {
		return getInstance().findDestinationFolder(keyName, value);
	}

	/**
	 * Builds one map per //rule element with entries for key name, value and DESTINATIONFOLDER; a
	 * rule whose text lookup throws is left out.
	 */
	private synchronized List listRules() {
		List<Map> ruleList = new LinkedList();

		List nodes = this.xmlDoc.selectElements("//rule");
		Iterator nodeIterator = nodes.iterator();
		while (nodeIterator.hasNext()) {
			Node curNode = (Node) nodeIterator.next();
			try {
				String keyName = this.xmlDoc.getTextIn(curNode, "key/"
						+ ProtocolKeys.keyName.toString());
				String value = this.xmlDoc.getTextIn(curNode, "key/"
						+ ProtocolKeys.value.toString());
				String destinationFolder = this.xmlDoc.getTextIn(curNode,
						"DESTINATIONFOLDER");

				Map ruleMap = new HashMap();
				ruleMap.put(ProtocolKeys.keyName.toString(), keyName);
				ruleMap.put(ProtocolKeys.value.toString(), value);
				ruleMap.put("DESTINATIONFOLDER", destinationFolder);
				ruleList.add(ruleMap);
			} catch (Exception e) {
			}
		}
		return ruleList;
	}

	public static List getRules() {
		return getInstance().listRules();
	}

	public static void addRule(String keyName, String value,
			File destinationFolder, boolean edit) throws Exception {
		ReceiveRules instance = getInstance();

		boolean quota_left = true;
		// New rules are refused once active rules reach the licensed count, while edits skip the
		// check; with a count of 2 and two rules, adding a third throws "License allows 2
		// rule(s)."
		if ((edit == false)
				&& (getInstance().listRules().size() >= AccountManager
						.getFeatureIntNow(SyncFeature.Sync_RuleCount.name()))) {
			quota_left = false;
		}
		if (quota_left == false)
			throw new Exception(
					"License allows "
							+ AccountManager
									.getFeatureIntNow(SyncFeature.Sync_RuleCount
											.name()) + " rule(s).");

		String query = "//rule[key/NAME=" + xpathLiteral(keyName)
				+ "][key/VALUE=" + xpathLiteral(value) + "]";

		// Locks the same monitor as the synchronized instance methods, so the lookup, the insert
		// or update and the save happen as one step.
		synchronized (instance) {
		try {
			Node list = instance.xmlDoc.selectNode(query);

			// With no rule for this pair, a new rule gets the folder and key as CDATA children;
			// otherwise only the existing rule's folder is replaced, so this method never adds a
			// second rule for the same pair.
			if (list == null) {
				Node ruleNode = instance.xmlDoc.addChild("", "rule");
				instance.xmlDoc.addCdataChild(ruleNode, "DESTINATIONFOLDER",
						destinationFolder.getAbsolutePath());
				Node keyNode = instance.xmlDoc.createChild(ruleNode, "key");
				instance.xmlDoc.addCdataChild(keyNode,
						ProtocolKeys.keyName.toString(), keyName);
				instance.xmlDoc.addCdataChild(keyNode,
						ProtocolKeys.value.toString(), value);
			} else {
				instance.xmlDoc.setChildText(list, "DESTINATIONFOLDER",
						destinationFolder.getAbsolutePath());
			}

			instance.save();
			// Any failure in this block, such as a null destinationFolder, is swallowed, and then
			// no event fires.
			Events.fireLater(EventType.SPACECHANGED, "");
		} catch (Exception e) {
		}
		}
	}

	private synchronized void removeRuleNode(String keyName, String value) {
		String query = "//rule[key/NAME=" + xpathLiteral(keyName)
				+ "][key/VALUE=" + xpathLiteral(value) + "]";
		Node list = this.xmlDoc.selectNode(query);
		// Only the first matching rule is removed; when none matches the file is not rewritten.
		if (list != null) {
			XmlDocument.detach(list);
			save();
		}
	}

	public static void deleteRule(String keyName, String value) {
		getInstance().removeRuleNode(keyName, value);
	}

	public static void setKeepSourcePath(boolean keepSourcePath) {
		ReceiveRules instance = getInstance();
		// Stored as the text true or false and written out at once.
		instance.xmlDoc.setText("", "KEEPSOURCEPATH",
				Boolean.toString(keepSourcePath));
		instance.save();
	}

	public static void backup() {
		ReceiveRules instance = getInstance();
		Calendar cal = Calendar.getInstance();
		// The month is its full English name.
		int date = cal.get(Calendar.DAY_OF_MONTH);
		String monthString = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
		int year = cal.get(Calendar.YEAR);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// At 14:07 this ends in -14-7.xml, since minutes are not padded; two backups in the same
		// minute share a name, and the later one overwrites the earlier.
		String filename = "receiverules-" + "bak" + "-" + date + "-"
				+ monthString + "-" + year + "-" + hour + "-" + minute + ".xml";

		File conf_folder = SessionManager.getConfDirectory();
		File fileToBackup = new File(conf_folder, filename);
		instance.saveToFile(fileToBackup);
	}
}
