package com.melvitix.tutela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.melvitix.standin.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class IntroActivityTest extends OnTheBox {

	@Test
	public void startShowsTheMenuAndReadsTheFirmwareVersion() throws Exception {
		IntroActivity intro = launch();

		ListView menu = intro.findViewById(R.id.listView1);
		assertEquals(9, menu.getAdapter().getCount());
		assertEquals("Front live view", ((Control) menu.getAdapter().getItem(0)).getName());
		assertEquals("Exit", ((Control) menu.getAdapter().getItem(8)).getName());
		assertEquals("2.7.0", intro.mBBVersionName);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void startOffTheBoxWifiAsksToTurnWifiOn() throws Exception {
		Phone.offWifi(app);
		launch();
		assertEquals(app.getString(R.string.error_message_wifi_enable), dialogMessage());
	}
}
