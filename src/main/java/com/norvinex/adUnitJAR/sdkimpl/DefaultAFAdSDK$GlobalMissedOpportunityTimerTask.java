package com.norvinex.adUnitJAR.sdkimpl;

import java.util.TimerTask;

class DefaultAFAdSDK$GlobalMissedOpportunityTimerTask extends TimerTask {
	
	DefaultAFAdSDK adSDK;
	
	DefaultAFAdSDK$GlobalMissedOpportunityTimerTask(DefaultAFAdSDK adSDK) {
		this.adSDK = adSDK;
	}
	
	@Override
	public void run() {
		// Cancelling from inside its own task lets this run finish. Clearing the field lets a new
		// timer be scheduled.
		if (adSDK.mGlobalMissedOpportunityTimer != null) {
			adSDK.mGlobalMissedOpportunityTimer.cancel();
			adSDK.mGlobalMissedOpportunityTimer = null;
		}
		adSDK.addGlobalMissedOpportunity();
	}
}
