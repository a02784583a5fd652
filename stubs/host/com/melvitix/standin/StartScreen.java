/*
 * The start command (see README), not part of the app: starts the black box stand-in, launches
 * the app through its launcher intent under Robolectric as a phone on the box's Wi-Fi, and prints
 * what each screen shows, saving it as target/screen-N.png. -Dsteps takes taps, comma separated:
 * row:N (list row), tab:N, click:ID (view id name), button:positive|negative|neutral (dialog),
 * choose:PATH (answer a file chooser), back. -Dphone.wifi=off leaves the phone off Wi-Fi.
 */
package com.melvitix.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	private Activity screen;
	private final Deque<Activity> opened = new ArrayDeque<>();
	private Dialog shownDialog;
	private Toast shownToast;
	private int shot;

	@Test
	public void start() throws Exception {
		try (BlackBoxStandIn box = new BlackBoxStandIn(System.getProperty("blackbox.ip"), Paths.get("target/blackbox-data")).start()) {
			if (!"off".equals(System.getProperty("phone.wifi"))) {
				Phone.onWifi(RuntimeEnvironment.getApplication(), "\"BBOX1234\"");
			}
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.melvitix.tutela");
			open(launch);
			settle();
			report();
			String steps = System.getProperty("steps", "");
			for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
				System.out.println("\n>>> " + step);
				perform(step.trim());
				settle();
				report();
			}
			System.out.println("\nBox log: " + box.log);
		}
	}

	private void perform(String step) throws Exception {
		String arg = step.substring(step.indexOf(':') + 1);
		Activity top = visible();
		if (step.startsWith("row:")) {
			ListView list = firstShown(top.getWindow().getDecorView(), ListView.class);
			int row = Integer.parseInt(arg);
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		} else if (step.startsWith("tab:")) {
			((TabActivity) screen).getTabHost().setCurrentTab(Integer.parseInt(arg));
		} else if (step.startsWith("click:")) {
			int id = screen.getResources().getIdentifier(arg, "id", screen.getPackageName());
			View v = top.findViewById(id) != null ? top.findViewById(id) : screen.findViewById(id);
			v.performClick();
		} else if (step.startsWith("button:")) {
			int which = arg.equals("positive") ? DialogInterface.BUTTON_POSITIVE
					: arg.equals("negative") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		} else if (step.startsWith("choose:")) {
			if (screen instanceof FileChooserActivity) {
				screen = opened.pop();
				top = visible();
			}
			Intent chooser = shadowOf(top).getNextStartedActivityForResult().intent;
			shadowOf(top).receiveResult(chooser, Activity.RESULT_OK,
					new Intent().putExtra("output_file_object", new File(arg)));
		} else if (step.equals("back")) {
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		settle();
		Intent next = shadowOf(top).getNextStartedActivity();
		if (next == null && top != screen) {
			next = shadowOf(screen).getNextStartedActivity();
		}
		if (next != null && next.getComponent() != null && !step.startsWith("choose:")) {
			System.out.println("Started: " + next.getComponent().getShortClassName()
					+ (next.getExtras() == null ? "" : " " + new java.util.TreeSet<>(next.getExtras().keySet())));
			open(next);
		} else if (next != null) {
			System.out.println("Started: " + next.getAction() + " " + next.getDataString());
		}
	}

	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (screen != null) {
			opened.push(screen);
		}
		screen = Robolectric.buildActivity(cls, intent).setup().get();
	}

	private void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/** The activity the person sees: a tab's activity inside a TabActivity, else the screen. */
	private Activity visible() {
		if (screen instanceof TabActivity) {
			Activity tab = ((TabActivity) screen).getLocalActivityManager().getCurrentActivity();
			if (tab != null) {
				return tab;
			}
		}
		return screen;
	}

	private void report() throws Exception {
		Activity top = visible();
		System.out.println("Screen: " + top.getClass().getSimpleName() + " - " + screen.getTitle());
		ListView list = firstShown(top.getWindow().getDecorView(), ListView.class);
		if (list != null) {
			Adapter a = list.getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				System.out.println("  [" + i + "] " + label(a.getView(i, null, list)));
			}
		}
		printTexts(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View shown = screen.getWindow().getDecorView();
		if (dialog != null && dialog.isShowing()) {
			if (dialog != shownDialog) {
				TextView message = dialog.findViewById(android.R.id.message);
				System.out.println("Dialog: " + (message != null ? message.getText() : ""));
				for (int which : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE }) {
					if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(which) != null
							&& ((AlertDialog) dialog).getButton(which).getVisibility() == View.VISIBLE) {
						System.out.println("  (" + ((AlertDialog) dialog).getButton(which).getText() + ")");
					}
				}
				shownDialog = dialog;
			}
			shown = dialog.getWindow().getDecorView();
		}
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != shownToast) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			shownToast = ShadowToast.getLatestToast();
		}
		File png = new File("target/screen-" + (shot++) + ".png");
		Bitmap bitmap = Bitmap.createBitmap(Math.max(shown.getWidth(), 1), Math.max(shown.getHeight(), 1), Bitmap.Config.ARGB_8888);
		shown.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png);
	}

	/** Prints the shown text views that are not inside a list, such as a status bar or a form. */
	private void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE || v instanceof ListView) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static String label(View row) {
		if (row instanceof TextView) {
			return ((TextView) row).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				s.append(label(((ViewGroup) row).getChildAt(i)));
			}
		}
		return s.toString();
	}

	private static <T extends View> T firstShown(View v, Class<T> type) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = firstShown(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
