package com.torlevel.eldanex.core;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sends the chat messages of one conversation that are still pending (type 7), then lets the next
 * send start. A message that fails is skipped so the rest are still sent.
 */
final class SenderThread extends Thread {
	private RecordStore3 store;
	private String deviceIdTo;
	private String deviceIdFrom;

	SenderThread(RecordStore3 store, String deviceIdTo, String deviceIdFrom) {
		super();
		this.store = store;
		this.deviceIdTo = deviceIdTo;
		this.deviceIdFrom = deviceIdFrom;
	}

	@Override
	public final void run() {
		try {
			List pending = store.findRecords(deviceIdTo, deviceIdFrom, MessageFieldNames.statusInitial);
			for (Iterator it = pending.iterator(); it.hasNext();) {
				try {
					Map values = (Map) it.next();
					StringBuilder sb = new StringBuilder();
					for (Iterator keys = values.keySet().iterator(); keys.hasNext();) {
						String key = (String) keys.next();
						Object value = values.get(key);
						if (value != null && !value.toString().isEmpty()) {
							sb.append(SessionManager.xmlElement(key, value.toString()));
						}
					}
					SessionManager.getInstance().sendRequest(deviceIdTo, deviceIdFrom, "7", sb.toString());
				}
				catch (Exception ex) {
				}
			}
		}
		catch (Exception ex) {
		}
		finally {
			store.running.set(false);
		}
	}
}
