/*
 * Serves as both the Swing transfer handler and the transferable it hands out, so a drag or copy
 * exports whatever a TransferDataProvider holds and a drop pushes incoming data back into it.
 * createTransferable stores the provider's data in the shared dataObject field, and
 * getTransferData reads that field later. On import, the item bean flavor is tried first, then the
 * first flavor the source offers.
 */
package com.torlevel.eldanex.desktop.ui.transfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * The Class ItemTransferHandler.
 */
public final class ItemTransferHandler extends TransferHandler implements Transferable {
  /**
   * A HashSet keeps one entry per equal flavor and gives no fixed order, so flavorArray's order is
   * unspecified.
   */
  private static final Collection supportedFlavors = new HashSet();
  private static final DataFlavor itemBeanFlavor = new DataFlavor(DataFlavor.javaSerializedObjectMimeType+";class=com.jallevel.common.util.ItemBean", "ItemBean");
  private static final DataFlavor fileListFlavor = DataFlavor.javaFileListFlavor;
  private static final DataFlavor stringFlavor = DataFlavor.stringFlavor;
  private static final DataFlavor imageFlavor = DataFlavor.imageFlavor;
  private static DataFlavor[] flavorArray = null;
  private TransferDataProvider dataProvider;
  /**
   * Holds the exported object between createTransferable and getTransferData, and briefly the
   * imported one.
   */
  private Object dataObject;
  static {
	    supportedFlavors.add(itemBeanFlavor);
	    supportedFlavors.add(fileListFlavor);
	    supportedFlavors.add(fileListFlavor);
	    supportedFlavors.add(imageFlavor);
	    supportedFlavors.add(stringFlavor);
	    // Built once, so getTransferDataFlavors returns the same shared array to every caller.
	    flavorArray = (DataFlavor[]) supportedFlavors.toArray(new DataFlavor[0]);
	    Clipboard cb = new Clipboard("GSL-CB");
  }
  /**
   * Instantiates a new item transfer handler.
   *
   * @param p the data provider
   */
  public ItemTransferHandler(TransferDataProvider p) {
	    super();
	    try {
	    	dataProvider = p;
	    } catch (Exception e) {

	    }
  }

  /* (non-Javadoc)
   * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
   */
  @Override
  public final Transferable createTransferable(JComponent c) {
	    if(dataProvider != null){
	    	// With no provider, the previous dataObject stays in place and is exported again.
	    	dataObject = dataProvider.getData();
	    }
	    return this;
  }

  /* (non-Javadoc)
   * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
   */
  @Override
  public final int getSourceActions(JComponent c) {
	    return COPY_OR_MOVE;
  }
  
  /* (non-Javadoc)
   * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
   */
  @Override
  public final boolean canImport(JComponent c, DataFlavor[] flavors) {
	  // Every drop is accepted whatever its flavor; importData decides afterwards whether data can
	  // be read.
	  return true;
  }

  /* (non-Javadoc)
   * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
   */
  @Override
  public final boolean importData(JComponent c, Transferable transferable) {
	    try {
	    	dataObject = transferable.getTransferData(itemBeanFlavor);
	    	dataProvider.setData(dataObject);
	    	// After this, getTransferData returns null until the next createTransferable.
	    	dataObject = null;
	    	return true;	    
	    }
	    catch(Exception ex){
		 // fall back to the first flavor the transferable offers
		 try {
			  // If the source lists no flavors, dataObject keeps its earlier value and the
			  // provider receives that.
			  if(transferable.getTransferDataFlavors().length > 0)
			    dataObject = transferable.getTransferData(transferable.getTransferDataFlavors()[0]);
		 } catch (Exception e) {
			 return false;
		 }
			dataProvider.setData(dataObject);
	  	}
	    // Reached only on the fallback path, after the provider received data.
	    return true;
  }
  /* (non-Javadoc)
   * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
   */
  @Override
  public final Object getTransferData(DataFlavor flavor) {
	  // The object is returned for any flavor whose representation class it fits; no conversion
	  // happens.
	  if (dataObject != null && !flavor.getRepresentationClass().isInstance(dataObject)) {
		  // Example: holding a String, a request for imageFlavor returns null, while stringFlavor
		  // returns the string.
		  return null;
	  }
	  return dataObject;
  }

  /* (non-Javadoc)
   * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
   */
  @Override
  public final DataFlavor[] getTransferDataFlavors() {
	  return flavorArray;
  }

  /* (non-Javadoc)
   * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
   */
  @Override
  public final boolean isDataFlavorSupported(DataFlavor flavor) {
    // Relies on DataFlavor equality, which compares MIME type and representation class rather than
    // identity.
    if (supportedFlavors.contains(flavor))
      return true;
    return false;
  }
}
