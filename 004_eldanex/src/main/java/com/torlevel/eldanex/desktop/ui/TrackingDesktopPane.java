/*
 * A JDesktopPane whose minimum, maximum and preferred sizes are set by its
 * ResizeTrackingDesktopManager. The size is recomputed after drags and resizes, on setBounds and
 * when a component is removed.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDesktopPane;

/**
 * A desktop which tracks its size accurately.
 */
public final class TrackingDesktopPane extends JDesktopPane {

    /**
     * Initialized before the constructor body runs, so it already exists when setDesktopManager
     * installs it.
     */
    private ResizeTrackingDesktopManager manager = new ResizeTrackingDesktopManager(this);

    /**
     * Construct a new desktop pane.
     */
    public TrackingDesktopPane() {
        setDesktopManager(manager);
        setDragMode(OUTLINE_DRAG_MODE);
        setBackground(Color.WHITE);
    }


    @Override
    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        refreshBounds();
    }

    @Override
    public final void remove(Component c) {
        super.remove(c);
        refreshBounds();
    }

    /**
     * Set fixed size for the desktop.
     */
    public final void setFixedSize(int width, int height) {
        Dimension d = new Dimension(width, height);
        // Setting all three sizes to the same value stops layouts from stretching or shrinking the
        // desktop.
        setMinimumSize(d);
        setMaximumSize(d);
        setPreferredSize(d);
    }

    private void refreshBounds() {
        // Skips the recomputation while the pane has no parent or is hidden.
        if (getParent() != null && isVisible()) {
            manager.updateDesktopBounds();
        }
    }
}
