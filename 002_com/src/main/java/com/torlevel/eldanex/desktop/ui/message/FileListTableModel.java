/*
 * Table model over File items kept by SelectableTableModel, computing every cell from the file at
 * the requested row on each call. Column 0 reports whether the file is in selectedRows, and
 * columns 1 to 4 give its icon, name, formatted size and last-modified date.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.torlevel.eldanex.desktop.core.IconProvider;
import com.torlevel.eldanex.desktop.ui.SelectableTableModel;
import com.jallevel.common.util.DateUtil;
import com.jallevel.common.util.MiscUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.Icon;

public final class FileListTableModel extends SelectableTableModel
{
	/**
	 * Overwritten by every getValueAt call, so it holds only the row read last.
	 */
	private File currentFile = null;
	
	public FileListTableModel()
	{
		super(new LinkedList<String>(Arrays.asList(new String[]{"Type", "Name", "Size", "Date"})), 
			  new LinkedList<Class<?>>(Arrays.asList(new Class<?>[]{Icon.class, String.class, String.class, String.class})));
	}

	@Override
    public final Object getValueAt(int row, int column)
    {
    	try
	    {
    		// A row that can't be fetched or cast to File, such as an index past the end, gives a
    		// null cell instead of an exception.
    		this.currentFile = (File) getItems().get(row);
	    }
	    catch(Exception e)
        {
	    	return null;
        }
        
    	Object value = 0;
    	switch(column)
        {
	    	case 0:
	    		// Membership is tested by equals, so selectedRows must hold the same File values
	    		// as the item list.
	    		if(super.selectedRows.contains(currentFile))
	    		{
	    			value = Boolean.TRUE;
	    		}
	    		else
	    		{
	    			value = Boolean.FALSE;
	    		}    			
	    		break;
	        case 1:
	        	value = IconProvider.getFileIcon(currentFile.getName());
	            break;
	        case 2:	
	        	value = currentFile.getName();
	            break;
	        case 3:	
	        	value = MiscUtils.formatSize(currentFile.length());
	            break;
	        case 4:	
	        	value = DateUtil.formatDate(new Date(currentFile.lastModified()));
	            break;
	        case 5:	
	        	value = "";
	            break;
	       default:
	    	   value = "";
	    	   break;
        }
        return value;
    }
}
