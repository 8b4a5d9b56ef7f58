package com.torlevel.eldanex.core;

import java.io.File;
import java.nio.file.Paths;

/**
 * Where received files go: the download folder, then (when the "include my id" preference is on)
 * the own user id, then the sender and subject folders of the chosen grouping mode. The subject
 * folder ends with the last part of the space id, so two messages with one subject stay apart.
 */
public final class FolderResolver {

	/**
	 * Grouping modes in the order of the preference index (downloadFolderAlgo).
	 */
	public static final String[] GROUPING_MODES = { "Sender / Subject", "Subject", "Sender", "None" };

	private FolderResolver() {
	}

	static File buildFolder(String sender, String subject, String id) {
		File base = SessionManager.getDownloadDirectory();
		if (Boolean.parseBoolean(Preferences.get(ProtocolKeys.downloadFolderIncSelfId, Boolean.toString(true)))) {
			String self = SessionManager.getInstance().getUserId();
			if (self != null && !self.isEmpty()) {
				base = new File(base, clean(self));
			}
		}
		int mode = 0;
		try {
			mode = Integer.parseInt(Preferences.get(ProtocolKeys.downloadFolderAlgo, "0"));
		} catch (Exception e) {
		}
		String subjectFolder = clean(subject == null || subject.isEmpty() ? "Untitled" : subject);
		if (id != null && !id.isEmpty()) {
			subjectFolder = subjectFolder + "-" + id.substring(id.lastIndexOf("-") + 1);
		}
		String senderFolder = clean(sender == null || sender.isEmpty() ? "Unknown" : sender);
		switch (mode) {
		case 1:
			return new File(base, subjectFolder);
		case 2:
			return new File(base, senderFolder);
		case 3:
			return base;
		default:
			return new File(new File(base, senderFolder), subjectFolder);
		}
	}

	private static String clean(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
	}

	/**
	 * The folder of one message, created when missing.
	 */
	public static File resolveFolder(String sender, String subject, String id) {
		File dir = buildFolder(sender, subject, id);
		dir.mkdirs();
		return dir;
	}

	/**
	 * A file of one message inside its folder; fileName may hold sub folders ("a/b.txt"), which
	 * are created. Parent-folder steps ("..") in the sender's name stop at the message folder.
	 */
	public static File resolveSubFolder(String subject, String sender, String fileName, String id) {
		File file = new File(resolveFolder(sender, subject, id), Paths.get("/", fileName).normalize().toString().substring(1));
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * Clears the way for a completed file under the version policy: BACKUP renames an existing
	 * file to "name (n)", OVERWRITE deletes it.
	 */
	public static void applyOverwritePolicy(File target) {
		if (!target.exists()) {
			return;
		}
		ConflictPolicy policy = ConflictPolicy.OVERWRITE;
		try {
			policy = ConflictPolicy.valueOf(Preferences.get(ProtocolKeys.receivePolicy, ConflictPolicy.OVERWRITE.name()));
		} catch (Exception e) {
		}
		if (policy == ConflictPolicy.OVERWRITE) {
			target.delete();
			return;
		}
		for (int n = 1;; n++) {
			File backup = new File(target.getParentFile(), target.getName() + " (" + n + ")");
			if (!backup.exists()) {
				target.renameTo(backup);
				return;
			}
		}
	}

	/**
	 * Preview of the folder a message from a sample sender gets under the current settings.
	 */
	public static String defaultFolderPath() {
		return buildFolder("sender@example.com", "Subject", "0000").getAbsolutePath();
	}
}
