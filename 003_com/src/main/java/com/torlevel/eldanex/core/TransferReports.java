/*
 * Turns the session's transfer history into report files. generateReport, scheduled through
 * scheduleReports and run by ReportTask, writes today's sent and received history as one XML
 * document into a .part file and renames it once complete; an AtomicBoolean keeps runs from
 * overlapping, and failures are stored as a message through SessionManager.insertMessage. A run
 * longer than the report interval stretches the interval and reschedules the task. writeHtmlReport
 * separately renders paged history records into an HTML table file, escaping each value with
 * escapeHtml.
 */
package com.torlevel.eldanex.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.eldanex.email.AccountManager;

public final class TransferReports {
	/**
	 * One ReportTask object is reused for every schedule made by scheduleReports.
	 */
	private static final Runnable reportTask = new ReportTask();
	/**
	 * Set by compareAndSet at the start of generateReport and cleared in its finally block, so at
	 * most one report is generated at a time; a caller that loses the race returns without
	 * writing.
	 */
	private static final AtomicBoolean running = new AtomicBoolean(false);

	public static void scheduleReports(int minutes) {
		TaskScheduler taskScheduler = TaskScheduler.getInstance();
		String taskId = "Report Task";
		Runnable runnable = reportTask;
		Calendar taskData = Calendar.getInstance();
		int period = minutes;
		TimeUnit unit = TimeUnit.MINUTES;
		// Registers the shared task under "Report Task", first run now and then every given number
		// of minutes; ReportTask cancels the same id when automatic reports are off, and
		// generateReport calls back here after stretching the interval.
		taskScheduler.scheduleAt(taskId, runnable, taskData, period, unit);
	}

	public static File getReportsFolder() {
		File reportsDir = new File(SessionManager.getBaseDirectory(), "Reports");
		// Runs on every call; mkdirs only returns false when the folder already exists.
		reportsDir.mkdirs();
		return reportsDir;
	}

	public static File getReportFile() {
		Calendar now = Calendar.getInstance();
		// Same fields as the backup name: eldanex-report-<day>-<Month>-<year>-<hour>-<minute>.xml.
		String filename = "eldanex-report-" + now.get(Calendar.DAY_OF_MONTH) + "-"
				+ now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + "-"
				+ now.get(Calendar.YEAR) + "-" + now.get(Calendar.HOUR_OF_DAY) + "-" + now.get(Calendar.MINUTE) + ".xml";
		// The reportsFolder preference overrides the default, but getReportsFolder is still
		// evaluated for the default argument, so the Reports folder is created either way.
		String rptFolder = Preferences.get(ProtocolKeys.reportsFolder.toString(),
				getReportsFolder().getAbsolutePath());
		// The clock is read on each call, so generateReport, which calls this after writing, gets
		// a name for the finishing minute, which can differ from the .part name taken at the
		// start.
		return new File(rptFolder, filename);
	}

	public static void generateReport() {
		// Returns at once when another report is in progress.
		if (!running.compareAndSet(false, true)) {
			return;
		}
		try {
			// Without the XMLReport feature a PROBLEM event is fired and the exception reaches the
			// outer catch, which also stores a failure message.
			if (!AccountManager.hasFeatureEnabledNow(SyncFeature.Sync_XMLReport.name())) {
				String failReason = "License does not allow auto report generation.";
				Events.fireOrQueue(EventType.PROBLEM, failReason);
				throw new Exception(failReason);
			}
			long start = System.currentTimeMillis();
			Calendar now = Calendar.getInstance();
			// Same name fields as getReportFile with .part appended, so a half-written report
			// never carries the final name.
			String partname = "eldanex-report-" + now.get(Calendar.DAY_OF_MONTH) + "-"
					+ now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + "-"
					+ now.get(Calendar.YEAR) + "-" + now.get(Calendar.HOUR_OF_DAY) + "-"
					+ now.get(Calendar.MINUTE) + ".xml.part";
			String rptFolder = Preferences.get(ProtocolKeys.reportsFolder.toString(),
					getReportsFolder().getAbsolutePath());
			File partFile = new File(rptFolder, partname);
			// toDate is the current moment and fromDate moves to the start of today below, so each
			// report covers only the current day even when the interval is longer.
			Calendar toDate = Calendar.getInstance();
			Calendar fromDate = Calendar.getInstance();
			// The range runs from 00:00:00 today up to now.
			fromDate.set(Calendar.HOUR_OF_DAY, 0);
			fromDate.set(Calendar.MINUTE, 0);
			fromDate.set(Calendar.SECOND, 0);
			// A missing or unwritable folder makes this constructor throw, which goes to the outer
			// catch and is recorded as a failure.
			PrintWriter pw = new PrintWriter(partFile);
			try {
				// Sent logs come before received logs under a single REPORT root; PrintWriter
				// reports no IO errors itself, so exceptions here come from the log writers and
				// the history queries.
				pw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				pw.write("<REPORT>");
				writeSentLogs(pw, toDate, fromDate);
				writeReceivedLogs(pw, toDate, fromDate);
				pw.write("</REPORT>");
				pw.close();
			} catch (Exception e) {
				// The partial .part file is closed and deleted before the exception is passed on
				// to the outer handler.
				pw.close();
				partFile.delete();
				throw e;
			}
			try {
				long end = System.currentTimeMillis();
				long diff = end - start;
				// Truncated to whole minutes: a run of 59 seconds gives 0 and never stretches the
				// interval.
				long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
				// stretch the schedule when generating took longer than the interval
				if ((minutes > 0L) && (minutes > getReportIntervalMinutes())) {
					// Example: with an interval of 5, a run of 7.5 minutes gives 7, which exceeds
					// 5, so 9 is saved to the preferences and used to reschedule; failures here
					// are ignored and do not stop the rename.
					int newvalue = new Long(minutes + 2L).intValue();
					Preferences.put(ProtocolKeys.reportIntervalMinutes.toString(),
							Integer.toString(newvalue));
					scheduleReports(newvalue);
				}
			} catch (Exception e) {
			}
			File finalReport = getReportFile();
			// A report already named for this minute is removed so the rename can take its place.
			if (finalReport.exists()) {
				finalReport.delete();
			}
			partFile.renameTo(finalReport);
		} catch (Exception e) {
			// Failure record: type 0, profile 0, a fixed sender name, and a source key built from
			// the subject and the would-be report name; the message gives that path and the
			// exception text.
			byte type = 0;
			byte profileId = 0;
			String subject = "Failed to create report";
			File reportFile = getReportFile();
			String sourceKey = SessionManager.buildTransferKey(subject,
					profileId, reportFile.getName());
			String message = "File: " + reportFile.getAbsolutePath()
					+ ". Error: " + e.getMessage();
			SessionManager sm = SessionManager.getInstance();
			long created = new Date().getTime();
			sm.insertMessage(null, sourceKey, "Eldanex", subject, message, type, created);
		} finally {
			// Runs on every exit, the licence failure included, so the next call can proceed.
			running.set(false);
		}
	}

	/**
	 * Writes one LOG element per history entry of type 26 between fromDate and toDate, queried
	 * with the filter "*". FROM_ fields come from the contact values, with this session's user id,
	 * device id and external IP as fallbacks; TO_ fields come from the entry's userId, deviceId
	 * and ip.
	 */
	private static void writeSentLogs(PrintWriter pw, Calendar toDate,
			Calendar fromDate) {
		List sentList = SessionManager.getInstance().findHistoryInRange(
				(byte) 26, "*", fromDate.getTime(), toDate.getTime());
		// INDEX counts from 1 within SENT and also advances for entries whose later fields fail.
		int index = 1;
		pw.write("<SENT>");
		for (Iterator logIterator = sentList.iterator(); logIterator.hasNext();) {
			Map sentLog = (Map) logIterator.next();
			pw.write("<LOG>");
			try {
				pw.write(SessionManager.xmlElement("INDEX", Integer
						.toString(index++)));
				// A present, non-empty contact user id wins, otherwise the local user id is used;
				// the second check below also covers a non-String value, whose cast throws and
				// leaves name null.
				String name = null;
				try {
					if ((sentLog.get(ProtocolKeys.userIdContact.toString()) != null)
							&& !(((String) sentLog
									.get(ProtocolKeys.userIdContact.toString()))
									.isEmpty())) {
						name = (String) sentLog.get(ProtocolKeys.userIdContact
								.toString());
					} else {
						name = SessionManager.getInstance().getUserId();
					}
				} catch (Exception e) {
				}
				if ((name == null) || (name.isEmpty())) {
					name = SessionManager.getInstance().getUserId();
				}
				String deviceId = null;
				try {
					if ((sentLog.get(ProtocolKeys.deviceIdContact.toString()) != null)
							&& !(((String) sentLog
									.get(ProtocolKeys.deviceIdContact.toString()))
									.isEmpty())) {
						deviceId = (String) sentLog.get(ProtocolKeys.deviceIdContact
								.toString());
					} else {
						deviceId = SessionManager.getInstance().getDeviceId();
					}
				} catch (Exception e) {
				}
				if ((deviceId == null) || (deviceId.isEmpty())) {
					deviceId = SessionManager.getInstance().getDeviceId();
				}
				String ip = null;
				try {
					if ((sentLog.get(ProtocolKeys.ipContact.toString()) != null)
							&& !(((String) sentLog.get(ProtocolKeys.ipContact
									.toString())).isEmpty())) {
						ip = (String) sentLog.get(ProtocolKeys.ipContact.toString());
					} else {
						ip = SessionManager.getInstance().externalIp;
					}
				} catch (Exception e) {
				}
				if ((ip == null) || (ip.isEmpty())) {
					ip = SessionManager.getInstance().externalIp;
				}
				pw.write(SessionManager.xmlElement("FROM_USERID", name));
				pw.write(SessionManager.xmlElement("FROM_DEVICEID", deviceId));
				pw.write(SessionManager.xmlElement("FROM_IP", ip));
				pw.write(SessionManager.xmlElement("TO_USERID",
						(String) sentLog.get(ProtocolKeys.userId.toString())));
				pw.write(SessionManager.xmlElement("TO_DEVICEID",
						(String) sentLog.get(ProtocolKeys.deviceId.toString())));
				pw.write(SessionManager.xmlElement("TO_IP",
						(String) sentLog.get(ProtocolKeys.ip.toString())));
				// Every other key is copied as an element named after it; the case-insensitive
				// filter drops firstName, direction, fileId, sourceKey and the id and ip keys
				// written above, except userIdContact, which is not listed and so appears again
				// under its own name.
				Iterator keyIterator = sentLog.keySet().iterator();
				while (keyIterator.hasNext()) {
					String key = (String) keyIterator.next();
					try {
						if ((!key.equalsIgnoreCase(ProtocolKeys.firstName
								.toString()))
								&& (!(key.equalsIgnoreCase(ProtocolKeys.direction
										.toString()) | key
										.equalsIgnoreCase(ProtocolKeys.fileId
												.toString())))
								&& (!key.equalsIgnoreCase(ProtocolKeys.sourceKey
										.toString()))
								&& (!key.equalsIgnoreCase(ProtocolKeys.deviceId
										.toString()))
								&& (!key.equalsIgnoreCase(ProtocolKeys.userId
										.toString()))
								&& (!key.equalsIgnoreCase(ProtocolKeys.ip
										.toString()))
								&& (!key.equalsIgnoreCase(ProtocolKeys.deviceIdContact
										.toString()))
								&& (!key.equalsIgnoreCase(ProtocolKeys.ipContact
										.toString()))) {
							// A null value fails on toString, and only that key is skipped; the
							// loop goes on.
							pw.write(SessionManager.xmlElement(key,
									((String) sentLog.get(key)).toString()));
							Thread.yield();
						}
					} catch (Exception e) {
					}
				}
				// SIZE and TIME_TAKEN_IN_SEC close the entry.
				writeLogDetails(pw, sentLog);
			} catch (Exception e) {
			}
			// Outside the try, so each opened LOG is closed even when a field throws and the rest
			// of that entry is skipped.
			pw.write("</LOG>");
		}
		pw.write("</SENT>");
	}

	/**
	 * Mirrors writeSentLogs for history type 23 with the roles swapped: the entry's userId,
	 * deviceId and ip become the FROM_ fields, and the contact values, with the same local
	 * fallbacks, become the TO_ fields.
	 */
	private static void writeReceivedLogs(PrintWriter pw, Calendar toDate,
			Calendar fromDate) {
		List receivedList = SessionManager.getInstance().findHistoryInRange(
				(byte) 23, "*", fromDate.getTime(), toDate.getTime());
		// INDEX restarts at 1 in the RECEIVED section.
		int index = 1;
		pw.write("<RECEIVED>");
		for (Iterator logIterator = receivedList.iterator(); logIterator.hasNext();) {
			Map receivedLog = (Map) logIterator.next();
			pw.write("<LOG>");
			try {
				pw.write(SessionManager.xmlElement("INDEX", Integer
						.toString(index++)));
				pw.write(SessionManager.xmlElement("FROM_USERID",
						(String) receivedLog.get(ProtocolKeys.userId.toString())));
				pw.write(SessionManager.xmlElement("FROM_DEVICEID",
						(String) receivedLog.get(ProtocolKeys.deviceId.toString())));
				pw.write(SessionManager.xmlElement("FROM_IP",
						(String) receivedLog.get(ProtocolKeys.ip.toString())));
				String name = null;
				try {
					if ((receivedLog.get(ProtocolKeys.userIdContact.toString()) != null)
							&& !(((String) receivedLog
									.get(ProtocolKeys.userIdContact.toString()))
									.isEmpty())) {
						name = (String) receivedLog.get(ProtocolKeys.userIdContact
								.toString());
					} else {
						name = SessionManager.getInstance().getUserId();
					}
				} catch (Exception e) {
				}
				if ((name == null) || (name.isEmpty())) {
					name = SessionManager.getInstance().getUserId();
				}
				String deviceId = null;
				try {
					if ((receivedLog.get(ProtocolKeys.deviceIdContact.toString()) != null)
							&& !(((String) receivedLog
									.get(ProtocolKeys.deviceIdContact.toString()))
									.isEmpty())) {
						deviceId = (String) receivedLog.get(ProtocolKeys.deviceIdContact
								.toString());
					} else {
						deviceId = SessionManager.getInstance().getDeviceId();
					}
				} catch (Exception e) {
				}
				if ((deviceId == null) || (deviceId.isEmpty())) {
					deviceId = SessionManager.getInstance().getDeviceId();
				}
				String ip = null;
				try {
					if ((receivedLog.get(ProtocolKeys.ipContact.toString()) != null)
							&& !(((String) receivedLog.get(ProtocolKeys.ipContact
									.toString())).isEmpty())) {
						ip = (String) receivedLog.get(ProtocolKeys.ipContact
								.toString());
					} else {
						ip = SessionManager.getInstance().externalIp;
					}
				} catch (Exception e) {
				}
				if ((ip == null) || (ip.isEmpty())) {
					ip = SessionManager.getInstance().externalIp;
				}
				pw.write(SessionManager.xmlElement("TO_USERID", name));
				pw.write(SessionManager.xmlElement("TO_DEVICEID", deviceId));
				pw.write(SessionManager.xmlElement("TO_IP", ip));
				Iterator keyIterator = receivedLog.keySet().iterator();
				while (keyIterator.hasNext()) {
					String key = (String) keyIterator.next();
					try {
						if ((!key.equalsIgnoreCase(ProtocolKeys.firstName
								.toString()))
								&& (!(key.equalsIgnoreCase(ProtocolKeys.direction
										.toString()) | key
										.equalsIgnoreCase(ProtocolKeys.fileId
												.toString())))
								&& (!key.equalsIgnoreCase(ProtocolKeys.sourceKey
										.toString()))
								&& (!key.equalsIgnoreCase(ProtocolKeys.deviceId
										.toString()))
								&& (!key.equalsIgnoreCase(ProtocolKeys.userId
										.toString()))
								&& (!key.equalsIgnoreCase(ProtocolKeys.ip
										.toString()))
								&& (!key.equalsIgnoreCase(ProtocolKeys.deviceIdContact
										.toString()))
								&& (!key.equalsIgnoreCase(ProtocolKeys.ipContact
										.toString()))) {
							pw.write(SessionManager.xmlElement(key,
									((String) receivedLog.get(key))
											.toString()));
							Thread.yield();
						}
					} catch (Exception e) {
					}
				}
				writeLogDetails(pw, receivedLog);
			} catch (Exception e) {
			}
			pw.write("</LOG>");
		}
		pw.write("</RECEIVED>");
	}

	/**
	 * Finds the stored record by the log's source key and file id to read its size; any failure
	 * leaves size empty, and SIZE is then written empty.
	 */
	private static void writeLogDetails(PrintWriter pw, Map sentLog) {
		String size = "";
		try {
			Map record = SessionManager.getInstance().getRecordByKey(
					(String) sentLog.get(ProtocolKeys.sourceKey),
					(String) sentLog.get(ProtocolKeys.fileId));
			size = (String) record.get(ProtocolKeys.size.toString());
		} catch (Exception e) {
		}
		pw.write(SessionManager.xmlElement("SIZE", size));

		long timeTakenInSec = 1L;
		try {
			// bandwidth is stored in KB per second
			long bandwidth = Long.parseLong((String) sentLog
					.get("BANDWIDTH"));
			// Shifting by 10 multiplies by 1024 to give bytes per second; for example, size
			// 5000000 with BANDWIDTH 100 gives 102400 bytes per second and 48 seconds after
			// integer division.
			bandwidth <<= 10;
			long sizeInBytes = Long.parseLong(size);
			timeTakenInSec = sizeInBytes / bandwidth;
			// Results under one second become 1; a missing or unparsable size or bandwidth, or a
			// zero bandwidth whose division throws, also leaves the default of 1.
			if (timeTakenInSec <= 0L) {
				timeTakenInSec = 1L;
			}
		} catch (Exception e) {
		}
		pw.write(SessionManager.xmlElement("TIME_TAKEN_IN_SEC",
				Long.toString(timeTakenInSec)));
	}

	/**
	 * Reads reportIntervalMinutes; a missing or non-numeric value gives 1440 minutes, one day.
	 */
	public static int getReportIntervalMinutes() {
		try {
			return Integer
					.parseInt(Preferences
							.get(ProtocolKeys.reportIntervalMinutes.toString(),
									Integer.toString(1440)));
		} catch (Exception e) {
		}
		return 1440;
	}

	public static String escapeHtml(String text) {
		// A null value becomes the literal text null in the table cell.
		if (text == null) {
			return "null";
		}
		// & is replaced first so the entities added by the later replacements are not escaped
		// again; a<b becomes a&lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Renders every page of results into one in-memory HTML table, writes it to a new file in
	 * folder and returns that file. Each row shows status, subject, both users, file name, date,
	 * both IPs, size and bandwidth, all escaped except the fixed status text.
	 */
	public static File writeHtmlReport(File folder, ResultPager results)
			throws IOException {
		StringBuilder builder = new StringBuilder();
		// The labels are used as they stand: OUT ("Received") is chosen for direction 23 and IN
		// ("Sent") for every other direction.
		String IN = "Sent";
		String OUT = "Received";
		String pageTitle = "Eldanex Transfer Report";
		builder.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html><head> <title>"
				+ pageTitle
				+ "</title><style type=\"text/css\"> body { margin:0; padding:0 10%; } #eldanex-log-container table{margin-left:auto;margin-right:auto}#eldanex-log-container td,#eldanex-log-container th{padding:5px}</style><link rel=\"stylesheet\" type=\"text/css\" href=\"http://b4.eldanex.com/css/bootstrap.min.css\" /></head>");
		builder.append("<body><div id=\"eldanex-log-container\"><table class=\"table table-striped\" id=\"eldanex-log-table\" border=\"1\"><thead><tr><th>Status</th><th>Message</th><th>From</th><th>To</th><th>File</th><th>Date</th><th>From IP</th><th>To IP</th><th>Size</th><th>Bandwidth</th></tr></thead><tbody>");
		try {
			List list;
			// Pages are read until nextPage returns null; an exception from the pager ends the
			// loop, and the rows gathered so far are still written.
			while ((list = results.nextPage()) != null) {
				for (Iterator recordIterator = list.iterator(); recordIterator
						.hasNext();) {
					Map historyRecord = (Map) recordIterator.next();
					try {
						String status = null;
						String fromUser = null;
						String toUser = null;
						// Records with no direction, or with a created value that is not a number,
						// throw and are left out of the table.
						String directionString = (String) historyRecord.get(ProtocolKeys.direction
								.toString());
						// direction 23 marks a received transfer
						if (directionString
								.equalsIgnoreCase(Byte.toString((byte) 23))) {
							status = OUT;
							// For direction 23 the entry's userId is shown as From and
							// userIdContact as To; the other branch reverses them.
							fromUser = (String) historyRecord.get(ProtocolKeys.userId
									.toString());
							toUser = (String) historyRecord.get(ProtocolKeys.userIdContact
									.toString());
						} else {
							status = IN;
							toUser = (String) historyRecord.get(ProtocolKeys.userId
									.toString());
							fromUser = (String) historyRecord.get(ProtocolKeys.userIdContact
									.toString());
						}
						String subject = (String) historyRecord.get(ProtocolKeys.subject
								.toString());
						String fileName = (String) historyRecord.get(ProtocolKeys.fileName
								.toString());
						// created holds epoch milliseconds as text, formatted by
						// SessionManager.formatDate.
						String dateString = SessionManager.formatDate(new Date(
								Long.parseLong((String) historyRecord
										.get(ProtocolKeys.created.toString()))));
						String ip = (String) historyRecord.get(ProtocolKeys.ip
								.toString());
						String ipContact = (String) historyRecord.get(ProtocolKeys.ipContact
								.toString());
						String size = (String) historyRecord.get(ProtocolKeys.size
								.toString());
						String bandwidth = (String) historyRecord.get(ProtocolKeys.bandwidth
								.toString());
						builder.append("<tr>");
						builder.append("<td>" + status + "</td>");
						builder.append("<td>" + escapeHtml(subject) + "</td>");
						builder.append("<td>" + escapeHtml(fromUser) + "</td>");
						builder.append("<td>" + escapeHtml(toUser) + "</td>");
						builder.append("<td>" + escapeHtml(fileName) + "</td>");
						builder.append("<td>" + escapeHtml(dateString) + "</td>");
						builder.append("<td>" + escapeHtml(ip) + "</td>");
						builder.append("<td>" + escapeHtml(ipContact) + "</td>");
						builder.append("<td>" + escapeHtml(size) + "</td>");
						builder.append("<td>" + escapeHtml(bandwidth) + "</td>");
						builder.append("</tr>");
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
		builder.append("</tbody></table></div></body></html>");
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the + 1, so January shows as 1; month comes before
		// day here, unlike the XML report names, and a second report in the same minute overwrites
		// the first.
		File report = new File(folder, "Eldanex Report - " + (now.get(Calendar.MONTH) + 1)
				+ "-" + now.get(Calendar.DAY_OF_MONTH) + "-" + now.get(Calendar.YEAR) + "-"
				+ now.get(Calendar.HOUR_OF_DAY) + "-" + now.get(Calendar.MINUTE) + ".html");
		FileOutputStream fos = new FileOutputStream(report);
		try {
			// getBytes uses the platform default charset; the stream is closed in finally even
			// when the write fails, and the IOException then reaches the caller.
			fos.write(builder.toString().getBytes());
			fos.flush();
		} finally {
			fos.close();
		}

		return report;
	}
}
