package com.torlevel.eldanex.transfer;

/**
 * Holds the one value that ClipboardTransfer reads on export and replaces on import.
 */
public interface DataHolder {
	void setValue(Object value);
	Object getValue();
}
