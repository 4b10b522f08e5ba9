package com.dallevio.looxcieapp.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.streaming.PingAsynMessage;
import com.dallevio.looxcieapp.android.streaming.UserContact;
import com.dallevio.looxcieapp.android.streaming.commands.DallevioCommand;
import com.dallevio.looxcieapp.android.streaming.commands.PingCommand;

import java.util.ArrayList;

/**
 * Debug screen: pings a friend through the control server and lists the round-trip time of each
 * reply (from the TS1 the ping carried out and back).
 */
public class PingActivity extends DallevioBaseActivity {

	private TextView log;

	@Override
	protected void initUI() {
		setContentView(R.layout.server_log);
		log = (TextView) findViewById(R.id.log);
		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectFriend();
			}
		});
	}

	private void selectFriend() {
		final ArrayList<String> users = UserContact.getAllDallevioUsernames();
		new AlertDialog.Builder(this).setItems(users.toArray(new String[users.size()]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				log.append("Ping " + users.get(item) + "\n");
				DallevioCommand command = new PingCommand(getExecutor(), users.get(item));
				command.execute();
			}
		}).show();
	}

	/**
	 * TS1 is "seconds.milliseconds" with the milliseconds not zero-padded, so the two parts are
	 * read separately.
	 */
	@Override
	protected void onPingReplyReceived(PingAsynMessage msg) {
		String[] sent = msg.timestamp1.split("\\.");
		long sentMillis = Long.parseLong(sent[0]) * 1000 + Long.parseLong(sent[1]);
		log.append(msg.originator + ": " + (System.currentTimeMillis() - sentMillis) + " ms\n");
	}

	@Override
	protected void handleResponseMessage(Message msg) {
	}

	@Override
	protected DALLEVIO_ACTIVITY_CONNECTION_TYPE getActivityType() {
		return DALLEVIO_ACTIVITY_CONNECTION_TYPE.CONN_TYPE_INTERNET_ONLY;
	}
}
