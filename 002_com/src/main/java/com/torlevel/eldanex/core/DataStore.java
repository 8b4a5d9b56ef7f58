/*
 * Declares the backing-store contract. Only openDatabase and readFileBytes declare checked
 * exceptions, so callers must handle ClassNotFoundException, SQLException and IOException.
 */
package com.torlevel.eldanex.core;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * Database and file access for the backing store.
 */
public interface DataStore {

	void close();

	void execute2(String string);

	File getStorageDir();

	List queryList(String string);

	void openDatabase(String string, String string2) throws ClassNotFoundException, SQLException;

	byte[] readFileBytes(File file)  throws IOException;

	void deleteFile(File file);

}
