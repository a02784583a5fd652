/*
 * Checks recordings against the box server: live rows hand a viewer an RTSP address, a clip picked
 * in a tab plays front or rear after a channel dialog, and the download screen either copies a box
 * file into the local folder or cleans up. Each test calls launch(), taps main-list rows and reads
 * the Intent the app started. getNextStartedActivity removes each Intent it returns, so successive
 * checks see successive starts.
 */
package com.melvitix.tutela;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RecordingsTest extends OnTheBox {

	private static String viewed(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void liveViewHandsThePlayerTheBoxStreams() throws Exception {
		IntroActivity intro = launch();
		tap(intro, R.id.listView1, 0);
		// The path is the box's getRTSPLiveUrl answer: live/ followed by the last preview that was
		// set. The host part holds only when blackbox.ip is 127.0.0.2.
		assertEquals("rtsp://127.0.0.2:554/live/front", viewed(intro));
		tap(intro, R.id.listView1, 1);
		assertEquals("rtsp://127.0.0.2:554/live/rear", viewed(intro));
	}

	@Test
	public void rearLiveViewOnAOneChannelBoxShowsTheRearCameraDialog() throws Exception {
		// With this recording's rear (_I2) file gone, the rear row must show the rear-camera
		// dialog and start nothing.
		Files.delete(box.file("/mnt/mmc/NORMAL/20261216/REC_20261216_101500_I2.avi"));
		IntroActivity intro = launch();
		tap(intro, R.id.listView1, 1);
		assertEquals(app.getString(R.string.error_message_connect_rearcamera), dialogMessage());
		assertEquals(null, shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void aRecordingPickedInATabPlaysFrontAndRear() throws Exception {
		IntroActivity intro = launch();
		tap(intro, R.id.listView1, 2);
		VodActivity vod = follow(intro, VodActivity.class);
		vod.getTabHost().setCurrentTab(1);
		Activity event = vod.getCurrentActivity();
		tap(event, R.id.dirlist, 0);
		tap(event, R.id.vodlist, 1);
		// The negative button picks the front clip. The box answers getRTSPVodUrl with the _I1
		// name unless setVodChannel was 1, which is what the neutral button leads to below.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("rtsp://127.0.0.2:554/EVENT/20261216/EVT_20261216_101733_I1.avi", viewed(event));
		tap(event, R.id.vodlist, 2);
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("rtsp://127.0.0.2:554/EVENT/20261216/EVT_20261216_101733_I2.avi", viewed(event));
		tap(event, R.id.vodlist, 0);
		assertEquals(0, event.findViewById(R.id.layout1).getVisibility());
	}

	/**
	 * Row 3 opens the normal tab, and row 1 of its first date folder starts the download screen.
	 * The screen comes back as a controller so a test can drive its lifecycle.
	 */
	private ActivityController<DownloadActivity> downloadScreen() throws Exception {
		IntroActivity intro = launch();
		tap(intro, R.id.listView1, 3);
		VodActivity vod = follow(intro, VodActivity.class);
		Activity normal = vod.getCurrentActivity();
		tap(normal, R.id.dirlist, 0);
		tap(normal, R.id.vodlist, 1);
		return Robolectric.buildActivity(DownloadActivity.class, shadowOf(normal).getNextStartedActivity()).setup();
	}

	private static String toastAfterStart(DownloadActivity download) throws Exception {
		((Button) download.findViewById(R.id.button1)).performClick();
		// Runs at most 100 settle() rounds of at least 500 ms each (ten 50 ms sleeps), about 50 s
		// in all, and ends early once any toast appears.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			settle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void downloadWritesTheBoxFileIntoTheDownloadFolder() throws Exception {
		File folder = tmp.newFolder("downloads");
		Utils.saveDownloadDirectory(app, folder.getPath());
		DownloadActivity download = downloadScreen().get();
		assertEquals(app.getString(R.string.user_message_download_complete), toastAfterStart(download));
		assertArrayEquals(Files.readAllBytes(box.file("/mnt/mmc/NORMAL/20261216/REC_20261216_101500_I1.avi")),
				Files.readAllBytes(new File(folder, "REC_20261216_101500_I1.avi").toPath()));
	}

	@Test
	public void downloadOfAFileTheBoxNoLongerHasEndsInTheErrorToast() throws Exception {
		Utils.saveDownloadDirectory(app, tmp.newFolder("downloads").getPath());
		DownloadActivity download = downloadScreen().get();
		// The file is deleted after the screen is built and before the start button is pressed, so
		// the download itself finds it missing.
		Files.delete(box.file("/mnt/mmc/NORMAL/20261216/REC_20261216_101500_I1.avi"));
		assertEquals("Error: File not found!", toastAfterStart(download));
	}

	@Test
	public void leavingTheDownloadScreenStopsTheDownloadAndDropsTheUnfinishedFile() throws Exception {
		File folder = tmp.newFolder("downloads");
		Utils.saveDownloadDirectory(app, folder.getPath());
		// 32 << 20 = 33,554,432 zero bytes. The test needs the download to be still running when
		// the screen is destroyed.
		Files.write(box.file("/mnt/mmc/NORMAL/20261216/REC_20261216_101500_I1.avi"), new byte[32 << 20]);
		ActivityController<DownloadActivity> download = downloadScreen();
		((Button) download.get().findViewById(R.id.button1)).performClick();
		download.pause().stop().destroy();
		for (int i = 0; i < 6; i++) {
			settle();
		}
		assertFalse(new File(folder, "REC_20261216_101500_I1.avi").exists());
	}
}
