package com.torlevel.eldanex.transfer;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * Data folder and SQL database of the signed-in user (AppDataStore, H2Database).
 */
public interface LocalDatabase {

    void connect(String user, String password) throws ClassNotFoundException, SQLException;

    File getDataDir();

    void closeDatabase();

    void execute2(String sql);

    int queryCount(String sql);

    /** Rows as maps of column name to text value. */
    List queryList(String sql);
}
