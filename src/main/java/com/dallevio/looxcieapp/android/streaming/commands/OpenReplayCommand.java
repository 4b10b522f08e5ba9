/*
 * Opens a replay by packing the timestamp, the Base64-decoded stream ID and the stream URI into a
 * binary command buffer, then scheduling it.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;
import com.dallevio.looxcieapp.android.util.Base64Coder;

public class OpenReplayCommand extends DallevioCommand {
	private String streamURI;
	private String streamID;
	private String timestamp;
	
	public OpenReplayCommand(ICommandExecutor service, String streamID, String streamURI, String timestamp) {
		super(service);
		this.streamID = streamID;
		this.streamURI = streamURI;
		this.timestamp = timestamp;
	}

	public boolean execute() {
		setEventID(34833);
		
		byte[] streamIDByte = Base64Coder.decode(streamID);
		byte[] streamURIByte = streamURI.getBytes();
		// The size is 6 header bytes plus two 2-byte length fields plus both payloads, with a
		// minimum of 256. For example, 12 ID bytes and 30 URI bytes need 52, so 256 bytes are used
		// and the tail stays zero.
		byte[] cmd = new byte[Math.max(256, 10 + streamIDByte.length + streamURIByte.length)];
		
		// A non-numeric timestamp throws NumberFormatException here, before anything is scheduled.
		int ts = Integer.parseInt(timestamp);
		cmd[0] = 0x00;
		cmd[1] = 0x04;
		// The timestamp is written big-endian: 1000 becomes 00 00 03 E8.
		cmd[2] = (byte)((ts >> 24) & 0xff);
		cmd[3] = (byte)((ts >> 16) & 0xff);
		cmd[4] = (byte)((ts >> 8) & 0xff);
		cmd[5] = (byte)(ts & 0xff);
		
		ts = streamIDByte.length;
		cmd[6] = (byte)((ts >> 8) & 0xff);
		cmd[7] = (byte)(ts & 0xff);
		System.arraycopy(streamIDByte, 0, cmd, 8, ts);
		int pos = 8+ts;
		
		ts = streamURIByte.length;
		cmd[pos] = (byte)((ts >> 8) & 0xff);
		cmd[pos+1] = (byte)(ts & 0xff);
		System.arraycopy(streamURIByte, 0, cmd, pos+2, ts);
		
		setCommandBuffer(cmd);
		service.schedule(this);
		return true;
	}
	
}
