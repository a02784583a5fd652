/*
 * Turns data received from the dashcam into display strings. GetAccidentData parses an event JSON
 * text into a notification message plus three media fields. GetRealTimeData and GetTripData read
 * fixed byte offsets of a binary packet into the static realTimedata and tripData arrays, with
 * multi-byte numbers assembled big-endian by byte2Short and byte2Integer. None of the three
 * getters copies its result: mmsData belongs to the instance and the two static arrays are shared
 * by every instance, so each call overwrites what an earlier caller was given. byteArrayToHex
 * formats any byte array as hex text.
 */
package com.melvitix.tutela;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAnalysis {
	
	/**
	 * Only mmsData is per instance; the other arrays are static and keep their initial texts until
	 * the first packet is parsed.
	 */
	public MessageAnalysis() {
		mmsData = new String[4];
	}
	
	/**
	 * GetRealTimeData fills these nine slots in order: speed, rpm, two distances, a seconds value,
	 * an on/off state, gear, a number from bytes 58-59, and a state from byte 60.
	 */
	static String[] realTimedata = {
			"0 Km/h", "0 rpm", "0 m", "0 초", "0 m",
			"Off", "0", "0", "Off"
	};		// 실시간 보기 정보
	
	/**
	 * 38 slots, indices 0 to 37, each written by GetTripData.
	 */
	static String[] tripData = { 	"", "", "", "",
		"", "", "", "", "", "",
		"", "", "", "", "", "",
		"", "", "", "", "", "", "", "",
		"", "", "", "", "",
		"", "", "", "", "", "", "", "",
		"", // DATETIME 
	};

	/**
	 * jsonParserList reads the keys in this order, so parseData index n holds the value of
	 * jsonName[n]; indices 5 and 6 are latitude and longitude, and 7 is evt_time.
	 */
	private String[] jsonName = { 	"event_seq", "accidentLevel",
	              		"front_jpg", "rear_jpg", "evt_video", "latitude", "longitude", "evt_time"};
	
	/**
	 * Reused by every GetAccidentData call on this instance, so a caller that keeps the returned
	 * array sees it change on the next call.
	 */
	private String[] mmsData;
 
	// 충격 이벤트 정보를 어플에 맞게 변경
	public String[] GetAccidentData(Context context, String recvData) {
		// Builds a four-entry result: 0 is the message text, 1 to 3 are front_jpg, rear_jpg and
		// evt_video as received. A message that is not a whole event gives null.
		String[] parseData;
		String sDate;
		
		parseData = jsonParserList(recvData);
		// A null result covers both malformed JSON and a JSON object that is missing any of the
		// eight keys.
		if (parseData == null) {
			return null;
		}
		
		// evt_time is read as yyyyMMddHHmmss and rewritten as yyyy/MM/dd HH:mm:ss followed by one
		// trailing space; a time in another form is shown as received.
		sDate = convertDate(parseData[7]);
		
		Arrays.fill(mmsData, null);
		
		// locale 
		// Locale.getCountry() 에 대해서 "KR" or "KO" 가 오면 한국쪽으로 보여주자
		String locale = context.getResources().getConfiguration().locale.getCountry();
		// Only the latitude is checked. When it is non-empty, the text ends with a map query of
		// latitude, a comma, then longitude.
		if( parseData[5].length() == 0 ) {
	             if( locale.equalsIgnoreCase("KR") || locale.equalsIgnoreCase("KO") ) {
	            	 mmsData[0] = "[이벤트 알림] 번호:" + parseData[0] + " 시각:" +  sDate + " 레벨:" + parseData[1] ;
	             } else {
	            	 mmsData[0] = "[Event] No:" + parseData[0] + " Time:" + sDate + " Level:" + parseData[1];
	             }
		} else {
	            if( locale.equalsIgnoreCase("KR") || locale.equalsIgnoreCase("KO") ) {
	            	mmsData[0] = "[이벤트 알림] 번호:" + parseData[0] + " 시각:" +  sDate + " 레벨:" + parseData[1]
	            		               + " 위치:http://maps.google.com/maps?t=m&q=loc:" + parseData[5] + "," + parseData[6];
	            } else {
	            	mmsData[0] = "[Event] No:" + parseData[0] + " Time:" + sDate + " Level:" + parseData[1]
	            			       + " Location:http://maps.google.com/maps?t=m&q=loc:" + parseData[5] + "," + parseData[6];
	            }
	     }
		
		mmsData[1] = parseData[2];
		mmsData[2] = parseData[3];
		mmsData[3] = parseData[4];
		
		return mmsData;
	}

	/**
	 * Returns one string per jsonName key, in key order. The first missing key or parse failure
	 * prints the stack trace and yields null instead of a partial array.
	 */
	private String[] jsonParserList(String pRecvServerPage) {

		String[] ss = null;
		try {

			ss = new String[jsonName.length];
			JSONObject json = new JSONObject(pRecvServerPage);

			for (int j = 0; j < jsonName.length; j++) {
				ss[j] = json.getString(jsonName[j]);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return ss;
	}

	private String convertDate(String inputDate) {
		// Parsing is lenient by default, so out-of-range fields roll over instead of failing, and
		// parse(String) ignores any text after the fourteen digits.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss");

		Date date = null;
		try {
			date = simpledateformat.parse(inputDate);
		} catch (ParseException e) {
		} catch (Exception e) {
		}
		// Any parse failure leaves date null, so the raw input is returned; for example, an empty
		// evt_time stays empty.
		if (date == null) {
			return inputDate;
		}
		SimpleDateFormat output = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss ");
		String data = output.format(date);

		return data;
	}

	
	// 실시간보기 정보 변환
	public String[] GetRealTimeData(byte[] recvData) {
		
		// recvData must hold at least 61 bytes, up to index 60, or an
		// ArrayIndexOutOfBoundsException is thrown. Byte 23 is masked to 0-255, so 0xC8 gives "200
		// Km/h".
		realTimedata[0] = (recvData[23] & 0xff) + " Km/h";
		// An unsigned big-endian pair; for example, 0x0B, 0x0B8 gives 3000.
		realTimedata[1] = Integer.toString(byte2Short(recvData[24], recvData[25])) + " rpm";
		// A four-byte value with the top bit set comes out negative, because byte2Integer returns
		// an int.
		realTimedata[2] = Integer.toString(byte2Integer(recvData[26], recvData[27], recvData[28], recvData[29])) + " m";
		realTimedata[3] = Integer.toString(byte2Short(recvData[30], recvData[31])) + "초";
		realTimedata[4] = Integer.toString(byte2Integer(recvData[32], recvData[33], recvData[34], recvData[35])) + " m";
		
		// Any value other than 1 or 2 is shown as "0", not "Off".
		if( recvData[56] == 1 )	realTimedata[5] = "On";
		else if( recvData[56] == 2 ) realTimedata[5] = "Off";
		else realTimedata[5] = "0";
			
		// Byte 57 is compared as signed. Values 1 to 9 print the number with a suffix, 10 to 13
		// map to P, N, R and D, and anything else, including negatives, gives "0".
		if( recvData[57] > 0 && recvData[57] < 10 ) realTimedata[6] = recvData[57] + "단";
		else if( recvData[57] == 10 ) realTimedata[6] = "P";
		else if( recvData[57] == 11 ) realTimedata[6] = "N";
		else if( recvData[57] == 12 ) realTimedata[6] = "R";
		else if( recvData[57] == 13 ) realTimedata[6] = "D";
		else realTimedata[6] = "0";
		
		realTimedata[7] = Integer.toString(byte2Short(recvData[58], recvData[59]));
		
		// Only the values 1 to 3 produce a label; 0 and any other value show "Off".
		if( recvData[60] == 1 ) realTimedata[8] = "좌";
		else if( recvData[60] == 2 ) realTimedata[8] = "우";
		else if( recvData[60] == 3 ) realTimedata[8] = "비상";
		else realTimedata[8] = "Off";
	
		// Returns the static array itself, which every instance shares.
		return realTimedata;
	}
	
	// 트립 정보 변환
	public String[] GetTripData(byte[] recvData) {
		// The buffer sizes match the copied spans: bytes 10-26, 27-37 and 38-47.
		byte[] buf1 = new byte[17];
		byte[] buf2 = new byte[11];
		byte[] buf3 = new byte[10];
		String tTime;
		
		
		try {
			
			// recvData needs at least 134 bytes, since the highest index read is 133. Any trailing
			// zero bytes in these fixed-width fields stay in the strings as NUL characters.
			System.arraycopy(recvData, 10, buf1, 0, 17);
			tripData[0] = new String(buf1, "UTF-8");
			Log.d("dashcam", tripData[0]);
			
			System.arraycopy(recvData, 27, buf2, 0, 11);
			tripData[1] = new String(buf2, "UTF-8");

			System.arraycopy(recvData, 38, buf3, 0, 10);
			tripData[2] = new String(buf3, "UTF-8");

			tripData[3] = Integer.toString(byte2Integer(recvData[48], recvData[49], recvData[50], recvData[51]));
			tTime = Integer.toString(byte2Integer(recvData[52], recvData[53], recvData[54], recvData[55]));
			// Pads with leading zeros to six digits, e.g. 93015 becomes "093015" and 315 "000315".
			if( tTime.length() < 6 ) {
				tripData[4] = "000000".substring(tTime.length()) + tTime;
			} else tripData[4] = tTime; 

			tripData[5] = Integer.toString(byte2Integer(recvData[56], recvData[57], recvData[58], recvData[59]));
			// Slot 6 uses the same six-digit zero padding as slot 4, and slots 9 and 11 below
			// repeat it.
			tTime = Integer.toString(byte2Integer(recvData[60], recvData[61], recvData[62], recvData[63]));
			if( tTime.length() < 6 ) {
				tripData[6] = "000000".substring(tTime.length()) + tTime;
			} else tripData[6] = tTime;

			tripData[7] = Integer.toString(byte2Integer(recvData[64], recvData[65], recvData[66], recvData[67]));
			tripData[8] = Integer.toString(byte2Integer(recvData[68], recvData[69], recvData[70], recvData[71]));
			
			tTime = Integer.toString(byte2Integer(recvData[72], recvData[73], recvData[74], recvData[75]));
			if( tTime.length() < 6 ) {
				tripData[9] = "000000".substring(tTime.length()) + tTime;
			} else tripData[9] = tTime;

			tripData[10] = Integer.toString(byte2Integer(recvData[76], recvData[77], recvData[78], recvData[79]));
			
			tTime = Integer.toString(byte2Integer(recvData[80], recvData[81], recvData[82], recvData[83]));
			if( tTime.length() < 6 ) {
				tripData[11] = "000000".substring(tTime.length()) + tTime;
			} else tripData[11] = tTime;
			
			tripData[12] = Integer.toString(byte2Integer(recvData[84], recvData[85], recvData[86], recvData[87]));

			// These single bytes are converted as signed, so 0xFF becomes "-1", unlike the masked
			// speed byte in GetRealTimeData.
			tripData[13] = Integer.toString(recvData[89]);
			tripData[14] = Integer.toString(recvData[90]);
			tripData[15] = Integer.toString(recvData[91]);
			tripData[16] = Integer.toString(recvData[92]);
			tripData[17] = Integer.toString(recvData[93]);
			tripData[18] = Integer.toString(recvData[94]);
			tripData[19] = Integer.toString(recvData[95]);
			tripData[20] = Integer.toString(recvData[96]);
			
			tripData[21] = Integer.toString(byte2Integer(recvData[97], recvData[98], recvData[99], recvData[100]));
			tripData[22] = Integer.toString(byte2Integer(recvData[101], recvData[102], recvData[103], recvData[104]));
			tripData[23] = Integer.toString(byte2Integer(recvData[105], recvData[106], recvData[107], recvData[108]));
			tripData[24] = Integer.toString(byte2Integer(recvData[109], recvData[110], recvData[111], recvData[112]));
			
			tripData[25] = Integer.toString(recvData[113]);
			tripData[26] = Integer.toString(byte2Short(recvData[114], recvData[115]));
			
			// Padded to two digits; for example, 7 becomes "07".
			tTime = Integer.toString(byte2Short(recvData[116], recvData[117]));
			if( tTime.length() < 2 ) {
				tripData[27] = "0" + tTime;
			} else tripData[27] = tTime;

			tripData[28] = Integer.toString(recvData[118]);
			tripData[29] = Integer.toString(recvData[119]);
			
	
			tripData[30] = Integer.toString(byte2Short(recvData[120], recvData[121]));
			tripData[31] = Integer.toString(byte2Short(recvData[122], recvData[123]));
			tripData[32] = Integer.toString(byte2Short(recvData[124], recvData[125]));
			tripData[33] = Integer.toString(byte2Short(recvData[126], recvData[127]));
			tripData[34] = Integer.toString(byte2Short(recvData[128], recvData[129]));
			tripData[35] = Integer.toString(byte2Short(recvData[130], recvData[131]));
			tripData[36] = Integer.toString(byte2Short(recvData[132], recvData[133]));
	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Not taken from the packet: this is the phone's current local time when the packet
			// was parsed.
			tripData[37] = sdf.format(new Date());
			
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a required charset on every Java platform, so this branch does not occur in
			// practice.
			e.printStackTrace();
		}

		return tripData;
	}
	
    /**
     * Combines two bytes as an unsigned big-endian 16-bit value in the range 0-65535; for example,
     * 0x01, 0x2C gives 300.
     */
    public static int byte2Short(byte b1, byte b2) {
    	int s1 = b1 & 0xff;
    	int s2 = b2 & 0xff;
    	return (s1 << 8) + (s2 << 0);
    }

    /**
     * Combines four bytes big-endian into an int, so 0xFF 0xFF 0xFF 0xFF gives -1 and any first
     * byte of 0x80 or more gives a negative result.
     */
    public static int byte2Integer(byte b1, byte b2, byte b3, byte b4) {
    	int s1 = b1 & 0xff;
    	int s2 = b2 & 0xff;
    	int s3 = b3 & 0xff;
    	int s4 = b4 & 0xff;
    	return (s1 << 24) + (s2 << 16) + (s3 << 8) + (s4 << 0);
    }
    
    // byte buffer to hex
    public static String byteArrayToHex(byte[] bytes) {
        // Each byte becomes two lowercase hex digits and a space, with a newline after every tenth
        // byte; for example, {0x0A, 0xFF} gives "0a ff ". The capacity is only a starting size and
        // grows as needed.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        int nCnt = 0;
        
        for(byte b: bytes) {
        	sb.append(String.format("%02x ", b&0xff));
        	if( ++nCnt == 10 ) {
        		nCnt = 0;
        		sb.append("\n");
        	}
        }
        return sb.toString();
    }

}
