/*
 * Singleton thread that blocks on a WatchService and maps each signalled key back to its directory
 * through keysToPaths. It walks every newly created subdirectory with FolderRegistrationVisitor,
 * so that it and its nested folders are watched as well. The walk runs synchronously, so the
 * visitor fills keysToPaths on this same thread. run starts the cleaner thread before looping, and
 * shutdown stops the loop, the cleaner and the service.
 */
package com.jallevel.common.util;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Description: The FolderWatcher uses an observer pattern - walks each sub-folder under a newly created folder, and
 * registers them with the {@see WatchService}.
 * 
 */
public final class FolderWatcher extends Thread {

  private final AtomicBoolean running = new AtomicBoolean(true);
  final WatchService watchService;
  final Map keysToPaths = new HashMap();
  private final DelayedTaskRunner cleaner = new DelayedTaskRunner(10000);
  private static FolderWatcher instance;

  private FolderWatcher() throws IOException {
    watchService = FileSystems.getDefault().newWatchService();
  }

  @Override
  public final void run() {
    cleaner.start();
    while (running.get()) {
      try {

        // Blocks until a key is signalled. The interrupt from shutdown ends the loop through
        // InterruptedException.
        WatchKey watchKey = watchService.take();
        Path directory = (Path) keysToPaths.get(watchKey);
        List watchEvents = watchKey.pollEvents();

        for (Iterator i = watchEvents.iterator(); i.hasNext();) {

          WatchEvent we = (WatchEvent) i.next();
          WatchEvent.Kind kind = we.kind();
          if (kind == StandardWatchEventKinds.OVERFLOW) {
            continue;
          }

          // The event context is a name relative to the watched directory, so /data plus new gives
          // /data/new.
          Path path = directory.resolve((Path) we.context());

          // A new directory is walked so that it and any folders already nested inside it get
          // registered. Other directory events are ignored, and any event on a file prints a line.
          if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
            if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
              try {
                Files.walkFileTree(path, new FolderRegistrationVisitor(this));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

          } else {
            System.out.println("!!FolderWatchService.no callback provided");
          }
        }

        // reset re-arms the key for further events. It returns false once the directory is gone or
        // can no longer be watched, and the stale mapping is then removed.
        boolean isWatchKeyIntact = watchKey.reset();
        if (!isWatchKeyIntact) {
          keysToPaths.remove(watchKey);
        }

      } catch (InterruptedException e) {
        running.set(false);
        return;
      } catch (Throwable th) {
        th.printStackTrace();
      }
    }
  }

  public static final FolderWatcher getInstance() throws IOException {
    // Created on the first call and reused afterwards. The thread only begins watching once start
    // is called on it.
    if (instance == null) {
      instance = new FolderWatcher();
    }
    return instance;
  }

  public final void shutdown() {
    try {
      running.set(false);
      interrupt();
    } catch (Throwable th) {
    }
    cleaner.shutdown();
    try {
      watchService.close();
    } catch (Throwable th) {
    }
  }
}
