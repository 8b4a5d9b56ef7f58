/*
 * Generic setup step that renders one HTML resource from the classpath in a read-only text pane
 * and hands navigation to a fixed next page given at construction. The navigator's finish button
 * follows isSkippable, and getTitle returns the title passed in.
 */
package com.torlevel.eldanex.ui.setup;

import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.tour.TourPanel;

import java.awt.BorderLayout;

public final class HtmlPage extends TourPanel {
    private TourPanel nextPage;
    private String title;
    private boolean canGoNext;
    private boolean canGoBack;
    private boolean isSkippable;
    private javax.swing.JScrollPane scrollPane2;
    private javax.swing.JTextPane textPane2;

    public HtmlPage(final MainView main, String title, String htmlResource, TourPanel nextPage, boolean canGoBack, boolean canGoNext, boolean isSkippable) {
        super(main);
        this.nextPage = nextPage;
        this.title = title;
        this.canGoNext = true;
        this.canGoBack = true;
        this.isSkippable = isSkippable;

        this.scrollPane2 = new javax.swing.JScrollPane();
        this.textPane2 = new javax.swing.JTextPane();

        this.setLayout(new java.awt.BorderLayout(0, 5));

        this.scrollPane2.setBackground(new java.awt.Color(255, 255, 255));
        this.scrollPane2.setBorder(null);


        this.textPane2.setEditable(false);
        this.textPane2.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        this.textPane2.setContentType("text/html");

        this.scrollPane2.setViewportView(this.textPane2);

        this.add(this.scrollPane2, BorderLayout.CENTER);

        try {
            // The caret is reset to 0 so the scroll pane opens at the top of the document; a
            // missing or unreadable resource leaves the pane empty because the exception is
            // swallowed.
            this.textPane2.setText(StreamUtils.readString(this.getClass().getResourceAsStream(htmlResource)));
            this.textPane2.setCaretPosition(0);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onShow() {}

    @Override
    protected TourPanel getNextPage() {
        // The same next-page instance is returned on every call, so state built into it survives
        // going back and forth.
        return this.nextPage;
    }

    @Override
    protected boolean canGoBack() {
        return this.canGoBack;
    }

    @Override
    protected boolean canGoNext() {
        return this.canGoNext;
    }

    @Override
    protected boolean isFinishEnabled() {
        return this.isSkippable;
    }

    @Override
    protected String getTitle() {
        return this.title;
    }

    @Override
    protected void onFinish() {}

}
