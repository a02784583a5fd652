package com.melvitix.networklibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melvitix.tutela.MessageAnalysis;
import com.melvitix.tutela.OnTheBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TCPClientTest extends OnTheBox {

	@Test
	public void packetsFromTheBoxReachTheListenerAndTheWatchdogIsAnsweredUntilStopped() throws Exception {
		List<byte[]> packets = Collections.synchronizedList(new ArrayList<byte[]>());
		TCPClient[] client = new TCPClient[1];
		int[] answeredWatchdogs = new int[1];
		client[0] = new TCPClient(message -> {
			packets.add(message.clone());
			if (message[5] == 0x31 && packets.size() == 5) {
				answeredWatchdogs[0] = client[0].mRxPacket;
				client[0].stopClient();
			}
		});
		assertFalse(client[0].run());

		assertArrayEquals(new byte[] { 0x02, 0x41, 0x21, 0x00, 0x01, 0x06, 0x47, 0x03 }, packets.get(0));
		assertEquals("one watchdog sent at 3 s was answered", 1, answeredWatchdogs[0]);
		String[] first = new MessageAnalysis().GetRealTimeData(packets.get(1));
		assertEquals("40 Km/h", first[0]);
		assertEquals("1500 rpm", first[1]);
		assertEquals("D", first[6]);
	}
}
