/*
 * Table model for the transfer list: each row is a Transfer, and getValueAt maps its fields onto
 * seven columns, Status through Time Left. New and updated transfers go in at the top through
 * addOrReplace. prependRow is routed through addOrReplace too, so every prepend on this model
 * passes through the same key check.
 */
package com.torlevel.eldanex.desktop.ui.transfers;

import com.torlevel.eldanex.core.Transfer;
import com.torlevel.eldanex.desktop.ui.ListTableModel;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class TransferTableModel extends ListTableModel {

  public TransferTableModel() {
    super(new LinkedList(Arrays
        .asList(
            (Object[]) (new String[] { "Status", "Message", "Contact",
                "File", "Progress", "Speed[Kbps]", "Time Left" }))),
        new LinkedList(Arrays.asList(new Class[] { String.class,
                String.class, String.class, String.class, Integer.class,
                Double.class, String.class })), 25);
  }

  public final Object getValueAt(int rowIndex,
      int columnIndex) {
    try {
      final Transfer xfer = (Transfer) super.getRow(rowIndex);
      switch (columnIndex) {
      case 0:
        // Status codes 22, 23, 25 and 26 get their own labels; any other code reads as Paused.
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
        return xfer.message;
      case 2:
        // incoming transfers show the sender, all others the recipient
        switch (xfer.status) {
        case 22:
        case 23:
          return xfer.fromContact;
        default:
          return xfer.toContact;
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
      // A column index outside 0 to 6 yields "Unknown", while any exception, such as a bad row
      // index, yields an empty string.
      return "Unknown";
    }
    catch (Exception ex) {
    }
    return "";
  }

  /**
   *
   * @param xfer
   *      Transfer to add; an older row with the same key is replaced.
   */
  public final void addOrReplace(final Transfer xfer) {
    // The path depends on whether containsRow finds the transfer. If it does, the transfer is
    // prepended only when findDuplicate removed a different object with the same key; otherwise
    // the transfer stays where it is.
    if (!super.containsRow(xfer)) {
      super.prependRow(xfer);
    } else {
      if (findDuplicate(xfer)) {
        super.prependRow(xfer);
      }
    }
  }

  /**
   *
   * @param xfer
   * @return true if something was removed, false otherwise.
   */
  private boolean findDuplicate(final Transfer xfer) {
    try {
      Transfer removeThis = null;
      // Keys compare without case, and the identity check skips the object being added, so only a
      // different object with that key is removed.
      for (Transfer item : (List<Transfer>) getRows()) {
        if (item.uniqueKey.equalsIgnoreCase(xfer.uniqueKey)) {
          if (xfer != item) {
            removeThis = item;
            break;
          }
        }
      }
      if (removeThis != null) {
        super.removeRow(removeThis);
        return true;
      }
    }
    catch (Exception ignore) {
    }
    return false;
  }

  public final void prependRow(Object xfer) {
    // addOrReplace calls super.prependRow, not this override, so there is no recursion.
    addOrReplace((Transfer) xfer);
  }

}
