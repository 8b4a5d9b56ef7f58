/*
 * Shows File items from ListTableModel as icon, name, size and date columns, reading the file
 * system afresh on each cell request.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.jallevel.common.util.DateUtil;

import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.desktop.core.IconProvider;
import com.torlevel.eldanex.desktop.ui.ListTableModel;
import com.jallevel.common.util.MiscUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.Icon;

public final class FileStatusTableModel extends ListTableModel
{
	private String notFoundText = "File does not exist!";
	
	public FileStatusTableModel()
	{
		super(new LinkedList(Arrays.asList(new String[]{"Type", "Name", "Size", "Date"})), 
			  new LinkedList(Arrays.asList(new Class[]{Icon.class, String.class, String.class, String.class})));
	}

	@Override
    public final Object getValueAt(int row, int column)
    {
    	Object value = null;
    	try
	    {
    		File currentFile = (File) getItem(row);
    		// A file missing at render time, such as one deleted after it was added, shows
    		// notFoundText in every column instead of its details.
    		if(!currentFile.exists())
    		{
    			value = this.notFoundText;
    		}
    		else
    		{    		
		    	switch(column)
		        {
			    	case 0:
			    		value = IconProvider.getFileIcon(currentFile.getName());
			    		break;
			        case 1:
			        	value = currentFile.getName();
			            break;
			        case 2:	
			        	value = StreamUtils.formatSize(currentFile.length());
			            break;
			        case 3:	
			        	value = DateUtil.formatDate(new Date(currentFile.lastModified()));
			            break;
			       // Columns past 3 are blank.
			       default:
			    	   value = "";
			    	   break;
		        }
    		}
	    }
	    catch(Exception e)
        {
	    	// Any failure, such as a bad row index or an item that is not a File, leaves the cell
	    	// blank.
	    	value = "";
        }
        
        return value;
    }
}
