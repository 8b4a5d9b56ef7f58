/*
 * Reads an older per-user H2 database so HistoryImporter can copy its messages and transfer log.
 * One shared instance is made on the first getInstance, and only if the database file exists;
 * close disposes its pool and clears the instance, so the next getInstance checks again. Each load
 * borrows a pool connection for its query, and loadMessages builds one OutgoingTransfer per row,
 * with files and recipients fetched by further queries.
 */
package com.torlevel.eldanex.desktop.support.history;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.desktop.transfer.OutgoingTransfer;
import com.torlevel.eldanex.desktop.transfer.TransferRecord;
import com.jallevel.common.util.ItemBean;
import com.jallevel.common.util.ItemProperty;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.h2.jdbcx.JdbcConnectionPool;

public final class MessageStore
{
  private static MessageStore instance;
  private final String url;
  /**
   * Newest first, so messages come back in descending timestamp order.
   */
  private String messagesSql = "select * from messages where type= ? order by messages.timestamp desc";

  private String filesSql = "select * from files where files.msgid = ?";
  private String recipientsSql = "select message_user.email from message_user where message_user.msgid = ?";
  private String transferLogSql = "select * from xferlog";

  private JdbcConnectionPool pool;
  private String connectionOptions = ";TRACE_LEVEL_SYSTEM_OUT=0;AUTO_RECONNECT=TRUE;CIPHER=AES";

  private MessageStore(String user) throws Exception{
    // Path example: download dir "/dl" and user id "u1" give "/dl/u1/eldanex/db". The path comes
    // from the client's user id; the user argument is only the login.
    File physicalDB = new File(EldanexClient.getInstance().getDownloadDir(), new StringBuilder().append(EldanexClient.getInstance().getUserId()).append("/eldanex/db").toString());

    // H2 keeps the database named by that URL in "db.mv.db" (or "db.h2.db" for the older page store).
    if (new File(physicalDB.getPath() + ".mv.db").exists() || new File(physicalDB.getPath() + ".h2.db").exists())
    {
      // Uses the same options as H2Database, including CIPHER=AES, so the password below must be
      // in the same two-part form.
      this.url = new StringBuilder().append("jdbc:h2:file://").append(physicalDB.getAbsolutePath()).append(this.connectionOptions).toString();

      Class.forName("org.h2.Driver");
      this.pool = JdbcConnectionPool.create(this.url, user, "DB_PASSWORD_PLACEHOLDER DB_PASSWORD_PLACEHOLDER");
    }
    else
    {
      throw new Exception(new StringBuilder().append("no previous db found here:").append(physicalDB.getAbsolutePath()).toString());
    }
  }

  /**
   * The first call fixes the store; later calls return it whatever user is passed, until close
   * resets it. When no database file exists the constructor throws and instance stays null.
   */
  public static synchronized MessageStore getInstance(String user, String pass) throws Exception
  {
    if (instance == null)
    {
      instance = new MessageStore(user);
    }
    return instance;
  }

  public final List loadMessages(byte type)
  {
    try {
      Connection db = null;

      try {
        // This connection stays held while loadFiles and loadRecipients each borrow another for
        // every row, so one message uses three pool connections at once.
        db = this.pool.getConnection();
        PreparedStatement statement = db.prepareStatement(this.messagesSql);

        List messages = new ArrayList();
        statement.setByte(1, type);

        ResultSet rs = statement.executeQuery();
        while (rs.next())
        {
          String msgId = rs.getString("msgid");
          List files = loadFiles(msgId);
          Set recipients = loadRecipients(msgId);

          // A row with a null timestamp throws here and, through the outer catch, aborts the whole
          // load.
          OutgoingTransfer message = new OutgoingTransfer(msgId, rs.getString("sender"), recipients, rs.getString("subject"), rs.getString("description"), rs.getByte("type"), new java.util.Date(rs.getTimestamp("timestamp").getTime()));

          message.setFiles2(files);
          messages.add(message);
        }

        statement.close();
        return messages;
      }
      catch (Exception e) {
        throw e;
      }
      finally {
        if (db != null)
          db.close();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private List loadFiles(String msgId)
  {
    try {
      Connection db = null;
      try {
        db = this.pool.getConnection();
        PreparedStatement statement = db.prepareStatement(this.filesSql);
        List result = new ArrayList();

        statement.setString(1, msgId);

        ResultSet rs = statement.executeQuery();
        while (rs.next())
        {
          try {
            File file = new File(rs.getString("location"));
            // Rows whose file is gone or empty are skipped; the inner catch drops only that row on
            // error, such as a null location making new File throw.
            if ((file.exists()) && (file.length() > 0L))
            {
              ItemBean bean = new ItemBean(file.getName(), "FILE");
              bean.setProperty("MSGID", rs.getString("msgid"));
              bean.setProperty("LOCATION", rs.getString("location"));
              bean.setProperty(ItemProperty.UID.toString(), rs.getString("fileid"));
              // Size and modification time come from the file on disk, not the table; the size is
              // boxed to Long, which HistoryImporter casts back.
              bean.setProperty(ItemProperty.SIZE.toString(), file.length());
              bean.setProperty(ItemProperty.OWNER.toString(), rs.getString("owner"));
              bean.setProperty(ItemProperty.LASTMODIFIED.toString(), new java.util.Date(file.lastModified()));
              result.add(bean);
            }
          }
          catch (Exception e)
          {
          }
        }

        statement.close();
        return result;
      }
      catch (Exception e) {
        throw e;
      }
      finally {
        if (db != null)
          db.close();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private Set loadRecipients(String msgId)
  {
    try {
      Connection db = null;
      try {
        db = this.pool.getConnection();
        PreparedStatement statement = db.prepareStatement(this.recipientsSql);
        // A set, so an email listed twice for one message appears once.
        Set result = new HashSet();

        statement.setString(1, msgId);

        ResultSet rs = statement.executeQuery();
        while (rs.next())
        {
          result.add(rs.getString(1));
        }

        statement.close();
        return result;
      }
      catch (Exception e) {
        throw e;
      }
      finally {
        if (db != null)
          db.close();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public final List loadTransfers()
  {
    try {
      Connection db = null;
      try {
        List transfers = new ArrayList();
        db = this.pool.getConnection();
        PreparedStatement statement = db.prepareStatement(this.transferLogSql);

        ResultSet rs = statement.executeQuery();
        while (rs.next())
        {
          // The second argument is always empty, and a null timestamp aborts the whole log, as in
          // loadMessages.
          transfers.add(new TransferRecord(rs.getString("msgid"), "", rs.getString("user"), rs.getByte("type"), rs.getString("filename"), rs.getString("fileid"), new java.util.Date(rs.getTimestamp("timestamp").getTime()), rs.getString("ipaddress")));
        }

        statement.close();
        return transfers;
      }
      catch (Exception e) {
        throw e;
      }
      finally {
        if (db != null)
          db.close();
      }
    }
    catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public void close()
  {
    // Once dispose returns, the shared instance is cleared, so the next getInstance builds a new
    // store.
    this.pool.dispose();
    instance = null;
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // Declared to return RuntimeException only so callers can write throw sneakyThrow(t); it never
    // returns.
    throw (T) thrown;
  }
}
