/*
 * Hosts internal frames on a white desktop whose size is kept in step with its frames by a
 * DesktopSizeManager, which it installs as its own desktop manager. Bounds changes and removals
 * ask the manager to recompute the size, and setDesktopSize pins the minimum, maximum and
 * preferred size to one value so the enclosing viewport uses it.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDesktopPane;

public final class AutoSizingDesktopPane extends JDesktopPane {

    private DesktopSizeManager manager;

    public AutoSizingDesktopPane() {
        manager = new DesktopSizeManager(this);
        setDesktopManager(manager);
        // In outline drag mode only an outline moves during a drag, and the manager resizes the
        // desktop once the drag ends.
        setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
        this.setBackground(Color.WHITE);
    }

    @Override
    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        refreshManagerSize();
    }

    @Override
    public final void remove(Component comp) {
        super.remove(comp);
        refreshManagerSize();
    }

    public final void setDesktopSize(int width, int height) {
        Dimension d = new Dimension(width, height);

        setMinimumSize(d);
        setMaximumSize(d);
        setPreferredSize(d);
    }

    private void refreshManagerSize() {
        // Skipped until the pane sits in a container and is visible, because the manager sizes
        // against the enclosing scroll pane.
        if (getParent() != null && isVisible()) {
            manager.updateDesktopSize();
        }
    }

}
