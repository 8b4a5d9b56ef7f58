package com.torlevel.eldanex.desktop.storage;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.model.TransferItem;
import com.torlevel.eldanex.desktop.model.TransferRecord;
import com.jallevel.common.util.ItemBean;
import com.jallevel.common.util.ItemProperty;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Imports messages, their files and recipients, and the transfer log from the per-user history
 * database into ClientManager. All work happens in the constructor, and any failure ends the
 * import and is printed.
 */
public final class TransferImporter {

    private HistoryStore store;
    private boolean hasNewMessages = false;
    private Map messageDescriptions = new HashMap();

    public TransferImporter(String userName, String password) {
        try {
            store = HistoryStore.instance(userName, password);
            // Both message types are loaded before the log, because the log import looks up the
            // subjects collected here.
            loadMessages((byte) 1);
            loadMessages((byte) 0);

            //then import the transferlog. This requires that
            //the message properties have already been imported
            if (hasNewMessages) {
                importTransferLog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The store is closed even when loading fails. Closing also clears the shared
            // instance, so the next import opens a new pool.
            if (store != null) {
                store.close();
            }
        }
    }

    /**
     * Registers each stored message of the given type whose transfer id ClientManager does not
     * know yet. Known messages are skipped entirely, so running the import again adds no
     * duplicates. Files of type 0 get direction 23 and any other type gets 26.
     */
    private void loadMessages(byte type) throws Exception {
        int direction = (type == 0) ? 23 : 26;
        List messages = store.listMessages(type);
        for (TransferItem message : (List<TransferItem>) messages) {
            List transfers = ClientManager.getInstance().fetchAll(message.getTransferId());
            if (transfers.isEmpty()) {
                hasNewMessages = true;

                //keep this for transfer log below
                messageDescriptions.put(message.getTransferId(), message.getSubject());

                // register transfer descriptor
                ClientManager.getInstance().saveRecord(message.getSenderName(), message.getSubject(), message.getSenderEmail(), message.getTransferId(), message.getMode(), message.getCreatedAt());

                // register transfer recipient
                for (Iterator it = message.getRecipients().iterator(); it.hasNext();) {
                    Map rcpt = (Map) it.next();
                    ClientManager.getInstance().storeValue(message.getTransferId(), (String) rcpt.get(EldanexService.userId), (String) rcpt.get(EldanexService.deviceId));
                }

                // register transfer files
                List files = message.getAttachments();
                for (ItemBean fileBean : (List<ItemBean>) files) {
                    // Each attachment bean must carry SIZE as a Long, LASTMODIFIED as a Date, and
                    // a non-null LOCATION and OWNER, as listFiles builds them. Otherwise the
                    // exception ends the whole import.
                    ClientManager.getInstance().addFileRecord(message.getTransferId(), fileBean.getUID(), fileBean.getName(), ((Long) fileBean.getProperty(ItemProperty.SIZE.toString())).longValue(), fileBean.getProperty("LOCATION").toString(), ((Date) fileBean.getProperty(ItemProperty.LASTMODIFIED.toString())).getTime(), fileBean.getProperty(ItemProperty.OWNER.toString()).toString(), (byte) direction);
                }

                if (type == 1) {
                    // record an event for each recipient that has none of type 1 yet
                    for (Iterator it = message.getRecipients().iterator(); it.hasNext();) {
                        Map rcpt = (Map) it.next();
                        // An event is added only where the type 1 query returns nothing, so
                        // recipients that already have one are left unchanged.
                        List events = ClientManager.getInstance().queryRange(message.getTransferId(), (String) rcpt.get(EldanexService.userId), (String) rcpt.get(EldanexService.deviceId), 1);
                        if (events.isEmpty()) {
                            ClientManager.getInstance().recordEvent(message.getTransferId(), (String) rcpt.get(EldanexService.userId), (String) rcpt.get(EldanexService.deviceId));
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies every log row into ClientManager. A row that fails to save is skipped silently and
     * the remaining rows are still copied.
     */
    private void importTransferLog() {
        try {
            List records = store.listTransferLog();
            for (TransferRecord rec : (List<TransferRecord>) records) {
                // Log types 0, 1, 2, 3 and 6 map to 23, 26, 22, 25 and 51. Any other type falls
                // back to 23.
                int xlogType = 23;
                switch (rec.type) {
                    case 0:
                        xlogType = 23;
                        break;
                    case 1:
                        xlogType = 26;
                        break;
                    case 2:
                        xlogType = 22;
                        break;
                    case 3:
                        xlogType = 25;
                        break;
                    case 6:
                        xlogType = 51;
                        break;
                    default:
                        break;
                }
                // The subject comes only from messages imported in this run. Rows for messages
                // skipped as already known get a null description.
                try {
                    ClientManager.getInstance().saveTransfer(rec.user, "", (String) messageDescriptions.get(rec.messageId), rec.messageId, rec.fileName, rec.fileId, (byte) xlogType, rec.ipAddress, rec.timestamp);
                } catch (Exception ignoredRow) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
