/*
 * During a file-tree walk, registers each directory reached with the watcher's WatchService for
 * create, delete and modify events. It records the returned key against that directory in
 * keysToPaths, so FolderWatcher can resolve event names later. A failed registration is ignored
 * and the walk continues.
 */
package com.jallevel.common.util;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.attribute.BasicFileAttributes;

final class FolderRegistrationVisitor extends SimpleFileVisitor {

  private FolderWatcher watcher;

  FolderRegistrationVisitor(FolderWatcher watcher) {
    this.watcher = watcher;
  }

  @Override
  public final FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) {
    try {
      WatchKey register =
          ((Path) dir)
              .register(watcher.watchService, new WatchEvent.Kind[] {StandardWatchEventKinds.ENTRY_CREATE,
                  StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY});
      watcher.keysToPaths.put(register, dir);
      System.out.println("FolderWatcherService.registered:" + dir);
    } catch (Throwable th) {
    }
    return FileVisitResult.CONTINUE;
  }
}
