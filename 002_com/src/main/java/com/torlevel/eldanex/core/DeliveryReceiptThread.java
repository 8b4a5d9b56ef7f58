package com.torlevel.eldanex.core;

final class DeliveryReceiptThread extends Thread {

    private ClientManager client;
    private String messageId;
    private byte receiptType;

    DeliveryReceiptThread(final ClientManager clientManager, final String messageId, final byte receiptType) {
        this.client = clientManager;
        this.messageId = messageId;
        this.receiptType = receiptType;
    }

    @Override
    public final void run() {
        StringBuilder sb = new StringBuilder();
        sb.append(ClientManager.encodeParam(EldanexService.userId, client.getUserEmail()));
        sb.append(ClientManager.encodeParam(EldanexService.spaceId, messageId));

        if (receiptType == 0) {
            sb.append(ClientManager.encodeParam(EldanexService.mimeType, "DR"));
        } else {
            sb.append(ClientManager.encodeParam(EldanexService.mimeType, "DS"));
        }

        try {
            client.sendRequest("ms", sb.toString());
        } catch (Exception ex) {
        }

    }
}
