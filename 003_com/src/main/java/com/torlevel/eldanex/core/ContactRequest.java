package com.torlevel.eldanex.core;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Spaces a contact device offers (message type 1): each space, its files and the sender as member
 * are stored, files waiting to be received, then the pending receive from that device starts.
 */
final class ContactRequest {

	private static long toLong(Object value, long otherwise) {
		try {
			return Long.parseLong((String) value);
		}
		catch (Exception e) {
			return otherwise;
		}
	}

	static void handle(final XmlDocument doc) {
		String senderId = doc.getText("/" + ProtocolKeys.SENDER_ID);
		String deviceId = doc.getText("/" + ProtocolKeys.DEVICE_ID);
		SessionManager session = SessionManager.getInstance();
		for (Iterator it = doc.selectElements("/" + ProtocolKeys.OUTGOING_ENVELOPE + "/" + ProtocolKeys.SPACE_ENVELOPE).iterator(); it.hasNext();) {
			try {
				Node space = (Node) it.next();
				Map values = doc.getChildValuesOf(space);
				String spaceId = (String) values.get(ProtocolKeys.SPACE_ID);
				byte type = 0;
				try {
					type = Byte.parseByte((String) values.get(ProtocolKeys.SPACE_TYPE));
				}
				catch (Exception e) {
				}
				session.insertMessage((String) values.get(ProtocolKeys.PARENT_ID), spaceId, senderId,
						(String) values.get(ProtocolKeys.SUBJECT), (String) values.get(ProtocolKeys.DESCRIPTION), type,
						toLong(values.get(ProtocolKeys.TIMESTAMP), new Date().getTime()));
				session.putRecord(spaceId, senderId, deviceId);
				for (Iterator files = doc.selectElementsIn(space, ProtocolKeys.FILE_ENVELOPE).iterator(); files.hasNext();) {
					Map file = doc.getChildValuesOf((Node) files.next());
					session.insertMessage(spaceId, (String) file.get(ProtocolKeys.FILE_ID), (String) file.get(ProtocolKeys.FILE_NAME),
							toLong(file.get(ProtocolKeys.FILE_SIZE), 0L), "", toLong(file.get(ProtocolKeys.LAST_MODIFIED), 0L),
							senderId, (byte) 22);
				}
			}
			catch (Exception e) {
			}
		}
		if (session.exists2(senderId, deviceId)) {
			TransferManager.startPendingReceive(senderId, deviceId);
		}
		Events.fireOrQueue(EventType.SPACECHANGED, Byte.valueOf((byte) 0));
	}
}
