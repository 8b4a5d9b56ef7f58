package com.jallevel.common.ui;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

/**
 * Shows queued tips one at a time just below their components, each for one timer period. When the
 * queue runs out, it notifies the completion listener.
 */
public final class TooltipManager {

  /**
   * Timer that ticks through the queued tips.
   */
  Timer timer;

  /**
   * Holds each JComponent and its associated tool tip text.
   */
  List tipQueue = new LinkedList();

  /**
   * Delay for the timer, 5.0 seconds by default.
   */
  private int delay = 5000;

  /**
   * The popup factory.
   */
  PopupFactory popupFactory = PopupFactory.getSharedInstance();

  /**
   * The currently displayed tip.
   */
  Popup currentPopup;

  /**
   * Number of the next tip to display.
   */
  int tipCount = 1;

  /**
   * If true, prepends the number count on each tip.
   */
  boolean numbered = true;

  /**
   * Reference to the completion listener.
   */
  CompletionListener completionListener;

  /**
   * Invoke this method to set the completion event handler.
   * 
   * @param l
   */
  public final void setCompletionListener(CompletionListener l) {
    this.completionListener = l;
  }

  /**
   * Sets the delay before each tip is removed.
   * 
   * @param delay The duration in milliseconds before the tip is removed.
   */
  public final void setDelay(int delay) {
    // Takes effect only at the next start(), because the timer is created there.
    this.delay = delay;
  }

  /**
   * @param comp The component on which the tool tip is meant to be
   *                  displayed.
   * @param tipText The tool tip text to display.
   */
  public final void addTip(JComponent comp, String tipText) {
    // Null components are dropped without a tip.
    if (comp != null) {
      tipQueue.add(new TooltipEntry(this, comp, tipText));
    }
  }

  /**
   * Removes all tips and resets the tip count. This method will stop the ticking
   * timer and close the displayed tip, if any.
   */
  public final void clearTips() {
    if (timer != null) {
      timer.stop();
    }

    if (currentPopup != null) {
      currentPopup.hide();
    }

    tipQueue.clear();
    // Numbering restarts at 1 for the next batch of tips.
    tipCount = 1;
  }

  /**
   * Begins the ticks and displays first tip.
   */
  public final void start() {
    if (timer != null) {
      timer.stop();
    }
    timer = new Timer(delay, new TooltipTicker(this));
    // The first tip appears after one second. Each later tick, every delay ms, swaps in the next
    // tip.
    timer.setInitialDelay(1000);
    timer.setRepeats(true);
    timer.start();
  }

  @Override
  protected final void finalize() throws Throwable {
    super.finalize();
    if (timer != null) {
      timer.stop();
    }
  }
}
