/*
 * Declares what the main application window offers: adding and removing panels and tabs, showing
 * or hiding the frame, showing messages, errors, status and details, and adding, removing or
 * listing transfer entries.
 */
package com.torlevel.eldanex.desktop.support;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;

import com.torlevel.eldanex.desktop.model.TransferItem;

public interface MainView {
	void addPanel(JComponent comp);
	void show();
	void removePanel(JComponent comp);
	void hide();
	JFrame getFrame();
	void refresh();
	void populateList(Map local,List remoteResult);
	void addTab(String title, Icon icon, JComponent component, boolean closeable, boolean select);
	void showMessage(String title,String value);
	void showError(String title,String value);
	void addEntry(TransferItem entry);
	void removeEntry(TransferItem entry);
	void setStatus(String value);
	void showDetails(Map infoMap,String spaceName);
}
