package com.torlevel.eldanex.desktop.model;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * One shared listener for every hover-aware component. It remembers the component entered last.
 */
public final class HoverHandler extends MouseAdapter {

    private JComponent hoveredComponent;
    private static final HoverHandler INSTANCE = new HoverHandler();

    public static HoverHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        Object obj;
        if ((obj = event.getSource()) instanceof HoverAware) {
            hoveredComponent = JComponent.class.cast(obj);
            HoverAware.class.cast(event.getSource()).onHoverEnter();
        }
    }

    @Override
    public void mouseExited(MouseEvent event) {

        final JComponent comp = JComponent.class.cast(event.getSource());

        // Exit is reported only when nothing was entered or when the event point lies outside the
        // component entered last.
        if (hoveredComponent == null || !hoveredComponent.contains(event.getPoint())) {
            if (event.getSource() instanceof HoverAware) {
                HoverAware.class.cast(event.getSource()).onHoverExit();
            }
        }
    }
}
