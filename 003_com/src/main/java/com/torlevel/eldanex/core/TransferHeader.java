/*
 * Names whose toString values serve as parameter keys, as in FileTransferThread.toString.
 */
package com.torlevel.eldanex.core;

public enum TransferHeader {
FROM, TO, SIZE, OFFSET, FILENAME, MIMETYPE, WD, WP
}
