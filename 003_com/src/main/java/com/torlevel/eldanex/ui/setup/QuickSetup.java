/*
 * Builds and shows the Quick Setup dialog, whose tour starts at a welcome page leading to download
 * settings, sending files and the overview tour. Before the dialog opens, it snapshots three
 * preference values in its fields; SetupResultListener compares them with the values at close to
 * record which onboarding steps the user completed.
 */
package com.torlevel.eldanex.ui.setup;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.StatCounter;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.tour.TourNavigator;
import com.torlevel.eldanex.tour.TourViewPanel;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

public final class QuickSetup {
    boolean profilePicSet = false;
    boolean dlChanged = false;
    double spaceTypeCount = 0;

    public QuickSetup(final MainView main, PairHandler callback) {

        //profile-pic check to see if user has changed profile pic.
        try {
            this.profilePicSet = Boolean.parseBoolean(Preferences.get(StatCounter.PROFILE_PIC_SET.name(), "false"));
        } catch (Exception ex) {

        }

        //check if user has changed download location.
        try {
            this.dlChanged = Boolean.parseBoolean(Preferences.get(StatCounter.DL_CHANGED.name(), "false"));
        } catch (Exception ex) {

        }

       //current space type count, compared again when setup closes.
        try {
        	// The key is the SPACE_TYPE_COUNT_ name followed by "1"; text that is not a number
        	// throws, leaving the count at 0.
        	this.spaceTypeCount = Double.parseDouble(Preferences.get(StatCounter.SPACE_TYPE_COUNT_.name() + Byte.valueOf((byte) 1).toString(), "0"));
        } catch (Exception ex) {

        }

        //create a confirm dialog.
        final ConfirmDialog dialog = new ConfirmDialog(main.getFrame(), "Quick Setup", false);
        // Close attempts reach SetupCloseListener, which only asks the user to complete setup.
        dialog.disableWindowClose();
        dialog.addWindowListener(new SetupCloseListener(this, dialog));

        //create tour view panel
        final TourViewPanel tourViewPanel = new TourViewPanel(main, new SetupResultListener(this, dialog, callback));
        tourViewPanel.hideLogScroll();

        final HtmlPage welcomePage = new HtmlPage(main, "Welcome", "/com/torlevel/eldanex/desktop/ui/setup/WelcomePage.html", new DownloadLocationPage(main), true, true, false);
        final TourNavigator navigator = new TourNavigator(tourViewPanel);
        // The navigator starts on the welcome page, whose next page is the download location step.
        navigator.reset(welcomePage);

        dialog.removeButtonBar();
        dialog.setContent(tourViewPanel);
        dialog.setSize(main.getFrame().getWidth(), main.getFrame().getHeight());
        dialog.setLocation(Layouts.centerOverWindow(dialog, main.getFrame()));
        dialog.setVisible(true);
    }
}
