package com.torlevel.eldanex.desktop.support;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;

import com.torlevel.eldanex.desktop.transfer.OutgoingTransfer;

/**
 * Window operations the support classes call. PortScanTask calls refresh after switching port and
 * peer type.
 */
public interface DesktopHost
{
  void addPanel(JComponent panel);

  void showMainPanel();

  void removePanel(JComponent panel);

  void hideMainPanel();

  JFrame getFrame();

  void refresh();

  void addTab(String tabname, Icon tabIcon, JComponent c, boolean isSelected, boolean addmessages);

  void showMessage(String alert, String subtitle);

  List getTabs();

  void addMessage(OutgoingTransfer messageBean);

  void removeMessage(OutgoingTransfer messageBean);

  void removeTab(String tabname);

  void updateTitle(String tabname, String title);
}
