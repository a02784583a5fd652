/*
 * The start command (see README), not part of the app: starts the black box stand-in, the mail
 * service's stand-in (GreenMail on 127.0.0.1:3025, any account) and the MMSC stand-in, launches
 * the app through its launcher intent under Robolectric as a phone with MMS on the box's Wi-Fi,
 * and prints what each screen shows, saving it as target/screen-N.png. It plays the host: it runs
 * the services the app starts and returns from a finished screen to the one below with its result.
 * -Dsteps takes taps, comma separated: row:N (list row), tab:N, click:ID (view id name),
 * button:positive|negative|neutral (dialog), type:TEXT (into the dialog's text field, then OK),
 * pick:N (entry of a list dialog), choose:PATH (answer a file chooser), back, event (the box posts
 * an event). -Dphone.wifi=off leaves the phone off Wi-Fi. At the end it prints what the mail
 * service and the MMSC received.
 */
package com.melvitix.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.melvitix.tutela.WebServerThread;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app on the host in Android's place. open builds each activity from its intent and
 * pushes the screen below, with the request that started the new one, onto opened;
 * returnFromFinished pops finished screens and hands their results down. perform plays one tap on
 * the visible activity and then opens whatever activity that activity started. pass steps the main
 * looper's clock while runServices creates, starts and destroys the services the app asked for.
 * report prints each screen and saves it as a numbered PNG after settle has let 2 s of phone time
 * pass.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	private Activity screen;
	private ActivityController<? extends Activity> controller;
	private final Deque<Below> opened = new ArrayDeque<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;
	private int quiet;
	private BlackBoxStandIn box;
	private Dialog shownDialog;
	private Toast shownToast;
	private int shot;

	/** A screen under the shown one, with the activity and the request that opened the one above. */
	private static class Below {
		final ActivityController<? extends Activity> controller;
		final Activity starter;
		final ShadowActivity.IntentForResult request;

		Below(ActivityController<? extends Activity> controller, Activity starter, ShadowActivity.IntentForResult request) {
			this.controller = controller;
			this.starter = starter;
			this.request = request;
		}
	}

	@Test
	public void start() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "3025");
		try (BlackBoxStandIn box = new BlackBoxStandIn(System.getProperty("blackbox.ip"), Paths.get("target/blackbox-data")).start();
				MmscStandIn mmsc = new MmscStandIn()) {
			this.box = box;
			Phone.withMms(RuntimeEnvironment.getApplication());
			if (!"off".equals(System.getProperty("phone.wifi"))) {
				Phone.onWifi(RuntimeEnvironment.getApplication(), "\"BBOX1234\"");
			}
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.melvitix.tutela");
			open(launch, null, null);
			watchStatusBar();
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
			printReceived(mail, mmsc);
		} finally {
			for (ServiceController<? extends Service> service : services.values()) {
				service.destroy();
			}
			mail.stop();
		}
	}

	private void perform(String step) throws Exception {
		String arg = step.substring(step.indexOf(':') + 1);
		Activity top = visible();
		Dialog dialog = ShadowDialog.getLatestDialog();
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
			((AlertDialog) dialog).getButton(which).performClick();
		} else if (step.startsWith("type:")) {
			firstShown(dialog.getWindow().getDecorView(), EditText.class).setText(arg);
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else if (step.startsWith("pick:")) {
			ListView list = ((AlertDialog) dialog).getListView();
			int row = Integer.parseInt(arg);
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		} else if (step.startsWith("choose:")) {
			screen.setResult(Activity.RESULT_OK, new Intent().putExtra("output_file_object", new File(arg)));
			screen.finish();
		} else if (step.equals("back")) {
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (step.equals("event")) {
			System.out.println("Event answer: " + box.postEvent("127.0.0.1", WebServerThread.SERVER_PORT));
			// The app's downloads and sends run until its status bar has been quiet for 10 s.
			quiet = 0;
			for (int i = 0; i < 300 && quiet < 10; i++) {
				quiet++;
				pass(1, Duration.ofSeconds(1));
			}
		}
		settle();
		ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
		if (next != null && next.intent.getComponent() != null) {
			System.out.println("Started: " + next.intent.getComponent().getShortClassName()
					+ (next.intent.getExtras() == null ? "" : " " + new java.util.TreeSet<>(next.intent.getExtras().keySet())));
			open(next.intent, top, next);
		} else if (next != null) {
			System.out.println("Started: " + next.intent.getAction() + " " + next.intent.getDataString());
		}
		returnFromFinished();
	}

	private void open(Intent intent, Activity starter, ShadowActivity.IntentForResult request) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (controller != null) {
			opened.push(new Below(controller, starter, request));
			// The screen below is paused and stopped before the new one is created, whereas
			// Android stops it only after the new screen has resumed.
			controller.pause().stop();
		}
		controller = Robolectric.buildActivity(cls, intent).setup();
		screen = controller.get();
	}

	/** As Android does, a finished screen goes, and the one below gets its result and comes back. */
	private void returnFromFinished() throws Exception {
		while (screen.isFinishing() && !opened.isEmpty()) {
			int resultCode = shadowOf(screen).getResultCode();
			Intent result = shadowOf(screen).getResultIntent();
			// The finished screen is stopped and destroyed before the one below restarts, whereas
			// on Android the screen below resumes first and the finished one is stopped and
			// destroyed afterwards.
			controller.pause().stop().destroy();
			Below below = opened.pop();
			controller = below.controller;
			screen = controller.get();
			System.out.println("Back to: " + screen.getClass().getSimpleName());
			if (below.request.requestCode >= 0) {
				shadowOf(below.starter).receiveResult(below.request.intent, resultCode, result);
			}
			controller.restart().resume();
		}
	}

	private void settle() throws Exception {
		pass(20, Duration.ofMillis(100));
	}

	/**
	 * Lets time pass on the phone's clock in the given steps, with 100 ms of real time each, while
	 * the host runs the services that the app starts.
	 */
	private void pass(int steps, Duration step) throws Exception {
		for (int i = 0; i < steps; i++) {
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(step);
			Thread.sleep(100);
		}
	}

	/** The host's part: creates and starts each service the app starts, destroys it when stopped. */
	private void runServices() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent start; (start = app.getNextStartedService()) != null; ) {
			String name = start.getComponent().getClassName();
			if (!services.containsKey(name)) {
				System.out.println("Service started: " + start.getComponent().getShortClassName());
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create());
			}
			// A single startId counter is shared by every service, so one service's ids can skip
			// numbers, whereas Android counts start ids separately for each service, starting from
			// 1; flags is 0 on each call here.
			services.get(name).withIntent(start).startCommand(0, ++startId);
		}
		for (Intent stop; (stop = app.getNextStoppedService()) != null; ) {
			ServiceController<? extends Service> service = services.remove(stop.getComponent().getClassName());
			if (service != null) {
				System.out.println("Service stopped: " + stop.getComponent().getShortClassName());
				service.destroy();
			}
		}
	}

	/** Prints each text the menu's status bar shows, as it shows it. */
	private void watchStatusBar() {
		TextView status = screen.findViewById(screen.getResources().getIdentifier("statusMsg", "id", screen.getPackageName()));
		if (status == null) {
			return;
		}
		status.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					System.out.println("  Status bar: " + s);
					quiet = 0;
				}
			}
		});
	}

	/** Prints what the mail service and the MMSC stand-ins received. */
	private static void printReceived(GreenMail mail, MmscStandIn mmsc) throws Exception {
		for (MimeMessage m : mail.getReceivedMessages()) {
			System.out.println("\nMail to " + Arrays.toString(m.getAllRecipients()));
			Multipart parts = (Multipart) m.getContent();
			for (int i = 0; i < parts.getCount(); i++) {
				BodyPart part = parts.getBodyPart(i);
				System.out.println("  " + (part.getFileName() == null ? part.getContent() : "attachment: " + part.getFileName()));
			}
		}
		synchronized (mmsc.received) {
			for (SendReq mms : mmsc.received) {
				System.out.println("\nMMS to " + mms.getTo()[0].getString());
				PduBody body = mms.getBody();
				for (int i = 0; i < body.getPartsNum(); i++) {
					PduPart part = body.getPart(i);
					String type = new String(part.getContentType(), StandardCharsets.UTF_8);
					System.out.println("  " + type + (type.startsWith("text/") ? ": " + new String(part.getData(), StandardCharsets.UTF_8)
							: ", " + new String(part.getName(), StandardCharsets.UTF_8) + ", " + part.getData().length + " bytes"));
				}
			}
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
		if (screen.getActionBar() != null && (screen.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0) {
			System.out.println("  Action bar: MMS mark");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		View shown = screen.getWindow().getDecorView();
		if (dialog != null && dialog.isShowing()) {
			if (dialog != shownDialog) {
				TextView title = dialog.findViewById(dialog.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
				TextView message = dialog.findViewById(android.R.id.message);
				System.out.println("Dialog: " + (title != null && title.getText().length() > 0 ? title.getText() + ": " : "")
						+ (message != null ? message.getText() : ""));
				EditText field = firstShown(dialog.getWindow().getDecorView(), EditText.class);
				if (field != null) {
					System.out.println("  [" + field.getText() + "]");
				}
				ListView rows = firstShown(dialog.getWindow().getDecorView(), ListView.class);
				for (int i = 0; rows != null && i < rows.getAdapter().getCount(); i++) {
					System.out.println("  <" + i + "> " + label(rows.getAdapter().getView(i, null, rows)));
				}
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
