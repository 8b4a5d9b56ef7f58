/*
 * Posts the user's email, a file name sent as the space id, and the fixed type "F" to the "ms"
 * endpoint on a background thread.
 */
package com.torlevel.eldanex.core;

final class FileStatusThread extends Thread {

    private ClientManager client;
    private String fileName;

    FileStatusThread(final ClientManager clientManager, final String fileName) {
        this.client = clientManager;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        StringBuilder sb = new StringBuilder();
        sb.append(ClientManager.encodeMapEntry(EldanexService.userId, client.getUserEmail()));
        sb.append(ClientManager.encodeMapEntry(EldanexService.spaceId, fileName));
        sb.append(ClientManager.encodeMapEntry(EldanexService.mimeType, "F"));

        try {
            // Any failure of this post is discarded, with no logging or retry.
            client.postRequest("ms", sb.toString());
        } catch (Exception ex) {
        }
    }
}
