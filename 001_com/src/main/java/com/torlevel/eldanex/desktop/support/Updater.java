/*
 * Updates the desktop application from a remote file list. The constructor finds the application
 * directory by trying the code source location first, then user.dir, then the canonical current
 * directory, keeping the first that holds eldanex.jar. It then compares the local digest.txt with
 * the downloaded one to build the set of changed files. applyUpdates downloads each changed file
 * to a ".update" sibling, logs the user out, moves the files into place, and relaunches through a
 * launcher chosen by operating system before exiting. startUpdate runs that work on a low-priority
 * thread.
 */
package com.torlevel.eldanex.desktop.support;

import com.torlevel.eldanex.transfer.EldanexService;
import com.torlevel.eldanex.transfer.LogLevel;
import com.torlevel.eldanex.transfer.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class Updater {
	private JFrame frame;
	private File appDir;
    /**
     * Sorted set of relative file names whose remote digest is missing locally or differs;
     * getdown.txt is never included.
     */
    private Collection updateList;
    /**
     * Written to the "autologin" preference before logout, so the relaunched app can read it.
     */
    private boolean autoLogin=false;
    
    public Updater(JFrame frame,boolean autoLogin) {
    	this.frame=frame;
        this.autoLogin=autoLogin;
        try {
        	URL u=Updater.class.getProtectionDomain().getCodeSource().getLocation();
        	// The code source URL is percent-decoded so that a path containing, for example, %20
        	// maps to a real directory; the parent of the jar's location becomes the app
        	// directory.
        	appDir=new File(URLDecoder.decode(u.getFile(), "UTF-8")).getParentFile();
            try {
            	if (new File(appDir,  "eldanex.jar").exists()) {
                    EldanexService.getInstance().log("via protdom.eldanex jar exists.:" + appDir.getAbsolutePath(), LogLevel.INFO);
            	}else {
                    EldanexService.getInstance().log("via protdom. eldanex jar DOES NOT exists:" + appDir.getAbsolutePath(), LogLevel.INFO);
            		// Second attempt: the JVM's user.dir, used only if the code source directory
            		// has no eldanex.jar.
            		appDir=new File(System.getProperty("user.dir"));
            		if (!new File(appDir,  "eldanex.jar").exists()) {
            			try {
                            EldanexService.getInstance().log("via user.dir. eldanex jar DOES NOT exists:" + appDir.getAbsolutePath(), LogLevel.INFO);
                                // Last attempt; if eldanex.jar is still missing, this directory is
                                // kept anyway and only logged.
                                appDir=new File("").getCanonicalFile();
                    			if (new File(appDir,  "eldanex.jar").exists()) {
                                    EldanexService.getInstance().log("via File.eldanex jar exists:" + appDir.getAbsolutePath(), LogLevel.INFO);
                    			}else {
                                    EldanexService.getInstance().log("via File.eldanex jar DOES NOT exists:" + appDir.getAbsolutePath(), LogLevel.INFO);
                    			}
            			}catch(Exception ue) {
            				ue.printStackTrace();
            			}
            		}
                    			
            	}
            	
            }catch(Exception pe) {
            	pe.printStackTrace();
            }
                        
        } catch (Exception e) {
            EldanexService.getInstance().log("Code source err.try resource:"+e.getMessage(), LogLevel.SEVERE);
            // Without a code source location, user.dir is used without checking for eldanex.jar.
            appDir=new File(System.getProperty("user.dir"));
        }
        
        // The file list is built here, so constructing an Updater reads local files and does a
        // network request.
        this.updateList = computeUpdates();
        // getdown.txt is never downloaded; it is deleted after an update that needs a restart.
        updateList.remove("getdown.txt");
        EldanexService.getInstance().log("App dir:" + appDir.getAbsolutePath() + ", update count:" + updateList.size(), LogLevel.INFO);
    }
    
    // The 4.x core's calls: no frame, update in the background, restart after a private cloud change.
    public Updater(boolean autoLogin) {
        this(null, autoLogin);
    }

    public final void startUpdate(boolean autoLogin) {
        // This value replaces the one given to the constructor before the background update
        // starts.
        this.autoLogin = autoLogin;
        startUpdate();
    }

    public final void startUpdateInBackground() {
        startUpdate();
    }

    public final void restartApp() {
        try {
            String osName = System.getProperty("os.name").toLowerCase();
            // Linux runs Eldanex in the parent of the app directory, macOS runs
            // parent/MacOS/Eldanex, and any other system uses "cmd /c start" with an empty window
            // title on Eldanex inside the app directory.
            String[] cmd = osName.contains("linux") ? new String[] {this.appDir.getParentFile().getAbsolutePath() + "/Eldanex"} : (!osName.contains("mac") && !osName.contains("osx") ? new String[] {"cmd", "/c", "start", "\"\"", this.appDir.getAbsolutePath() + "\\Eldanex"} : new String[] {this.appDir.getParentFile().getAbsolutePath() + "/MacOS/Eldanex"});
            Runtime.getRuntime().exec(cmd);
        } catch (Throwable t) {
        } finally {
            // The process exits whether or not the launch succeeded.
            System.exit(0);
        }
    }

    public final Collection getUpdateList() {
        return this.updateList;
    }
    
    /**
     * Works in two passes: first every changed file is downloaded, and only after all downloads
     * finish are the originals replaced. This way a download error stops the method before any
     * existing file is touched.
     */
    public final void applyUpdates() {
        try {
            EldanexService.getInstance().log("Files needing update:" +this.updateList, LogLevel.INFO);
            boolean requiresRestart = false;
            Iterator items = this.updateList.iterator();
            
            String item;
            while(items.hasNext()) {
                item = (String)items.next();
                // Downloads go to "<name>.update" so the file in use stays intact until the second
                // pass.
                File of = new File(this.appDir, item + ".update");
                FileOutputStream fos = new FileOutputStream(of);
                try {
                    URL source = new URL("https://downloads.example/apps/3.0/" + item);
                    InputStream in = source.openStream();
                    try {
                        FileUtil.copyStream(in, fos);
                    } finally {
                        in.close();
                    }
                } finally {
                    fos.close();
                }
                // Any downloaded file means a restart is needed.
                requiresRestart = true;
                EldanexService.getInstance().log("Updated file:" + item, LogLevel.INFO);
            }
            
            if (requiresRestart) {
                try {
                    // Failures while saving the preference or logging out are ignored so that the
                    // files are still replaced.
                    EldanexService.getInstance().setPreference("autologin", Boolean.toString(this.autoLogin));
                    EldanexService.getInstance().logout();
                } catch (Throwable logoutError) {
                }
            }
            
            items = this.updateList.iterator();
            
            while(items.hasNext()) {
                item = (String)items.next();
                File rf = new File(this.appDir, item);
                // The old file is deleted first so that renameTo has no target to collide with.
                if (rf.exists()) {
                    rf.delete();
                }
                
                File of = new File(this.appDir, item + ".update");
                // If the rename fails, the bytes are copied over instead and the ".update" file is
                // removed afterwards.
                if (!of.renameTo(rf)) {
                    FileInputStream in;
                    in = new FileInputStream(of);
                    FileOutputStream out = new FileOutputStream(rf);
                    FileUtil.copyStream(in, out);
                    out.close();
                    in.close();
                    requiresRestart = true;
                    EldanexService.getInstance().log("Force updating file:" + item, LogLevel.WARN);
                    of.delete();
                }
                
                EldanexService.getInstance().log("Renamed file:" + item, LogLevel.INFO);
            }
            
            if (requiresRestart) {
                EldanexService.getInstance().log("Update finished. Restarting.", LogLevel.INFO);
            	try {
                    File f = new File(this.appDir, "getdown.txt");
                    f.delete();
                }catch(Exception at) {
                	
                }
            	try {
                    String osName = System.getProperty("os.name").toLowerCase();
                    String[] cmd = osName.contains("linux") ? new String[] {this.appDir.getParentFile().getAbsolutePath() + "/Eldanex"} : (!osName.contains("mac") && !osName.contains("osx") ? new String[] {"cmd", "/c", "start", "\"\"", this.appDir.getAbsolutePath() + "\\Eldanex"} : new String[] {this.appDir.getParentFile().getAbsolutePath() + "/MacOS/Eldanex"});
                    Runtime.getRuntime().exec(cmd);
            	}catch(Throwable t) {
            		// If the relaunch cannot be started, the user is asked to restart by hand; the
            		// finally block exits either way.
            		JOptionPane.showMessageDialog(this.frame, "Eldanex was updated. Please restart it.");
            	} finally {
                    System.exit(0);	
                }
                
            }
        } catch (Throwable updateError) {
            // Any failure ends the update with a log entry; files already moved stay in place.
            EldanexService.getInstance().log("Updated failed:" + updateError.getMessage(), LogLevel.SEVERE);
        }
    }
    
    public final void startUpdate() {
        Thread t = new Thread(this::applyUpdates);
        // Low priority keeps downloads from competing with the UI; the caller returns at once.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }
    
    /**
     * Returns every remote entry whose hash is absent locally or differs ignoring case. A missing
     * local digest makes every remote entry count as changed. A missing remote digest gives an
     * empty set.
     */
    private Set computeUpdates() {
        Map local;
        try {
            InputStream is = new FileInputStream(new File(this.appDir, "digest.txt"));
            local = parseDigest(is);
            is.close();
        } catch (Exception localError) {
            local = new HashMap();
            EldanexService.getInstance().log("Local digest not found", LogLevel.WARN);
        }
        
        Map remote;
        try {
            InputStream is = (new URL("https://downloads.example/apps/3.0/digest.txt")).openStream();
            remote = parseDigest(is);
            is.close();
        } catch (Exception remoteError) {
            remote = new HashMap();
            EldanexService.getInstance().log("Remote digest not found", LogLevel.SEVERE);
        }
        
        Set s = new TreeSet();
        Iterator keys = remote.keySet().iterator();
        
        // The inner do-while skips unchanged keys; the method returns only once all remote keys
        // have been examined.
        while(true) {
            String key;
            do {
                if (!keys.hasNext()) {
                    return s;
                }
                
                key = (String)keys.next();
            } while(local.containsKey(key) && ((String)local.get(key)).equalsIgnoreCase((String)remote.get(key)));
            
            // Example: an entry "../other/x.jar" resolves outside appDir and is logged and skipped
            // instead of downloaded.
            if (isInsideAppDir(key)) {
                s.add(key);
            } else {
                EldanexService.getInstance().log("Ignoring digest entry outside app dir:" + key, LogLevel.WARN);
            }
        }
    }
    
    private boolean isInsideAppDir(String name) {
        try {
            String base = this.appDir.getCanonicalPath();
            // Adding a trailing separator means a sibling such as "/opt/app2" does not pass as
            // being inside "/opt/app".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(this.appDir, name).getCanonicalPath().startsWith(base);
        } catch (IOException pathError) {
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }
    
    /**
     * Each line has the form "name = hash"; all spaces are removed, and the text before and after
     * '=' become the key and the value. Example: "lib/a.jar = 9F3C" gives key "lib/a.jar" and
     * value "9F3C". Reading stops at the first empty line result. Any exception, such as a line
     * without '=', ends parsing quietly and keeps the entries read so far.
     */
    private static Map parseDigest(final InputStream digestFile) {
        Map digest = new HashMap();
        
        try {
            byte[] line;
            while((line = FileUtil.readLineBytes(digestFile)).length > 0) {
                String digestText = new String(line);
                String[] split = digestText.replace(" ", "").split("=");
                digest.put(split[0], split[1]);
            }
        } catch (Exception parseError) {
        }
        
        return digest;
    }
}
