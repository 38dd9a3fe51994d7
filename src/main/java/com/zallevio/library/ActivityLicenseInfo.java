package com.zallevio.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the licence text, opened from Settings; closing the dialog returns there.
 */
public class ActivityLicenseInfo extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LicenseDialog dialog = new LicenseDialog(this, getString(AppResources.StringResources.license_text));
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentDestroyed(FragmentManager manager, Fragment fragment) {
				finish();
			}
		}, false);
		dialog.show(getSupportFragmentManager(), "License");
	}
}
