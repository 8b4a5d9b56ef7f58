/*
 * Receives the tour's result, always hides and disposes the setup dialog, and on a CLOSE key in
 * any letter case marks the quick tour done. It then rereads the three values QuickSetup
 * snapshotted and sets an ONBOARD_ flag for each one that changed during setup, before telling the
 * callback CLOSED.
 */
package com.torlevel.eldanex.ui.setup;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.StatCounter;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

final class SetupResultListener implements PairHandler {
    private ConfirmDialog dialog;
    private PairHandler callback;
    private QuickSetup quickSetup;
    
    SetupResultListener(QuickSetup quickSetup, final ConfirmDialog dialog, final PairHandler callback) {
        this.quickSetup = quickSetup;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void handle(Object key, Object value) {
        dialog.setVisible(false);
        dialog.dispose();

        if (key.toString().equalsIgnoreCase("CLOSE")) {
            Preferences.put("quick-tour", "true");

            //profile pic changed.
            boolean profilePicSet = false;
            try {
                profilePicSet = Boolean.parseBoolean(Preferences.get(StatCounter.PROFILE_PIC_SET.name(), "false"));
            } catch (Exception ex) {

            }

            // Only a change from false to true counts; a picture already set before setup records
            // nothing.
            if (!this.quickSetup.profilePicSet && profilePicSet) {
                Preferences.put(StatCounter.ONBOARD_PROFILE_PIC_SET.name(), "true");
            }

            //download location changed
            boolean dlChanged = false;
            try {
                dlChanged = Preferences.getBoolean(StatCounter.DL_CHANGED.name(), false);
            } catch (Exception ex) {

            }

            if (!this.quickSetup.dlChanged && dlChanged) {
                Preferences.put(StatCounter.ONBOARD_DL_CHANGED.name(), "true");
            }

            //send new message.
            double spaceTypeCount = 0.0;
            try {
            	spaceTypeCount = Double.parseDouble(Preferences.get(StatCounter.SPACE_TYPE_COUNT_.name() + Byte.valueOf((byte) 1).toString(), "0"));
	        } catch (Exception ex) {
	
	        }

            // A rise in the count, for example from 2 to 3, shows that a message was sent during
            // setup.
            if ( spaceTypeCount > this.quickSetup.spaceTypeCount) {
            	Preferences.put(StatCounter.ONBOARD_MESG_SENT.name(), "true");
            }

            // The callback is optional and hears about the close only after the flags are stored.
            if (this.callback != null) {
                this.callback.handle("CLOSED", "");
            }
        }
    }    
}
