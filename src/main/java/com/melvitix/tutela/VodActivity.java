package com.melvitix.tutela;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Recording browser: one tab per recording folder of the box. Each tab's activity reads DataType
 * (0 play or download, 1 download only) from this activity's intent through getParent().
 */
public class VodActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod);
		setTitle(R.string.main_title);

		addTab(this, "NORMAL", new Intent(this, Normal.class));
		addTab(this, "EVENT", new Intent(this, Event.class));
		addTab(this, "PARK", new Intent(this, Park.class));
		addTab(this, "MANUAL", new Intent(this, Manual.class));
	}

	/**
	 * Adds a tab whose indicator is the vod_tab label and whose content is the given activity.
	 */
	static void addTab(TabActivity activity, String label, Intent content) {
		TabHost tabHost = activity.getTabHost();
		TextView indicator = (TextView) LayoutInflater.from(activity).inflate(R.layout.vod_tab, null);
		indicator.setText(label);
		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(indicator).setContent(content));
	}
}
