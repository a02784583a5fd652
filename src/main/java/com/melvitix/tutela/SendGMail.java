/*
 * Builds and sends one MIME mail through jakarta.mail. The setters and addAttachment fill the
 * fields; send then opens a session from them and passes this object as the Authenticator, so the
 * library calls getPasswordAuthentication for the login given to the constructor. Host and port
 * are read from the system properties when the object is created, so those properties take effect
 * only if they are set before construction.
 */
package com.melvitix.tutela;

import java.util.Date;
import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Sends one mail over SMTP with the account's login: the body first, then the attached files.
 * The server is the mail.smtp.host and mail.smtp.port system properties, by default the mail
 * service's submission port.
 */
public class SendGMail extends Authenticator {

	private String mUser;
	private String mPassword;
	private String[] mTo;
	private String mFrom;
	private String mSubject;
	private String mBody;
	private String mHost = System.getProperty("mail.smtp.host", "smtp.gmail.com");
	private String mPort = System.getProperty("mail.smtp.port", "587");
	private Multipart mMultipart = new MimeMultipart();

	public SendGMail() {
	}

	public SendGMail(String user, String password) {
		mUser = user;
		mPassword = password;
	}

	public void setTo(String[] to) {
		mTo = to;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public String getServerUrl() {
		return mHost;
	}

	/**
	 * Each call appends one part to the shared multipart, which send later uses as the whole
	 * message content.
	 */
	public void addAttachment(String filename) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.attachFile(filename);
		mMultipart.addBodyPart(part);
	}

	public boolean send() throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", mHost);
		props.put("mail.smtp.port", mPort);
		props.put("mail.smtp.auth", "true");
		// With auth on and STARTTLS requested, the session asks this object for the user and
		// password before sending.
		props.put("mail.smtp.starttls.enable", "true");

		MimeMessage msg = new MimeMessage(Session.getInstance(props, this));
		msg.setFrom(new InternetAddress(mFrom));
		InternetAddress[] to = new InternetAddress[mTo.length];
		for (int i = 0; i < mTo.length; i++) {
			to[i] = new InternetAddress(mTo[i]);
		}
		msg.setRecipients(MimeMessage.RecipientType.TO, to);
		msg.setSubject(mSubject, "UTF-8");
		msg.setSentDate(new Date());

		MimeBodyPart text = new MimeBodyPart();
		text.setText(mBody, "UTF-8");
		// Index 0 places the text ahead of every attachment added earlier, whatever order the
		// calls came in.
		mMultipart.addBodyPart(text, 0);
		msg.setContent(mMultipart);

		Transport.send(msg);
		return true;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(mUser, mPassword);
	}
}
