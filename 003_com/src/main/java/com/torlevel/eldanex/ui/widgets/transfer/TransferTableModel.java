package com.torlevel.eldanex.ui.widgets.transfer;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.FileTransfer;
import com.torlevel.eldanex.ui.widgets.ListTableModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Model for the table of file transfers in progress
 *
 */
public final class TransferTableModel extends ListTableModel {

    /**
     * Create an empty list of file transfers and initialize table components
     */
    public TransferTableModel() {
      // Seven columns; this order fixes the indexes 0 to 6 used by getValueAt and refreshRow.
      super(new LinkedList(Arrays.asList(new String[] {"Status","Message","Contact","File","Progress",
                                                            "Speed[Kbps]","Time Left"})),
                                             new LinkedList(Arrays.asList(new Class[] {String.class,String.class,
                                             String.class,String.class,Integer.class,Integer.class,String.class})),
                                             25);
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
      try{
        FileTransfer tx = (FileTransfer)super.getRow(rowIndex);
        switch(columnIndex){
          // Current Status
          case 0:
           // Statuses 22 and 23 are shown as incoming and 25 and 26 as outgoing; every other
           // value, including 24 and 27, shows as Paused.
           switch(tx.status){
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
           // Message
          case 1:
           return tx.subject;
          // Endpoint either sender or recipient depending on direction
          case 2:
           // For 22 and 23 the other party is the sender; for any other status it is the
           // recipient.
           switch(tx.status){
            case 22:
            case 23:
             return ContactManager.getInstance().buildIdentifier(tx.sender,tx.fromClient);
            default:
             return ContactManager.getInstance().buildIdentifier(tx.recipient,tx.toClient);
           }
          // name of the file transferred
          case 3:
           return tx.fileName;
          // Progress Bar
          case 4:
           return tx.percent();
          // Speed: average once finished, current otherwise
          case 5:
           // 23 and 26, shown as Received and Sent, use the average speed.
           switch(tx.status){
             case 23:
             case 26:
              return tx.averageKbps();
             default:
              return tx.currentKbps();
           }   
          // Time left
          case 6:
           return tx.eta();
          default:
           return "Unknown";
        }/*end switch*/
      }catch(Throwable t){
        // Any failure, such as a bad row index, gives 0 for the numeric Progress and Speed columns
        // and an empty string elsewhere, instead of throwing to the table.
        switch(columnIndex){
          case 4:
          case 5:
           return 0;
        }
        return "";
      }
    }/*end getValueAt()*/
    
    /**
     * Add a file transfer to the table
     * @param tx : Transfer to add
     */
   public final void addTransfer(FileTransfer tx){
     // A transfer that containsRow reports is added again only after a different object with the
     // same transferId, compared ignoring case, was removed; the same object already present is
     // left alone.
     if(super.containsRow(tx)==false||this.removeDuplicate(tx)==true){
       super.addRow(tx);
     } 
   } /*end addTransfer()*/

   /**
    * Check for duplicate transfers and remove
    * @param tx
    * @return true if transfer removed else false
    */
   private boolean removeDuplicate(FileTransfer tx){
     boolean result = false;
     try{
       FileTransfer duplicate = null;
       Iterator i = super.getRows().iterator();
       while(i.hasNext()){
         FileTransfer current = (FileTransfer)i.next();
         if(current.txnId.equalsIgnoreCase(tx.txnId)){
          // Skips the row that is tx itself, so re-adding an existing row does not remove it.
          if(tx!=current){
            duplicate = current;
            break;
          }
         }
       }/*end while*/
       if(duplicate!=null){
        super.removeRow(duplicate);
        result = true;
       }
     }catch(Exception _e){}/*end try*/
     return result;
   } /*end removeDuplicate()*/

 public final void removeCancelled(){
   // Matches are gathered first and removed together, so the row list is not changed during
   // iteration.
   Collection remove = new HashSet();
   Iterator i = super.getRows().iterator();
   while(i.hasNext()){
     FileTransfer tf = (FileTransfer)i.next();
     if(tf.status==27) remove.add(tf);
   }
   super.removeRows(remove);
 } /*end removeCancelled()*/


 @Override
 public final void addRow(Object row) {
  // Routes every addRow through addTransfer so duplicate handling applies; a row that is not a
  // FileTransfer throws ClassCastException.
  this.addTransfer((FileTransfer)row);
 } /*end addRow()*/ 


}
