/*
 * Desktop manager that recomputes how large its AutoSizingDesktopPane must be so the surrounding
 * scroll pane can scroll to the internal frames. It runs after each frame drag or resize ends, and
 * the pane also calls updateDesktopSize itself on bounds changes and removals. It finds the scroll
 * pane through the desktop's viewport parent and takes the furthest right and bottom frame edges.
 * When the frames fit, it falls back to the scroll pane's visible area less its border and 20
 * pixels.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

final class DesktopSizeManager extends DefaultDesktopManager {

    private AutoSizingDesktopPane desktopPane;

    public DesktopSizeManager(AutoSizingDesktopPane desktop) {
        desktopPane = desktop;
    }

    @Override
    public final void endResizingFrame(JComponent comp) {
        super.endResizingFrame(comp);
        updateDesktopSize();
    }

    @Override
    public final void endDraggingFrame(JComponent comp) {
        super.endDraggingFrame(comp);
        updateDesktopSize();
    }

    /**
     * Returns the scroll pane only when the desktop is a viewport's view and that viewport sits
     * directly in a JScrollPane; otherwise it returns null, which makes updateDesktopSize do
     * nothing.
     */
    private JScrollPane getScrollPane() {
        if (desktopPane.getParent() instanceof JViewport) {
            JViewport port = (JViewport) desktopPane.getParent();
            if (port.getParent() instanceof JScrollPane) {
                return (JScrollPane) port.getParent();
            }
        }
        return null;
    }

    // Grows the desktop so that every internal frame lies inside the scrollable area
    protected final void updateDesktopSize() {
        int width = 0;
        int height = 0;
        JScrollPane scrollPane = getScrollPane();
        // Border insets are zero when there is no scroll pane or the scroll pane has no border.
        Insets spBorder = (getScrollPane() == null || getScrollPane().getBorder() == null)
                ? new Insets(0, 0, 0, 0)
                : getScrollPane().getBorder().getBorderInsets(getScrollPane());

        if (scrollPane != null) {
            JInternalFrame[] allFrames = desktopPane.getAllFrames();
            // Width and height end as the largest right edge (x + width) and bottom edge (y +
            // height) over all frames; with no frames both stay 0 and the visible-area fallback
            // below applies.
            for (int i = 0; i < allFrames.length; i++) {
                if (allFrames[i].getX() + allFrames[i].getWidth() > width) {
                    width = allFrames[i].getX() + allFrames[i].getWidth();
                }
                if (allFrames[i].getY() + allFrames[i].getHeight() > height) {
                    height = allFrames[i].getY() + allFrames[i].getHeight();
                }
            }
            // Example: a 600 by 400 visible rect with 2-pixel border insets on each side gives 596
            // by 396; frames reaching x 400 then yield width 596 - 20 = 576, while a frame
            // reaching 800 keeps width 800, so horizontal scrolling is needed.
            Dimension d = scrollPane.getVisibleRect().getSize();
            if (scrollPane.getBorder() != null) {
                d.setSize(d.getWidth() - spBorder.left - spBorder.right,
                        d.getHeight() - spBorder.top - spBorder.bottom);
            }
            if (width <= d.getWidth()) {
                width = ((int) d.getWidth()) - 20;
            }
            if (height <= d.getHeight()) {
                height = ((int) d.getHeight()) - 20;
            }

            // Setting minimum, maximum and preferred size together, then invalidating and
            // validating the scroll pane, makes the viewport lay out the new size right away.
            desktopPane.setDesktopSize(width, height);

            scrollPane.invalidate();
            scrollPane.validate();
        }
    }
}
