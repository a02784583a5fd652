package com.melvitix.networklibrary;

import android.os.AsyncTask;
import android.util.Log;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;

/**
 * Reads one file from the black box over SFTP. Parameters are the remote folder and the file
 * name; the result is the file's bytes, or an empty array when the transfer fails.
 */
public class SFtpDownloadData extends AsyncTask<String, Void, byte[]> {

	@Override
	protected byte[] doInBackground(String... params) {
		Session session = null;
		try {
			session = SFtpUploadFile.openSession();
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			sftp.cd(params[0]);
			sftp.get(params[1], out);
			sftp.exit();
			return out.toByteArray();
		} catch (Exception e) {
			Log.d("Melvitix", "SFtpDownloadData: " + e);
			return new byte[0];
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}
}
