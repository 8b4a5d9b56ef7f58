/*
 * Creates an "Eldanex" folder under the user's home directory when constructed and hands it out
 * through getStorageDir, which is the only state the class keeps.
 */
package com.torlevel.eldanex.core;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppStorage implements DataStore {

    private File storageDir;

    public AppStorage() {
        storageDir = new File(System.getProperty("user.home"), "Eldanex");
        // The boolean result is ignored, so whether the folder already existed, was created or
        // could not be made, storageDir holds the same path.
        storageDir.mkdirs();
    }

    @Override
    public void execute2(String sql) {
    }

    @Override
    public List queryList(String sql) {
        return new ArrayList();
    }

    @Override
    public byte[] readFileBytes(final File file) throws IOException {
        throw AppStorage.<RuntimeException>sneakyThrow(new Exception("Not implemented"));
    }

    @Override
    public void openDatabase(String path, String prop) throws ClassNotFoundException, SQLException {
    }

    @Override
    public void close() {
    }

    @Override
    public void deleteFile(File file) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final File getStorageDir() {
        return storageDir;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so the original Throwable is thrown
        // unchanged, and the RuntimeException return type lets callers write "throw
        // sneakyThrow(...)" so the compiler sees that path end.
        throw (T) thrown;
    }

}
