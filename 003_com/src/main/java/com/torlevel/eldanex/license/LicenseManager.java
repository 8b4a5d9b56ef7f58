package com.torlevel.eldanex.license;

import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.core.XmlDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Reads the encrypted license file for the compiled-in store. If reading fails, data stays null,
 * and every getter then falls back through its catch.
 */
public final class LicenseManager implements LicenseKeys {

	private String currentVersion;
	private String separator;
	
	private static Store2 currentStore = Store2.ELDANEX;

	public LicenseManager() {
		
		super();
		
		this.currentVersion = "4.0.7.9";
		this.separator = "/";
		
		try {
	
			// The file name is the lk prefix plus the store name, for example lk_ELDANEX, resolved
			// against the working directory.
			this.file = new File (LicenseField.lk.name() + "_" + currentStore);
			final FileInputStream fis = new FileInputStream (this.file);
			
			// open the file
			this.data = new XmlDocument(StreamUtils.decryptStream (fis, SEED));
			
			fis.close();
		
		} catch (Throwable t) {}
		
	}	
	
	private File file;
	private XmlDocument data;

	public final String getStore() {

		try {
		
			// If the file is absent or has no store element, this throws and the compiled-in store
			// name is returned instead.
			return data.getText(separator + LicenseField.store.name());
		
		} catch (Exception e) {}		// not an issue
		
		return LicenseManager.currentStore.name();
	
	}
	
	/**
	 * Return the stored id, or null if there is none
	 */
	public final String getId() {
		
		try {
		
			return data.getText(separator + LicenseField.id.name());
		
		} catch (Exception e) {}		// not an issue
		
		return null;
	
	}

	public final String getLicense() {

		// A missing flag counts as not consumed. parseBoolean gives false for anything except
		// "true" in any case.
		boolean consumed = false;
		
		try {
			
			consumed = Boolean.parseBoolean(data.getText(separator + LicenseField.consumed.name()));
			
		} catch (Exception e) {}		// no license
		
		if (!consumed) {
			
			try {
				
				final String storeInLicense = data.getText(separator + LicenseField.store.name());
				// valueOf throws for an unknown store name, and the outer catch turns that into a
				// null result.
				final Store2 store = Store2.valueOf(storeInLicense.toUpperCase());
				
				// The version must equal currentVersion ignoring case, for example 4.0.7.9.
				final String version = data.getText(separator + LicenseField.version.name());
				
				// Only return license if it's valid and not consumed
				if (currentStore == store && currentVersion.equalsIgnoreCase(version)) {
					
					return data.getText(separator + LicenseField.license.name());
				
				} else {
				
					return null; // ignore license
					
				}
			
			} catch (Exception e) {}		// no license
		
		}
		
		return null;
		
	}
	
	/**
	 * Read the existing license whether it's consumed or not.
	 */
	public final String readLicense() {

		try {
			
			// Same store and version checks as getLicense, but the consumed flag is not read.
			final String storeInLicense = data.getText(separator + LicenseField.store.name());
			final Store2 store = Store2.valueOf(storeInLicense.toUpperCase());
			
			final String version = data.getText(separator + LicenseField.version.name());
			
			// Only return license if it matches the current store and version
			if (currentStore == store && currentVersion.equalsIgnoreCase(version)) {
				
				return data.getText(separator + LicenseField.license.name());
				
			} else {
			
				return null; // no license exist
				
			}
		
		} catch (Exception e) {}		// no license, no problem
		
		return null;
		
	}
	
	public final void markConsumed() {
		
		try {
			
			// Once set, getLicense returns null, while readLicense still returns the license.
			data.setText("", LicenseField.consumed.name(), "true");
			
			try {
				
				// Rewrites the whole document, encrypted with the same seed used for reading.
				final FileOutputStream fos = new FileOutputStream (this.file);
		
	    	    StreamUtils.writeEncrypted(fos, data.toString(), SEED);
	    	    
	    	    fos.close();
	    	   
	    	} catch (Throwable t) {}
    	    
		} catch (Exception t) {}

	}

	/**
	 * Reports the compiled-in store, not the store recorded in the license file.
	 */
	public static boolean isMicrosoft() {
		
		if (currentStore == Store2.MICROSOFT) {
		
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	public static boolean isApple() {
		
		if (currentStore == Store2.APPLE) {
		
			return true;
			
		} else {
			
			return false;
			
		}
		
	}

}
