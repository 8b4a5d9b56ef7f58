/*
 * Builds MainPanel off the event thread, then on the event thread puts it into the main window in
 * place of contentPanel and opens the login dialog. buildMainPanel publishes no chunk on success
 * and the exception on failure. process treats a non-empty chunk list as failure, and any failure
 * ends in a dialog with the message and stack trace.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.ui.chat.EmoticonPanel;

import java.awt.Color;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

final class StartupWorker extends SwingWorker 
{
	private EldanexMain mainWindow;
	
	StartupWorker(EldanexMain mainWindow)
	{
		this.mainWindow = mainWindow;
	}
		
	private MainPanel buildMainPanel()
	{
		try
		{
			MainPanel mainPanel = new MainPanel(mainWindow);
			// An empty chunk signals success to process()
			publish();
			return mainPanel;
		}
		catch(Exception e)
		{
			publish(e);
			return null;
		}
	}
	
    @Override
    protected final void process(List chunks)
    {
    	try
    	{
    		if(!chunks.isEmpty())
    		{
    			// The published exception is rethrown so the catch below reports it in the same
    			// way as failures in this method.
    			throw Exception.class.cast(chunks.get(0));
    		}
			mainWindow.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			// get() waits for doInBackground to return; because publish() runs before
			// buildMainPanel returns, this call can briefly wait on the event thread.
			MainPanel mainPanel = (MainPanel)get();
			mainWindow.getContentPane().remove(mainWindow.contentPanel);
			try 
			{ 
				// Adds 40 to the minimum width on names containing "mac" and 110 on names
				// containing neither "mac" nor "win". For example, "Linux" gets +110, and Windows
				// keeps the default.
				String os = System.getProperty("os.name").toLowerCase();
				if(os.contains("mac"))
				{
					mainPanel.minWidth += 40;
				}
				else if(!os.contains("win"))
				{
					mainPanel.minWidth += 110;
				}
			}
			catch(Exception e) {}
			mainPanel.frame.setBackground(new Color(255, 255, 255));
			boolean autologin = false;
			// Auto-login applies once; the stored flag is reset after reading it
			try { if(autologin = Boolean.parseBoolean(ClientManager.getInstance().getPreference("autologin", "false"))) ClientManager.getInstance().setPreference("autologin", "false"); } catch (Exception e) {}
			// autologin is true only when the stored preference parses as true.
			mainPanel.showLoginDialog(autologin);
			mainPanel.messageHandler = new EmoticonPanel(mainPanel);
			mainWindow.getContentPane().add(mainPanel);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		StringBuilder builder = new StringBuilder();
    		builder.append(e.getMessage()).append("\n");
    		for(StackTraceElement element : e.getStackTrace())
    		{
    			builder.append(element).append("\n");
    		}
            JOptionPane.showMessageDialog(null, "An unxpected error has occured:" + builder.toString());
    	}
    }
    
	@Override
	protected final Object doInBackground() 
	{
		return buildMainPanel();
	}

}
