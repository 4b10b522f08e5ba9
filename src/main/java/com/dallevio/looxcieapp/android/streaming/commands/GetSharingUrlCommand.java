/*
 * Asks for a sharing URL for one stream and media type. execute stamps a fixed event ID and
 * schedules itself, and both values are exposed unchanged through getters.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public class GetSharingUrlCommand extends DallevioCommand {
	String streamId;
	String mediaType;
	
	public GetSharingUrlCommand(ICommandExecutor service, String streamId,
            String mediaType) {
        super(service);
        this.streamId = streamId;
        this.mediaType = mediaType;
    }

	public boolean execute() {
		setEventID(1121);
		service.schedule(this);
		return true;
	}	
	
	public String getStreamId() {
		return streamId;
	}
	
	public String getMediaType() {
		return mediaType;
	}
	
}
