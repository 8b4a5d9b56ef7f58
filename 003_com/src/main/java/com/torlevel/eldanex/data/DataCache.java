package com.torlevel.eldanex.data;

import com.torlevel.eldanex.core.FieldName;
import com.torlevel.eldanex.core.KeyAliases;
import com.torlevel.eldanex.core.Log;
import com.torlevel.eldanex.core.LogLevel;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.storage.ReceiveRuleController;
import com.jallevel.common.util.ImageResizer;
import com.jallevel.common.util.Mode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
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
import java.util.concurrent.atomic.AtomicBoolean;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Small H2 database used for storage of metadata.
 * 
 */
public final class DataCache extends ReceiveRuleController {

	/**
	 * JDBC connection object.
	 */
	private Connection connection = null;
	
	/**
	 * @see JdbcDataSource
	 */
	private JdbcDataSource dataSource;
	
	/**
	 * Condition flag indicating whether the 
	 * JDBC connection is still open and alive.
	 */
	private AtomicBoolean open =  new AtomicBoolean(true);
	
	/**
	 * Options for the H2 JDBC connection.
	 */
	private String connectionOptions = ";MVCC=FALSE;TRACE_LEVEL_SYSTEM_OUT=0;TRACE_LEVEL_FILE=0;AUTO_RECONNECT=TRUE;CIPHER=AES";
	
	/**
	 * JDBC cache size.
	 */
	private int cacheSize = 131072;
	
	/**
	 * H2 database name. Required for connecting
	 * to the cache. Is used within the JDBC connection string.
	 */
	private String databaseName = "eldanex4";
	
	/**
	 * Database query counter.
	 */
	private int queryCount = 0;
	
	/**
	 * Connectivity parameters for the database cache.
	 * @see SessionManager
	 */
	@Override
	public final void connect(String user) throws ClassNotFoundException, SQLException {
		
		// Connection string:
	    String url = "jdbc:h2:file://" + 
			SessionManager.getInstance().getUserDirectory() + "/" + databaseName + connectionOptions;
	    
	    // Load the H2 JDBC driver and connect to the database:
		Class.forName("org.h2.Driver");
		
	    // Each statement method takes its own connection from this data source and closes it when
	    // done.
	    dataSource = new JdbcDataSource();
	    dataSource.setURL(url);
	    dataSource.setUser(user);
	    // With CIPHER=AES, H2 expects the file password and the user password separated by one
	    // space.
	    dataSource.setPassword(KeyAliases.lookup(FieldName.DB_P1) + " " + KeyAliases.lookup(FieldName.DB_P2));
	    
	    // This connection stays open until refresh. It keeps the embedded database open between
	    // the short-lived per-statement connections, and it is the one that sends SHUTDOWN.
	    connection = dataSource.getConnection();
	    
	    // H2 counts CACHE_SIZE in KB, so 131072 is 128 MB. A failure here is ignored, and connect
	    // still succeeds.
	    try {
			// Set the database cache size:
			disconnect("SET CACHE_SIZE " + cacheSize);
	
		} catch (Exception ex) {
		}			
	}

	/**
	 * Shutdown JDBC connection and the thumbnail executor.
	 */
	@Override
	public final void refresh() {

		// Cleared first, so later disconnect and listRules calls fail with "database is closed".
		open.set(false);
		
		try {

			// SHUTDOWN closes the database for every connection, including those taken from
			// dataSource.
			connection.createStatement().execute("SHUTDOWN");
			connection.close();
			
		} catch (Throwable th) { }		
		
		// shutdownNow interrupts the running resize and drops queued ones. Dropped files never run
		// their finally, so they stay in pendingThumbnails.
		try {
			
			// Shutdown the executor:
			executor.shutdownNow();
			
		} catch (Exception ex) { }
	}
	
	/**
	 * Execute statement which does not return any record set for this
	 * session. Cannot therefore be used to for retrieval of any stored 
	 * record contents. Use <tt>listRules</tt> for such purposes.
	 * 
	 * @param statement
	 * @see DataCache#listRules(String)
	 */
	@Override
	public final void disconnect(String statement) throws SQLException {
		
		try {
			
			if(!open.get()) {
				throw new Exception("database is closed");
			}
			
			long startTime = 0, endTime = 0, timeIn = 0;
			
			timeIn = startTime = System.currentTimeMillis();
			
			queryCount++;
					
			Connection connection = null;
		    Statement stmt = null;
			
		    try {
				connection = dataSource.getConnection();
				connection.setAutoCommit(true);
				
				stmt = connection.createStatement();
				// Any failure while executing is rethrown by the catch below and reaches the
				// caller.
				stmt.execute(statement);
				stmt.close();
				
			} catch (Throwable th) {
				throw th;
			} finally {
				
				if(connection != null) {
					connection.close();
				}
				
				endTime = System.currentTimeMillis();
				startTime = endTime - startTime;				
				
				StringBuilder sb = new StringBuilder();
				
				// Statements taking more than 10000 ms are logged as warnings with their SQL text.
				if (startTime > 10000L) {

					sb.append("LONG.EXECUTE.tt:").append((System.currentTimeMillis() - timeIn)).append(", ").append(statement);
					Log.log(sb.toString(), LogLevel.WARNING);
				}
				
			}
			
		} catch(Throwable th) {
			// Rethrows checked exceptions unchanged, not wrapped.
			throw sneakyThrow(th);
		}
	}
	
	/**
	 * Execute statement which gives a record set i.e. list 
	 * of rule records retrieved from the database.
	 * 
	 * @see ReceiveRuleController#listRules(String)
	 */
	@Override
	public final List listRules(String statement) {
		
		try {
			
			// The connection opened here is closed by readRows through the statement, or here if
			// preparing the statement fails.
			Connection connection = dataSource.getConnection();
			PreparedStatement stmt;
			try {
				stmt = connection.prepareStatement(statement);
			} catch(SQLException ex) {
				connection.close();
				throw ex;
			}
			return readRows(statement, stmt);
			
		} catch(Throwable th) {
			throw sneakyThrow(th);
		}
	}
	
	/**
	 * Read rows from the query.
	 * 
	 * @param statement
	 * @param stmt
	 * @return List of rows from the query.
	 */
	private List readRows(String statement, PreparedStatement stmt) throws Exception {
		
		if(!open.get()) {
			Connection connection = stmt.getConnection();
			stmt.close();
			connection.close();
			throw new Exception("database is closed");
		} 
		
		ResultSet rs = null;
		long startTime = 0, endTime = 0, timeIn = 0;
		
		startTime = timeIn = System.currentTimeMillis();		
		
		queryCount++;
		
		StringBuilder sb = new StringBuilder();	
		
		List rows =  new LinkedList();
		
		try {
 
			// Execute SQL...
			rs = stmt.executeQuery();
			
			// Metadata is read once. Each row map keeps column order, holds every value as a
			// string, and has one entry per distinct column name.
			final ResultSetMetaData meta = rs.getMetaData(); // Column resolution, just this once
			
			final int width = meta.getColumnCount(); // Number of columns in each row
			
			Map row = null;
			
			while(rs.next()) { // Iterate the result
				
				
				try {
	
					// Create a new map for the results:
					 row = new LinkedHashMap();
					
					// Store the row:
					rows.add(row);
			
					// Pull the columns:
					for(int c=1; c <= width; ++c) {
						final String colname = meta.getColumnName(c);
	
						try {
							// A column that cannot be read is left out of its row instead of
							// failing the row.
							row.put(colname, rs.getString(colname));
						} catch (Exception ex) {

						}
					}
				
				} catch (Exception ex) {
				}				
			}

		} catch(Throwable th) {
			
			// The error is rethrown to the caller. It is only logged if the query also took more
			// than 10 s.
			sb.append("ERR:").append(th.getMessage());
			 sb.append(", ").append(statement).append("\n");
			 throw sneakyThrow(th);
			 
		} finally {
			
			// Read before stmt.close(), because getConnection throws on a closed statement.
			Connection connection = stmt.getConnection();

	        if(stmt != null) {
	        	stmt.close();
	        } 				
	
			if(connection != null) connection.close();
						
	        endTime = System.currentTimeMillis();
	        long outTime = endTime - startTime;	        
			
            if (outTime  > 10000L) { 

            	 sb.append("LONG.QUERY.tt:").append((System.currentTimeMillis() - timeIn)).append(", ").append(statement);
            	 Log.log(sb.toString(), LogLevel.WARNING);
            }			
	 	}
		
		return rows;
	}
	
	/**
	 * Gets the integer in the first column of the first row
	 * returned by the supplied query, or 0 on failure.
	 * 
	 * @param statement
	 */
	@Override
	public final int countRules(String statement) {

		// Returns 0 on any failure, including an empty result, where getInt fails after next()
		// returns false.
		int count = 0;
		
		java.sql.Connection connection = null;
		
		try {
			
			connection = dataSource.getConnection();
			
			final java.sql.Statement st = connection.createStatement();
			
			ResultSet rs = st.executeQuery(statement);
			rs.next();
			
			count = rs.getInt(1);
			
		} catch(Exception ex) {
		} finally {
			
			// Closing the connection also closes its statement and result set.
			if(connection != null) {
				
				try {
					connection.close();
				} catch (Exception ex) {}
			}
		}
		
		return count;
	}
	
	/**
	 * Open a new connection from the data source.
	 * 
	 * @return DB connection object.
	 * @throws SQLException
	 */
	@Override
	public final java.sql.Connection openConnection() throws SQLException {		
		// The caller owns the returned connection and must close it.
		return dataSource.getConnection();
	}

	
	/**
	 * Thread pool executor used for handling thumbnail resize
	 * operations.
	 * @see ExecutorService
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	
	/**
	 * Source files whose thumbnails are currently being generated.
	 */
	Set pendingThumbnails = Collections.synchronizedSet(new HashSet());

	
	/**
	 * Read the thumbnail of an image file, creating
	 * the thumbnail first if it does not exist.
	 * 
	 *  @param file  An existing file resource.
	 */
	@Override
	public final byte[] readBlock(File file, int width, int height) throws IOException {
		
		try {

			// Unlike writeBlock, this creates a missing thumbnail synchronously on the calling
			// thread. Non-image names throw.
			File thumbnail = SessionManager.thumbnailFile(file, width, height);
			
			// Verify input file:
			if(StreamUtils.isImageName(file.getName())) {

				// Extract thumbnail from the file as a new file:
				if (!thumbnail.exists()) {
					ImageResizer.resizeFile(file, thumbnail, width, height, Mode.AUTOMATIC);
				}
				
			} else {
				throw new Exception("Input file format not supported");
			}
	        
	        FileInputStream stream = new FileInputStream(thumbnail);
	        
	        byte[] buffer = StreamUtils.readAllBytes(stream);

	        stream.close();
	        
	        return buffer;
	        
		} catch(Throwable th) {
			throw sneakyThrow(th);
		}
	}
	
	/**
	 * Schedule creation of a 400x400 thumbnail for an image
	 * file if the thumbnail does not exist yet.
	 * 
	 *  @param file  An existing file resource.
	 */
	@Override
	public final void writeBlock(File file, int width, int height) {
		
		if (!StreamUtils.isImageName(file.getName())) {
			return;
		}
		
		// Generate file:
		File thumbnail = SessionManager.thumbnailFile(file, 400, 400);
		
		// Resize and recreate it:
		if (thumbnail.exists()) {
			return;
		}
		
		// Prevent spawning multiple resize requests:
		synchronized (pendingThumbnails) {
			
			if (pendingThumbnails.contains(file)) {
				return;
			}
			
			pendingThumbnails.add(file);
		}
		
		// Submit resize to thread pool, if not already in progress:
		ThumbnailTask task = new ThumbnailTask(this, file, thumbnail, 400, 400);
		
		// The pool has one thread, so resizes run one at a time in submission order.
		executor.submit(task);
		
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
		// The cast is erased, so the original throwable propagates unchanged. The RuntimeException
		// return type only lets callers write "throw sneakyThrow(th)".
		throw (T) th;
	}
}
