package com.torlevel.eldanex.desktop.support.history;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.desktop.transfer.OutgoingTransfer;
import com.torlevel.eldanex.desktop.transfer.TransferRecord;
import com.jallevel.common.util.ItemBean;
import com.jallevel.common.util.ItemProperty;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Copies messages and the transfer log from the older per-user database into the client. It all
 * runs in the constructor; the first failure stops the rest silently, except that transfer log
 * failures are printed. The store is always closed.
 */
public final class HistoryImporter
{
  private MessageStore store;
  private Map subjectByMessage = new HashMap();
  private boolean importedAny = false;

  public HistoryImporter(String user, String pass)
  {
    try
    {
      this.store = MessageStore.getInstance(user, pass);
      // Both message types must load before importTransfers, which looks up subjects in
      // subjectByMessage.
      importMessages((byte) 1);
      importMessages((byte) 0);

      // The transfer log is imported only when at least one message was new.
      if (this.importedAny) {
        importTransfers();
      }

    }
    catch (Exception e)
    {
    }
    finally
    {
      if (this.store != null)
      {
        this.store.close();
      }
    }
  }

  private void importMessages(byte type) {
    // Type 0 gives file records topic 23; any other type gives 26.
    int topicType = type == 0 ? 23 : 26;

    List<OutgoingTransfer> messages = this.store.loadMessages(type);
    for (OutgoingTransfer message : messages)
    {
      Map records = EldanexClient.getInstance().getSpace(message.getKey());
      // Only messages with no space record yet are imported, so a rerun skips ones already
      // copied.
      if (records.isEmpty())
      {
        this.importedAny = true;

        this.subjectByMessage.put(message.getKey(), message.getSubject());
        EldanexClient.getInstance().saveOutgoing(message.getFrom(), message.getSubject(), message.getLocation(), message.getKey(), message.getFlags(), message.getDate());
        EldanexClient.getInstance().addMembers(message.getKey(), message.getRecipients());

        List<ItemBean> files = message.getFiles();
        for (ItemBean file : files)
        {
          // Casts expect SIZE as Long, LASTMODIFIED as Date and a non-null OWNER. A failing cast
          // or null stops the whole import.
          EldanexClient.getInstance().saveFileRecord(message.getKey(), file.getUID(), file.getName(), ((Long)file.getProperty(ItemProperty.SIZE.toString())).longValue(), file.getProperty("LOCATION").toString(), (Date.class.cast(file.getProperty(ItemProperty.LASTMODIFIED.toString()))).getTime(), file.getProperty(ItemProperty.OWNER.toString()).toString(), (byte)topicType);
        }

        if (type == 1)
        {
          Set<String> recipients = message.getRecipients();
          for (String recipient : recipients)
          {
            // Only for type 1: recipients with no first page get markSent.
            List pages = EldanexClient.getInstance().listPage(message.getKey(), recipient, 1);
            if (pages.isEmpty())
            {
              EldanexClient.getInstance().markSent(message.getKey(), recipient);
            }
          }
        }
      }
    }
  }
  private void importTransfers() {
    try {
      List<TransferRecord> transfers = this.store.loadTransfers();
      for (TransferRecord record : transfers)
      {
        int type = 23;
        // Kinds 4, 5 and any others keep 23.
        switch (record.kind)
        {
        case 0:
          type = 23;
          break;
        case 1:
          type = 26;
          break;
        case 2:
          type = 22;
          break;
        case 3:
          type = 25;
          break;
        case 6:
          type = 51;
          break;
        default:
          break;
        }

        // The subject is null when this run did not import the session's message. MessageStore
        // puts the file id into record.recipient.
        EldanexClient.getInstance().recordTransferEvent(record.user, (String)this.subjectByMessage.get(record.sessionId), record.sessionId, record.fileName, record.recipient, (byte)type, record.ip, record.date);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
