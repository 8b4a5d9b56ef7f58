/*
 * Timer listener that shows queued tips one at a time. Each tick hides the current popup, then
 * removes the oldest entry and shows it just below its component, or, once the queue is empty,
 * stops the timer and calls the completion listener. It reads and writes the manager's fields
 * directly.
 */
package com.jallevel.common.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JToolTip;

final class TooltipTicker implements ActionListener {

  private TooltipManager manager;

  TooltipTicker(TooltipManager manager) {
    this.manager = manager;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    if (manager.currentPopup != null) {
      manager.currentPopup.hide();
    }

    if (!manager.tipQueue.isEmpty()) {
      try {
        TooltipEntry entry =
            (TooltipEntry) manager.tipQueue.remove(0);
        JComponent comp = entry.component;
        JToolTip tip = new JToolTip();
        if (manager.numbered) {
          tip.setTipText(manager.tipCount + ". " + entry.text);
        } else {
          tip.setTipText(entry.text);
        }
        // show the tip just below the component
        manager.currentPopup = manager.popupFactory.getPopup(comp, tip, comp.getLocationOnScreen().x,
            comp.getLocationOnScreen().y + comp.getHeight());
        manager.currentPopup.show();
        if (manager.numbered) {
          manager.tipCount++;
        }
      } catch (Exception e2) {
      }
    } else {
      manager.timer.stop();

      if (manager.completionListener != null) {
        manager.completionListener.onComplete();
      }
    }
  }
}
