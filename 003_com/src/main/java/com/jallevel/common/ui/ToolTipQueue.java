package com.jallevel.common.ui;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

/**
 * This class is a little library that helps you with queuing and displaying
 * tooltips for some controls. Logically it creates instance of a tooltip
 * queue that holds tooltips for given components but doesn't display them. You
 * can then start queue's internal timer that makes tooltips show one by one.
 * It also allows you to number the tips and display the number before each tip
 * and to clear the queue immediately.
 */
public final class ToolTipQueue {
    
    /**
     * Timer handles delays between tips.
     */
    Timer timer;
    
    /**
     * Holds components and tooltips.
     */
    List queue = new LinkedList();
    
    /**
     * Delay between each tooltip.
     */
    private int delay = 3000;
    
    /**
     * PopupFactory is used for instantiating popups of given component with
     * our custom tooltips
     */
    PopupFactory popupFactory = PopupFactory.getSharedInstance();
    
    /**
     * Holds reference to currently shown popup
     */
    Popup currentPopup;
    
    /**
     * Counter that indicates current number of tooltip in queue.
     */
    int tipCounter = 1;
    
    /**
     * Indicates if tips are numbered.
     */
    boolean numbered = true;
    
    /**
     * Used to connect a ToolTipQueue with a Finishable object. The onQueueEmpty
     * method of this object will be called when the timer finds the queue
     * emptied.
     */
    Finishable onEmpty;
    
    /**
     * Constructs queue, but doesn't start its internal timer that makes tips
     * pop up one by one.
     */
    public ToolTipQueue() {
    }
    
    /**
     * Constructs queue, but doesn't start its internal timer that makes tips
     * pop up one by one.
     * @param numberedTips flag indicates if tips are numbered
     */
    public ToolTipQueue(boolean numberedTips) {
        this.numbered = numberedTips;
    }
    
    /**
     * Connects tip queue with a Finishable object.
     * @param onEmpty correct notifyable object
     */
    public void setOnEmpty(Finishable onEmpty) {
        this.onEmpty = onEmpty;
    }
    
    /**
     * Sets the delay between tips. Delay by default is 3000 milliseconds.
     * @param delay desired delay
     */
    public void setDelay(int delay) {
        // Only takes effect at the next start(), because a running timer keeps the delay it was
        // created with.
        this.delay = delay;
    }
    
    /**
     * Sets tooltips numbered if numbered is true. Be default tips are numbered.
     * You can change their numbering using this method.
     * @param numbered indicates if tips are numbered
     */
    public void setNumbered(boolean numbered) {
        this.numbered = numbered;
    }
    
    /**
     * Adds component and tooltip's content to the queue. Before adding component's
     * tooltip is set to the given one, so each tooltip that was set previously
     * to the component will not be shown. So don't expect tooltips that have
     * been set before calling of this method and be added to the queue.
     * @param component component that owns the tooltip
     * @param text tooltip's content
     */
    public void enqueue(JComponent component, String text) {
        // Null components are ignored. The component's own tooltip is also set, so hovering over
        // it shows the same text.
        if((component != null)) {
            component.setToolTipText(text);
            queue.add(new TipEntry(this, component, text));
        }
    }
    
    /**
     * Clears tips queue and resets the tooltip counter.
     */
    public void clear() {
        // Stopping the timer first keeps another tip from showing during the clear. clear() never
        // calls onEmpty.
        if(timer != null) {
            timer.stop();
        }
        if(currentPopup != null) {
            currentPopup.hide();
        }
        queue.clear();
        // Numbering restarts at 1 for the next run.
        tipCounter = 1;
    }
    
    /**
     * Starts timer that makes tips from the queue pop up one by one with the
     * specified delay.
     */
    public void start() {
        // Each call creates a new timer. A previous timer is stopped first, and this field then
        // refers only to the new one.
        if(timer != null) {
            timer.stop();
        }
        timer = new Timer(delay, new ToolTipTimerListener(this));
        // The first tip appears after 1000 ms, and later tips every delay ms. For example, three
        // tips at the default delay show at 1 s, 4 s and 7 s, and at 10 s the empty queue triggers
        // onEmpty.
        timer.setInitialDelay(1000);
        timer.setRepeats(true);
        timer.start();
    }
    
    /**
     * Stops the timer if it is in progress.
     * @throws java.lang.Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if(timer != null) {
            timer.stop();
        }
    }
    
}
