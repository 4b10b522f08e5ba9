package com.dallevio.looxcieapp.android.util;

import android.os.Handler;

import com.dallevio.looxcieapp.android.logging.LOG;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Mails a clip from the user's own account: SMTP over SSL to smtp.<account domain>:465 with AUTH
 * LOGIN, the clip as a Base64 attachment. Posts ClipShareUtil.MAIL_SEND_SUCCESS or
 * MAIL_SEND_FAILED with the clip id in arg1 and the subject in obj.
 */
public class MailSender implements Runnable {
	private String account;
	private String password;
	private Handler handler;
	private File attachment;
	private int clipId;
	private String subject;
	private String body;
	private String recipients;
	private BufferedReader in;
	private OutputStream out;

	public MailSender(String account, String password, Handler handler) {
		this.account = account;
		this.password = password;
		this.handler = handler;
	}

	public void setAttachmentFile(File attachment) {
		this.attachment = attachment;
	}

	public void setClipId(int clipId) {
		this.clipId = clipId;
	}

	/**
	 * recipients is a list of addresses separated by commas, semicolons or spaces.
	 */
	public void setMailDetails(String subject, String body, String recipients) {
		this.subject = subject;
		this.body = body;
		this.recipients = recipients;
	}

	public void run() {
		int result = ClipShareUtil.MAIL_SEND_SUCCESS;
		try {
			send();
		} catch (Exception e) {
			LOG.E("MailSender: sending failed " + e);
			result = ClipShareUtil.MAIL_SEND_FAILED;
		}
		handler.sendMessage(handler.obtainMessage(result, clipId, 0, subject));
	}

	private void send() throws IOException {
		String host = "smtp." + account.substring(account.indexOf('@') + 1);
		SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, 465);
		// The handshake then also checks that the certificate is issued for host.
		SSLParameters params = socket.getSSLParameters();
		params.setEndpointIdentificationAlgorithm("HTTPS");
		socket.setSSLParameters(params);
		try {
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = socket.getOutputStream();
			command(null, 220);
			command("EHLO localhost", 250);
			command("AUTH LOGIN", 334);
			command(new String(Base64Coder.encode(account.getBytes("UTF-8"))), 334);
			command(new String(Base64Coder.encode(password.getBytes("UTF-8"))), 235);
			command("MAIL FROM:<" + account + ">", 250);
			for (String to : recipients.trim().split("[,; ]+")) {
				command("RCPT TO:<" + to + ">", 250);
			}
			command("DATA", 354);
			String boundary = "dallevio-" + System.currentTimeMillis();
			write("From: " + account + "\r\nTo: " + recipients + "\r\nSubject: " + subject
					+ "\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"" + boundary + "\"\r\n\r\n--"
					+ boundary + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + body.replaceAll("(?m)^\\.", "..") + "\r\n--" + boundary
					+ "\r\nContent-Type: video/mp4; name=\"" + attachment.getName()
					+ "\"\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\""
					+ attachment.getName() + "\"\r\n\r\n");
			// 57 bytes encode to one 76-character line, the longest MIME allows.
			DataInputStream file = new DataInputStream(new FileInputStream(attachment));
			try {
				byte[] chunk = new byte[57];
				for (long left = attachment.length(); left > 0; left -= chunk.length) {
					int len = (int) Math.min(chunk.length, left);
					file.readFully(chunk, 0, len);
					write(new String(Base64Coder.encode(chunk, 0, len)) + "\r\n");
				}
			} finally {
				file.close();
			}
			command("\r\n--" + boundary + "--\r\n.", 250);
			command("QUIT", 221);
		} finally {
			socket.close();
		}
	}

	private void write(String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	/**
	 * Sends the line (none for the greeting) and reads the reply, whose last line has a space
	 * after the code.
	 */
	private void command(String line, int expected) throws IOException {
		if (line != null) {
			write(line + "\r\n");
			out.flush();
		}
		String reply;
		do {
			reply = in.readLine();
			if (reply == null) {
				throw new IOException("Connection closed");
			}
		} while (reply.length() > 3 && reply.charAt(3) == '-');
		if (!reply.startsWith(Integer.toString(expected))) {
			throw new IOException(reply);
		}
	}
}
