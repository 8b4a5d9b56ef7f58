/*
 * Slide-show tour that reads /tours/overview/tour.xml, takes its /items/item elements and shows
 * one item's image per page. Each page holds the shared document, the item list and its own index;
 * getNextPage builds a fresh page at index + 1, and canGoNext stops at the last item. The image
 * loads in onShow from basePath plus the item's url attribute, and finishing is enabled on every
 * page.
 */
package com.torlevel.eldanex.ui.setup;

import com.torlevel.eldanex.core.XmlDocument;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.tour.TourPanel;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.w3c.dom.Node;

public class OverviewTour extends TourPanel {
    private XmlDocument xmlDocument;
    private List items;
    private int index;
    private String basePath;
    /**
     * Package-private so ImageResizeListener can read and replace its icon.
     */
    JLabel imageLabel;

    private OverviewTour(MainView main, String basePath, XmlDocument document, List items, int index) {
        super(main);
        this.xmlDocument = document;
        this.basePath = basePath;
        this.items = items;
        this.index = index;

        this.imageLabel = new JLabel();
        this.setBackground(new java.awt.Color(255, 255, 255));
        this.setLayout(new java.awt.BorderLayout());
        this.add(this.imageLabel, BorderLayout.CENTER);
        new PlaceholderLabel(this);

        this.imageLabel.addComponentListener(new ImageResizeListener(this));
    }

    @Override
    public void onShow() {
        // showPanel and hidePanel bracket the image load; hidePanel is in finally, so it runs even
        // when the read fails.
        this.host.showPanel(this);
        try {
            Node node = (Node)items.get(index);
            // Any failure here, such as a missing url attribute or resource, is swallowed and
            // leaves the label's icon unchanged.
            String url = this.basePath + "/" + XmlDocument.getAttribute(node, "url");
            InputStream inputStream = OverviewTour.class.getResourceAsStream(url);
            BufferedImage image;
            try {
                image = javax.imageio.ImageIO.read(inputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            this.imageLabel.setIcon(new ImageIcon(image));
            this.invalidate();
            this.imageLabel.repaint();
        } catch (Exception ex) {

        } finally {
            this.host.hidePanel(this);
        }        
    }

    @Override
    protected TourPanel getNextPage() {
        return new OverviewTour(this.host, this.basePath, this.xmlDocument, this.items, this.index + 1);
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean canGoNext() {
        // With three items, indexes 0 and 1 allow next and index 2 does not.
        if (this.index < this.items.size() - 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean isFinishEnabled() {
        return true;
    }

    @Override
    protected String getTitle() {
        Node node = (Node)items.get(this.index);
        return XmlDocument.getAttribute(node, "title");
    }

    @Override
    protected void onFinish() {}

    /**
     * Returns null when the XML cannot be read or parsed, since the catch is empty; callers then
     * receive that null as a page.
     */
    public static OverviewTour create(MainView main) {
        OverviewTour tour = null;
        try {
            String tourBase = "/tours/overview";
            InputStream inputStream = OverviewTour.class.getResourceAsStream(tourBase + "/" + "tour.xml");
            XmlDocument doc = new XmlDocument(inputStream);
            List items = doc.selectElements("/items/item");
            tour = new OverviewTour(main, tourBase, doc, items, 0);
        } catch (Exception ex) {

        }

        return tour;
    }
}
