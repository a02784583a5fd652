package com.melvitix.tutela;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.SendReq;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.melvitix.standin.Phone;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;

public class EventNotificationTest extends OnTheBox {

	private static final String EVENT = "{\"event_seq\":\"17\",\"accidentLevel\":\"2\","
			+ "\"front_jpg\":\"IMAGE/20261216/EVT_20261216_101733_F.jpg\",\"rear_jpg\":\"IMAGE/20261216/EVT_20261216_101733_R.jpg\","
			+ "\"evt_video\":\"EVENT/20261216/EVT_20261216_101733_I1.avi\",\"latitude\":\"37.5665\",\"longitude\":\"126.9780\","
			+ "\"evt_time\":\"20261216101733\"}";
	private static final String TEXT = "[Event] No:17 Time:2026/12/16 10:17:33  Level:2"
			+ " Location:http://maps.google.com/maps?t=m&q=loc:37.5665,126.9780";

	private GreenMail smtp;
	private ServiceController<WebServerService> service;
	private File downloads;
	private final List<String> shown = new ArrayList<>();

	@Before
	public void startSmtp() throws Exception {
		smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
		smtp.start();
		smtp.setUser("owner@gmail.com", "owner", "secret");
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "3025");
		downloads = tmp.newFolder("downloads");
		Utils.saveDownloadDirectory(app, downloads.getPath());
		Utils.WriteCheckBox(app, "event_notify_use", true);
	}

	@After
	public void stopSmtp() {
		if (service != null) {
			service.destroy();
		}
		smtp.stop();
	}

	/** Starts the app, which starts the event service; the host then runs that service. */
	private IntroActivity startWithService() throws Exception {
		Phone.withMms(app);
		IntroActivity intro = launch();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shown.add(intent.getStringExtra("eventtype"));
			}
		}, new IntentFilter(WebServerService.BROADCAST_ACTION));
		Intent service = shadowOf(intro).getNextStartedService();
		this.service = Robolectric.buildService(WebServerService.class, service).create().startCommand(0, 1);
		return intro;
	}

	/** Posts the box's event JSON to the phone's event server and returns its answer. */
	private static String post(String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + WebServerThread.SERVER_PORT + "/event").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Brings up the cellular network that SendManagerUpdate asks for, as the phone would. */
	private void cellularComesUp() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Thread t = new Thread(() -> {
			for (int i = 0; i < 600; i++) {
				for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
					cb.onAvailable(ShadowNetwork.newInstance(100));
					return;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@Test
	public void anEventIsAnsweredItsFilesFetchedMailedAndShown() throws Exception {
		Utils.WriteString(app, "event_telno1", "01012345678");
		Utils.WriteString(app, "event_mail_id", "owner");
		Utils.WriteString(app, "event_mail_pw", "secret");
		Utils.WriteString(app, "event_mail_address", "family@example.com");
		IntroActivity intro = startWithService();
		cellularComesUp();

		assertEquals("{\"statusCode\":\"000000\"}", post(EVENT));
		assertEquals("{\"statusCode\":\"000000\"}", post(EVENT));
		for (int i = 0; i < 100 && smtp.getReceivedMessages().length == 0; i++) {
			settle();
		}
		settle();

		for (String f : new String[] { "IMAGE/20261216/EVT_20261216_101733_F.jpg", "IMAGE/20261216/EVT_20261216_101733_R.jpg",
				"EVENT/20261216/EVT_20261216_101733_I1.avi" }) {
			assertArrayEquals(Files.readAllBytes(box.file("/mnt/mmc/" + f)),
					Files.readAllBytes(new File(downloads, f.substring(f.lastIndexOf('/') + 1)).toPath()));
		}
		assertEquals("the second event within 90 s is dropped", 3, box.log.stream().filter(c -> c.startsWith("ln -s '/mnt/mmc/")).count());

		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("family@example.com", mails[0].getAllRecipients()[0].toString());
		MimeMultipart parts = (MimeMultipart) mails[0].getContent();
		assertEquals(TEXT, parts.getBodyPart(0).getContent());
		assertEquals("EVT_20261216_101733_F.jpg", parts.getBodyPart(1).getFileName());

		assertEquals("state", shown.get(0));
		assertTrue("the MMS step fails on this host, then the mail is sent: " + shown,
				shown.contains("1001") && shown.indexOf("1007") < shown.lastIndexOf("1006"));
		assertEquals(app.getString(R.string.user_message_send_complete), ((TextView) intro.findViewById(R.id.statusMsg)).getText().toString());
	}

	@Test
	public void withoutPhoneNumberOrMailAddressNothingIsFetchedOrSent() throws Exception {
		startWithService();
		assertEquals("{\"statusCode\":\"000000\"}", post(EVENT));
		settle();
		assertEquals(0, box.log.stream().filter(c -> c.startsWith("ln -s '/mnt/mmc/")).count());
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	private static String readLine(DataInputStream in) throws Exception {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n' && c >= 0; ) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	@Test
	public void anMmsCarriesTheNumberTheTextAndTheImages() throws Exception {
		List<byte[]> received = new ArrayList<>();
		ServerSocket mmsc = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread proxy = new Thread(() -> {
			try (Socket s = mmsc.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				int length = 0;
				for (String line; !(line = readLine(in)).isEmpty(); ) {
					if (line.toLowerCase().startsWith("content-length:")) {
						length = Integer.parseInt(line.substring(15).trim());
					}
				}
				byte[] pdu = new byte[length];
				in.readFully(pdu);
				received.add(pdu);
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
			} catch (Exception e) {
				// the test fails on what was received
			}
		});
		proxy.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mmsc.getLocalPort()));
		try {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("45008");
			Utils.WriteString(app, "event_telno1", "01012345678");
			Files.copy(box.file("/mnt/mmc/IMAGE/20261216/EVT_20261216_101733_F.jpg"), new File(downloads, "front.jpg").toPath());
			SendManager sender = new SendManager(app, new Handler(Looper.getMainLooper()));
			sender.mBody = TEXT;
			sender.mFile = new String[] { "front.jpg", null };
			assertTrue(sender.SendMessage());
		} finally {
			proxy.join(5000);
			mmsc.close();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}

		SendReq mms = (SendReq) new PduParser(received.get(0), true).parse();
		assertEquals("01012345678", mms.getTo()[0].getString());
		PduBody body = mms.getBody();
		assertEquals(2, body.getPartsNum());
		assertEquals(TEXT, new String(body.getPart(0).getData(), "UTF-8"));
		assertArrayEquals(Files.readAllBytes(new File(downloads, "front.jpg").toPath()), body.getPart(1).getData());
	}
}
