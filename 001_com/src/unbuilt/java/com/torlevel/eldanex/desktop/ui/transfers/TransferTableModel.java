/*
 * Table model for transfers: seven fixed columns with their value classes and the 25 passed to
 * BaseTableModel, with cells computed from Transfer fields on each getValueAt call. Every add goes
 * through addOrReplace. When the base model already contains the transfer, another object with the
 * same id, compared ignoring case, is removed and the new one appended; otherwise the transfer is
 * simply appended.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.desktop.ui.BaseTableModel;
import com.torlevel.eldanex.transfer.Transfer;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class TransferTableModel extends BaseTableModel {

    public TransferTableModel() {
        super(new LinkedList(Arrays.asList(new String[]{"Status", "Message", "Contact", "File", "Progress", "Speed[Kbps]",
                            "Time Left"})),
                new LinkedList(Arrays.asList(new Class[]{String.class, String.class,
                            String.class, String.class, Integer.class, Double.class,
                            String.class})), 25);
    }

    @Override
    public final Object getValueAt(int row, int col) {
        try {
            Transfer paramTransfer = (Transfer) super.getRow(row);
            switch (col) {
                case 0:
                    // Status codes 22, 23, 25 and 26 have labels; any other code shows "Paused".
                    switch (paramTransfer.status) {
                        case 22:
                            return "Receiving";
                        case 23:
                            return "Received";
                        case 25:
                            return "Sending";
                        case 26:
                            return "Sent";
                        default:
                            return "Paused";
                    }
                case 1:
                    return paramTransfer.message;
                case 2:
                    // incoming transfers show the sender, all others the recipient
                    switch (paramTransfer.status) {
                        case 22:
                        case 23:
                            return paramTransfer.sender;
                        default:
                            return paramTransfer.recipient;
                    }
                case 3:
                    return paramTransfer.fileName;
                case 4:
                    return paramTransfer.getProgress();
                case 5:
                    return paramTransfer.getSpeed();
                case 6:
                    return paramTransfer.getTimeLeft();
            }
            // A column past 6 gives "Unknown"; any exception, such as a bad row index, gives an
            // empty string.
            return "Unknown";
        } catch (Exception ex) {
            return "";
        }
    }

    public final void addOrReplace(Transfer message) {
        if (!super.contains(message)) {
            super.add(message);
        } else if (removeDuplicate(message)) {
            super.add(message);
        }
    }

    /**
     * Removes only the first match that is a different object from message, returning true only
     * after such a removal and false otherwise or on error.
     */
    private boolean removeDuplicate(Transfer message) {

        boolean found = false;

        try {

            Transfer oldTransfer = null;
            List<Transfer> oldTransfers = super.getRows();
            for (Transfer t : oldTransfers) {
                // An existing row with a null id throws here, and the search ends with false.
                if ((t.id.equalsIgnoreCase(message.id)) && (message != t)) {
                    oldTransfer = t;
                    break;
    }
            }

            if (oldTransfer != null) {
                super.remove(oldTransfer);
                return true;
            }

            return found;
        } catch (Exception e) {
            return found;
    }
    }

    @Override
    public final void add(Object message) {
        this.addOrReplace((Transfer) message);
    }
}
