package com.torlevel.eldanex.desktop.ui.transfer;

/**
 * The Interface TransferDataProvider. <br>
 * Provides interface to get and set ui components with dragged data
 * 
 */
public interface TransferDataProvider {
	/**
	 * Gets the data.
	 * 
	 * @return the data
	 */
	public Object getData();

	/**
	 * Sets the data.
	 * 
	 * @param data
	 *            the new data
	 */
	public void setData(Object data);
}
