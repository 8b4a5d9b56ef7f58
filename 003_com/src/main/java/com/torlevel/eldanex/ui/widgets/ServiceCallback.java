/*
 * PairHandler that ServiceMenuItem.loadService passes to TourLauncher, one for each service load.
 */
package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.core.PairHandler;

final class ServiceCallback implements PairHandler {

	
	ServiceCallback(ServiceMenuItem item) {
		
		
		
	}

	@Override
	public final void handle(Object firstValue, Object secondValue) {
	
		
		
		
		
	}

}
