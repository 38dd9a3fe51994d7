/*
 * Controller mode that keeps the StoperService in trial mode: init and start both turn trial mode
 * on, and stop does nothing.
 */
package com.zallevio.library;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class StoperRunningMode extends TrainingController {
	
	StoperRunningMode() {		
	}
	
	@Override
	protected void init(Handler msgHandler, AppCompatActivity activity, StoperService service) {
		super.init(msgHandler, activity, service);
		this.service.setTrialMode(true);
	}
	
	@Override
	public void start() {
		service.setTrialMode(true);
	}
	
	@Override
	public void stop() {
	}	
}
