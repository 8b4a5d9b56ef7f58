package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.Desktop;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class HyperlinkOpener implements HyperlinkListener {

    /**
     * <p>
     * Represents a constructor for the hyperlink opener
     * </p>
     * 
     * @param owner
     *            the panel that holds the link (not used)
     */
    HyperlinkOpener(final Object owner) {
    }

    @Override
    public final void hyperlinkUpdate(final HyperlinkEvent evt) {
        // A null URL, a bad URI or a platform without browser support all throw here. The listener
        // swallows these so it never passes them on.
        try {
            // Only a click opens the link. Hover enter and exit events are ignored.
            if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                Desktop.getDesktop().browse(evt.getURL().toURI());
            }
        }
        catch (Exception ex) {
            // the link could not be opened; it is ignored
        }
    }
}
