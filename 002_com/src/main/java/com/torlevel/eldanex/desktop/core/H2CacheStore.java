/*
 * Stores app data in an encrypted H2 file database reached through a connection pool, and turns
 * image files into thumbnail files. openDatabase must run first: it builds the pool and keeps one
 * connection open until close, while execute2 and queryList each borrow and return their own
 * pooled connection. Thumbnails are made inline by readFileBytes or queued by deleteFile onto a
 * single worker thread. pendingFiles is shared with ConversionTask so each source is queued at
 * most once at a time.
 */
package com.torlevel.eldanex.desktop.core;

import com.torlevel.eldanex.core.AppStorage;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.transfer.HttpMessenger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * AppStorage implementation backed by an H2 database for the desktop app
 */
public final class H2CacheStore extends AppStorage {

    /**
     * Appended to the JDBC URL; with CIPHER=AES, H2 encrypts the database file and expects the
     * password to hold a file password and a user password separated by a space.
     */
    private String jdbcOptions = ";TRACE_LEVEL_SYSTEM_OUT=0;AUTO_RECONNECT=TRUE;CIPHER=AES";
    private JdbcConnectionPool connectionPool;
    private Connection connection = null;
    private ExecutorService executor;
    /**
     * Package-visible so ConversionTask can remove entries; check-then-add sequences lock on the
     * set itself.
     */
    Set pendingFiles = Collections.synchronizedSet(new HashSet());

    public H2CacheStore() {
        super();
        // One worker thread, so queued conversions run one at a time in submission order.
        executor = Executors.newFixedThreadPool(1);
    }

    @Override
    public final void openDatabase(String dbName, String dbPassword) throws ClassNotFoundException, SQLException {
        super.openDatabase(dbName, dbPassword);
        File fs = new File(getStorageDir(), dbName);
        fs.mkdirs();
        //create jdbc url with jdbc options
        String jdbcUrl = "jdbc:h2:file://" + fs + "/eldanex3.0" + jdbcOptions;
        Class.forName("org.h2.Driver");
        connectionPool = JdbcConnectionPool.create(jdbcUrl, dbName, "FILE_PASSWORD_PLACEHOLDER USER_PASSWORD_PLACEHOLDER");
        connectionPool.setMaxConnections(20);
        //open a connection that is held until close()
        connection = connectionPool.getConnection();
    }

    @Override
    public final void close(){
      super.close();
      // Each step is wrapped on its own so a failure, or a null field when openDatabase never ran,
      // does not stop the later steps.
      try {
         connection.close();
      } catch (Throwable error){
      }
      try {
         connectionPool.dispose();
      } catch (Throwable error){
      }
      try {
         executor.shutdownNow();
      } catch (Exception error) {
      }
    }

    /**
     * Executes a single SQL statement on a pooled connection.
     */
    @Override
    @SneakyThrows
    public final void execute2(String query) {
        Connection connection = null;
        try {
            // The connection goes back to the pool in finally even if the statement fails; the SQL
            // exception still reaches the caller through SneakyThrows.
            connection = connectionPool.getConnection();
            Statement stmt = connection.createStatement();
            stmt.execute(query);
            stmt.close();
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Queries database and adds all results to a list of Maps (each map represents one row).
     */
    @Override
    @SneakyThrows
    public final List queryList(String query) {
        List list = new LinkedList();
        Statement stmt;
        ResultSet result;
        ResultSetMetaData metaData;
        Connection connection = null;
        try {
            connection = connectionPool.getConnection();
            stmt = connection.createStatement();
            result = stmt.executeQuery(query);
            metaData = result.getMetaData();
            int columnCount = metaData.getColumnCount();
            String columnName = "";
            // Example: 2 rows of 3 columns give 2 maps of 3 entries each, in column order. Every
            // value is read as a string, so SQL NULL becomes null. If two columns share a name,
            // the map keeps one key and getString returns the first matching column.
            while (result.next()) {
                Map data = new LinkedHashMap();
                list.add(data);
                for (int i = 1; i <= columnCount; i++) {
                    columnName = metaData.getColumnName(i);
                    data.put(columnName, result.getString(columnName));
                }
            }
            stmt.close();
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return list;
    }

    @Override
    @SneakyThrows
    public final byte[] readFileBytes(File fromFile) throws IOException {
        // Non-image names fall through to an exception thrown unchecked via SneakyThrows.
        File tmpFile = ClientManager.tempFileFor(fromFile);
        if (StreamUtils.isImageName(fromFile.getName())) {
            // An existing thumbnail is reused and never refreshed.
            if (!(tmpFile.exists())) {
                OutputStream out = new FileOutputStream(tmpFile);
                boolean written = false;
                try {
                    HttpMessenger.writeThumbnail(fromFile, out, 100);
                    written = true;
                } finally {
                    out.close();
                    // A failed conversion leaves no empty or partial thumbnail behind.
                    if (!written) {
                        tmpFile.delete();
                    }
                }
            }
            //then read the converted thumbnail file
            InputStream in = new FileInputStream(tmpFile);
            try {
                return StreamUtils.readAllBytes(in);
            } finally {
                in.close();
            }
        } else {
            throw new Exception("Input file format not supported");
        }
    }

    @Override
    public final void deleteFile(File fromFile) {
        //queue thumbnail conversion for image files
        if (StreamUtils.isImageName(fromFile.getName())) {
            //converted thumbnail file for this file
            File tmpFile = ClientManager.tempFileFor(fromFile);
            //skip files which are already queued for conversion
            if (!tmpFile.exists()) {
                // Check and add run under one lock so two callers cannot both queue the same file;
                // ConversionTask removes it when done.
                synchronized (pendingFiles) {
                    if (!pendingFiles.contains(fromFile)) {
                        pendingFiles.add(fromFile);
                    } else {
                        return;
                    }
                }
                //convert the image to a thumbnail in the background
                Runnable convertTask = new ConversionTask(this, tmpFile, fromFile);
                executor.submit(convertTask);
            }
        }
    }
}
