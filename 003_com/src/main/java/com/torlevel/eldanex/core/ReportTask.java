/*
 * Runs on each scheduled tick: it writes a report when autoReportEnabled parses as true (missing
 * counts as false), and otherwise cancels "Report Task".
 */
package com.torlevel.eldanex.core;

final class ReportTask implements Runnable {
	@Override
	public final void run() {
		try {
			boolean autoReport = Boolean
					.parseBoolean(Preferences.get(
							ProtocolKeys.autoReportEnabled.toString(), "false"));

			if (autoReport) {
				TransferReports.generateReport();
			} else {
				TaskScheduler.getInstance().cancelTask("Report Task");
			}
		} catch (Exception e) {
		}
	}
}
