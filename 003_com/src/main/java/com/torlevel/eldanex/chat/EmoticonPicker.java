/*
 * Shows emoticons as a clickable grid in one shared picker, placed in a fresh dialog on each
 * showPicker call. Each label carries its name as "id", and one shared mouse handler reports it to
 * whichever listener showPicker set last.
 */
package com.torlevel.eldanex.chat;

import com.torlevel.eldanex.core.PairHandler;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;

import javax.swing.JDialog;

/**
 * A grid of emoticons; a clicked emoticon is passed to the registered handler.
 *
 */
public class EmoticonPicker extends javax.swing.JScrollPane {

    private static java.util.List emoticonNames  = new java.util.ArrayList();
    private javax.swing.JPanel grid = new javax.swing.JPanel();
    private int columns  =  5;
    PairHandler listener;

    private static MouseAdapter clickHandler = new EmoticonClickListener();
    static EmoticonPicker instance;

    public EmoticonPicker(){

	loadEmoticonNames();

	GridLayout layout = new GridLayout();
	layout.setColumns(columns);
	// One row is added on top of the full rows: 12 names in 5 columns gives 12/5+1 = 3 rows.
	layout.setRows((emoticonNames.size()/columns)+1);
	layout.setHgap(4);
	layout.setVgap(4);

	grid.setLayout(layout);

	this.setBorder(null);
	this.setOpaque(false);

	this.setViewportView(grid);

	javax.swing.ImageIcon icon;
	javax.swing.JLabel item;
	for(Object name : emoticonNames){
	       icon  = new  javax.swing.ImageIcon(EmoticonPicker.class.getResource(new StringBuilder("/emotions/").append(name).append(".png").toString()));
	       item =  new javax.swing.JLabel(icon);
	       item.addMouseListener(clickHandler);
	       item.putClientProperty("id", name);
	       grid.add(item);
	       
	       try{
		 // The tooltip is the name after the first underscore, with underscores as spaces, e.g.
		 // "01_big_smile" shows "big smile"; a name without an underscore shows whole.
		 item.setToolTipText(((String)name).substring(((String)name).indexOf("_")+1, ((String)name).length()).replace("_", " "));
	       }catch(Exception e){}
	}
    }

    
    public static void showPicker(javax.swing.JFrame parent, PairHandler listener){
	if(instance==null){
	  instance =  new EmoticonPicker();
	}
	instance.listener= listener;
       // A component has only one parent, so the dialog from the last call is disposed before the
       // new dialog takes the picker.
       java.awt.Window previous = javax.swing.SwingUtilities.getWindowAncestor(instance);
       if(previous!=null){
	   previous.dispose();
       }
       JDialog dialog = new  JDialog(parent, "Select an emotion");
       dialog.setVisible(true);
       dialog.getContentPane().add(instance, BorderLayout.CENTER);
       dialog.setSize(240, parent.getHeight());
       // Places the dialog left of the parent, clamped to 0: a parent at x 100 gives 0, at x 500
       // gives 260.
       int x =  parent.getX()-240;
       if(x<0){
	   x=0;
       }
       
       dialog.setLocation(x,  parent.getY());

    }


    
    private static void loadEmoticonNames(){
	// Loads only while the list is empty; each CSV line is taken whole as one name, and a failure
	// keeps what was read so far.
	if(emoticonNames.isEmpty()){
	    try(java.util.Scanner scan  = new java.util.Scanner(ChatPanel.class.getResourceAsStream("/emotions/emotions.csv"))){
		while(scan.hasNextLine()){
		    emoticonNames.add(scan.nextLine());
		}
	    }catch(Exception e){/*Fail silently, emoticons not displayed.*/}
	}
    }
    
}
