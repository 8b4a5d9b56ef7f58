package com.torlevel.eldanex.ui.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import com.torlevel.eldanex.core.PairHandler;

/**
 * General purpose dialog with content panel and Ok and Cancel buttons.
 */

public final
class ConfirmDialog
extends JDialog{
	private JPanel buttonBar;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Receives "CLOSED" after every close request.
	 */
	PairHandler listener;
	/**
	 * Cleared once an extra Ok listener is added.
	 */
	boolean defaultOkSet;
	/**
	 * While true, a close request only hides the dialog.
	 */
	boolean hideOnClose;
	
	public ConfirmDialog(final Frame owner, final String title, final boolean modal){
		super(owner,title,modal);
		this.buttonBar=new JPanel();
		this.okButton=new JButton("Ok");
		this.cancelButton=new JButton("Cancel");
		this.defaultOkSet=true;
		this.hideOnClose=true;
		// The system never closes the window itself; close requests reach windowCloseRequested
		// through WindowCloseAdapter.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setBackground(new Color(255,255,255));
		this.addWindowListener(new WindowCloseAdapter(this));
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The 400x300 group layout serves only the pack call; the content pane switches to
		// BorderLayout right after.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 400, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 300, Short.MAX_VALUE)
		);
		this.pack();
		// Covers the whole screen.
		this.setSize(Toolkit.getDefaultToolkit().getScreenSize().getSize());
		getContentPane().setLayout(new BorderLayout());
		this.buttonBar.setLayout(new FlowLayout());
		this.buttonBar.add(okButton);
		this.buttonBar.add(cancelButton);
		this.getContentPane().add(buttonBar,BorderLayout.SOUTH);
		this.okButton.addActionListener(new HideWindowIfSourceAListener(this,this));
		this.cancelButton.addActionListener(new HideWindowIfSourceBListener(this,this));
		// Modal dialogs also stay above other windows.
		this.setAlwaysOnTop(modal);
	}
	
	/**
	 * Removes the Ok and Cancel button bar.
	 */
	
	public final void removeButtonBar(){
		this.getContentPane().remove(buttonBar);
	}

	/**
	 * @param listener the listener to set
	 */
	public final void setListener(final PairHandler listener) {
		this.listener = listener;
	}
	
	/**
	 * Set the main content of the dialog
	 * 
	 * @param cont
	 */
	public final void setContent(final JComponent cont){
		this.getContentPane().add(cont,BorderLayout.CENTER);
	}

	/**
	 * @param l additional listener for the Ok button
	 */
	public final void setOkListener(final ActionListener l) {
		// Added alongside the listener wired in the constructor, not in place of it.
		this.okButton.addActionListener(l);
		this.defaultOkSet=false;
	}
	
	/**
	 * User is forced to use either the Ok Button or the cancel button 
	 */
	
	public final void disableWindowClose(){
		// Removing every window listener also removes the close adapter, so the title-bar close
		// does nothing and only the buttons remain.
		hideOnClose=false;
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		try{
			for(final WindowListener listener:this.getWindowListeners()){
				this.removeWindowListener(listener);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Handles a close request of the window and reports it to the listener.
	 */
	
	final void windowCloseRequested(final WindowEvent we){
		if(hideOnClose){
			this.setVisible(false);
		}else{
			((ActionListener)null).actionPerformed(new ActionEvent(we.getSource(),we.getID(),"close"));
		}
		// The listener is told after every close request.
		if(listener!=null){
			listener.handle("CLOSED","");
		}
	}
	
}
