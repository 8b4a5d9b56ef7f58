/*
 * Platform implementation whose only working part is a data directory named Eldanex under the
 * user's home; the other operations do nothing, return empty results, or throw.
 */
package com.torlevel.eldanex.transfer;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EldanexStorage implements Platform {
  private File directory = new File(System.getProperty("user.home"), "Eldanex");
  
  public EldanexStorage(){
    // mkdirs creates any missing parents; its false result when the directory already exists is
    // ignored.
    directory.mkdirs();
  }

  @Override
  public final File getDataDir() {
    return directory;
  }

    @Override
  public void execute2(String userId) {
  }

    @Override
  public List queryList(String userId) {
    return new ArrayList();
  }

    @Override
  public void connect(String userId, String obj) throws ClassNotFoundException, SQLException{
  }

  @Override
  public void closeDatabase() {
  }

    @Override
  public int queryCount(String userId) {
      throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public byte[] loadImage(File file) throws IOException {
    // Throws a checked Exception at run time although only IOException is declared; the explicit
    // RuntimeException type argument keeps the compiler from requiring a declaration.
    throw EldanexStorage.<RuntimeException>sneakyThrow(new Exception("Not implemented"));
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so nothing is checked and the original throwable propagates
    // unchanged.
    throw (T) thrown;
  }

}
