/*
 * Checks how MessageAnalysis decodes 140-byte packets built by packet(), which sets only the given
 * offsets and leaves the rest zero, so each expected string can be traced to one or two bytes.
 */
package com.melvitix.tutela;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageAnalysisTest {

	/**
	 * Arguments come in pairs of offset then value. Each value is cut to a byte, so 0xB8 or 130 is
	 * stored as a negative byte.
	 */
	private static byte[] packet(int... offsetAndValue) {
		byte[] p = new byte[140];
		for (int i = 0; i < offsetAndValue.length; i += 2) {
			p[offsetAndValue[i]] = (byte) offsetAndValue[i + 1];
		}
		return p;
	}

	@Test
	public void realTimeDataGivesSpeedRpmDistanceGearAndTurnSignal() {
		// Multi-byte fields are big-endian: 0x0B,0xB8 gives 3000 rpm, 0x01,0x2C gives 300 m,
		// 0x00,0x3C gives 60, and 0x00,0x01,0,0 at offsets 32 to 35 gives 65536 m.
		byte[] p = packet(23, 88, 24, 0x0B, 25, 0xB8, 28, 0x01, 29, 0x2C, 30, 0x00, 31, 0x3C,
				32, 0x00, 33, 0x01, 56, 1, 57, 4, 58, 0x01, 59, 0x00, 60, 2);
		assertArrayEquals(new String[] { "88 Km/h", "3000 rpm", "300 m", "60초", "65536 m", "On", "4단", "256", "우" },
				new MessageAnalysis().GetRealTimeData(p));
		// 130 is negative as a byte, so expecting 130 Km/h shows the speed is read unsigned.
		assertEquals("130 Km/h", new MessageAnalysis().GetRealTimeData(packet(23, 130))[0]);
	}

	@Test
	public void realTimeCodesOutsideTheirTablesShowTheirFallbacks() {
		MessageAnalysis m = new MessageAnalysis();
		String[][] cases = {
				{ "2", "10", "1" }, { "Off", "P", "좌" },
				{ "3", "11", "3" }, { "0", "N", "비상" },
				{ "0", "12", "4" }, { "0", "R", "Off" },
				{ "0", "14", "0" }, { "0", "0", "Off" },
		};
		// Rows come in pairs, input codes then expected texts, hence the step of two. Codes with
		// no entry show 0 or Off.
		for (int i = 0; i < cases.length; i += 2) {
			String[] in = cases[i];
			String[] d = m.GetRealTimeData(packet(56, Integer.parseInt(in[0]), 57, Integer.parseInt(in[1]), 60, Integer.parseInt(in[2])));
			assertEquals(Arrays.toString(in), Arrays.asList(cases[i + 1]), Arrays.asList(d[5], d[6], d[8]));
		}
	}

	@Test
	public void tripDataGivesTheTextFieldsAndPadsTimes() {
		byte[] p = packet(51, 7, 54, 0x01, 55, 0x6B, 57, 0x01, 58, 0x00, 59, 0x00,
				89, -5, 113, 9, 114, 0x01, 115, 0x2C, 117, 7, 133, 42);
		System.arraycopy("KMHXX00XXXX000001".getBytes(), 0, p, 10, 17);
		System.arraycopy("12GA3456   ".getBytes(), 0, p, 27, 11);
		System.arraycopy("DRIVER0001".getBytes(), 0, p, 38, 10);
		p[60] = 0x00; p[61] = 0x01; p[62] = (byte) 0xE2; p[63] = 0x40;      // 123456: six digits, no pad

		String[] t = new MessageAnalysis().GetTripData(p);
		assertEquals("KMHXX00XXXX000001", t[0]);
		assertEquals("12GA3456   ", t[1]);
		assertEquals("DRIVER0001", t[2]);
		assertEquals("7", t[3]);
		// 0x01,0x6B is 363, padded to six digits; likewise t[27] pads 7 to two digits.
		assertEquals("000363", t[4]);
		assertEquals("65536", t[5]);
		assertEquals("123456", t[6]);
		assertEquals("-5", t[13]);
		assertEquals("9", t[25]);
		assertEquals("300", t[26]);
		assertEquals("07", t[27]);
		assertEquals("42", t[36]);
	}

	@Test
	public void anEventTimeInAnotherFormIsShownAsReceived() {
		String[] mms = new MessageAnalysis().GetAccidentData(RuntimeEnvironment.getApplication(),
				"{\"event_seq\":\"3\",\"accidentLevel\":\"1\",\"front_jpg\":\"\",\"rear_jpg\":\"\",\"evt_video\":\"\","
				+ "\"latitude\":\"\",\"longitude\":\"\",\"evt_time\":\"20261216\"}");
		// An eight-digit time is shown unformatted, and with empty coordinates no location follows
		// the level.
		assertEquals("[Event] No:3 Time:20261216 Level:1", mms[0]);
	}
}
