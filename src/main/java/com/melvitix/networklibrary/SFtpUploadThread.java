/*
 * Uploads one local file to a remote host over SFTP on its own thread, reporting each stage to a
 * Handler as Message.what codes. run() connects a JSch session, opens an SFTP channel, changes to
 * the upload directory, then copies the file in 256 KiB chunks and sends a progress message after
 * each chunk. Calling interrupt() on the thread ends the copy after the current chunk and produces
 * a cancel message instead of a completion message. Each failure is reported as one error message
 * with a short text, and the finally block releases whatever was opened. Exit() depends on the
 * session that run() creates.
 */
package com.melvitix.networklibrary;

import android.os.Handler;
import android.os.Message;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 *<code><pre>
 * SFtpUploadThread Class :
 * SFTP File Transfer Class
 * </pre></code>
 */

public class SFtpUploadThread extends Thread{

	//Message Define
	private static final int MESSAGE_UPLOAD_STARTED         = 1000;
	/**
	 * The receiving Handler gets these values as Message.what and must compare against the same
	 * numbers, because the constants are private.
	 */
	private static final int MESSAGE_UPLOAD_COMPLETE        = 1001;
	private static final int MESSAGE_UPDATE_PROGRESS_BAR    = 1002;
	private static final int MESSAGE_UPLOAD_CANCELED        = 1003;
	private static final int MESSAGE_CONNECTING_STARTED     = 1004;
	private static final int MESSAGE_ENCOUNTERED_ERROR      = 1005;
	private static final int MESSAGE_UPZIP_STARTED          = 1006;
	private static final int MESSAGE_UPZIP_COMPLETE         = 1007;
	
	//Default Value
	private static final int UPLOAD_BUFFER_SIZE = 262144;

	private String SFTPHOST = null;
	static final int SFTPPORT = 22;
	static final String SFTPUSER = "root";
	public static final String SFTPPASS = "SFTP_PASSWORD_PLACEHOLDER";
	private String DIR = "/mnt/mmc/";

	private Session session = null;
	private Handler parentHandler;
	private String inputFile = "";
	private String outputFile;
	/**
	 * Remote directory entered before the put, so a relative outputFile ends up inside it.
	 */
	private String uploadDir = DIR;

	public SFtpUploadThread(Handler _parentHandler, String _ip, String _input, String _output) {

		if (_ip != null) {
			SFTPHOST = _ip;
		}

		if (_input != null) {
			inputFile = _input;
		}

		if (_output != null) {
			outputFile = _output;
		}
		else{
			// With no output name the remote file takes the last path element of the input, for
			// example "/sdcard/a/fw.bin" becomes "fw.bin".
			outputFile = new File(inputFile).getName();
		}
		parentHandler = _parentHandler;
	}

	@Override
	public void run() {

		FileInputStream in = null;
		// Sent before any network work, with the host in obj, so the UI can show the connect phase
		// even if getSession or connect then fails.
		Message msg = Message.obtain(parentHandler,MESSAGE_CONNECTING_STARTED, 0, 0, SFTPHOST);
		parentHandler.sendMessage(msg);

		JSch jsch = new JSch();

		Channel channel = null;
		ChannelSftp channelSftp = null;

		try {

			session = jsch.getSession(SFTPUSER,SFTPHOST,SFTPPORT);
			session.setPassword(SFTPPASS);

			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");

			session.setConfig(config);
			session.connect();

			channel = session.openChannel("sftp");
			channel.connect();

			channelSftp = (ChannelSftp)channel;
			// cd must come before put because outputFile is relative; a missing directory raises
			// SftpException and is reported as "Error: File Upload!".
			channelSftp.cd(uploadDir);

			File f = new File(inputFile);
			in = new FileInputStream(f);

			long fileLength = f.length();
			long totalRead = 0;
			Message msg2;
			// Integer division truncates, so 1,000,000 bytes is reported as 976 KB in arg1, and
			// files under 1024 bytes report 0.
			int fileSizeInKB = (int)(fileLength/1024);

			msg2 = Message.obtain(parentHandler, MESSAGE_UPLOAD_STARTED, fileSizeInKB, 0, f.getName());
			if (parentHandler != null) {
				parentHandler.sendMessage(msg2);
			}

			// OVERWRITE replaces any existing remote file of the same name rather than appending
			// to it.
			OutputStream out = channelSftp.put(outputFile, ChannelSftp.OVERWRITE);
			byte[] buff = new byte[UPLOAD_BUFFER_SIZE];

			if (out != null) {

				int read;

				// The loop ends on end of file (read returns -1) or when the thread has been
				// interrupted, so a cancel takes effect within one chunk; bytes already written
				// stay in the remote file.
				do {
					read = in.read(buff, 0, buff.length);

					if (read > 0) {
						out.write(buff, 0, read);
						totalRead += read;

						// Progress is cumulative, so after the first full chunk arg1 is
						// 262144/1024 = 256, and the last message matches the file size in KB.
						int totalReadInKB = (int) (totalRead/1024);
						msg2 = Message.obtain(parentHandler, MESSAGE_UPDATE_PROGRESS_BAR, totalReadInKB, 0);

						if (parentHandler != null) {
							parentHandler.sendMessage(msg2);
						}
					}

					out.flush();

				} while (read >= 0 && !this.isInterrupted());
				out.close();

				// The interrupt flag is checked again here to tell a finished copy from a
				// cancelled one.
				if (!this.isInterrupted()) {
					msg2 = Message.obtain(parentHandler, MESSAGE_UPLOAD_COMPLETE);
					if (parentHandler != null)
						parentHandler.sendMessage(msg2);
				}
				else {
					msg2 = Message.obtain(parentHandler, MESSAGE_UPLOAD_CANCELED);
					if (parentHandler != null)
						parentHandler.sendMessage(msg2);
				}
			}

		} catch (SftpException e1) {
			String errorMessage = "Error: File Upload!";
			msg = Message.obtain(parentHandler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
			if (parentHandler != null) {
				parentHandler.sendMessage(msg);
			}
			e1.printStackTrace();
		} catch (FileNotFoundException e) {
			// This catch must stay ahead of the IOException catch, since FileNotFoundException is
			// a subclass and Java rejects an unreachable catch.
			String errorMessage = "Error: File not found!";
			msg = Message.obtain(parentHandler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
			if (parentHandler != null) {
				parentHandler.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (IOException e) {
			String errorMessage = "Error: Uploading File";
			msg = Message.obtain(parentHandler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
			if (parentHandler != null) {
				parentHandler.sendMessage(msg);
			}
			e.printStackTrace();
		} catch (JSchException e) {
			// JSchException comes from getSession, session.connect, openChannel or
			// channel.connect, so it covers every failure before the SFTP directory change.
			String errorMessage = "Error: Connect Server";
			msg = Message.obtain(parentHandler, MESSAGE_ENCOUNTERED_ERROR, 0, 0, errorMessage);
			if (parentHandler != null) {
				parentHandler.sendMessage(msg);
			}
			e.printStackTrace();
		} finally {

			// Resources may not have been opened if connecting failed
			try {
				// Each resource is null-checked because the try may have failed before opening it;
				// they are closed from the local file outward to the session.
				if (in != null) {
					in.close();
				}
				if (channelSftp != null) {
					channelSftp.exit();
				}
				if (channel != null) {
					channel.disconnect();
				}
				if (session != null) {
					Exit();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requires the session created in run(); called before run() has created it, session is still
	 * null and this dereferences it.
	 */
	public void Exit(){
		session.disconnect();
	}	
}
