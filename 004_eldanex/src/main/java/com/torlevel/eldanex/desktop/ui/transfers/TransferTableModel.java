package com.torlevel.eldanex.desktop.ui.transfers;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.torlevel.eldanex.desktop.ui.ListTableModel;
import com.torlevel.eldanex.transfer.Transfer;

/**
 * A table model for the transfers view.
 */
public final class TransferTableModel extends ListTableModel {
    /**
     * Creates a new TransferTableModel.
     */
    public TransferTableModel() {
        // Column order matters: the Progress renderer in TransferPanel and the cell updates in
        // doRefresh use index 4, and doRefresh also uses 5 and 6.
        super(new LinkedList(Arrays.asList(new String[] { "Status", "Message", "Contact", "File", "Progress", "Speed[Kbps]", "Time Left" })),
              new LinkedList(Arrays.asList(new Class[] { String.class,
                                                        String.class,
                                                        String.class,
                                                        String.class,
                                                        Integer.class,
                                                        Double.class,
                                                        String.class })),
              25);
    }
    @Override
    public final Object getValueAt(int row, int col) {
        // Any failure while reading a transfer shows an empty cell, and a column outside 0 to 6
        // shows "Unknown".
        try {
            if (super.getItem(row) instanceof com.torlevel.eldanex.core.Transfer) {
                return valueOf((com.torlevel.eldanex.core.Transfer) super.getItem(row), col);
            }
            Transfer t = (Transfer)super.getItem(row);
            switch (col) {
            case 0:
                // transfer type codes
                switch (t.type) {
                // Type codes 25, 22, 23 and 26 have labels, and every other code shows "Paused".
                case 25:
                    return "Sending";
                case 22:
                    return "Receiving";
                case 23:
                    return "Received";
                case 26:
                    return "Sent";
                default:
                    return "Paused";
                }
            case 1:
                return t.subject;
            case 2:
                switch (t.type) {
                // For the incoming types 22 and 23 the other party is the sender, and for all
                // other types it is the recipient.
                case 22:
                case 23:
                    return t.fromName;
                default:
                    return t.toName;
                }
            case 3:
                return t.fileName;
            case 4:
                return t.getPercent();
            case 5:
                return  t.getBandwidth();
            case 6:
                return t.getEta();
            }
            return "Unknown";
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Adds the specified transfer to the front of the model, removing any other
     * transfer with the same key.
     * @param t the transfer to add.
     */
    public final void addTransfer(Transfer t) {
        try {
            Transfer prev = null;
            for (Iterator i = getItems().iterator(); i.hasNext();) {
                Transfer prevy = (Transfer)i.next();
                // The key is compared ignoring case. Only the first other transfer with a matching
                // key is removed, and the same instance is never removed by this loop.
                if (prevy.transferKey.equalsIgnoreCase(t.transferKey) && (t != prevy)) {
                    prev = prevy;
                    break;
                }
            }
            if (prev != null) {
                removeItem(prev);
            }
        } catch (Exception e) {
        }
        // This calls the superclass directly, because the override below would route back into
        // this method and never stop.
        super.addToFront(t);
    }
    /**
     * The columns of a 002 transfer (core.Transfer, from 002's panel). The contact is the sender's
     * display name (localPath) for types 22 and 23 and the recipient's (remotePath) otherwise.
     */
    private static Object valueOf(final com.torlevel.eldanex.core.Transfer xfer, int columnIndex) {
      switch (columnIndex) {
      case 0:
        // Any status code other than 22, 23, 25 or 26 shows as Paused.
        switch (xfer.status) {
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
        return xfer.subject;
      case 2:
        // incoming transfers show the sender, all others the recipient
        switch (xfer.status) {
        case 22:
        case 23:
          return xfer.localPath;
        default:
          return xfer.remotePath;
        }
      case 3:
        return xfer.file;
      case 4:
        return xfer.getPercent();
      case 5:
        return xfer.getSpeedKbps();
      case 6:
        return xfer.getEta();
      }
      // Column indexes past 6 show "Unknown".
      return "Unknown";
    }

    /**
     *
     * @param xfer
     *      a 002 transfer to add; an older row with the same key is replaced.
     */
    public final void addOrReplace(final com.torlevel.eldanex.core.Transfer xfer) {
      // If the row is already held, it is put in front again only when another object with the
      // same key was removed.
      if (!super.contains(xfer)) {
        super.addToFront(xfer);
      } else {
        if (removeDuplicate(xfer)) {
          super.addToFront(xfer);
        }
      }
    }

    /**
     *
     * @param xfer
     * @return true if something was removed, false otherwise.
     */
    private boolean removeDuplicate(final com.torlevel.eldanex.core.Transfer xfer) {
      try {
        com.torlevel.eldanex.core.Transfer removeThis = null;
        for (com.torlevel.eldanex.core.Transfer item : (List<com.torlevel.eldanex.core.Transfer>) getItems()) {
          // Keys match ignoring case; only the first matching row that is a different object is
          // removed.
          if (item.uniqueKey.equalsIgnoreCase(xfer.uniqueKey)) {
            if (xfer != item) {
              removeThis = item;
              break;
            }
          }
        }
        if (removeThis != null) {
          super.removeItem(removeThis);
          return true;
        }
      }
      catch (Exception ignore) {
      }
      return false;
    }

    /**
     * Adds the specified item to the front of the model. The item should be a Transfer.
     * @param transfer the item to add.
     */
    @Override
    public final void addToFront(Object transfer) {
        // Every add to the front goes through addTransfer, so the key check applies to all
        // callers.
        addTransfer((Transfer)transfer);
    }
}
