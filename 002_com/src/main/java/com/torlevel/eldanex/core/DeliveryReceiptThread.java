/*
 * Posts a receipt for one message to the "ms" endpoint on its own thread, built from the user's
 * email, the message id and a type code chosen from the receipt type byte.
 */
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
        sb.append(ClientManager.encodeMapEntry(EldanexService.userId, client.getUserEmail()));
        sb.append(ClientManager.encodeMapEntry(EldanexService.spaceId, messageId));

        // A receiptType of 0 sends "DR"; any other value, such as 1, sends "DS".
        if (receiptType == 0) {
            sb.append(ClientManager.encodeMapEntry(EldanexService.mimeType, "DR"));
        } else {
            sb.append(ClientManager.encodeMapEntry(EldanexService.mimeType, "DS"));
        }

        try {
            client.postRequest("ms", sb.toString());
        } catch (Exception ex) {
            // A failed post is printed and is not retried.
            ex.printStackTrace();
        }

    }
}
