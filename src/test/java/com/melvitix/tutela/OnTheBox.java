package com.melvitix.tutela;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitix.standin.BlackBoxStandIn;
import com.melvitix.standin.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs each test with a fresh black box stand-in at blackbox.ip and the phone on its Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnTheBox {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected BlackBoxStandIn box;
	protected Application app;

	@Before
	public void startBox() throws Exception {
		app = RuntimeEnvironment.getApplication();
		box = new BlackBoxStandIn(System.getProperty("blackbox.ip"), tmp.newFolder("box").toPath()).start();
		Phone.onWifi(app, "\"BBOX1234\"");
	}

	@After
	public void stopBox() throws Exception {
		box.close();
	}

	/** Launches the app through its launcher intent, as the home screen does. */
	protected IntroActivity launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return (IntroActivity) Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class), launcher).setup().get();
	}

	/** Taps row N of the list with the given id, then lets the main looper run. */
	protected static void tap(Activity activity, int listId, int row) throws InterruptedException {
		ListView list = activity.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		settle();
	}

	/** Presses a button of the dialog shown last, then lets the main looper run. */
	protected static void press(int which) throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		settle();
	}

	/** Runs the main looper until posted work, such as AsyncTask results, is done. */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** The message of the dialog shown last, or null when none was shown. */
	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
