package com.torlevel.eldanex.model;

import java.awt.Desktop;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens a clicked link of an HTML pane in the browser.
 */
public final class HyperlinkHandler implements HyperlinkListener {

    @Override
    public final void hyperlinkUpdate(final HyperlinkEvent evt) {
        try {
            if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                Desktop.getDesktop().browse(evt.getURL().toURI());
            }
        } catch (Exception ex) {
        }
    }
}
