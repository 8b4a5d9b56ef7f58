/*
 * Stores the application's data in an encrypted H2 file database, one per user under the data
 * directory. connect closes any earlier pool, opens a new one and keeps one connection open. Each
 * query method then borrows a separate pool connection and returns it when done.
 */
package com.torlevel.eldanex.desktop.support;

import com.torlevel.eldanex.transfer.AppDataStore;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcConnectionPool;

public final class H2Database extends AppDataStore {
	private String connectionOptions = ";TRACE_LEVEL_SYSTEM_OUT=0;AUTO_RECONNECT=TRUE;CIPHER=AES";
	private JdbcConnectionPool pool;
	private Connection connection = null;

	@Override
	public final void connect(String user, String password) throws ClassNotFoundException, SQLException {
		super.connect(user, password);
		// Releases the previous user's pool before a new one is made; on the first call both
		// fields are still null and those failures are swallowed.
		closeDatabase();

		File home = new File(getDataDir(), user);
		home.mkdirs();
		
		String url = new StringBuilder().append("jdbc:h2:file://").append(home).append("/eldanex3.0")	.append(this.connectionOptions).toString();

		Class.forName("org.h2.Driver");
		// With CIPHER=AES the password is "<file password> <user password>".
		this.pool = JdbcConnectionPool.create(url, user, "DB_PASSWORD_PLACEHOLDER DB_PASSWORD_PLACEHOLDER");
		this.pool.setMaxConnections(20);
		
		// Kept open so the database stays open between queries; by default H2 closes a database
		// when its last connection closes.
		this.connection = this.pool.getConnection();
	}

	@Override
	public final void closeDatabase() {
		super.closeDatabase();

		try {
			this.connection.close();
		}
		catch (Throwable ignored)
		{
		}
		try {
			this.pool.dispose();
		}
		catch (Throwable ignored)
		{
		}
	}

	@Override
	public final void execute2(String sql) {
		try {
			Connection h2 = null;
			try {
				h2 = this.pool.getConnection();
				Statement statement = h2.createStatement();
				statement.execute(sql);
				statement.close();
			}
			catch (Exception e){
				throw e;
			}
			finally {
				if(h2 != null) h2.close();
			}
		}
		catch (Throwable t) {
			// Rethrows the original exception, checked ones included, without wrapping it.
			throw sneakyThrow(t);
		}
	}

	@Override
	public final List queryList(String sql) {
		try {
			List result = new LinkedList();
			Connection h2 = null;
			try {
				h2 = this.pool.getConnection();
				Statement statement = h2.createStatement();
				ResultSet rs = statement.executeQuery(sql);
				ResultSetMetaData rsmd = rs.getMetaData();
				int columnsNumber = rsmd.getColumnCount();

				while (rs.next()) {
					// LinkedHashMap keeps the columns in select order; every value is read as a
					// string.
					Map row = new LinkedHashMap();
					result.add(row);

					for (int i = 1; i <= columnsNumber; i++) {
						String columnName = rsmd.getColumnName(i);
						row.put(columnName, rs.getString(columnName));
					}
				}
				
				statement.close();
			}
			catch (Exception e){
				throw e;
			}
			finally{
				if (h2 != null)
				{
					h2.close();
				}			
			}

			return result;
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public final int queryCount(String sql) {
		Connection h2 = null;
		try {
			h2 = this.pool.getConnection();

			Statement statement = h2.createStatement();
			
			ResultSet rs = statement.executeQuery(sql);
			// Returns the first column of the first row; an empty result makes getInt throw, and
			// that or any other failure returns 0.
			rs.next();
			
			return rs.getInt(1);
		}
		catch (Exception e) {
		}
		finally{
			  if(h2 != null)
				try {
					h2.close();
				} catch (Exception e) {}
		}
		
		return 0;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
