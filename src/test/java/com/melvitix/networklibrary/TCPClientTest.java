/*
 * Runs TCPClient against the box from OnTheBox and against a raw socket server, to check framing,
 * watchdog answers and how run ends. The first test stops the client from inside its listener. The
 * second replaces the box with a server that splits one frame across several writes and then
 * disappears.
 */
package com.melvitix.networklibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvitix.tutela.MessageAnalysis;
import com.melvitix.tutela.OnTheBox;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TCPClientTest extends OnTheBox {

	@Test
	public void packetsFromTheBoxReachTheListenerAndTheWatchdogIsAnsweredUntilStopped() throws Exception {
		List<byte[]> packets = Collections.synchronizedList(new ArrayList<byte[]>());
		// One-element arrays let the listener lambda reach the client and record a count, because
		// captured locals must be effectively final.
		TCPClient[] client = new TCPClient[1];
		int[] answeredWatchdogs = new int[1];
		client[0] = new TCPClient(message -> {
			packets.add(message.clone());
			// Stops on the fifth packet when byte 5 is 0x31, after recording mRxPacket so the
			// count covers the watchdogs answered up to that point.
			if (message[5] == 0x31 && packets.size() == 5) {
				answeredWatchdogs[0] = client[0].mRxPacket;
				client[0].stopClient();
			}
		});
		assertTrue("a stop is no error", client[0].run());

		assertArrayEquals(new byte[] { 0x02, 0x41, 0x21, 0x00, 0x01, 0x06, 0x47, 0x03 }, packets.get(0));
		assertEquals("one watchdog sent at 3 s was answered", 1, answeredWatchdogs[0]);
		String[] first = new MessageAnalysis().GetRealTimeData(packets.get(1));
		assertEquals("40 Km/h", first[0]);
		assertEquals("1500 rpm", first[1]);
		assertEquals("D", first[6]);
	}

	@Test
	public void aFrameThatTcpSplitsArrivesWholeAndABoxThatClosesAndIsGoneEndsTheRun() throws Exception {
		box.close();
		byte[] frame = { 0x02, 0x41, 0x21, 0x00, 0x03, 0x31, 0x05, 0x06, 0x32, 0x03 };
		// A backlog of 1, and closing the server right after the first accept, leave nothing to
		// reconnect to once the socket closes.
		ServerSocket server = new ServerSocket(TCPClient.SERVER_PORT, 1, InetAddress.getByName(TCPClient.SERVER_IP));
		new Thread(() -> {
			try (Socket s = server.accept()) {
				server.close();
				OutputStream out = s.getOutputStream();
				// Writes 3, 4 and then 3 bytes with pauses between them, so the client must join
				// several reads into one frame.
				for (int[] part : new int[][] { { 0, 3 }, { 3, 4 }, { 7, 3 } }) {
					out.write(frame, part[0], part[1]);
					out.flush();
					Thread.sleep(300);
				}
			} catch (Exception e) {
				// the client went away
			}
		}).start();
		List<byte[]> packets = Collections.synchronizedList(new ArrayList<byte[]>());
		TCPClient client = new TCPClient(message -> packets.add(message.clone()));
		FutureTask<Boolean> run = new FutureTask<>(client::run);
		Thread runner = new Thread(run);
		runner.setDaemon(true);
		runner.start();
		try {
			assertFalse(run.get(30, TimeUnit.SECONDS));
		} finally {
			client.stopClient();
		}

		assertEquals("ACK, the frame, NAK", 3, packets.size());
		// Compares just the first ten bytes of the delivered packet against the frame.
		assertArrayEquals(frame, Arrays.copyOf(packets.get(1), frame.length));
	}
}
