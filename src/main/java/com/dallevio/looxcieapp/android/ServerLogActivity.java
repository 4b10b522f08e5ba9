/*
 * Shows a server log that is requested when the screen starts. On Send, it writes user, server,
 * network and device details plus the log text to a timestamped file on external storage, then
 * opens an email chooser with that file attached. The file name is set once in initUI, so repeated
 * sends from one screen write to the same file.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.util.DallevioPreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ServerLogActivity extends DallevioBaseActivity {

	private TextView log;
	private Button email;
	/**
	 * Minute precision, so screens opened within the same minute produce the same file name.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HHmm" );
	private String attachementName;

	public ServerLogActivity() {
	}

	private void sendEmail() {
		String emails[] = {"dev1@mail.example","dev2@mail.example","dev3@mail.example","dev4@mail.example","dev5@mail.example","dev6@mail.example", "dev7@mail.example"};
		String subject = "Server Log";
		StringBuffer buffer = new StringBuffer(subject);
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Server Log");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,buffer.toString());
		// Attaches the same path that copyfile writes: the external storage root followed by
		// attachementName.
		emailIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(Environment.getExternalStorageDirectory()+attachementName)));
		startActivity(Intent.createChooser(emailIntent, "Server Log"));
	}

	/**
	 * Writes the header lines and then the log text. FileOutputStream truncates an existing file
	 * first. Errors are only printed, and the caller still sends the email afterwards.
	 */
	private void copyfile(String dtFile) {

		OutputStream out = null;

		try {
			File f2 = new File(dtFile);
			f2.createNewFile();
			out = new FileOutputStream(f2);

			StringBuffer buffer = new StringBuffer();
			buffer.append("\n").append("Username :" + theApp.getUsername());
			String uri = DallevioPreferenceManager.getPreferedControlServerURL();
			buffer.append("\n").append("Server :" + uri);
			ConnectivityManager mConnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnMan.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, and the network line is
			// then omitted.
			if (info != null ) {
				buffer.append("\n").append("Current Network :" + info.getTypeName());
			}
			TimeZone tz = Calendar.getInstance().getTimeZone();
			buffer.append("\n").append("Time zone :" + tz.getDisplayName());
			buffer.append("\n").append("BRAND :" + Build.BRAND);
			buffer.append("\n").append("DEVICE :" + Build.DEVICE);
			buffer.append("\n").append("MANUFACTURER :" + Build.MANUFACTURER);
			buffer.append("\n").append("MODEL :" + Build.MODEL);
			buffer.append("\n").append("SDK :" + Build.VERSION.RELEASE);

			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String operatorName = " " + telephonyManager.getNetworkOperatorName();
			buffer.append("\n").append("carrier :" + operatorName);
			buffer.append("\n");
			out.write(buffer.toString().getBytes());
			out.write(log.getText().toString().getBytes());
			out.close();

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			System.out.println(e.getMessage());

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}

	@Override
	protected void initUI () {
		setContentView(R.layout.server_log);
		log = (TextView)findViewById(R.id.log);
		email = (Button)findViewById(R.id.send);
		email.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Runs on a background thread so the file is fully written before the email
				// chooser starts.
				new Thread(new Runnable() {
					public void run()
					{
						copyfile(Environment.getExternalStorageDirectory()+attachementName);
						sendEmail();
					}
				}).start(); 
			}
		});	
		setAttachmentName();
	}

	@Override
	public void initCommands() {
		super.initCommands();
		// Requests the log from the connection; the text arrives as message 1096, handled below.
		mConnection.getServerLog();
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}

	@Override
	protected void handleResponseMessage(Message msg) {
		// Only message 1096 is handled, and its obj is expected to be a String.
		switch(msg.what) {
			case 1096:
				log.setText((String)msg.obj);
				break;
		}
	}

	private void setAttachmentName() {
		Date now = new Date(System.currentTimeMillis());
		String format = df.format(now);
		// The leading slash is needed because the name is appended directly to the external
		// storage directory path.
		attachementName = "/server-log-" + format + ".txt"; 
	}
}
