/*
 * Builds an MMS send request, encodes it with PduComposer and posts the bytes over HTTP.
 * SendMessage assembles the parts, makePart and readFile produce each part, and post picks the
 * first MMS APN for the SIM operator read in the constructor. Any exception on the way, such as a
 * null file array, an empty APN list or a non-numeric proxy port, ends as false and is not thrown.
 */
package com.melvitix.tutela;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Sends an MMS (an m-send-req with the text and the downloaded images) to the MMSC of the SIM's
 * operator, through the operator's MMS proxy when its APN has one.
 */
public class SendMultiMessages {

	private static final String TAG = "Melvitix";

	private Context mContext;
	private APNHelper mApnHelper;
	private String mOperator;

	public SendMultiMessages(Context context) {
		mContext = context;
		mApnHelper = new APNHelper(context);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mOperator = tm.getSimOperator();
	}

	public String getServerUrl() {
		return mApnHelper.getServerUrl(mOperator);
	}

	/**
	 * The files are names in the download folder; a null name is skipped.
	 */
	public boolean SendMessage(String to, String body, String[] files) {
		try {
			SendReq req = new SendReq();
			// The insert-address token leaves the sender address for the MMSC to fill in.
			req.setFrom(new EncodedStringValue(PduHeaders.FROM_INSERT_ADDRESS_TOKEN_STR));
			req.addTo(new EncodedStringValue(to));
			req.setContentType("application/vnd.wap.multipart.mixed".getBytes());
			req.setMessageClass(PduHeaders.MESSAGE_CLASS_PERSONAL_STR.getBytes());

			PduBody pduBody = new PduBody();
			// The text part goes first, then one image/jpeg part per non-null name in array order;
			// every attachment is typed as JPEG whatever its content.
			pduBody.addPart(makePart("text/plain", "text.txt", body.getBytes("UTF-8")));
			String dir = Utils.getDownloadDirectory(mContext);
			for (String name : files) {
				if (name != null) {
					pduBody.addPart(makePart("image/jpeg", name, readFile(new File(dir, name))));
				}
			}
			req.setBody(pduBody);

			byte[] pdu = new PduComposer(mContext, req).make();
			return post(pdu);
		} catch (Exception e) {
			Log.d(TAG, "MMS send failed: " + e);
			return false;
		}
	}

	private PduPart makePart(String type, String name, byte[] data) {
		PduPart part = new PduPart();
		part.setContentType(type.getBytes());
		part.setName(name.getBytes());
		part.setContentLocation(name.getBytes());
		// One name serves as the part name, the content location and, in angle brackets, the
		// content id: a.jpg gives <a.jpg>.
		part.setContentId(("<" + name + ">").getBytes());
		if (type.startsWith("text/")) {
			part.setCharset(CharacterSets.UTF_8);
		}
		part.setData(data);
		return part;
	}

	private byte[] readFile(File file) throws Exception {
		// The buffer is sized from file.length() up front. The loop stops when the buffer is full
		// or read reaches end of stream, so a file that shrank in the meantime leaves trailing
		// zero bytes.
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
		} finally {
			in.close();
		}
		return data;
	}

	private boolean post(byte[] pdu) throws Exception {
		// Only the first APN is used; an empty list throws here, and SendMessage returns false.
		APNHelper.APN apn = mApnHelper.getMMSApns(mOperator).get(0);
		URL url = new URL(apn.MMSCenterUrl);
		HttpURLConnection conn;
		// An empty MMSProxy means a direct connection to the MMSC URL; otherwise the request goes
		// through the proxy host on the parsed port.
		if (apn.MMSProxy.length() > 0) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(apn.MMSProxy, Integer.parseInt(apn.MMSPort)));
			conn = (HttpURLConnection) url.openConnection(proxy);
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
			conn.setRequestProperty("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
			// Fixed-length mode sends a Content-Length equal to the PDU size instead of buffering
			// or chunking the body.
			conn.setFixedLengthStreamingMode(pdu.length);
			OutputStream out = conn.getOutputStream();
			out.write(pdu);
			out.close();
			int code = conn.getResponseCode();
			Log.d(TAG, "MMSC answered " + code);
			// Only 200 counts as sent; any other code returns false after it is logged.
			return code == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}
}
