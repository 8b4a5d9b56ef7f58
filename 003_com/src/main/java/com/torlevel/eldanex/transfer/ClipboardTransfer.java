/*
 * A TransferHandler that is its own Transferable and connects Swing copy, paste and drag-and-drop
 * to a DataHolder. On export, createTransferable copies the holder's value into payload and
 * returns this. getTransferData then hands that payload out for any flavor whose representation
 * class fits it. On import, importData takes a value from the incoming transferable, directly if
 * it offers one flavor and otherwise by the first non-null of file list, image and text, and
 * stores it in the holder. The flavor list is static and shared by all instances, while payload
 * belongs to each instance and both directions overwrite it.
 */
package com.torlevel.eldanex.transfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * The Class ClipboardTransfer.
 */
public final class ClipboardTransfer extends TransferHandler implements
		Transferable {

	/** The flavor list. */
	private static final List flavorList = new LinkedList();

	/** The file flavor. */
	private static final DataFlavor fileFlavor =  DataFlavor.javaFileListFlavor;
	
	/** The text flavor. */
	private static final DataFlavor textFlavor = DataFlavor.stringFlavor;
	
	/** The image flavor. */
	private static final DataFlavor imageFlavor = DataFlavor.imageFlavor;
	
	/** The flavor array. */
	private static DataFlavor flavorArray [] = null;
	
	/** The payload. */
	private Object payload;	
	
	/** The holder. */
	private DataHolder holder;
	
	
	static {
		// The order matters: importData tries the flavors in this order, so a file list wins over
		// an image, and an image over text.
		flavorList.add(fileFlavor); 
		flavorList.add(imageFlavor);
		
		flavorList.add(textFlavor);
		// The array is built once. getTransferDataFlavors returns this same array every time.
		flavorArray = (DataFlavor [])flavorList.toArray(new DataFlavor[0]);
		
		Clipboard sharedClipboard = new Clipboard("APP-CB");
	}

	/**
	 * Instantiates a new clipboard transfer.
	 *
	 * @param holder the holder
	 */
	public ClipboardTransfer(DataHolder holder) {
		try {
			this.holder = holder;
		} catch (Exception ex) {
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
	 */
	public final Transferable createTransferable(JComponent comp) {
		// Without a holder, the payload keeps its earlier value.
		if (this.holder != null) {
			this.payload = this.holder.getValue();
		}
		return this;
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
	 */
	public final int getSourceActions(JComponent comp) {
		// Both copy and move are offered as source actions.
		return TransferHandler.COPY_OR_MOVE;
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
	 */
	public final boolean canImport(JComponent c, DataFlavor[] flavor) {
		// Every drop or paste is accepted here. A payload that cannot be used is refused later,
		// when importData returns false.
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
	 */
	public final boolean importData(JComponent cmp, Transferable transferable) {
		try {
			DataFlavor[] flavors = transferable.getTransferDataFlavors();

			if (flavors != null) {
				// A transferable with exactly one flavor has its data taken as is, even if that
				// flavor is not one of the three listed.
				if (flavors.length != 1) {
					Iterator iter = flavorList.iterator();
					Object value = null;

					while (iter.hasNext()) {
						DataFlavor df = (DataFlavor) iter.next();
						// Only supported flavors are asked for. For example, when the text flavor
						// is offered but neither the file list nor the image flavor is, the first
						// two steps give null and the third yields the string.
						value = transferable.isDataFlavorSupported(df) ? transferable.getTransferData(df) : null;

						if (value != null)
							break;
					}
					payload = value;
				} else {
					payload = transferable.getTransferData(transferable.getTransferDataFlavors()[0]);
				}
			}

			// A null payload, or any error from the transferable or the holder, ends in the catch
			// block, and the import reports false.
			if (payload == null) throw new Exception("Not supported.");
			holder.setValue(payload);
			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	public final Object getTransferData(DataFlavor flavor) {
		// The payload is returned for any flavor whose representation class it fits.
		if (payload != null && !flavor.getRepresentationClass().isInstance(payload)) {
			// For example, a String payload requested as javaFileListFlavor, whose representation
			// class is List, yields null. A null payload is returned as null for every flavor.
			return null;
		}
		return payload;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	public final DataFlavor[] getTransferDataFlavors() {
		return flavorArray;
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		// Only the file list, image and text flavors count as supported, whatever the payload
		// actually holds.
		if (flavorList.contains(flavor)) {
			return true;
		}

		return false;
	}

}
