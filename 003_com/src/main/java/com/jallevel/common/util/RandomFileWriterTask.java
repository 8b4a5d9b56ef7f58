/*
 * Background task that writes count small text files into a directory, each holding a random UUID,
 * pausing 2 to 5 seconds between files. Any failure is swallowed and the loop continues.
 */
package com.jallevel.common.util;

import com.jallevel.common.concurrent.BackgroundTask;

import java.io.File;
import java.util.UUID;

final class RandomFileWriterTask extends BackgroundTask {

    private int count;
    private File directory;
    private String prefix;
    /*
     * constructor
     */

    RandomFileWriterTask(RandomFileGenerator generator,
            String description, int count, File directory, String prefix) {
        super(description);
        this.count = count;
        this.directory = directory;
        this.prefix = prefix;
    }

    @Override
    public final void execute() {
        for (int i = 0; i < count; ++i) {
            // The name carries a per-second stamp, so the pause of at least two seconds keeps
            // names from colliding.
            File destFile = new File(directory, prefix + "-" + DateUtil.formatNow() + ".txt");
            try {
                FileUtils.writeStringToFile(UUID.randomUUID().toString(), destFile);
                Thread.sleep(RandomUtil.randomInt(2000, 5000));
            } catch (Exception ex) {
            }
            
        }
    }

}
