package com.melvitix.networklibrary;

import android.os.AsyncTask;
import android.util.Log;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * Stores one local file on the black box over SFTP. Parameters are the local path and the remote
 * folder; the result is true when the file was stored.
 */
public class SFtpUploadFile extends AsyncTask<String, Void, Boolean> {

	/**
	 * Opens a session to the box with the login SFtpUploadThread uses.
	 */
	static Session openSession() throws JSchException {
		Session session = new JSch().getSession(SFtpUploadThread.SFTPUSER, TCPClient.SERVER_IP, SFtpUploadThread.SFTPPORT);
		session.setPassword(SFtpUploadThread.SFTPPASS);
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect();
		return session;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Session session = null;
		try {
			session = openSession();
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			sftp.cd(params[1]);
			sftp.put(params[0], ".", ChannelSftp.OVERWRITE);
			sftp.exit();
			return true;
		} catch (Exception e) {
			Log.d("Melvitix", "SFtpUploadFile: " + e);
			return false;
		} finally {
			if (session != null) {
				session.disconnect();
			}
		}
	}
}
