/*
 * Drives the settings row of the main list: a consent dialog, then a tabbed screen whose
 * preferences are read from and saved to the box's /mnt/mmc/usetup.cfg, plus the download-folder
 * chooser and the event notification service. openSettings() launches the app, taps row 4, agrees
 * and follows to SettingActivity. tab() switches the TabHost and returns the current child, which
 * the tests cast to PreferenceActivity.
 */
package com.melvitix.tutela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends OnTheBox {

	/**
	 * Set by openSettings() and by the tests that launch directly. Results of the settings screen
	 * are delivered back to this activity.
	 */
	private IntroActivity intro;

	/** Taps the settings row, agrees to the consent and opens the settings screen. */
	private SettingActivity openSettings() throws Exception {
		intro = launch();
		tap(intro, R.id.listView1, 4);
		press(DialogInterface.BUTTON_POSITIVE);
		return follow(intro, SettingActivity.class);
	}

	private static PreferenceActivity tab(SettingActivity settings, int index) {
		settings.getTabHost().setCurrentTab(index);
		return (PreferenceActivity) settings.getCurrentActivity();
	}

	private static String listValue(PreferenceActivity screen, String key) {
		return ((ListPreference) screen.findPreference(key)).getValue();
	}

	@Test
	public void boxSettingsShowTheBoxValuesAndSaveUploadsTheEditedOnes() throws Exception {
		SettingActivity settings = openSettings();
		PreferenceActivity record = tab(settings, 0);
		// These are the values the screen must read from the sample usetup.cfg. Tab 1 holds
		// time_zone and tab 2 the Wi-Fi fields.
		assertEquals("2", listValue(record, "video_recording_channel"));
		assertEquals("60", listValue(record, "speaker_volume"));
		assertEquals("9", listValue(tab(settings, 1), "time_zone"));
		assertEquals("BBOX1234", ((EditTextPreference) tab(settings, 2).findPreference("wifi_ssid")).getText());

		((EditTextPreference) tab(settings, 2).findPreference("wifi_password")).setText("secret12");
		record = tab(settings, 0);
		((ListPreference) record.findPreference("speaker_volume")).setValue("100");
		((Button) record.findViewById(R.id.setting_save)).performClick();
		settle();

		byte[] cfg = Files.readAllBytes(box.file("/mnt/mmc/usetup.cfg"));
		// The saved file must be 326 bytes long, with volume 100 at byte 119 and the eight
		// password bytes starting at offset 167.
		assertEquals(326, cfg.length);
		assertEquals(100, cfg[119]);
		assertEquals("secret12", new String(cfg, 167, 8));
		// The first two bytes hold the checksum low byte first, so bytes 0x34 and 0x12 read as
		// 0x1234. Masking with 0xFF stops negative bytes from sign-extending.
		assertEquals(Utils.getChecksum(cfg), (cfg[0] & 0xFF) | (cfg[1] & 0xFF) << 8);
		assertEquals(app.getString(R.string.setting_user_message_restart), dialogMessage());
		// Agreeing to the restart prompt must send Reset_BlackBox, which the box's value() adds to
		// log.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(box.log.contains("Reset_BlackBox"));
	}

	@Test
	public void defaultPutsBackTheDefaultValues() throws Exception {
		PreferenceActivity device = tab(openSettings(), 1);
		((Button) device.findViewById(R.id.setting_default)).performClick();
		assertEquals("1", listValue(device, "impact_sensor_sensitivity"));
		assertEquals("9", listValue(device, "time_zone"));
		assertEquals(false, ((CheckBoxPreference) device.findPreference("dtg_mode")).isChecked());
	}

	@Test
	public void consentIsAskedUntilAgreedTo() throws Exception {
		intro = launch();
		tap(intro, R.id.listView1, 4);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(intro).getNextStartedActivity());
		tap(intro, R.id.listView1, 4);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(SettingActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		// Without this reset, getLatestAlertDialog would still return the consent dialog and
		// dialogMessage() would not be null. The third tap must open settings with no dialog, so
		// the earlier agreement has to be remembered.
		ShadowAlertDialog.reset();
		tap(intro, R.id.listView1, 4);
		assertNull(dialogMessage());
		assertEquals(SettingActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aUsetupCfgOfAnotherModelOrNoneGivesTheErrorToast() throws Exception {
		byte[] cfg = Files.readAllBytes(box.file("/mnt/mmc/usetup.cfg"));
		// Overwriting the six bytes from offset 16 must make the app refuse the file with the
		// get-file toast.
		System.arraycopy("Other!".getBytes(), 0, cfg, 16, 6);
		Files.write(box.file("/mnt/mmc/usetup.cfg"), cfg);
		intro = launch();
		tap(intro, R.id.listView1, 4);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.error_message_get_file), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(intro).getNextStartedActivity());

		Files.delete(box.file("/mnt/mmc/usetup.cfg"));
		ShadowToast.reset();
		// There is no press here: consent was given on the first tap, so the missing file must
		// give the toast straight away.
		tap(intro, R.id.listView1, 4);
		assertEquals(app.getString(R.string.error_message_get_file), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void theLocalTabStoresTheFolderPickedInTheChooser() throws Exception {
		PreferenceActivity local = tab(openSettings(), 3);
		// The click listener is called directly, and it must start the chooser for a result in
		// folder mode.
		local.findPreference("key_download_directory").getOnPreferenceClickListener()
				.onPreferenceClick(local.findPreference("key_download_directory"));
		Intent chooser = shadowOf(local).getNextStartedActivityForResult().intent;
		assertEquals(true, chooser.getBooleanExtra("input_folder_mode", false));

		File folder = tmp.newFolder("videos");
		shadowOf(local).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("output_file_object", folder));
		// The stored folder gains a trailing slash, so /tmp/x/videos becomes /tmp/x/videos/. The
		// toast shows the path without the slash.
		assertEquals(folder.getPath() + "/", Utils.getDownloadDirectory(app));
		assertEquals(app.getString(R.string.msg_download_directory) + " : " + folder.getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eventNotificationTurnedOnStartsTheServiceAndOffStopsIt() throws Exception {
		SettingActivity settings = openSettings();
		Intent opened = settings.getIntent();
		CheckBoxPreference notify = (CheckBoxPreference) tab(settings, 3).findPreference("event_notify_use");

		notify.setChecked(true);
		// The settings screen's own intent serves as the request, so intro gets RESULT_CANCELED as
		// if settings had closed. The checkbox state then decides whether WebServerService is
		// started.
		shadowOf(intro).receiveResult(opened, Activity.RESULT_CANCELED, null);
		assertEquals(WebServerService.class.getName(), shadowOf(intro).getNextStartedService().getComponent().getClassName());

		// intro.SettingActivity() is called before the second result, and unchecking must then
		// stop the service.
		intro.SettingActivity();
		notify.setChecked(false);
		shadowOf(intro).receiveResult(opened, Activity.RESULT_CANCELED, null);
		assertEquals(WebServerService.class.getName(), shadowOf(intro).getNextStoppedService().getComponent().getClassName());
	}
}
