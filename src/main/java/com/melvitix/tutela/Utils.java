/*
 * Keeps the app's settings in the default shared preferences and converts them to and from a
 * 326-byte device configuration record with fixed byte offsets. SetConfigData unpacks a downloaded
 * record into preference keys, and SaveConfigFile packs the same keys back, adds a checksum,
 * writes the record to the cache directory and uploads it over SFTP. Other helpers download the
 * device's version file and compare it with a minimum version. The rest read the location, set up
 * the action bar, convert bytes and sleep.
 */
package com.melvitix.tutela;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.melvitix.networklibrary.SFtpDownloadData;
import com.melvitix.networklibrary.SFtpUploadFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

public class Utils {

	/**
	 * Returns "" for a missing key, and getDownloadDirectory relies on that empty value to fall
	 * back.
	 */
	public static String ReadString(Context context, String code) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(code, "");
	}

	/**
	 * commit() writes synchronously, so the value is stored before the method returns.
	 */
	public static void WriteString(Context context, String code, String value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(code, value);
		editor.commit();
	}

	public static boolean ReadCheckBox(Context context, String code, boolean bDefault) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(code, bDefault);
	}


	public static void WriteCheckBox(Context context, String code, boolean value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(code, value);
		editor.commit();
	}

	/**
	 * The final true re-applies every default from the XML resource rId, even if defaults were
	 * applied before.
	 */
	public static void setDefault(Context context, int rId) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		// The clear is committed first, so it does not wipe the defaults written below.
		editor.commit();

		PreferenceManager.setDefaultValues(context, rId, true);
	}

	/**
	 * Strips only one trailing newline; "ab\n\n" becomes "ab\n", and an empty string is returned
	 * unchanged.
	 */
	private static String removeLastChar(String str) {
		if (str.length() > 0 && str.charAt(str.length() - 1) == '\n') {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * Returns null for a null or empty string and also when encoding fails. ISO-8859-1 gives one
	 * byte per character below 256.
	 */
	public static byte[] convertStringToByteArray(String str) {
		byte[] mybytearray = null;
		if (str != null && str.length() > 0) {
			try {
				mybytearray = str.getBytes("ISO-8859-1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mybytearray;
	}

	/**
	 * Adds a trailing slash, so "/sdcard" is stored as "/sdcard/".
	 */
	public static void saveDownloadDirectory(Context context, String path) {
		if (!path.endsWith("/"))
			path += "/";
		WriteString(context, "download_directory", path);

	}

	public static String getDownloadDirectory(Context context) {
		String downloadDir = ReadString(context, "download_directory");
		// The fallback is the external storage root.
		if (downloadDir.length() == 0)
			downloadDir = "" + Environment.getExternalStorageDirectory();

		return downloadDir;
	}

	/**
	 * Writes the same keys that SetConfigData and SaveConfigFile use, all as strings except the
	 * check boxes, so the preference screens can show them.
	 */
	public static void defaultConfigFile(Context context) {
		WriteString(context, "video_recording_channel", "2");
		WriteString(context, "video_recording_quality", "2");
		WriteString(context, "front_camera_direction", "0");
		WriteString(context, "rear_camera_direction", "0");
		WriteCheckBox(context, "voice_recording", true);
		WriteString(context, "speaker_volume", "80");
		WriteString(context, "impact_sensor_sensitivity", "1");
		WriteString(context, "motion_sensor_sensitivity", "1");
		WriteString(context, "lcd_timer", "2");
		WriteString(context, "time_zone", "9");

		WriteString(context, "battery_protection", "1");
		WriteString(context, "battery_timer", "0");
		WriteCheckBox(context, "parked_mode", true);
		WriteCheckBox(context, "motion_mode", true);

		WriteCheckBox(context, "tvout_mode", false);

		WriteCheckBox(context, "dtg_mode", false);
		WriteString(context, "dtg_rpm", "4");
		WriteString(context, "dtg_vel", "2548");
		WriteCheckBox(context, "wifi_use", true);
		WriteString(context, "wifi_channel", "11");

		WriteString(context, "wifi_ssid", "BBOX0000");
		WriteString(context, "wifi_password", "pass0000");
	}

	// Stores the settings read from the device config file (byte offsets as in usetup.cfg)
	public static void SetConfigData(Context context, byte[] rData) {

		// rData must be at least 212 bytes long, because the highest offset read is 211. Most
		// enumerations clamp: any byte other than the listed values maps to the last choice, so 5
		// at offset 113 becomes quality "2".
		WriteString(context, "video_recording_channel", rData[112] == 1 ? "1" : "2");
		WriteString(
				context,
				"video_recording_quality",
				rData[113] == 0 ? "0" : rData[113] == 1 ? "1" : "2"

				);
		WriteString(context, "front_camera_direction", rData[115] == 0 ? "0" : "1");
		WriteString(context, "rear_camera_direction", rData[116] == 0 ? "0" : "1");
		WriteCheckBox(context, "voice_recording", rData[117] == 0 ? false : true);
		// Only 0, 30, 60 and 100 are kept; any other byte, such as 50, is stored as "80".
		WriteString(
				context,
				"speaker_volume",
				rData[119] == 0 ? "0" : rData[119] == 30 ? "30" : rData[119] == 60 ? "60" : rData[119] == 100 ? "100"
						: "80"

				);
		// Java bytes are signed, so a raw byte of 200 here is stored as "-56".
		WriteString(context, "time_zone", Integer.toString(rData[120]));

		WriteString(context, "impact_sensor_sensitivity",
				rData[127] == 0 ? "0"
						: rData[127] == 1 ? "1"
								: "2");
		WriteString(context, "motion_sensor_sensitivity",
				rData[128] == 0 ? "0" : rData[128] == 1 ? "1" : "2");
		WriteCheckBox(context, "parked_mode", rData[129] == 0 ? false : true);
		WriteCheckBox(context, "motion_mode", rData[130] == 0 ? false : true);

		WriteCheckBox(context, "tvout_mode", rData[201] == 0 ? false : true);
		WriteCheckBox(context, "dtg_mode", rData[208] == 0 ? false : true);

		WriteString(context, "dtg_rpm", Integer.toString(rData[209]));
		// The velocity is a 16-bit little-endian value at offsets 210–211; bytes 0xF4 and 0x09
		// give 2548.
		WriteString(context, "dtg_vel", Integer.toString(byte2Short(rData[210], rData[211])));

		WriteString(
				context,
				"lcd_timer",
				rData[199] == 0 ? "0" : rData[199] == 1 ? "1" : "2"

				);
		WriteString(
				context,
				"battery_protection",
				rData[131] == 0 ? "0"
						: rData[131] == 1 ? "1"
								: rData[131] == 2 ? "2"
										: "3");
		WriteString(
				context,
				"battery_timer",
				rData[132] == 0 ? "0"
						: rData[132] == 1 ? "1"
								: rData[132] == 2 ? "2"
										: rData[132] == 3 ? "3"
												: rData[132] == 4 ? "4"
														: "5");
		WriteCheckBox(context, "wifi_use", rData[134] == 0 ? false : true);
		WriteString(context, "wifi_channel", Integer.toString(rData[200]));
		byte[] tmp_ssid = new byte[8];
		byte[] tmp_password = new byte[8];

		// The SSID and password each occupy 8 bytes, at offsets 135 and 167.
		System.arraycopy(rData, 135, tmp_ssid, 0, 8);
		System.arraycopy(rData, 167, tmp_password, 0, 8);

		// Uses the platform default charset; unused bytes that are zero stay in the string as '\0'
		// characters.
		String ssid = new String(tmp_ssid);
		String password = new String(tmp_password);

		WriteString(context, "wifi_ssid", ssid);
		WriteString(context, "wifi_password", password);

	}

	/**
	 * Returns false if the local file cannot be written. Otherwise returns the upload result,
	 * which stays false if the transfer is interrupted or fails.
	 */
	public static boolean SaveConfigFile(Context context) {

		String pName = "Tutela";
		String mName = "CBW-300";

		String sNumber = "000000";
		String mID = "000000";

		String bbox = "BBOX";

		// Starts from an all-zero 326-byte record, so every offset that is not set below stays 0.
		byte[] oFile = new byte[326];
		Arrays.fill(oFile, (byte) 0);

		// The header strings go at offsets 16, 32, 48 and 80. Bytes 0–1 are reserved for the
		// checksum.
		System.arraycopy(pName.getBytes(), 0, oFile, 16, pName.getBytes().length);
		System.arraycopy(mName.getBytes(), 0, oFile, 32, mName.getBytes().length);
		System.arraycopy(sNumber.getBytes(), 0, oFile, 48, sNumber.getBytes().length);
		System.arraycopy(mID.getBytes(), 0, oFile, 80, mID.getBytes().length);

		String vChannel = ReadString(context, "video_recording_channel");
		String vQuality = ReadString(context, "video_recording_quality");
		String fDirection = ReadString(context, "front_camera_direction");
		String rDirection = ReadString(context, "rear_camera_direction");
		boolean vRecording = ReadCheckBox(context, "voice_recording", true);

		String sVolume = ReadString(context, "speaker_volume");

		String sTimezone = ReadString(context, "time_zone");

		// The encodings mirror SetConfigData, so a downloaded record saved without changes keeps
		// the same values at these offsets.
		oFile[112] = (byte) (vChannel.equals("1") ? 1 : 2);
		oFile[113] = (byte) (vQuality.equals("0") ? 0 : vQuality.equals("1") ? 1 : 2);
		// Offsets 114, 118, 121–126 and 133 are always written with fixed values, not taken from
		// the settings.
		oFile[114] = (byte) (2);
		oFile[115] = (byte) (fDirection.equals("0") ? 0 : 1);
		oFile[116] = (byte) (rDirection.equals("0") ? 0 : 1);
		oFile[117] = (byte) (vRecording ? 1 : 0);
		oFile[118] = (byte) 1;
		// Only the low 8 bits are kept, so 100 is stored as 100, while 300 would become 44.
		oFile[119] = (byte) ((Integer.valueOf(sVolume).intValue()) & 0xFF);
		oFile[120] = (byte) ((Integer.parseInt(sTimezone)) & 0xFF);

		oFile[121] = (byte) 1;
		oFile[122] = (byte) 1;
		oFile[123] = (byte) 1;
		oFile[124] = (byte) 2;
		oFile[125] = (byte) 1;
		oFile[126] = (byte) 2;

		String impact = ReadString(context, "impact_sensor_sensitivity");
		String motion = ReadString(context, "motion_sensor_sensitivity");
		String lcd_timer = ReadString(context, "lcd_timer");

		String battery_protection = ReadString(context, "battery_protection");
		String battery_timer = ReadString(context, "battery_timer");

		boolean pMode = ReadCheckBox(context, "parked_mode", true);
		boolean mMode = ReadCheckBox(context, "motion_mode", true);

		boolean tMode = ReadCheckBox(context, "tvout_mode", false);
		boolean dMode = ReadCheckBox(context, "dtg_mode", false);

		oFile[127] = (byte) (impact.equals("0") ? 0 : impact.equals("1") ? 1 : 2);
		oFile[128] = (byte) (motion.equals("0") ? 0 : motion.equals("1") ? 1 : 2);
		oFile[129] = (byte) (pMode ? 1 : 0);
		oFile[130] = (byte) (mMode ? 1 : 0);
		oFile[131] = (byte) (battery_protection.equals("0") ? 0 : battery_protection.equals("1") ? 1 : battery_protection
				.equals("2") ? 2 : 3);
		oFile[132] = (byte) (battery_timer.equals("0") ? 0 : battery_timer.equals("1") ? 1
				: battery_timer.equals("2") ? 2 : battery_timer.equals("3") ? 3 : battery_timer.equals("4") ? 4 : 5);
		oFile[133] = (byte) 1;

		oFile[199] = (byte) (lcd_timer.equals("0") ? 0 : lcd_timer.equals("1") ? 1 : 2);
		oFile[201] = (byte) (tMode ? 1 : 0);
		oFile[208] = (byte) (dMode ? 1 : 0);
		String rpm = ReadString(context, "dtg_rpm");
		String vel = ReadString(context, "dtg_vel");

		// A dtg_rpm value of 4 is stored as byte 4. Values above 127 wrap to a negative byte, and
		// SetConfigData reads them back as negative numbers.
		oFile[209] = (byte) (Integer.parseInt(rpm));
		// Splits the velocity little-endian, so 2548 (0x09F4) is stored as 0xF4 at 210 and 0x09 at
		// 211, matching byte2Short.
		oFile[210] = (byte) ((Integer.parseInt(vel)) & 0xFF);
		oFile[211] = (byte) ((Integer.parseInt(vel) >> 8) & 0xFF);

		boolean bWifi = ReadCheckBox(context, "wifi_use", true);
		String wChannel = ReadString(context, "wifi_channel");
		String ssid = ReadString(context, "wifi_ssid");
		String pwd = ReadString(context, "wifi_password");
		oFile[134] = (byte) (bWifi ? 1 : 0);
		oFile[200] = (byte) (Integer.parseInt(wChannel));

		// The SSID keeps the fixed 4-byte prefix and takes its last 4 characters from the settings;
		// the password's 8 bytes are all taken from the settings.
		System.arraycopy(bbox.getBytes(), 0, oFile, 135, 4);
		// The stored SSID must be at least 8 bytes and the password at least 8 bytes; shorter
		// values make arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(ssid.getBytes(), 4, oFile, 139, 4);
		System.arraycopy(pwd.getBytes(), 0, oFile, 167, 8);


		// The checksum is computed after all fields are filled. It is stored little-endian in
		// bytes 0–1, and only its low 16 bits are kept.
		int checkSum = getChecksum(oFile);
		oFile[0] = (byte) (checkSum & 0xFF);
		oFile[1] = (byte) ((checkSum & 0xFF00) >> 8);

		String uploadFile = "usetup.cfg";

		// Any previous usetup.cfg in the cache is overwritten, because FileOutputStream truncates
		// the file.
		File file = new File(context.getCacheDir(), uploadFile);

		try {
			file.createNewFile();
		} catch (IOException e1) {
			Log.d("Melvitix", "Error: create file");
			e1.printStackTrace();
		}


		FileOutputStream fos = null;
		try {
			try {
				fos = new FileOutputStream(file);
				fos.write(oFile);
			} catch (FileNotFoundException e) {
				Log.d("Melvitix", "File not Found");
				return false;
			} catch (IOException e) {
				Log.d("Melvitix", "File I/O Error");
				return false;
			} finally {
				if (fos != null)
					fos.close();
			}
		} catch (IOException e) {
			Log.d("Melvitix", "File I/O Error");
			return false;
		}

		SFtpUploadFile mFtpClient = new SFtpUploadFile();
		String dstDir = "/mnt/mmc/";
		Boolean rOk = false;
		try {
			// The first argument is the local file path and the second is the remote directory.
			// get() waits for the transfer's Boolean result.
			rOk = mFtpClient.execute(
					new String[] { context.getCacheDir() + "/" + uploadFile, dstDir })
					.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		// The local copy is only marked for removal when the VM exits, so it stays in the cache
		// until then.
		file.deleteOnExit();
		return rOk;
	}

	/**
	 * Downloads the version file and returns true only for versions above 2.6.3. Returns false on
	 * an interrupted or failed download.
	 */
	public static boolean checkBlackBoxVersion() {

		String srcDir = "/mnt/userdata/";
		String srcFile = "bbox_version";

		Boolean rOk = false;
		byte[] vData = new byte[1024];
		Arrays.fill(vData, (byte) 0);

		SFtpDownloadData mFtpClient = new SFtpDownloadData();
		try {
			vData = mFtpClient.execute(new String[] { srcDir, srcFile }).get();

			// Decodes the downloaded bytes with the platform default charset before the digits are
			// picked out.
			final String vBuf = new String(vData);

			if (vBuf != null) {
				// Version digits are hex characters at positions 0, 1 and 3
				String vName1 = vBuf.substring(0, 1);
				String vName2 = vBuf.substring(1, 2);
				String vName3 = vBuf.substring(3, 4);


				// Each digit is read as hexadecimal, so "A" gives 10.
				int vCode1 = Integer.parseInt(vName1, 16);
				int vCode2 = Integer.parseInt(vName2, 16);
				int vCode3 = Integer.parseInt(vName3, 16);

				Log.d("Melvitix", "Version " + vCode1 + "." + vCode2 + "." + vCode3);

				// The parsed digits give, for example, 2.6.4, which passes; 2.6.3 fails.
				rOk = isMinimumVersion(vCode1, vCode2, vCode3);

			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return rOk;
	}

	/**
	 * Returns the downloaded bytes. If the download is interrupted or fails, it returns the 1024
	 * zero bytes prepared above.
	 */
	public static byte[] GetBlackBoxVersion() {

		String srcDir = "/mnt/userdata/";
		String srcFile = "bbox_version";

		byte[] vData = new byte[1024];
		Arrays.fill(vData, (byte) 0);

		SFtpDownloadData mFtpClient = new SFtpDownloadData();
		try {
			vData = mFtpClient.execute(new String[] { srcDir, srcFile }).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return vData;
	}

	/**
	 * Fetches the device's usetup.cfg, the record that SetConfigData reads. On failure it returns
	 * 1024 zero bytes.
	 */
	public static byte[] GetConfigData() {
		String srcDir = "/mnt/mmc/";
		String srcFile = "usetup.cfg";

		byte[] vData = new byte[1024];
		Arrays.fill(vData, (byte) 0);

		SFtpDownloadData mFtpClient = new SFtpDownloadData();
		try {
			vData = mFtpClient.execute(new String[] { srcDir, srcFile }).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return vData;
	}

	/**
	 * Returns the app's versionName, or null if the package lookup fails.
	 */
	public static String getVersionName(Context cont) {
		PackageInfo pi_App = null;
		String pkName = cont.getPackageName();
		try {
			pi_App = cont.getPackageManager().getPackageInfo(pkName, 0);

		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Melvitix", "err NameNotFoundException -> " + e.toString());
			return null;
		}
		return pi_App.versionName;
	}

	/**
	 * Uses last known fixes only, without requesting new updates. Any exception leaves both
	 * coordinates at 0.0.
	 */
	public static String getLocation(Context context) {
		double latitude = 0.0;
		double longitude = 0.0;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			Location location = null;
			boolean gps_enabled = false;
			boolean network_enabled = false;

			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (gps_enabled || network_enabled)
			{

				// The network fix is tried first; GPS is queried only when the network gave no
				// location.
				if (network_enabled) {
					Log.d("Network", "Network Enabled");
					if (lm != null) {
						location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}

				}
				if (gps_enabled) {
					if (location == null) {
						Log.d("GPS", "GPS Enabled");
						if (lm != null) {
							location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		String gpsInfo = null;
		// Only a positive latitude produces a label. A latitude of 0 or below, including any
		// southern-hemisphere fix, returns null.
		if (latitude > 0.0) {
			gpsInfo = "GPS : \ufffd\ufffd\ufffd\ufffd = " + latitude + " \ufffd\u6d75= " + longitude;
		}

		Log.d("Melvitix", "" + gpsInfo);

		return gpsInfo;
	}

	/**
	 * Below API 11 there is no ActionBar, so the flag only shows or hides the actionbar_mms image.
	 * Otherwise it toggles the custom action bar view.
	 */
	@SuppressLint("NewApi")
	public static void setActionBar(Activity av, boolean bMMS) {
		if (Build.VERSION.SDK_INT < 11) {
			ImageView imgView = (ImageView) av.findViewById(R.id.actionbar_mms);
			if (bMMS)
				imgView.setVisibility(View.VISIBLE);
			else
				imgView.setVisibility(View.INVISIBLE);
		} else {
			ActionBar ab = av.getActionBar();
			if (ab != null) {
				ab.setCustomView(R.layout.actionbar_custom);
				ab.setDisplayShowTitleEnabled(true);
				if (bMMS)
					ab.setDisplayShowCustomEnabled(true);
				else
					ab.setDisplayShowCustomEnabled(false);
			}
		}
	}

	/**
	 * Requires the current layout to contain actionbar_mms; the view is hidden as INVISIBLE, so it
	 * keeps its space.
	 */
	public static void setWindowTitleBar(Activity av, boolean bMMS) {
		ImageView imgView = (ImageView) av.findViewById(R.id.actionbar_mms);
		if (bMMS)
			imgView.setVisibility(View.VISIBLE);
		else
			imgView.setVisibility(View.INVISIBLE);
	}

	// Sum of all bytes after the 16-byte header
	public static int getChecksum(byte[] buf) {
		int cksum = 0;

		// Reads up to offset 325, so buf must hold at least 326 bytes. Masking with 0xFF treats
		// each byte as unsigned, so 0xFF adds 255 rather than -1.
		for (int i = 16; i < 326; i++) {
			cksum += buf[i] & 0xFF;
		}

		return cksum;
	}

	// Little-endian: v1 is the low byte, v2 the high byte
	public static int byte2Short(byte v1, byte v2) {
		int s1 = v1 & 0xFF;
		int s2 = v2 & 0xFF;

		// For v1 = 0xF4 and v2 = 0x09, the result is 0x09F4, which is 2548.
		return s2 << 8 | s1;
	}

	/**
	 * If the sleep is interrupted, the exception is logged and the method returns early.
	 */
	public static void Delayed(int msec) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	public static boolean isMinimumVersion(int vCode1, int vCode2, int vCode3) {
		boolean ok = false;

		// Strictly greater than 2.6.3. For example, 3.0.0 and 2.7.0 pass, while 2.6.3 and 2.5.9
		// fail.
		if (vCode1 > 2 || 
				vCode1 == 2 && vCode2 > 6 ||
				vCode1 == 2 && vCode2 == 6 && vCode3 > 3) {
			ok = true;
		} else {
			ok = false;
		}
		return ok;
	}
}
