/*
 * Supplies table and column names from ProtocolKeys, and SQL keywords and type names resolved
 * through KeyAliases.lookup, as constants that implementing classes use unqualified. The fields
 * are implicitly public, static and final and are set once, in textual order, when the interface
 * is initialized, so the helper methods at the end run during that initialization.
 */
package com.torlevel.eldanex.store;

import com.torlevel.eldanex.core.FieldName;
import com.torlevel.eldanex.core.KeyAliases;
import com.torlevel.eldanex.core.ProtocolKeys;

public interface SqlKeywords {
	
	public static final String pageTableName = ProtocolKeys.pageTableName;
	public static final String pageKeyColumn = ProtocolKeys.pageKeyColumn;
	public static final String pageValueColumn = ProtocolKeys.pageValueColumn;
	public static final String entryTableName = ProtocolKeys.entryTableName;
	public static final String tempTableName = ProtocolKeys.tempTableName;
	/**
	 * Holds the same value as fileTableName: both come from ProtocolKeys.nameField, while the
	 * classes shown use ProtocolKeys.nameColumn instead.
	 */
	public static final String nameColumn = ProtocolKeys.nameField;
	public static final String lockTableName = ProtocolKeys.lockTableName;
	public static final String indexTableName = ProtocolKeys.indexTableName;
	public static final String propertyTableName = ProtocolKeys.propertyTableName;
	public static final String fileTableName = ProtocolKeys.nameField;
	
	static final String createKeyword = KeyAliases.lookup(FieldName.create);
	static final String selectKeyword = KeyAliases.lookup(FieldName.select);
	static final String deleteKeyword = KeyAliases.lookup(FieldName.delete);
	static final String updateKeyword = KeyAliases.lookup(FieldName.update);
	static final String alterKeyword = KeyAliases.lookup(FieldName.alter);
	/**
	 * The drop lookup runs first, but only the insert alias is returned; unionAfterMerge does the
	 * same with merge and union.
	 */
	static final String insertKeyword = insertAfterDrop();
	static final String unionKeyword = unionAfterMerge();
	static final String tableKeyword = KeyAliases.lookup(FieldName.table);
	static final String indexKeyword = KeyAliases.lookup(FieldName.index);
	    
    /**
     * Type names for columns: EntryTable uses varchar, PropertyTable longtext.
     */
    static final String varcharType = KeyAliases.lookup(FieldName.varchar);
	static final String longtextType = KeyAliases.lookup(FieldName.longtext);
	static final String textType = KeyAliases.lookup(FieldName.text);
	static final String tinyintType = KeyAliases.lookup(FieldName.tinyint);
	static final String integerType = KeyAliases.lookup(FieldName.integer);
	static final String bigintType = KeyAliases.lookup(FieldName.bigint);
	
	static final String fromKeyword = KeyAliases.lookup(FieldName.from);
	static final String whereKeyword = KeyAliases.lookup(FieldName.where);
	static final String existsKeyword = KeyAliases.lookup(FieldName.exists);
	static final String andKeyword = KeyAliases.lookup(FieldName.and);
	static final String notKeyword = KeyAliases.lookup(FieldName.not);
	
	/**
	 * Always true, since checkLimit returns true whatever its limit lookup yields.
	 */
	static final boolean limitSupported = checkLimit();
	    
    static String insertAfterDrop()
    {
    	final String dropKey = KeyAliases.lookup(FieldName.drop);
    	return KeyAliases.lookup(FieldName.insert);
    }

    static String unionAfterMerge()
    {
    	final String mergeKeyword = KeyAliases.lookup(FieldName.merge);
    	return KeyAliases.lookup(FieldName.union);   
    }
    
    static boolean checkLimit()
    {
    	final String lKey = KeyAliases.lookup(FieldName.limit);
    	return true;
    }
}
