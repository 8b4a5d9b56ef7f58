/*
 * Stores data for one account in an embedded, AES-encrypted H2 database. saveRecord must be called
 * first: it closes any earlier pool and opens a new pool on a database file in a directory named
 * after the email. prepare, loadPending and count then borrow a connection from that pool for each
 * call and give it back when done. Checked exceptions from these methods are rethrown unchecked
 * through sneakyThrow. readFile is separate from the database: it writes a thumbnail of a file to
 * a staging file and returns the same bytes.
 */
package com.torlevel.eldanex.desktop.support;

import com.torlevel.eldanex.transfer.EldanexService;
import com.torlevel.eldanex.transfer.EldanexStorage;
import com.torlevel.eldanex.transfer.HttpMessenger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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

public final class H2Database extends EldanexStorage {
    /**
     * Appended to the JDBC URL: turns off tracing to standard output, reconnects on its own after
     * a dropped connection, and encrypts the file with AES.
     */
    private String jdbcOptions=";TRACE_LEVEL_SYSTEM_OUT=0;AUTO_RECONNECT=TRUE;CIPHER=AES";
    private JdbcConnectionPool pool;
    /**
     * Stays open from saveRecord until close; the query methods never use it and borrow their own
     * connections instead.
     */
    private Connection connection=null;
    public H2Database() {
        super();
    }
    @Override
    public final void saveRecord(String email,String password) throws ClassNotFoundException, SQLException {
    	super.saveRecord(email, password);
    	// Closing first disposes of a pool left from an earlier account before the new one is
    	// created.
    	close();
        File dir=new File(getDirectory(),email);
        dir.mkdirs();
        String url="jdbc:h2:file://" + dir + "/eldanex3.0" + this.jdbcOptions;
        Class.forName("org.h2.Driver");
        // With CIPHER set, H2 reads the password argument as a file password and a user password
        // separated by a space.
        pool=JdbcConnectionPool.create(url,email, "FILE_PASSWORD USER_PASSWORD");
        // One of the 20 connections is held by the connection field for as long as the pool
        // exists.
        pool.setMaxConnections(20);
        connection=pool.getConnection();
    }
    @Override
    public final void close() {
    	super.close();
    	try {
    		// Errors are swallowed so that close also works before saveRecord, when the connection
    		// and pool are still null.
    		connection.close();
    	}catch(Throwable t) {
    		
    	}
    	try {
    		pool.dispose();
    	}catch(Throwable t) {
    		
    	}
    }
    @Override
    public final void prepare(String script) {
        try {
        	Connection cc=null;
            try {
            	// Closing a connection taken from a JdbcConnectionPool returns it to the pool
            	// instead of closing the database.
            	cc = pool.getConnection();
            	Statement s=cc.createStatement();
            	s.execute(script);
            	s.close();
            }catch(Exception e){
            	throw e;
            } finally {
            	if (cc!=null) {
            	  cc.close();	
            	}
            }
        } catch (Throwable t) {
        	throw sneakyThrow(t);
        }
    }
    @Override
    public final List loadPending(String query) { 	
        try {
            List results = new LinkedList();
            Connection cc=null;
            try {
            	cc = pool.getConnection();
            	Statement s=cc.createStatement();
            	ResultSet rs=s.executeQuery(query);
                ResultSetMetaData metaData = rs.getMetaData();
                int count = metaData.getColumnCount();
            	while (rs.next()) {
            		Map m=new LinkedHashMap();
            		results.add(m);
            		// JDBC columns are numbered from 1. The LinkedHashMap keeps the column order,
            		// and two columns with the same name end up as a single key.
            		for(int i=1;i<=count;i++) {
            			String cn=metaData.getColumnName(i);
            			m.put(cn,rs.getString(cn));
            		}
            		
            	}
            	s.close();
            }catch(Exception e){
            	throw e;
            } finally {
            	if (cc!=null) {
            	  cc.close();	
            	}
            }
            return results;
        } catch (Throwable t) {
        	throw sneakyThrow(t);
        }
    }
    @Override
    public final int count(String query) { 
        int count = 0;
        Connection cc=null;
        try {
        	cc = pool.getConnection();
        	Statement s=cc.createStatement();
        	ResultSet rs=s.executeQuery(query);
        	// Only the first column of the first row is read; a query that returns no rows makes
        	// getInt throw, and that error is rethrown unchecked.
        	rs.next();
        	count=rs.getInt(1);
        }catch(Exception e){
        	throw sneakyThrow(e);
        } finally {
        	if (cc!=null) {
        	  try {
				cc.close();
			} catch (Exception e) {

			}	
        	}
        }
        return count;
    }
    @Override
    public final byte[] readFile(File f) throws IOException {    	
        ByteArrayOutputStream os=new ByteArrayOutputStream();
        FileInputStream is=new FileInputStream(f);
        try {
            // The thumbnail is made at size 100 into memory; the same bytes are then written to
            // the staging file for f and returned.
            HttpMessenger.writeThumbnail(f, os, 100);
        } finally {
            is.close();
        }
        FileOutputStream fos=new FileOutputStream(EldanexService.stagingFile(f));
        try {
            fos.write(os.toByteArray());
        } finally {
            fos.close();
        }
        return os.toByteArray();
    }    
    // rethrows checked exceptions from methods that do not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the compiler accepts throwing a checked Throwable here. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
