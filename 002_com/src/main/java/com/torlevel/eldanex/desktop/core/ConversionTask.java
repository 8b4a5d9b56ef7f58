/*
 * Writes a thumbnail of one source file into a target file on an executor thread, then releases
 * the source from the owner's pending set so it can be queued again.
 */
package com.torlevel.eldanex.desktop.core;

import com.torlevel.eldanex.transfer.HttpMessenger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Simple conversion task to convert the input image into a thumbnail file
 */
final class ConversionTask implements Runnable {

    private File targetFile;
    private File sourceFile;
    private H2CacheStore owner;

    ConversionTask(H2CacheStore owner, File targetFile, File sourceFile) {
        this.owner = owner;
        this.targetFile = targetFile;
        this.sourceFile = sourceFile;
    }

    @Override
    public final void run() {
        OutputStream out = null;
        try {
            out = new FileOutputStream(targetFile);
            HttpMessenger.writeThumbnail(sourceFile, out, 100);
            out.close();
        } catch (Exception error) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            // Removes the partial output so that a missing thumbnail can be made again later.
            targetFile.delete();
        } finally {
            // Runs on success and failure alike, and locks the set just as the queuing code does.
            synchronized (owner.pendingFiles) {
                owner.pendingFiles.remove(sourceFile);
            }
        }
    }
}
