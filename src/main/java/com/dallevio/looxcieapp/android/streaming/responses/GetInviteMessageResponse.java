/*
 * Parses a JSON reply that lists invitation messages and sorts them into received, sent or
 * accepted lists according to its "MsgType" field. Each "MsgList" element is a string parsed by
 * InviteAsynMessage.parse. Received messages are deduplicated by originator and sent ones by
 * friend, while accepted messages are kept as they come. The three lists are carried across
 * processes through Parcel.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallevio.looxcieapp.android.streaming.InviteAsynMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInviteMessageResponse implements Parcelable, Serializable {


    private static final long serialVersionUID = -8780631599455443404L;

    public static GetInviteMessageResponse parse (JSONObject json) throws JSONException {
        GetInviteMessageResponse entry = new GetInviteMessageResponse();
        // optJSONArray and optString make missing fields non-fatal: with no "MsgList" all lists
        // stay empty, and with no "MsgType" the type is an empty string, so no branch below
        // matches.
        JSONArray array = json.optJSONArray("MsgList");
        entry.responseType = json.optString("MsgType");
        InviteAsynMessage message = null;
        String jsonMsg = null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                jsonMsg = array.getString(i);
                message = InviteAsynMessage.parse(jsonMsg);
                // Only the first message from each originator is kept; e.g. originators A, B, A
                // give the list A, B. A type other than R, S or A drops every message.
                if ("R".equals(entry.responseType)) {
                    if(hasMessageReceived(message.getOriginator(),entry.receivedInvitations)){
                        continue;
                    }else{
                    entry.receivedInvitations.add(message);
                    }
                } else if ("S".equals(entry.responseType)) {
                    
                    if(hasMessageSent(message.getFriend(),entry.sendInvitations)){
                        continue;
                    }else{
                    entry.sendInvitations.add(message);
                    }
                } else if ("A".equals(entry.responseType)) {
                    // Accepted messages are added without any duplicate check.
                    entry.acceptedInvitations.add(message);
                }
            }            
            
        }

        
        
        return entry;
    }
        
    /**
     * Returns true as soon as a stored message has an equal friend value; isDuplicate stays false
     * and is returned only when no match is found.
     */
    private static boolean hasMessageSent(String friend, List<InviteAsynMessage> sendInvitations){
        boolean isDuplicate = false;
        for(InviteAsynMessage msg:sendInvitations){
            if(msg.getFriend().equals(friend))
                return true;
            }
        return isDuplicate;
    }
    
    /**
     * Same linear check as hasMessageSent, but it compares originators; it is called with
     * receivedInvitations.
     */
    private static boolean hasMessageReceived(String originator, List<InviteAsynMessage> sendInvitations){
        boolean isDuplicate = false;
        for(InviteAsynMessage msg:sendInvitations){
            if(msg.getOriginator().equals(originator))
                return true;
            }
        return isDuplicate;
    }

    public List<InviteAsynMessage> acceptedInvitations = new ArrayList<InviteAsynMessage>();

    public List<InviteAsynMessage> receivedInvitations = new ArrayList<InviteAsynMessage>();

    public List<InviteAsynMessage> sendInvitations = new ArrayList<InviteAsynMessage>();

    public String responseType;

    public GetInviteMessageResponse() {

    }

    /**
     * Reads the three lists in the order writeToParcel writes them; responseType is not in the
     * parcel, so it is null on a rebuilt object.
     */
    private GetInviteMessageResponse(Parcel in) {
        in.readList(acceptedInvitations, getClass().getClassLoader());
        in.readList(receivedInvitations, getClass().getClassLoader());
        in.readList(sendInvitations, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(acceptedInvitations);
        dest.writeList(receivedInvitations);
        dest.writeList(sendInvitations);
    }

    public static final Parcelable.Creator<GetInviteMessageResponse> CREATOR = new Parcelable.Creator<GetInviteMessageResponse>() {
        @Override
        public GetInviteMessageResponse createFromParcel(Parcel in) {
            return new GetInviteMessageResponse(in);
        }

        @Override
        public GetInviteMessageResponse[] newArray(int size) {
            return new GetInviteMessageResponse[size];
        }
    };
}
