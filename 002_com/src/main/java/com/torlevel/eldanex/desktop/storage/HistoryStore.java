package com.torlevel.eldanex.desktop.storage;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.model.TransferItem;
import com.torlevel.eldanex.desktop.model.TransferRecord;
import com.jallevel.common.util.ItemBean;
import com.jallevel.common.util.ItemProperty;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * Reads a per-user H2 history database opened with CIPHER=AES. One shared instance is kept until
 * close().
 */
public final class HistoryStore {

  private static HistoryStore instance;
  private JdbcConnectionPool connectionPool;
  private final String url;
  private String connectionOptions = ";TRACE_LEVEL_SYSTEM_OUT=0;AUTO_RECONNECT=TRUE;CIPHER=AES";

  /**
   * The database path comes from the storage directory and the user email. userId is used only as
   * the database user name.
   */
  private HistoryStore(String userId) throws Exception {
    // look for existing database first
    File dbf = new File(
            ClientManager.getInstance().getStorageDir(),
            ClientManager.getInstance().getUserEmail() + "/eldanex/db");
    // Only an existing database is opened. A missing one throws, so no new empty store is ever
    // created.
    if (dbf.exists()) {
      url = "jdbc:h2:file://" + dbf.getAbsolutePath() + connectionOptions;
      Class.forName("org.h2.Driver");
      connectionPool = JdbcConnectionPool.create(url, userId, "<file-password> <user-password>");
    } else {
      throw new Exception("no previous db found here:" + dbf.getAbsolutePath());
    }
  }

  /**
   * While an instance is open, later calls return it whatever arguments they pass.
   */
  public synchronized static HistoryStore instance(String userId, String password) throws Exception {
    if (instance == null) {
      instance = new HistoryStore(userId);
    }
    return instance;
  }
  private String messagesQuery = "select * from messages where type= ? order by messages.timestamp desc";

  /**
   * Returns messages of one type, newest first, with their attachments set. Each row runs further
   * queries on separate pooled connections.
   */
  public List listMessages(byte msgtype) throws Exception {
    Connection con = null;
    PreparedStatement ps = null;
    List messages = new ArrayList();
    try {
      con = connectionPool.getConnection();
      ps = con.prepareStatement(messagesQuery);
      ps.setByte(1, msgtype);
      ResultSet rset = ps.executeQuery();
      while (rset.next()) {
        String msgId = rset.getString("msgid");

        List files = listFiles(msgId);
        Set rcpts = listRecipients(msgId);

        TransferItem item = new TransferItem(msgId,
                rset.getString("sender"),
                rset.getString("subject"),
                rset.getString("description"),
                rset.getByte("type"),
                new java.util.Date(
                rset.getTimestamp("timestamp").getTime()));
        item.setAttachments(files);
        messages.add(item);
      }

      ps.close();
    } catch (Exception e) {
      throw e;
    } finally {
      if (con != null) {
        con.close();
      }
    }
    return messages;
  }
  private String filesQuery = "select * from files where files.msgid = ?";

  /**
   * Returns only rows whose file still exists with a non-zero length. Size and modified time are
   * taken from the file on disk, not from the database.
   */
  private List listFiles(String msgId) throws Exception {
    Connection con = null;
    PreparedStatement ps = null;
    List files = new ArrayList();
    try {
      con = connectionPool.getConnection();
      ps = con.prepareStatement(filesQuery);
      ps.setString(1, msgId);
      ResultSet rset = ps.executeQuery();
      while (rset.next()) {
        // A bad row, such as one with a null location, is skipped so the rest of the message still
        // loads.
        try {
          File f = new File(rset.getString("location"));
          if(f.exists() && f.length() > 0) {
          ItemBean item = new ItemBean(f.getName(), "FILE");
          item.setProperty("MSGID", rset.getString("msgid"));
          item.setProperty("LOCATION", rset.getString("location"));
          item.setProperty(ItemProperty.UID.toString(), rset.getString("fileid"));
          item.setProperty(ItemProperty.SIZE.toString(), f.length());
          item.setProperty(ItemProperty.OWNER.toString(), rset.getString("owner"));
          item.setProperty(ItemProperty.LASTMODIFIED.toString(), new java.util.Date(f.lastModified()));
          files.add(item);
          }
        } catch (Exception e) {
          // skip this file
        }
      }

      ps.close();
    } catch (Exception e) {
      throw e;
    } finally {
      if (con != null) {
        con.close();
      }
    }
    return files;
  }
  private String recipientsQuery = "select message_user.email from message_user where message_user.msgid = ?";

  private Set listRecipients(String descrId) throws Exception {
    Connection con = null;
    PreparedStatement ps = null;
    Set rcpts = new HashSet();
    try {
      con = connectionPool.getConnection();
      ps = con.prepareStatement(this.recipientsQuery);
      ps.setString(1, descrId);
      ResultSet rset = ps.executeQuery();
      while (rset.next()) {
        rcpts.add(rset.getString(1));
      }
      ps.close();
    } catch (Exception e) {
      throw e;
    } finally {
      if (con != null) {
        con.close();
      }
    }
    return rcpts;
  }
  private String transferLogQuery = "select * from xferlog";

  /**
   * Reads the whole log in the order the query returns it. The message info field is always passed
   * as empty.
   */
  public List listTransferLog() throws Exception {
    List records = new ArrayList();
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = connectionPool.getConnection();
      ps = con.prepareStatement(transferLogQuery);
      ResultSet rset = ps.executeQuery();
      while (rset.next()) {
        records.add(new TransferRecord(rset.getString("msgid"),
                "", rset.getString("user"),
                rset.getByte("type"),
                rset.getString("filename"),
                rset.getString("fileid"),
                new java.util.Date(
                rset.getTimestamp("timestamp").getTime()),
                rset.getString("ipaddress")));
      }
      ps.close();
    } catch (Exception e) {
      throw e;
    } finally {
      if (con != null) {
        con.close();
      }
    }
    return records;
  }

  /**
   * Disposes the pool and clears the singleton so that instance() reconnects. This object cannot
   * query after this.
   */
  public void close() {
    connectionPool.dispose();
    instance = null;
  }
}
