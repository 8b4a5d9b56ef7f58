package com.torlevel.eldanex.core;

/**
 * Loads sync and receive rules, then schedules sync polling and transfer reports.
 */
final class InitRulesTask implements Runnable
{
	InitRulesTask(final SessionManager sm) {

	}
	
	@Override
	public final void run() {
		SyncRules.getInstance();
		SyncRules.scheduleTasks(SyncRules.getPollTime());
		ReceiveRules.getRules();
        TransferReports.scheduleReports(TransferReports.getReportIntervalMinutes());
	}
}
