package com.zallevio.library;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the licence text, opened from Settings.
 */
public class ActivityLicenseInfo extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LicenseDialog dialog = new LicenseDialog(this, getString(AppResources.StringResources.app_name));
		dialog.mainMessage = getString(AppResources.StringResources.license_text);
		dialog.show(getSupportFragmentManager(), "License");
	}
}
