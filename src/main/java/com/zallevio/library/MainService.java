package com.zallevio.library;

/**
 * The service the app binds: its notification opens the main screen.
 */
public class MainService extends StoperService {

	@Override
	protected Class<?> getActivityClass() {
		return ActivityMain.class;
	}
}
