/*
 * Declares the operations a main window implementation must offer, covering panels, tabs, status,
 * results and contact items; it holds no state and fixes no call order.
 */
package com.torlevel.eldanex.data;

import com.torlevel.eldanex.model.FileSelection;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;

public interface MainView {

	/**
	 * Reset the UI screens.
	 */
	public void reset();
	
	public void refresh();
	
	public void updateView();
		
	public void setProperty(String name, Object value);
	
	public void focusSearch();
	
	public void showPanel(JComponent panel);
	
	public void hidePanel(JComponent panel);
	
	public void setBusy(boolean busy);
	
	public JFrame getFrame();
	
	/**
	 * Both arguments are raw types, so the key and element types they carry are agreed between
	 * caller and implementer rather than checked by the compiler.
	 */
	public void showResults(Map parameters, List results);
	
	public void addTab(String tabName, Icon icon, JComponent panel, boolean addClose, boolean showLeft);
	
	public void setStatus(String key, String value);
	
	public void showDetails(Map entry, String title);
	
	public void showMessage(String from);
	
	public void selectContact(FileSelection item);	
	
	public void openContact(FileSelection selectedItem);
	
	public void closeTab();
	
	public void quitApplication(boolean confirm);
}
