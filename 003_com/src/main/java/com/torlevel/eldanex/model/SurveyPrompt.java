/*
 * Runnable that cancels the task scheduled as "survey" and then shows FreeLicenseDialog for the
 * MainView of its SurveyTimerTask.
 */
package com.torlevel.eldanex.model;

import com.jallevel.common.util.ImageResizer;

final class SurveyPrompt implements Runnable {

	private SurveyTimerTask survey;
	
	SurveyPrompt(SurveyTimerTask surveyTimerTask) {
		this.survey	= surveyTimerTask;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		ImageResizer.getInstance().cancel2( "survey");
        	new FreeLicenseDialog( survey.owner);
    }
}
