/*
 * Launches IntroActivity against the box from OnTheBox and checks start-up: the menu it fills, the
 * firmware version it reads, and how it reacts with Wi-Fi off or without a mobile network.
 */
package com.melvitix.tutela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.melvitix.standin.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class IntroActivityTest extends OnTheBox {

	@Test
	public void startShowsTheMenuAndReadsTheFirmwareVersion() throws Exception {
		IntroActivity intro = launch();

		ListView menu = intro.findViewById(R.id.listView1);
		// Nine rows, front live view first and Exit last; the absence of any dialog means start-up
		// found nothing to report.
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

	@Test
	public void aPhoneWithoutMobileRadioStartsAndOpensTheMenu() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the TYPE_MOBILE entry makes the phone report no mobile radio; start-up must
		// still read the version and open the menu.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		IntroActivity intro = launch();
		assertEquals("2.7.0", intro.mBBVersionName);
		// Row 2 opens the recording browser.
		tap(intro, R.id.listView1, 2);
		assertEquals(VodActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}
}
