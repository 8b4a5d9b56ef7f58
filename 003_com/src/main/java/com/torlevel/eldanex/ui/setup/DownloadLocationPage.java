/*
 * Setup step that embeds the download settings panel and keeps the user on it until its location
 * field names an existing directory. Moving on calls getNextPage, which calls canFinish; canFinish
 * checks the field through isLocationValid and shows an error dialog when the check fails, so
 * getNextPage returns either SendFilesPage or null. On Apple systems the field starts blank until
 * onFinish has stored IS_OSX_USER_SET as true, which forces a fresh choice the first time.
 */
package com.torlevel.eldanex.ui.setup;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.license.LicenseManager;
import com.torlevel.eldanex.tour.TourPanel;
import com.torlevel.eldanex.ui.settings.DownloadPanel;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Onboarding step where the user can either accept the default download
 * location or choose a different one.
 */
public final class DownloadLocationPage extends TourPanel {
    private DownloadPanel downloadPanel;

    public DownloadLocationPage(final MainView main) {
        super(main);
        this.setBackground(new java.awt.Color(255, 255, 255));
        this.setLayout(new BorderLayout());
        this.downloadPanel = new DownloadPanel(main);
        this.add(this.downloadPanel, BorderLayout.CENTER);

        // The flag read here is the one onFinish writes, so the field is only blanked while that
        // preference is absent or false.
        if (LicenseManager.isApple()) {
            boolean isOsxUser = Preferences.getBoolean("IS_OSX_USER_SET", false);

            if (!isOsxUser) {
                //blank the download directory field.
                this.downloadPanel.locationField.setText("");
            }
        }

        try {
            // The help text sits to the west of the panel; if the resource cannot be read, the
            // page shows without it.
            this.addHtmlPage(StreamUtils.readString(this.getClass()
                    .getResourceAsStream("/com/torlevel/eldanex/desktop/ui/setup/DownloadLocationPage.html")), BorderLayout.WEST);
        } catch (Exception ex) {

        }
    }

    /**
     * Empty text gives false. A path that is missing or names a plain file throws into the empty
     * catch and also gives false, so only an existing directory yields true.
     */
    private boolean isLocationValid() {
        boolean isValid = false;

        try {
            if (!this.downloadPanel.locationField.getText().isEmpty()) {
                File file = new File(this.downloadPanel.locationField.getText());
                if (file.exists() && file.isDirectory()) {
                    isValid = true;
                } else {
                    throw new Exception();
                }
            }
        } catch (Exception ex) {
        }

        return isValid;
    }

    @Override
    protected TourPanel getNextPage() {
        if (this.canFinish()) {
            return new SendFilesPage(this.host);
        } else {
            //remain on this page until download location is set.
            return null;
        }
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
        return "Adjust Download Settings";
    }

    @Override
    protected void onFinish() {
        Preferences.put("IS_OSX_USER_SET", "true");
    }

    @Override
    public boolean canFinish() {
        if (this.isLocationValid()) {
            return true;
        } else {
            JOptionPane.showMessageDialog(this, "Select a valid download location.", "Invalid download directory", JOptionPane.ERROR_MESSAGE);
        }

        return false;
    }

    @Override
    public void onShow() {}

}
