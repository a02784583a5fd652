/*
 * Covers the upgrade, restart, version and exit rows of the main list against the box server.
 * upload() walks the upgrade screen: it opens the chooser, feeds back a File as if it had been
 * picked, taps OK and waits for the completion text. The tests then check what reached the box
 * through box.file() and the order of entries in box.log. box.unanswered withholds the box's reply
 * to a chosen call.
 */
package com.melvitix.tutela;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpgradeTest extends OnTheBox {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the upgrade screen, picks the file in the chooser and taps OK. */
	private UpgradeActivity upload(File file) throws Exception {
		IntroActivity intro = launch();
		tap(intro, R.id.listView1, 5);
		UpgradeActivity upgrade = follow(intro, UpgradeActivity.class);
		// This is the firmware version the screen must show for the sample box data.
		assertEquals("2.7.0", text(upgrade, R.id.textView2));
		upgrade.findViewById(R.id.imageView1).performClick();
		Intent chooser = shadowOf(upgrade).getNextStartedActivityForResult().intent;
		// The default here is true, so a missing extra fails: the chooser must be in file mode.
		assertFalse(chooser.getBooleanExtra("input_folder_mode", true));
		shadowOf(upgrade).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("output_file_object", file));
		upgrade.findViewById(R.id.button1).performClick();
		String done = app.getString(R.string.user_message_upload_complete);
		// Polls up to 100 settle() rounds, about 50 s. The assert after the loop fails with the
		// last text if completion never shows.
		for (int i = 0; i < 100 && !done.equals(text(upgrade, R.id.textView3)); i++) {
			settle();
		}
		assertEquals(done, text(upgrade, R.id.textView3));
		return upgrade;
	}

	@Test
	public void aPickedZipIsUploadedAsBboxFwZipAndTheConfirmedUpgradeReachesTheBox() throws Exception {
		File zip = tmp.newFile("fw_2.8.0.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("bbox_fw.bin"));
			out.write("firmware 2.8.0".getBytes());
		}
		upload(zip);
		// The upload is stored byte for byte under the fixed name bbox_fw.zip, whatever the picked
		// file was called.
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(box.file("/mnt/mmc/bbox_fw.zip")));
		assertEquals(app.getString(R.string.user_message_upgrade), dialogMessage());

		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("firmware 2.8.0", new String(Files.readAllBytes(box.file("/mnt/mmc/bbox_fw.bin"))));
		assertFalse(box.file("/mnt/mmc/bbox_fw.zip").toFile().exists());
		// These are the last four log entries, in order: the confirmation value call, the unzip
		// (which the box extracts beside the zip, giving /mnt/mmc/bbox_fw.bin), the removal of the
		// zip, and the restart.
		assertEquals(Arrays.asList("Notify_FwUpgrade", "unzip /mnt/mmc/bbox_fw.zip /mnt/mmc/*", "rm /mnt/mmc/bbox_fw.zip", "Reset_BlackBox"),
				box.log.subList(box.log.size() - 4, box.log.size()));
	}

	@Test
	public void anUpgradeTheBoxDoesNotConfirmLeavesItsFirmwareFileAndDoesNotRestartIt() throws Exception {
		upload(tmp.newFile("fw_2.8.0.zip"));
		// The call is added after the upload, so only the confirmation gets a 404. The zip must
		// then stay and no restart may follow.
		box.unanswered.add("Notify_FwUpgrade");
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(box.file("/mnt/mmc/bbox_fw.zip").toFile().exists());
		assertFalse(box.log.contains("Reset_BlackBox"));
	}

	@Test
	public void anotherFileIsUploadedUnderItsOwnNameWithoutTheUpgradePrompt() throws Exception {
		File notes = tmp.newFile("notes.txt");
		Files.write(notes.toPath(), "release notes".getBytes());
		upload(notes);
		assertEquals("release notes", new String(Files.readAllBytes(box.file("/mnt/mmc/notes.txt"))));
		// A dialog must exist from earlier in the flow, or this line throws. That dialog must not
		// be showing once the upload is done.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void okWithNoFilePickedShowsFileNotFound() throws Exception {
		IntroActivity intro = launch();
		tap(intro, R.id.listView1, 5);
		UpgradeActivity upgrade = follow(intro, UpgradeActivity.class);
		upgrade.findViewById(R.id.button1).performClick();
		// This is checked without settle(), so the error text must be set by the click itself.
		assertEquals(app.getString(R.string.error_message_file_not_found), text(upgrade, R.id.textView3));
	}

	@Test
	public void restartReachesTheBox() throws Exception {
		IntroActivity intro = launch();
		tap(intro, R.id.listView1, 6);
		assertEquals(app.getString(R.string.user_message_restart), dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(box.log.contains("Reset_BlackBox"));
	}

	@Test
	public void versionInfoShowsTheFirmwareAndAppVersions() throws Exception {
		IntroActivity intro = launch();
		tap(intro, R.id.listView1, 7);
		// The message doubles as the failure text, and more lines may follow the two versions.
		assertTrue(dialogMessage(), dialogMessage().startsWith("Firmware version : 2.7.0\nApp version : 1.0\n"));
	}

	@Test
	public void firmwareBelowTheMinimumGatesUpgradeAndRestart() throws Exception {
		// With this version file, launch must show the upgrade notice. Rows 5 and 6 must then give
		// the same notice as a toast, open nothing and send no restart.
		Files.write(box.file("/mnt/userdata/bbox_version"), "26.3\n".getBytes());
		IntroActivity intro = launch();
		assertEquals(app.getString(R.string.notify_version_upgrade), dialogMessage());
		tap(intro, R.id.listView1, 5);
		assertEquals(app.getString(R.string.notify_version_upgrade), ShadowToast.getTextOfLatestToast());
		// The toast is cleared so the next assertion sees row 6's own toast.
		ShadowToast.reset();
		tap(intro, R.id.listView1, 6);
		assertEquals(app.getString(R.string.notify_version_upgrade), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(intro).getNextStartedActivity());
		assertFalse(box.log.contains("Reset_BlackBox"));
	}

	@Test
	public void exitAndBackAskBeforeClosing() throws Exception {
		IntroActivity intro = launch();
		// The back key is fed straight to onKeyDown to bring up the exit dialog. Row 8 later
		// offers the same choice.
		intro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.user_message_exit), dialogMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(intro.isFinishing());
		tap(intro, R.id.listView1, 8);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(intro.isFinishing());
	}
}
