/*
 * After an internal frame finishes a drag or resize, recomputes the desktop size so it covers the
 * right and bottom edges of all frames. The enclosing scroll pane can then scroll to every frame.
 * The new size is pushed into TrackingDesktopPane through setFixedSize. Nothing is recomputed
 * unless the desktop sits in a JViewport inside a JScrollPane.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A desktop manager which tracks the desktop size as new
 * frames are moved around on the desktop.
 */
final class ResizeTrackingDesktopManager extends DefaultDesktopManager {

    private TrackingDesktopPane desktop;

    public ResizeTrackingDesktopManager(TrackingDesktopPane desktop) {
        this.desktop = desktop;
    }

    @Override
    public final void endResizingFrame(JComponent f) {
        // super runs first so the frame's final bounds are in place before they are measured.
        super.endResizingFrame(f);
        updateDesktopBounds();
    }

    @Override
    public final void endDraggingFrame(JComponent f) {
        super.endDraggingFrame(f);
        updateDesktopBounds();
    }

    /**
     * Returns null unless the desktop's parent is a JViewport whose parent is a JScrollPane.
     */
    private JScrollPane getScrollPane() {
        if (desktop.getParent() instanceof JViewport) {
            JViewport vp = (JViewport) desktop.getParent();
            if (vp.getParent() instanceof JScrollPane) {
                return (JScrollPane) vp.getParent();
            }
        }
        return null;
    }

    protected final void updateDesktopBounds() {
        JScrollPane scrollPane = getScrollPane();
        int maxWidth = 0;
        int maxHeight = 0;
        // Uses the scroll pane border's insets, or zero insets when there is no scroll pane or no
        // border.
        Insets inset = (scrollPane == null || scrollPane.getBorder() == null) ? new Insets(0, 0, 0, 0) : getScrollPane().getBorder().getBorderInsets(scrollPane);

        if (scrollPane != null) {
            JInternalFrame[] allFrames = desktop.getAllFrames();

            for (int i = 0; i < allFrames.length; i++) {
                // Tracks the farthest right and bottom edges; a frame at x=300 with width 400
                // reaches 700.
                if (allFrames[i].getX() + allFrames[i].getWidth() > maxWidth) {
                    maxWidth = allFrames[i].getX() + allFrames[i].getWidth();
                }

                if (allFrames[i].getY() + allFrames[i].getHeight() > maxHeight) {
                    maxHeight = allFrames[i].getY() + allFrames[i].getHeight();
                }
            }

            Dimension visibleSize = scrollPane.getVisibleRect().getSize();

            if (scrollPane.getBorder() != null) {
                visibleSize.setSize(
                        visibleSize.getWidth() - inset.left - inset.right,
                        visibleSize.getHeight() - inset.top - inset.bottom);
            }

            // When the frames fit, the size falls back to the visible area minus 20. For example,
            // with a visible width of 800, frames reaching 700 give 780. Frames reaching 900 keep
            // 900, which makes the pane scroll.
            if (maxWidth <= visibleSize.getWidth()) {
                maxWidth = (int) visibleSize.getWidth() - 20;
            }
            if (maxHeight <= visibleSize.getHeight()) {
                maxHeight = (int) visibleSize.getHeight() - 20;
            }

            desktop.setFixedSize(maxWidth, maxHeight);
            // Invalidating and then validating makes the scroll pane pick up the desktop's new
            // preferred size.
            scrollPane.invalidate();
            scrollPane.validate();
        }
    }
}
