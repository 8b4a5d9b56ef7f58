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
        sb.append(ClientManager.encodeParam(EldanexService.userId, client.getUserEmail()));
        sb.append(ClientManager.encodeParam(EldanexService.spaceId, fileName));
        sb.append(ClientManager.encodeParam(EldanexService.mimeType, "F"));

        try {
            client.sendRequest("ms", sb.toString());
        } catch (Exception ex) {
        }
    }
}
