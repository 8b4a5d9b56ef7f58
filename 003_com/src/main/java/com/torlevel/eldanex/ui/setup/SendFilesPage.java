/*
 * Setup step that embeds the compose panel, with its help tips and help HTML on the west side, and
 * registers itself as the panel's handler but ignores every callback. Its next page is the
 * Application Overview HTML page, which has finish enabled and leads to the overview tour.
 */
package com.torlevel.eldanex.ui.setup;

import com.torlevel.eldanex.compose2.ComposePanel2;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.tour.TourPanel;

import java.awt.BorderLayout;

/**
 * Setup step that shows the compose panel so the user can send files.
 */
public final class SendFilesPage extends TourPanel implements PairHandler {

    public SendFilesPage(final MainView main) {
        super(main);

        ComposePanel2 panel = new ComposePanel2(main, this);
        this.add(panel, BorderLayout.CENTER);

        try {
            this.addHtmlPage(StreamUtils.readString(this.getClass().getResourceAsStream("/com/torlevel/eldanex/desktop/ui/setup/SendNewMessagePage.html")), BorderLayout.WEST);
        } catch (Exception ex) {

        }

        panel.showHelpTips();
    }

    @Override
    protected void onShow() {}

    @Override
    protected TourPanel getNextPage() {
        // A new HtmlPage and tour are built on each call; if OverviewTour.create fails, it returns
        // null, so the overview page has no next page.
        return new HtmlPage(this.host, "Application Overview", "/com/torlevel/eldanex/desktop/ui/setup/ApplicationOverview.html", OverviewTour.create(this.host), true, true, true);
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean canGoNext() {
        return true;
    }

    @Override
    protected boolean isFinishEnabled() {
        return false;
    }

    @Override
    protected String getTitle() {
        return "Send Files";
    }

    @Override
    protected void onFinish() {}

    @Override
    public void handle(Object key, Object value) {

    }
}
