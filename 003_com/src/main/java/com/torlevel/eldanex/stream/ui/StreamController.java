/*
 * Opens tabs in the streams panel's detail pane: a SharePanel for a new stream, or a
 * SentMessagePanel2 showing an existing stream space. It also removes tabs by title. Failures in
 * either open call are printed rather than thrown.
 */
package com.torlevel.eldanex.stream.ui;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.ContactLoader;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.SettingKey;
import com.torlevel.eldanex.compose2.MessageActionHandler;
import com.torlevel.eldanex.compose2.SentMessagePanel2;

import java.util.Map;

import javax.swing.ImageIcon;

public final class StreamController {

    private StreamsPanel panel;
    private MainView context;

    public StreamController(StreamsPanel panel, MainView context) {
        this.panel = panel;
        this.context = context;
    }

    public void newStream() {

        try {

            SharePanel _panel = new SharePanel(this.context);
            this.panel.detailPane.addTab("New Stream",
                    new ImageIcon(getClass().getResource("/icons/streamadd-24.png")),
                    _panel, true, true, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void openStream(Map space) {

        try {

            // The space map is converted with ContactLoader.toItem, and the action handler is
            // given the same detail pane and context as this controller.
            SentMessagePanel2 _panel = new SentMessagePanel2(
                    ContactLoader.toItem(space),
                    new MessageActionHandler(this.panel.detailPane, this.context),
                    this.context);

            // Show the stream message tab of the message panel.
            _panel.tabs.selectSavedTab(SettingKey.STREAMMESSAGE_TABTITLE.name());

            // The tab is titled with the space's subject value, which is the title removeTab must
            // be given to close it.
            this.panel.detailPane.addTab((String) space.get(ProtocolKeys.subject),
                    new ImageIcon(getClass().getResource("/icons/stream-24.png")),
                    _panel, true, true, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Removes the tab with the given title.
     *
     * @param title
     */
    public void removeTab(String title) {

        this.panel.detailPane.removeTabByTitle(title);

    }

}
