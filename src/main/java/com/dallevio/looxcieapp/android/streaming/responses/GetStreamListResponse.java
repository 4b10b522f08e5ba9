/*
 * Parses a server reply that lists streams. The top-level fields give the query's category,
 * access, type, newest and oldest timestamps, limit and completion code. Each element of the
 * streams array becomes a ChannelStream. Values are read through the getValue, getIntValue and
 * getLongValue helpers inherited from GenericResponse, and getEventCode reports 1120.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import com.dallevio.looxcieapp.android.streaming.ChannelStream;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder.JsonKey;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStreamListResponse extends GenericResponse{
	
	private String category;
	private String access;
	private String type;
	private ArrayList<ChannelStream> streamList;
	private long newestTS;
	private long oldestTS;
	private int limit;
	private int completionCode;

	
	@Override
	public void parse(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		// Recreated on each parse, so a repeated call replaces the list instead of appending to
		// it; before the first parse, getStreamsList returns null.
		streamList = new ArrayList<ChannelStream>();
		completionCode = getIntValue(json,JsonKey.CompletionCode.getKey());
		category = getValue(json, JsonKey.Category.getKey());
		access = getValue(json, JsonKey.Access.getKey());
		type = getValue(json, JsonKey.Type.getKey());
		newestTS = getLongValue(json, JsonKey.NewestTS.getKey());
		oldestTS = getLongValue(json, JsonKey.OldestTS.getKey());
		limit = getIntValue(json, JsonKey.Limit.getKey());
		// Without the streams key the list is left empty, not null.
		if (json.has(JsonKey.Streams.getKey())) {
			JSONArray array = json.getJSONArray(JsonKey.Streams.getKey());
			for (int i=0; i<array.length();i++) {
				JSONObject item = array.getJSONObject(i);
				ChannelStream cStream = new ChannelStream();
				// Each property is set only when its key is present, so absent ones keep whatever
				// ChannelStream holds by default. A present value must still convert, e.g. a
				// non-numeric Seconds makes getInt throw JSONException and aborts the whole parse.
				if (item.has(JsonKey.Status.getKey())) {
				
					cStream.setStatus(item.getString(JsonKey.Status.getKey()));
				}
				if (item.has(JsonKey.UserName.getKey())) {
				
					cStream.setUserName(item.getString(JsonKey.UserName.getKey()));
				}
				
				if (item.has(JsonKey.DisplayName.getKey())) {
				
					cStream.setDisplayName(item.getString(JsonKey.DisplayName.getKey()));
				}
				if (item.has(JsonKey.UUID.getKey())) {
				
					cStream.setUUID(item.getString(JsonKey.UUID.getKey()));
				}
				if (item.has(JsonKey.StreamID.getKey())) {
				
					cStream.setStreamID(item.getString(JsonKey.StreamID.getKey()));
				}
				if (item.has(JsonKey.StreamURI.getKey())) {
				
					cStream.setStreamURI(item.getString(JsonKey.StreamURI.getKey()));
				}
				if (item.has(JsonKey.Seconds.getKey())) {
				
					cStream.setSeconds(item.getInt(JsonKey.Seconds.getKey()));
				}
				if (item.has(JsonKey.Title.getKey())) {
				
					cStream.setTitle(item.getString(JsonKey.Title.getKey()));
				}
				if (item.has(JsonKey.TS.getKey())) {
				
					// Each stream's TS is stored as a string, whereas the top-level newest and
					// oldest timestamps are read as longs.
					cStream.setTimestamp(item.getString(JsonKey.TS.getKey()));
				}
				if (item.has(JsonKey.Life.getKey())) {
				
					cStream.setLife(item.getString(JsonKey.Life.getKey()));
				}
				if (item.has(JsonKey.Video.getKey())) {
				
					cStream.setVideoURL(item.getString(JsonKey.Video.getKey()));
				}
				if (item.has(JsonKey.Access.getKey())) {
				
					cStream.setAccess(item.getString(JsonKey.Access.getKey()));
				}
				
				// Every array element adds a stream, even one with none of the known keys.
				streamList.add(cStream);
				
			}
		}
	}
	public String getCategory() {
		return category;
	}

	public String getAccess() {
		return access;
	}

	public String getType() {
		return type;
	}

	public long getNewestTS() {
		return newestTS;
	}

	public long getOldestTS() {
		return oldestTS;
	}

	public int getLimit() {
		return limit;
	}

	public ArrayList<ChannelStream> getStreamsList() {
		return streamList;
	}
	
	public int getCompletionCode() {
		return completionCode;
	}

	
	@Override
	public int getEventCode() {
		return 1120;
	}
}
