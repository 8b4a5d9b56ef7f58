package com.jallevel.common.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JToolTip;

/**
 * Used to create and show new popup with tooltip.
 */
final class ToolTipTimerListener implements ActionListener {
    
    /**
     * Parent queue we refer to live.
     */
    private ToolTipQueue queue;
    
    /**
     * Binds listener to the queue.
     * @param queue ToolTipQueue that we will work with
     */
    ToolTipTimerListener(ToolTipQueue queue) {
        this.queue = queue;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The previous tip is hidden on every tick, so each tip stays visible for one delay.
        if(queue.currentPopup != null) {
            queue.currentPopup.hide();
        }
        // An empty queue stops the timer and calls onEmpty once per run.
        if(!queue.queue.isEmpty()) {
            //if there are items in the queue
            try {
                // Tips are shown in enqueue order. The entry is removed before it is shown, so an
                // exception while showing it drops that tip and the timer continues.
                // getLocationOnScreen throws, for example, for a component that is not on screen.
                TipEntry entry = (TipEntry) queue.queue.remove(0);
                queueCore(entry.component, entry.text);
            } catch(Exception ex) {
            } 
        } else {
            //if there are no items in the queue.
            queue.timer.stop();
            if(queue.onEmpty != null) {
                queue.onEmpty.onQueueEmpty();
            }
        }
    }
    
    /**
     * Forms text to be a tooltip's text and shows tip next to the component.
     * @param component JComponent that owns the tooltip
     * @param text tooltip's text
     */
    void queueCore(JComponent component, String text) {
        JToolTip tip = new JToolTip();
        // The counter advances only for numbered tips and is reset only by clear(), so the third
        // tip reads "3. text".
        if(queue.numbered) {
            //numbers every tip.
            tip.setTipText((queue.tipCounter) + ". " + text);
        } else {
            tip.setTipText(text);
        }
        // The popup opens at the component's top-left screen corner, over the component itself.
        queue.currentPopup = queue.popupFactory.getPopup(
                component, 
                tip, 
                component.getLocationOnScreen().x, 
                component.getLocationOnScreen().y);
        queue.currentPopup.show();
        if(queue.numbered) {
            queue.tipCounter++;
        }
    }
    
}
