package com.torlevel.eldanex.desktop.core;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.core.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Application updater class
 */
public class AppUpdater {

   private JFrame frame;
   private File appDir;
   private Collection updateFiles;
   private boolean autoLogin = false;
   
   public AppUpdater(JFrame frame, boolean autoLogin) {
      this.frame = frame;
      this.autoLogin = autoLogin;
      File jarDir;
      try {
         URL jarURL = AppUpdater.class.getProtectionDomain().getCodeSource().getLocation();
         jarDir = new File(URLDecoder.decode(jarURL.getFile(), "UTF-8")).getParentFile();
         try {
            if (!(new File(jarDir, "eldanex.jar").exists())) {
               jarDir = new File(System.getProperty("user.dir"));
               if (!(new File(jarDir, "eldanex.jar").exists())) {
                  try {
                     jarDir = new File("").getCanonicalFile();
                     new File(jarDir, "eldanex.jar").exists();
                  } catch (Exception error) {
                     error.printStackTrace();
                  }
               }
            }
         } catch (Exception error) {
            error.printStackTrace();
         }
      } catch (Exception errorOuter) {
         jarDir = new File(System.getProperty("user.dir"));
      }
      appDir = jarDir;
      updateFiles = findChangedFiles();
      updateFiles.remove("getdown.txt");
   }

   /**
    *
    * @return files which need to be updated
    */
   public final Collection getUpdateFiles() {
      return updateFiles;
   }

   /**
    * Apply updates to all download files
    */
   public final void applyUpdates() {
      try {
         //download all files which need to be updated
         boolean doUpdate = false;
         Iterator i = updateFiles.iterator();
         while (i.hasNext()) {
            String fileName = (String) i.next();
            //download an update file to app directory (filename.update)
            File appFile = new File(appDir, fileName + ".update");
            OutputStream out = new FileOutputStream(appFile);
            try {
               URL url = new URL("https://updates.example/apps/3.0/" + fileName);
               InputStream in = url.openStream();
               try {
                  StreamUtils.copy(in, out);
               } finally {
                  in.close();
               }
            } finally {
               out.close();
            }
            doUpdate = true;
         }
         if (doUpdate) {
            try {
                ClientManager.getInstance().setPreference("autologin", Boolean.toString(autoLogin));
               //logout before restart
               ClientManager.getInstance().logout();
            } catch (Throwable e) {
            }
         }
         //replace the current files with the downloaded update files
         doUpdate = false;
         i = updateFiles.iterator();
         while (i.hasNext()) {
            String fileName = (String) i.next();
            //delete current files before renaming the update files
            File appFile = new File(appDir, fileName);
            if (appFile.exists()) {
               appFile.delete();
            }
            appFile = new File(appDir, fileName + ".update");
            //replace current file with update file
            if (!appFile.renameTo(new File(appDir, fileName))) {
               //if rename failed, copy the update file instead
               InputStream in = new FileInputStream(appFile);
               OutputStream out = new FileOutputStream(new File(appDir, fileName));
               StreamUtils.copy(in, out);
               out.close();
               in.close();
               doUpdate = true;
               //delete update since we have copied it
               appFile.delete();
            } else {
               doUpdate = true;
            }
         }
         if (doUpdate) {
            //delete the getdown file as well.
            try {
               File appFile = new File(appDir, "getdown.txt");
               appFile.delete();
            } catch (Exception error) {
            }
            //restart application after an update
            try {
               String currentOS = System.getProperty("os.name").toLowerCase();
               if (currentOS.contains("linux")) {
                  String command = appDir.getParentFile().getAbsolutePath() + "/Eldanex";
                  Runtime.getRuntime().exec(new String[] {command});
               } else if (currentOS.contains("mac") || currentOS.contains("osx")) {
                  String command = appDir.getParentFile().getAbsolutePath() + "/MacOS/Eldanex";
                  Runtime.getRuntime().exec(new String[] {command});
               } else {
                  //windows by default or any other OS
                  String command = appDir.getAbsolutePath() + "\\Eldanex";
                  Runtime.getRuntime().exec(new String[] {"cmd", "/c", "start", "\"\"", command});
               }
            } catch (Throwable error) {
               JOptionPane.showMessageDialog(frame, "Eldanex was updated. Please restart it.");
            } finally {
               System.exit(0);
            }
         }
      } catch (Throwable errorOuter) {
         errorOuter.printStackTrace();
      }
   }

   /**
    * Start the update using an update thread
    */
   public final void startUpdate() {
      Thread t = new UpdateThread(this);
      t.setPriority(Thread.MIN_PRIORITY);
      t.start();
   }

   /**
    * Compares the local digest.txt with the online digest.txt and returns every file
    * whose online digest is missing locally or differs from the local one.
    * @return all changed files
    */
   private Set findChangedFiles() {
      //get current digest for all local files (compare with the online one)
      Map localDigest;
      try {
         InputStream in = new FileInputStream(new File(appDir, "digest.txt"));
         localDigest = AppUpdater.parseDigest(in);
         in.close();
      } catch (Exception e) {
         //create empty digest in case file read failed
         localDigest = new HashMap();
      }
      //get current online digest
      Map onlineDigest;
      try {
         URL url = new URL("https://updates.example/apps/3.0/digest.txt");
         InputStream in = url.openStream();
         onlineDigest = AppUpdater.parseDigest(in);
         in.close();
      } catch (Exception e) {
         //create empty digest in case file read failed
         onlineDigest = new HashMap();
      }
      //find all online digest entries which are missing or differ in the local digest (and add them to download list)
      Set newFiles = new TreeSet();
      Iterator i = onlineDigest.keySet().iterator();
      while (i.hasNext()) {
         String filename = (String) i.next();
         if (!isInsideAppDir(filename)) {
            continue;
         }
         if (!localDigest.containsKey(filename) || !((String) localDigest.get(filename)).equalsIgnoreCase((String) onlineDigest.get(filename))) {
            newFiles.add(filename);
         }
      }
      return newFiles;
   }

   /**
    * Checks that a digest file name resolves to a location inside the application directory.
    */
   private boolean isInsideAppDir(String fileName) {
      try {
         String base = appDir.getCanonicalPath();
         if (!base.endsWith(File.separator)) {
            base = base + File.separator;
         }
         String target = new File(appDir, fileName).getCanonicalPath();
         return target.startsWith(base);
      } catch (IOException error) {
         return false;
      }
   }

   /**
    * Parses digest lines of the form name=digest into a map; parsing stops at the
    * first empty line or on the first error.
    */
   private static Map parseDigest(InputStream in) {
      Map digest = new HashMap();
      try {
         byte[] lineBytes;
         while ((lineBytes = StreamUtils.readLine(in)).length > 0) {
            String line = new String(lineBytes);
            String[] parts = line.replace(" ", "").split("=");
            digest.put(parts[0], parts[1]);
         }
      } catch (Exception error) {
      }
      return digest;
   }
}
