package com.torlevel.eldanex.desktop.ui;

import javax.swing.JOptionPane;

/**
 * Creates and shows EldanexMain. Any Throwable, errors included, ends in a dialog with the stack
 * trace.
 */
final class MainLauncher implements Runnable
{
	@Override
	public final void run() 
    {
         try {
            new EldanexMain().setVisible(true);
         }
         catch(Throwable e)
         {
        	 StringBuilder builder = new StringBuilder();
     		 builder.append(e.getMessage()).append("\n");
     		 for(StackTraceElement element : e.getStackTrace())
     		 {
     			builder.append(element).append("\n");
     		}
             JOptionPane.showMessageDialog(null, "An unxpected error has occured:" + builder.toString());
         }
    }
}
