/*
 * Drives the event path end to end. The box POSTs event JSON to WebServerThread's port, and the
 * service fetches the named files into a temporary download folder and sends them by MMS and mail.
 * The test then checks what the box logged, what the MMSC object and the local SMTP server
 * received, and which broadcasts the app emitted. Each test starts SMTP and sets the preferences
 * first, then starts the app and runs its event service by hand.
 */
package com.melvitix.tutela;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.SendReq;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.melvitix.standin.MmscStandIn;
import com.melvitix.standin.Phone;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class EventNotificationTest extends OnTheBox {

	/**
	 * The event names two images and one video; its number, time, level and coordinates reappear
	 * in TEXT, with the time reformatted and the coordinates turned into a map link.
	 */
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
		// SendGMail reads these properties when it is constructed, so they must be set before the
		// service builds one; here they point it at the local SMTP server.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "3025");
		downloads = tmp.newFolder("downloads");
		Utils.saveDownloadDirectory(app, downloads.getPath());
		Utils.WriteCheckBox(app, "event_notify_use", true);
	}

	@After
	public void stopSmtp() {
		if (service != null) {
			// The field is set only when startWithService ran, so a test that never starts the
			// service leaves it null.
			service.destroy();
		}
		smtp.stop();
	}

	/** Starts the app, which starts the event service; the host then runs that service. */
	private IntroActivity startWithService() throws Exception {
		Phone.withMms(app);
		IntroActivity intro = launch();
		// The receiver is registered before the service starts, so it catches the first broadcast,
		// the state one.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shown.add(intent.getStringExtra("eventtype"));
			}
		}, new IntentFilter(WebServerService.BROADCAST_ACTION));
		Intent service = shadowOf(intro).getNextStartedService();
		// Robolectric records a started service without running it, so the test builds the service
		// from that intent and delivers one start command.
		this.service = Robolectric.buildService(WebServerService.class, service).create().startCommand(0, 1);
		return intro;
	}

	@Test
	public void anEventIsAnsweredItsFilesFetchedSentByMmsAndMailAndShown() throws Exception {
		Utils.WriteString(app, "event_telno1", "01012345678");
		Utils.WriteString(app, "event_mail_id", "owner");
		Utils.WriteString(app, "event_mail_pw", "secret");
		Utils.WriteString(app, "event_mail_address", "family@example.com");
		try (MmscStandIn mmsc = new MmscStandIn()) {
			IntroActivity intro = startWithService();
			long start = System.nanoTime();

			// The same event is posted twice; both posts get the success status, but only one is
			// acted on.
			assertEquals("{\"statusCode\":\"000000\"}", box.sendEvent("127.0.0.1", WebServerThread.SERVER_PORT, EVENT));
			assertEquals("{\"statusCode\":\"000000\"}", box.sendEvent("127.0.0.1", WebServerThread.SERVER_PORT, EVENT));
			// Advances the main looper one second at a time, up to 100 times, until a mail
			// arrives.
			for (int i = 0; i < 100 && smtp.getReceivedMessages().length == 0; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				settle();
			}
			settle();
			assertTrue("the network is held after the mail without holding the service's thread",
					System.nanoTime() - start < Duration.ofSeconds(60).toNanos());

			// Each fetched file is stored under its last path segment, so the front image lands as
			// EVT_..._F.jpg, and it must match the box's copy byte for byte.
			for (String f : new String[] { "IMAGE/20261216/EVT_20261216_101733_F.jpg", "IMAGE/20261216/EVT_20261216_101733_R.jpg",
					"EVENT/20261216/EVT_20261216_101733_I1.avi" }) {
				assertArrayEquals(Files.readAllBytes(box.file("/mnt/mmc/" + f)),
						Files.readAllBytes(new File(downloads, f.substring(f.lastIndexOf('/') + 1)).toPath()));
			}
			assertEquals("the second event within 90 s is dropped", 3, box.log.stream().filter(c -> c.startsWith("ln -s '/mnt/mmc/")).count());

			assertEquals(1, mmsc.received.size());
			SendReq mms = mmsc.received.get(0);
			assertEquals("01012345678", mms.getTo()[0].getString());
			PduBody body = mms.getBody();
			// The MMS holds the text plus the two images; the video is fetched but not attached.
			assertEquals(3, body.getPartsNum());
			assertEquals(TEXT, new String(body.getPart(0).getData(), "UTF-8"));
			assertArrayEquals(Files.readAllBytes(box.file("/mnt/mmc/IMAGE/20261216/EVT_20261216_101733_F.jpg")), body.getPart(1).getData());
			assertArrayEquals(Files.readAllBytes(box.file("/mnt/mmc/IMAGE/20261216/EVT_20261216_101733_R.jpg")), body.getPart(2).getData());

			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("family@example.com", mails[0].getAllRecipients()[0].toString());
			MimeMultipart parts = (MimeMultipart) mails[0].getContent();
			assertEquals(TEXT, parts.getBodyPart(0).getContent());
			// The mail's first part is the text, and the front image follows as the first
			// attachment.
			assertEquals("EVT_20261216_101733_F.jpg", parts.getBodyPart(1).getFileName());

			assertEquals("state", shown.get(0));
			assertEquals("three downloads, then the MMS and the mail sent without a send error: " + shown, Arrays.asList(3, 2, 0),
					Arrays.asList(Collections.frequency(shown, "1001"), Collections.frequency(shown, "1006"), Collections.frequency(shown, "1007")));
			assertEquals(app.getString(R.string.user_message_send_complete), ((TextView) intro.findViewById(R.id.statusMsg)).getText().toString());
		}
	}

	@Test
	public void aMessageThatIsNoEventIsDroppedAndAnMmsTheOperatorRefusesShowsTheSendError() throws Exception {
		Utils.WriteString(app, "event_telno1", "01012345678");
		startWithService();
		// A message without the other event fields still gets the success status but starts no
		// fetch or send.
		assertEquals("{\"statusCode\":\"000000\"}", box.sendEvent("127.0.0.1", WebServerThread.SERVER_PORT, "{\"event_seq\":\"17\"}"));
		settle();
		assertEquals("{\"statusCode\":\"000000\"}", box.sendEvent("127.0.0.1", WebServerThread.SERVER_PORT, EVENT));
		for (int i = 0; i < 100 && !shown.contains("1007"); i++) {
			settle();
		}
		// With only a phone number set, two files are linked on the box for fetching.
		assertEquals(2, box.log.stream().filter(c -> c.startsWith("ln -s '/mnt/mmc/")).count());
		// No MMSC object is opened in this test, so the MMS fails and one 1007 appears in place of
		// a 1006.
		assertEquals(Arrays.asList(2, 0, 1), Arrays.asList(Collections.frequency(shown, "1001"),
				Collections.frequency(shown, "1006"), Collections.frequency(shown, "1007")));
	}

	@Test
	public void withoutPhoneNumberOrMailAddressNothingIsFetchedOrSent() throws Exception {
		startWithService();
		assertEquals("{\"statusCode\":\"000000\"}", box.sendEvent("127.0.0.1", WebServerThread.SERVER_PORT, EVENT));
		settle();
		// With no recipient configured, the event is answered but nothing is linked on the box or
		// mailed.
		assertEquals(0, box.log.stream().filter(c -> c.startsWith("ln -s '/mnt/mmc/")).count());
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
