package com.melvitix.tutela;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Box and local settings: one tab per settings screen. Each tab gets the usetup.cfg bytes as the
 * "config" extra.
 */
public class SettingActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle(R.string.main_title);

		byte[] config = getIntent().getByteArrayExtra("config");
		addTab(R.string.title_record_setting, RecordSetting.class, config);
		addTab(R.string.title_device_setting, DeviceSetting.class, config);
		addTab(R.string.title_wifi_setting, WifiSetting.class, config);
		addTab(R.string.title_local_setting, LocalSetting.class, config);
	}

	private void addTab(int label, Class<?> screen, byte[] config) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("config", config);
		VodActivity.addTab(this, getString(label), intent);
	}
}
