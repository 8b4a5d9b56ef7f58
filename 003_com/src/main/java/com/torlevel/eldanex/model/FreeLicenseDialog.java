/*
 * Shows a one-time free license offer as an HTML pane in a yes/no dialog and opens the survey link
 * in the desktop browser if the user answers Yes; the whole flow runs inside the constructor. The
 * static helpers work with tables: one attaches a ColumnResizeListener, and two save and restore
 * each column's preferred width in Preferences under keys built from a prefix, "cw" and the column
 * index.
 */
package com.torlevel.eldanex.model;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;

import java.awt.Desktop;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableColumnModel;

public class FreeLicenseDialog {

	private int surveyResult;

	/**
	 * Shows the free license offer and opens the survey in the browser if accepted.
	 */
	public FreeLicenseDialog(MainView mainView) {
		StringBuilder	s	= new StringBuilder();
		// The link carries the current session user id as a query parameter and serves both the
		// anchor in the text and the Yes action.
		String			url	= new StringBuilder( "https://survey-host.example/surveys/index.php/795535?lang=en&email=").append( SessionManager.getInstance().getUserId()).toString();
		s.append( "<html><body>");
		s.append( "<b>Would you like a 10GB free license?</b>");
		s.append( "<p>Complete the Product Feedback survey to get it.</p>");
		s.append( "<p>Click the Yes button to open the survey, or ");
		s.append( "<br><a href=\"").append( url).append("\">CLICK HERE</a></p>");
		s.append( "<br><b>One time offer. Will not be displayed again.</b>");
		s.append( "</body></html>");
		JTextPane	p	= new JTextPane();
		// Makes the HTML pane use the component's own font and colours instead of the HTML
		// defaults.
		p.putClientProperty( JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		p.setContentType( "text/html");
		p.setEditable( false);
		p.setText( s.toString());
		// Above a 1366-pixel-wide screen the size scales with width: on a 2732-wide screen 340x340
		// becomes 680x680, plus 40 width on macOS.
		Dimension	d	= Layouts.scaleToScreen( 340, 340);
		p.setMaximumSize( d);
		p.setPreferredSize( d);
		p.setOpaque( true);
		p.addHyperlinkListener( new HyperlinkHandler());
        // The dialog is modal, so the constructor returns only after it closes; closing the window
        // gives CLOSED_OPTION, which is handled like No.
        surveyResult = JOptionPane.showConfirmDialog( mainView.getFrame()
        		, p
        		, "Get free license!"
        		, JOptionPane.YES_NO_OPTION);
        
        if (surveyResult == JOptionPane.YES_OPTION) {
            try {
                // Failures such as an unsupported desktop or a malformed link are swallowed, so
                // the dialog just ends.
                Desktop.getDesktop().browse(new URL( url).toURI());
            } catch (Exception ex) {
            	/** Nothing to do. */
            }
        }
	}

	public static void addResizeListener( JTable t, PairHandler handler) {
		t.getColumnModel().addColumnModelListener( new ColumnResizeListener( t, handler));
	}
	
	/**
	 * Stores the preferred width of each column under the given prefix.
	 */
	public static void saveColumnWidths(String pn, JTable t){
		try {
			TableColumnModel m	= t.getColumnModel();
			for (int i=0; i<m.getColumnCount();i++){
				try {
	                // With prefix "files" and three columns this writes filescw0, filescw1 and
	                // filescw2; the inner catch lets the other columns be saved if one fails.
	                Preferences.put( pn+ "cw"+i, Integer.toString(m.getColumn(i).getPreferredWidth()));
				} catch (Exception excp){
				}
			}
		} catch (Exception e1){
		}
	}

	/**
	 * Restores the preferred width of each column stored under the given prefix.
	 */
	public static void restoreColumnWidths(String pn, JTable t){
		try {
			TableColumnModel m	= t.getColumnModel();
			for (int i=0; i<m.getColumnCount();i++){
				try {
					// The current width is the default, so a missing or unreadable key leaves that
					// column as it is; restore must use the same prefix and column order as the
					// save.
					m.getColumn(i).setPreferredWidth( Preferences.getInt( pn+ "cw"+i, m.getColumn(i).getPreferredWidth()));
				} catch (Exception excp){}
			}
		} catch (Exception e1){}
	}

}
