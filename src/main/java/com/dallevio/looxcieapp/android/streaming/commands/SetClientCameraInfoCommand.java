/*
 * Schedules event 40967 with a firmware version and a camera ID. Execute puts neither into a
 * buffer or param, so both are exposed only through the getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class SetClientCameraInfoCommand extends DallevioCommand {
	private String firmwareVersion;
	private String cameraId;
	public SetClientCameraInfoCommand(ICommandExecutor service, String firmwareVersion, String cameraId) {
		super(service);
		this.firmwareVersion = firmwareVersion;
		this.cameraId = cameraId;

	}
	@Override
	public boolean execute() {
		setEventID(40967);
		service.schedule(this);
		return true;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getCameraId() {
		return cameraId;
	}

}
