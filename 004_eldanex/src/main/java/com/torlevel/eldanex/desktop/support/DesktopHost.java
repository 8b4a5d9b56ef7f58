/*
 * Contract the desktop support code uses to reach the main window: wait cursors for one panel or
 * the whole window, the frame, tabs, the contact list, and adding or opening messages and
 * downloads given as OutgoingTransfer.
 */
package com.torlevel.eldanex.desktop.support;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;

import com.torlevel.eldanex.desktop.transfer.OutgoingTransfer;

public interface DesktopHost
{
  void showWaitCursor(JComponent panel);

  void showWaitCursor();

  void hideWaitCursor(JComponent panel);

  void hideWaitCursor();

  JFrame getFrame();

  void refresh();

  void addTab(String tabname, Icon tabIcon, JComponent c, boolean isSelected, boolean addmessages);

  void buildMainWindow(String alert, String subtitle);

  List getContacts();

  void addMessage(OutgoingTransfer messageBean);

  void openDownload(OutgoingTransfer messageBean);

  void openMessage(String tabname);

  void updateTitle(String tabname, String title);
}
