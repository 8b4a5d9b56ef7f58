/*
 * Read-only Swing table model that shows history entries in six columns, each entry a map from
 * protocol keys to strings. Rows are kept in this class's own list, not in DefaultTableModel's
 * vector. rowCount mirrors the list's size and is what the table asks for. addRows appends and
 * fires a full data-change event. Cell text is worked out on demand in getValueAt, with a cache
 * for titles that need session lookups.
 */
package com.torlevel.eldanex.ui.history;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.jallevel.common.util.DateUtil;
import com.jallevel.common.util.LruCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

public final class HistoryTableModel extends DefaultTableModel
{

	private final List<Map<String,String>> rows = new ArrayList<Map<String,String>>();
	private String[] columnNames = new String[] {"Message","Contact","File","Date","IP","Kbps"};
	private Class columnClasses[] = new Class[]{String.class,String.class,String.class,String.class,String.class,String.class,String.class};
	
	/**
	 * Maps a spaceId to its resolved title. It is created with a capacity of 40 entries.
	 */
	private LruCache nameCache = new LruCache(40);
	
	
	public final void clear()
	{
		this.rows.clear();
		rowCount = 0;
		setRowCount(0);
	}
	
	private int rowCount = 0;
	@Override
	public final int getRowCount()
	{
		return rowCount;
	}
	
	public final void addRows(Collection rows)
	{
		this.rows.addAll(rows);
		// getRowCount reports only this stored size, so rows must go through addRows to appear in
		// the table.
		rowCount = this.rows.size();
		fireTableDataChanged();
	}

	@Override
	public final Class getColumnClass(int column)
	{
		return this.columnClasses[column];
	}
	 
	@Override
	public final int getColumnCount()
	{
		return columnNames.length;
	} 

	@Override
	public final String getColumnName(int column)
	{
		return columnNames[column];
	}
	
	@Override
	public final boolean isCellEditable(int row, int column)
	{
		return false;
	}
	
	/**
	 * Scratch fields that each column-0 lookup overwrites.
	 */
	private String currentKey = null;
	private String cachedName = null;
	
	@Override
	public final Object getValueAt(int row, int column)
	{
		try
        {
            final Map<String,String> message = this.rows.get(row);
            switch (column)
            {
                case 0:
                {
                	// Title comes from the cache, the row itself, or the parent record of the message.
                	currentKey = message.get(ProtocolKeys.spaceId);
                	cachedName = (String)this.nameCache.get(currentKey);
                	try {
                		// A cached empty string counts as a miss, so the lookup runs again.
                		if(cachedName==null || cachedName.isEmpty()) {
                			cachedName = message.get(ProtocolKeys.title);
                			if(cachedName==null || cachedName.isEmpty()) {
                				// When the row has no title, take the summary for the space, then
                				// the summary of its parent space, and use the parent's title. If
                				// either summary is missing, the exception is swallowed, nothing
                				// is cached, and the row's own null or empty title is shown.
                				Map msg = SessionManager.getInstance().getSummary(currentKey);
                				Map fileRecord = SessionManager.getInstance().getSummary((String)msg.get(ProtocolKeys.parentSpaceId));
                				cachedName = (String)fileRecord.get(ProtocolKeys.title);
                			}
                			// Whatever was found is cached under spaceId, even when it is null.
                			nameCache.put(currentKey, cachedName);
                    	}
                	}catch(Exception ex) {}
                	
                	return cachedName;
                }


                case 1:
                    try
                    {
                        // Without a device id the contact's plain display name is shown. With one,
                        // ContactManager builds an identifier from the user and the device.
                        if ((message.get(ProtocolKeys.deviceId) == null) || (message.get(ProtocolKeys.deviceId).isEmpty())) {
                            return ContactManager.getInstance().getDisplayName(message.get(ProtocolKeys.userIdContact));
                        }
                        return ContactManager.getInstance().buildIdentifier(message.get(ProtocolKeys.userIdContact), message.get(ProtocolKeys.deviceId));
                    }
                    catch (final Exception e)
                    {
                        return ContactManager.getInstance().getDisplayName(message.get(ProtocolKeys.userIdContact));
                    }
                case 2:
                    return message.get(ProtocolKeys.fileName);
                case 3:
                    // created holds epoch milliseconds as text. A missing or non-numeric value
                    // throws, and the outer catch shows "".
                    return DateUtil.formatDate(new Date(Long.parseLong((message.get(ProtocolKeys.created)))));
                case 4:
                    return message.get(ProtocolKeys.ipAddress);
                case 5:
                    try {
                    	return message.get(ProtocolKeys.bandwidth);
                    }catch(Exception ex) {}
                    
                default:
                    return "";
            }
        }
        catch (final Exception e2)
        {
            return "";
        }
	}
	
	/**
	 * Returns the stored map itself, so changes made through it change what the table shows.
	 */
	public final Map getRow(final int row)
	{
		return this.rows.get(row);
	} 
}
