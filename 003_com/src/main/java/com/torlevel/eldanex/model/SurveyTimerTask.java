/*
 * Background task scheduled once by Layouts.scheduleSurvey; it marks the survey as shown and
 * passes the dialog to the Swing thread through SurveyPrompt.
 */
package com.torlevel.eldanex.model;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.data.MainView;
import com.jallevel.common.concurrent.BackgroundTask;

import javax.swing.SwingUtilities;

final class SurveyTimerTask extends BackgroundTask {

	final MainView	owner;

	SurveyTimerTask( String name, MainView owner) {
		super( name);
		this.owner	= owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jallevel.common.concurrent.BackgroundTask#execute()
	 */
	@Override
	public final void execute() {

        // The flag is written before the dialog appears, so later scheduleSurvey calls skip
        // scheduling even if the dialog fails or is declined.
        Preferences.put( "SURVEY_DISPLAYED", "true");
        SwingUtilities.invokeLater( new SurveyPrompt( this));
	}

}
