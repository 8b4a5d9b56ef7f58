package com.torlevel.eldanex.transfer;

import java.io.File;
import java.io.IOException;

/**
 * The user's data folder and database (LocalDatabase), and the loader of the thumbnails that a
 * chat message embeds.
 */
public interface Platform extends LocalDatabase {

	byte[] loadImage(File file) throws IOException;
}
