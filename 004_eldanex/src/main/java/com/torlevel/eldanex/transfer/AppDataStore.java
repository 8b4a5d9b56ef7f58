/*
 * Provides a LocalDatabase whose only working piece is a data directory named Eldanex under the
 * user's home; connect, closeDatabase and execute2 do nothing, queryList returns a new empty list
 * and queryCount throws UnsupportedOperationException.
 */
package com.torlevel.eldanex.transfer;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppDataStore implements LocalDatabase {
    private File dataDir;

    public AppDataStore() {
        super();
        dataDir = new File(System.getProperty("user.home"), "Eldanex");
        // The boolean result of mkdirs is ignored, so a directory that already exists is accepted
        // without complaint.
        dataDir.mkdirs();
    }


    @Override
    public void connect(String dbVendor, String connectionUrl)
            throws ClassNotFoundException, SQLException {
    }

    @Override
    public final File getDataDir() {
        return this.dataDir;
    }

    @Override
    public void closeDatabase() {
    }

    @Override
    public void execute2(String sqlCmd) {
    }

    @Override
    public int queryCount(String queryText) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List queryList(String queryText) {
        return new ArrayList();
    }
}
