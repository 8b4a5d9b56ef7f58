/*
 * Rescales the overview tour's image when its label is resized, using a target size that
 * ImageResizer computes from the icon size and the tour panel size.
 */
package com.torlevel.eldanex.ui.setup;

import com.jallevel.common.util.ImageResizer;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;

final class ImageResizeListener extends ComponentAdapter {
    private OverviewTour tourPage;
    
    ImageResizeListener(OverviewTour overviewTour) {
        this.tourPage = overviewTour;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        try {
            ImageIcon icon = ImageIcon.class.cast(this.tourPage.imageLabel.getIcon());
            final int width = icon.getIconWidth();
            final int height = icon.getIconHeight();
            Dimension dimension = ImageResizer.computeDimension(width, height, this.tourPage.getWidth(), this.tourPage.getHeight());
            // Scaling happens only when the panel is wider than the current icon; because the icon
            // is replaced, the next resize compares against the scaled width. A null icon throws
            // on the size read and is ignored.
            if (this.tourPage.getWidth() > width) {
                this.tourPage.imageLabel.setIcon(new ImageIcon(icon.getImage().getScaledInstance(dimension.width, dimension.height, Image.SCALE_SMOOTH)));
            }
        } catch (Exception ex) {
            
        }
    }    
}
