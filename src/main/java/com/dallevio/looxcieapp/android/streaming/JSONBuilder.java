/*
 * Builds the JSON request strings that the client sends to a command-based server, and reads
 * fields back out of server replies. Most request builders create a fresh JSONObject, put a
 * CommandType name under the Command key (the contact imports use Cmd instead), add fields under
 * wire names from JsonKey, and return the serialized text. build() sends typed request objects to
 * the private builders by runtime type. Several builders also read shared static state at call
 * time: device make and model from DeviceDetails, the device id and last known coordinates from
 * SidekickApp, and the default Locale. The getValue, getIntValue and getLongValue helpers back the
 * reply parsers create and creatImportContact, and they turn missing, null or mistyped fields into
 * fallback values.
 */
package com.dallevio.looxcieapp.android.streaming;

import android.text.TextUtils;
import android.util.Log;

import com.dallevio.looxcieapp.android.AppInfo;
import com.dallevio.looxcieapp.android.DeviceDetails;
import com.dallevio.looxcieapp.android.SidekickApp;
import com.dallevio.looxcieapp.android.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
	
	/**
	 * Domain name sent in every AccessData MessageList entry. Both profile builders and the
	 * account status builder read it, so changing it moves all three requests to another domain.
	 */
	private static final String TABLE_USER = "User";
	/**
	 * Field names requested by buildJsonAccountStatus. Each field becomes one MessageList entry,
	 * in this array's order. The names reuse the JsonKey wire strings, so renaming a JsonKey
	 * string also changes which server field is asked for.
	 */
	private static final String[] ACCOUNT_COLUMNS = {
		JsonKey.UpstreamKbytes.getKey(),
		JsonKey.UpstreamSeconds.getKey(),
		JsonKey.DownstreamKbytes.getKey(),
		JsonKey.DownstreamSeconds.getKey(),
		JsonKey.ViewingSeconds.getKey(),
		JsonKey.ViewingKbytes.getKey()
	};
	/**
	 * Index order matters: buildJsonSetProfileInfo pairs PROFILE_COLUMNS[i] with the i-th of
	 * {fName, lName, number}, so reordering this array sends each value under the wrong field.
	 * These are the Firstname/Lastname keys (lower-case n), which are distinct from
	 * FirstName/LastName.
	 */
	private static final String[] PROFILE_COLUMNS = {
		JsonKey.Firstname.getKey(),
		JsonKey.Lastname.getKey(),
		JsonKey.PhoneNumber.getKey()
	};
	
	/**
	 * Maps each constant to the literal key string used on the wire. The constant name and the
	 * string do not always match: Email sends "EmailID", OS sends "Model", Res sends "res",
	 * Orientation sends "Orient" and Serach sends "Search". Renaming a constant leaves the
	 * protocol unchanged. Editing the string in parentheses changes what every builder and parser
	 * using it sends or reads.
	 */
	public enum JsonKey {
		Command ("Command"),
		Email ("EmailID"),
		Password ("Password"),
		PhoneNumber ("PhoneNumber"),
		MobileDevice ("MobileDevice"),
		Manufacturer ("Manufacturer"),
		/**
		 * Carries DeviceDetails.getModel() in buildJsonDeviceInfo, under the key "Model".
		 */
		OS ("Model"),
		FirstName ("FirstName"),
		LastName ("LastName"),
		OldPassword ("OldPassword"),
		NewPassword ("NewPassword"),
		CompleteCode ("CompleteCode"),
		Message ("Message"),
		UserName ("UserName"),
		Status ("Status"),
		/**
		 * Differs from UserName only in the case of the n. buildJsonLoginInfo uses this spelling
		 * and the other builders use UserName, so the two are not interchangeable.
		 */
		Username ("Username"),
		UserNameType ("UserNameType"),
		Originator ("Originator"),
		UserList ("UserList"),
		Friend ("Friend"),
		CompletionCode ("CompletionCode"),
		FriendRespondAction ("FriendRespondAction"),
		URI ("URI"),
		MsgID ("MsgID"),
		MsgType ("MsgType"),
		GetInfoRsp ("GetInfoRsp"),
		PendingSentInvites ("PendingSentInvites"),
		PendingRcvdInvites ("PendingRcvdInvites"),
		Type ("Type"),
		Code ("Code"),
		VerifyRsp ("VerifyRsp"),
		PushType ("PushType"),
		PushToken ("PushToken"),
		PhoneNumberVerified ("PhoneNumberVerified"),
		EmailVerified ("EmailVerified"),
		Cmd ("Cmd"),
		SID ("SID"),
		Src ("Src"),
		Contacts ("Contacts"),
		Locale ("Locale"),
		EID ("EID"),
		Token ("Token"),
		LoginDomain ("LoginDomain"),
		UserLogin ("UserLogin"),
		ClientNonce ("ClientNonce"),
		ChallengeResponse ("ChallengeResponse"),
		Method ("Method"),
		MessageList ("MessageList"),
		DomainName ("DomainName"),
		FieldName ("FieldName"),
		AccessDataRsp ("AccessDataRsp"),
		PhoneVerified ("PhoneVerified"),
		UpstreamKbytes ("UpstreamKbytes"),
		UpstreamSeconds ("UpstreamSeconds"),
		DownstreamKbytes ("DownstreamKbytes"),
		DownstreamSeconds ("DownstreamSeconds"),
		ViewingSeconds ("ViewingSeconds"),
		ViewingKbytes ("ViewingKbytes"),
		Value ("Value"),
		SerialNumber ("SerialNumber"),
		Headset ("Headset"),
		BroadcastToken ("BroadcastToken"),
		Open ("Open"),
		Login ("Login"),
		StreamURI ("StreamURI"),
		ThumbnailURI ("ThumbnailURI"),
		StreamID ("StreamID"),
		SessionID ("SessionID"),
		ID ("ID"),
		Register ("Register"),
		accept ("accept"),
		deny ("deny"),
		spam ("spam"),
		Logout ("Logout"),
		DisplayThumbnail ("DisplayThumbnail"),
		Thumbnail ("Thumbnail"),
		/**
		 * Lower-case "res" on the wire. buildJsonThumbnail puts the resolution argument under it.
		 */
		Res ("res"),
		NameType ("NameType"),
		Limit ("Limit"),
		Offset ("Offset"),
		Source ("Source"),
		ContactData ("ContactData"),
		ContactName ("ContactName"),
		AF ("AF"),
		Firstname ("Firstname"),
		Lastname ("Lastname"),
		CN ("CN"),
		NT ("NT"),
		ContactList ("ContactList"),
		TargetUser ("TargetUser"),
		TS1 ("TS1"),
		TS2 ("TS2"),
		TS3 ("TS3"),
		Version ("Version"),
		ReplayList ("ReplayList"),
		Counter ("Counter"),
		ReplayCount ("ReplayCount"),
		ReplayLastTs ("ReplayLastTs"),
		JsonString ("JsonString"),
		Seq ("Seq"),
		Action ("Action"),
		Viewers ("Viewers"),
		Title ("Title"),
		MarketingEmail ("MarketingEmail"),
		Update ("Update"),
		SearchString ("SearchString"),
		DisplayName ("DisplayName"),
		UserId ("UserId"),
		Location ("Location"),
		City ("City"),
		State ("State"),
		Zip ("Zip"),
		Country ("Country"),
		UUID ("UUID"),
		Like ("Like"),
		Comment ("Comment"),
		CommentList ("CommentList"),
		Video ("Video"),
		BR ("BR"),
		FriendStatus ("FriendStatus"),
		Event ("Event"),
		SystemMessages ("SystemMessages"),
		Messages ("Messages"),
		Msg ("Msg"),
		ContentType ("ContentType"),
		Data ("Data"),
		EventNewStream ("EventNewStream"),
		AcceptedInvites ("AcceptedInvites"),
		SysMsgCount ("SysMsgCount"),
		Name ("Name"),
		LiveCount ("LiveCount"),
		Category ("Category"),
		Access ("Access"),
		Streams ("Streams"),
		TS ("TS"),
		Seconds ("Seconds"),
		Life ("Life"),
		NewerThan ("NewerThan"),
		OlderThan ("OlderThan"),
		NewestTS ("NewestTS"),
		OldestTS ("OldestTS"),
		BySystem ("BySystem"),
		SNID ("SNID"),
		AuthToken ("AuthToken"),
		Site ("Site"),
		Reason ("Reason"),
		Time ("Time"),
		FN ("FN"),
		LN ("LN"),
		LooxUsr ("LooxUsr"),
		OrderBy ("OrderBy"),
		ASC ("ASC"),
		Broadcaster ("Broadcaster"),
		Facebook ("Facebook"),
		Twitter ("Twitter"),
		Orientation ("Orient"),
		Camera("Camera"),
		/**
		 * Sends "Search". Both buildJsonGetStreamList overloads put the search text under it.
		 */
		Serach("Search"),
		FbEmail("FbEmail"),
		StreamList("StreamList"),
		CategoryID("CategoryID"),
		MostViewed("MostViewed"),
		Install("Install"),
		DeviceID("DeviceID"),
		Brand_id("Brand_id"),
		Referrer("Referrer"),
		RefId("RefId"),
		InstallDate("InstallDate"),
		Duration("Duration"),
		AppInfo("AppInfo"),
		LXFirmwareVersion("LXFirmwareVersion"),
		LXCameraID("LXCameraID"),
		Views("Views"),
		Geo("Geo"),
		Latitude("Latitude"),
		Longitude("Longitude"),
		Altitude("Altitude"),
		FacebookID("FacebookID");
		
		/**
		 * The wire string. It is final and set once per constant by the constructor.
		 */
		private final String key;
		
		private JsonKey(String k) {
			key = k;
		}
		
		public String getKey() {
			return key;
		}
	}
	
	/**
	 * Holds protocol values rather than keys. It has one constant, whose getValue() returns the
	 * same text as its name.
	 */
	public enum JsonValue {
		EventBroadcastStopped ("EventBroadcastStopped");
		
		private final String val;
		private JsonValue(String v) {
			val = v;
		}
		
		public String getValue() {
			return val;
		}
	}
	
	/**
	 * The private constructor stops instantiation. Every member is static and called through the
	 * class name.
	 */
	private JSONBuilder() {}
	
	/**
	 * Serializes a request chosen by its runtime type. The first matching instanceof branch wins,
	 * so an object that is a subtype of more than one listed type goes to the earlier branch.
	 * JSONObject and JSONArray inputs are serialized as they are. Any unlisted type throws
	 * JSONException instead of returning a default.
	 */
	public static String build(Object request) throws JSONException {
		String jsonString = null;
		// A null request gives the text of JSONObject.NULL, the four characters null, rather than
		// a Java null or an exception.
		if (request == null) jsonString = JSONObject.NULL.toString();
		else if (request instanceof JSONObject) jsonString = request.toString();
		else if (request instanceof JSONArray) jsonString = request.toString();
		else if (request instanceof RegistrationInfo) jsonString = buildJsonRegistrationInfo((RegistrationInfo)request);
		else if (request instanceof UserInfo) jsonString = buildJsonUserInfo((UserInfo)request);
		else if (request instanceof LoginInfo) jsonString = buildJsonLoginInfo((LoginInfo)request);
		else if (request instanceof ChangePasswordInfo) jsonString = buildJsonChangePasswordInfo((ChangePasswordInfo)request);
		else if (request instanceof InviteFriendRespondInfo) jsonString = buildJsonInviteRespond((InviteFriendRespondInfo)request);
		else if (request instanceof AppInfo) jsonString = buildJsonAppInfo((AppInfo)request);
		else throw new JSONException("Failed to build JSON request.");
		return jsonString;
	}
	
	/**
	 * Registration request. The email is sent twice, as UserName and as EmailID, and the device
	 * details are nested as a MobileDevice object. With Android's org.json, putting a null value
	 * removes that key, so a null getter result leaves its field out rather than sending null.
	 */
	private static String buildJsonRegistrationInfo(RegistrationInfo info) throws JSONException {
		JSONObject json = new JSONObject();

		json.put(JsonKey.Command.getKey(), CommandType.UserRegistration.getCommand());
		json.put(JsonKey.UserName.getKey(), info.getEmail());
		json.put(JsonKey.Email.getKey(), info.getEmail());
		json.put(JsonKey.Password.getKey(), info.getPassword());
		// The country code and the phone number are combined with the + operator before sending.
		// Whatever format those two getters return decides the single PhoneNumber value.
		json.put(JsonKey.PhoneNumber.getKey(), info.getCountryCode() + info.getPhoneNum());
		// Locale.toString() gives forms such as "en_US". The value reflects the device setting at
		// the moment of the call, not the moment the request object was filled.
		json.put(JsonKey.Locale.getKey(), Locale.getDefault().toString());
		json.put(JsonKey.FirstName.getKey(), info.getFirstName());
		json.put(JsonKey.LastName.getKey(), info.getLastName());
		json.put(JsonKey.MobileDevice.getKey(), buildJsonDeviceInfo());
		return json.toString();
	}
	
	/**
	 * Returns a JSONObject, not a string, so callers nest it under MobileDevice.
	 * SidekickApp.deviceID is read each time this runs, so a device id set later is picked up by
	 * later requests.
	 */
	private static JSONObject buildJsonDeviceInfo() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Manufacturer.getKey(), DeviceDetails.getMake());
		json.put(JsonKey.OS.getKey(), DeviceDetails.getModel());
		json.put(JsonKey.DeviceID.getKey(), SidekickApp.deviceID);
		return json;
	}
	

	
	/**
	 * Plain login request with only user name and password. It uses the Username key and sends no
	 * device details, unlike the challenge-based buildJsonLogin below.
	 */
	private static String buildJsonLoginInfo(LoginInfo info) throws JSONException {
		JSONObject json = new JSONObject();

		json.put(JsonKey.Command.getKey(), CommandType.UserLogin.getCommand());
		json.put(JsonKey.Username.getKey(), info.getEmailID());
		json.put(JsonKey.Password.getKey(), info.getPassword());
		return json.toString();
	}
	
	/**
	 * Change-password request. It identifies the account by the email under UserName and sends the
	 * old and new passwords side by side.
	 */
	private static String buildJsonChangePasswordInfo(ChangePasswordInfo info) throws JSONException {
		JSONObject json = new JSONObject();

		json.put(JsonKey.Command.getKey(), CommandType.ChangePassword.getCommand());
		json.put(JsonKey.UserName.getKey(), info.getEmailID());
		json.put(JsonKey.OldPassword.getKey(), info.getOldPassword());
		json.put(JsonKey.NewPassword.getKey(), info.getNewPassword());
		return json.toString();
	}
	
	/**
	 * Reply to a friend invite. The MsgID from the received invite is echoed back, and the
	 * caller's action string goes under FriendRespondAction unchanged.
	 */
	private static String buildJsonInviteRespond(InviteFriendRespondInfo info) throws JSONException {
		JSONObject json = new JSONObject();

		json.put(JsonKey.Command.getKey(), CommandType.InviteFriendRespond.getCommand());
		json.put(JsonKey.Originator.getKey(), info.getOriginator());
		json.put(JsonKey.FriendRespondAction.getKey(), info.getAction());
		json.put(JsonKey.Friend.getKey(), info.getFriend());
		json.put(JsonKey.MsgID.getKey(), info.getMsgID());
		return json.toString();
	}
	
	/**
	 * The page size and start are fixed and sent as JSON strings, "1000" and "0", not numbers.
	 * Switching to numbers would change the JSON types the server receives.
	 */
	public static String buildJsonGetFriendList(String originator) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.GetFriendList.getCommand());
		json.put(JsonKey.Originator.getKey(), originator);
		json.put(JsonKey.Limit.getKey(), Integer.toString(1000));
		json.put(JsonKey.Offset.getKey(), Integer.toString(0));
		return json.toString();
	}
	
	/**
	 * Like the friend list, but the paging comes from the caller and is also sent as strings. For
	 * example, limit 50 and offset 100 give "Limit":"50","Offset":"100".
	 */
	public static String buildJsonGetAllContactsList(String originator, String nameType, int limit, int offset) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.GetAllContacts.getCommand());
		json.put(JsonKey.Originator.getKey(), originator);
		json.put(JsonKey.NameType.getKey(), nameType);
		json.put(JsonKey.Limit.getKey(), Integer.toString(limit));  
		json.put(JsonKey.Offset.getKey(), Integer.toString(offset));
		return json.toString();
	}
	
	/**
	 * Carries nothing but the command, so its result never varies.
	 */
	public static String buildJsonGetInfo() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.GetInfo.getCommand());
		return json.toString();
	}
	
	/**
	 * Verification request. The caller supplies both the type and the code, and neither is checked
	 * here.
	 */
	public static String buildJsonVerify(String type, String code) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.Verify.getCommand());
		json.put(JsonKey.Type.getKey(), type);
		json.put(JsonKey.Code.getKey(), code);
		return json.toString();
	}
	
	/**
	 * User search. The key argument is the search text, not a JSON key.
	 */
	public static String buildJsonSearchFriendCommand(String key) throws JSONException {
		JSONObject json = new JSONObject();

		json.put(JsonKey.Command.getKey(), CommandType.SearchUser.getCommand());
		json.put(JsonKey.SearchString.getKey(), key);
		return json.toString();
	}
	
	/**
	 * Fetches invite messages of the given MsgType.
	 */
	public static String buildJsonGetInviteMessages(String msgType) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.GetInviteMsgs.getCommand());
		json.put(JsonKey.MsgType.getKey(), msgType);
		return json.toString();
	}
	
	public static String buildJsonInviteFriends(String[] userNames, String originator) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.inviteFriend.getCommand());
		json.put(JsonKey.Originator.getKey(), originator);
		JSONArray children = new JSONArray();
		for (String userName : userNames) {
			JSONObject user = new JSONObject();
			if (TextUtils.isDigitsOnly(userName)) {
				user.put(JsonKey.UserNameType.getKey(), "p");
			}
			user.put(JsonKey.UserName.getKey(), userName);
			children.put(user);
		}
		json.put(JsonKey.UserList.getKey(), children);
		return json.toString();
	}
	
	/**
	 * Same command as buildJsonInviteFriends, but every entry is tagged "u" whatever its content,
	 * so digit-only ids are not treated as "p".
	 */
	public static String buildJsonInviteFriendByUserId(String[] accountIds, String originator) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.inviteFriend.getCommand());
		json.put(JsonKey.Originator.getKey(), originator);
		JSONArray children = new JSONArray();
		for (String accountId: accountIds) {
			JSONObject user = new JSONObject();
			user.put(JsonKey.UserName.getKey(), accountId);
			user.put(JsonKey.UserNameType.getKey(), "u");
			children.put(user);
		}
		json.put(JsonKey.UserList.getKey(), children);
		return json.toString();
	}
	
	/**
	 * Uses ContactList rather than UserList. Each entry pairs a name under CN with the single
	 * nameType argument under NT, so one call can only delete contacts of one name type.
	 */
	public static String buildJsonDeleteContact(String[] userNames, String originator, String nameType) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.DeleteContacts.getCommand());
		json.put(JsonKey.Originator.getKey(), originator);
		JSONArray children = new JSONArray();
		for (String userName: userNames) {
			JSONObject user = new JSONObject();
			user.put(JsonKey.CN.getKey(), userName);
			user.put(JsonKey.NT.getKey(), nameType);
			children.put(user);
		}
		json.put(JsonKey.ContactList.getKey(), children);
		return json.toString();
	}
	
	/**
	 * Entries carry only UserName with no type tag. Duplicate names are sent as given.
	 */
	public static String buildJsonRemoveFriends(String[] userNames, String originator) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.RemoveFriend.getCommand());
		json.put(JsonKey.Originator.getKey(), originator);
		JSONArray children = new JSONArray();
		for (String userName : userNames) {
			JSONObject user = new JSONObject();
			user.put(JsonKey.UserName.getKey(), userName);
			children.put(user);
		}
		json.put(JsonKey.UserList.getKey(), children);
		return json.toString();
	}
	
	/**
	 * A SetClientInfo request carrying push registration data. appInfo is put as a string, not
	 * parsed into a nested object, and the device details are attached. buildJsonSetClientInfo and
	 * buildSetClientCameraInfo send the same command, so the request differs only by the fields
	 * present.
	 */
	public static String buildJsonC2dmMessage(String pushType, String pushToken, String appInfo) throws JSONException  {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.SetClientInfo.getCommand());
		json.put(JsonKey.PushToken.getKey(), pushToken);
		json.put(JsonKey.PushType.getKey(), pushType);
		json.put(JsonKey.AppInfo.getKey(), appInfo);
		json.put(JsonKey.MobileDevice.getKey(), buildJsonDeviceInfo());
		
		return json.toString();
		
	}
	
	/**
	 * SetClientInfo carrying only the device details.
	 */
	public static String buildJsonSetClientInfo() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.SetClientInfo.getCommand());
		json.put(JsonKey.MobileDevice.getKey(), buildJsonDeviceInfo());
		return json.toString();
	}
	
	/**
	 * SetClientInfo carrying the camera firmware version and id, without device details.
	 */
	public static String buildSetClientCameraInfo(String firmwareVersion, String cameraId) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.SetClientInfo.getCommand());
		json.put(JsonKey.LXFirmwareVersion.getKey(), firmwareVersion);
		json.put(JsonKey.LXCameraID.getKey(), cameraId);
		return json.toString();
	}
	
	/**
	 * Builds an AccessData "set" request with one entry per profile column. For example,
	 * ("Ann","Lee","555") gives three entries with DomainName "User" and FieldName/Value pairs
	 * Firstname=Ann, Lastname=Lee and PhoneNumber=555. A null argument leaves Value out of its
	 * entry but still sends that FieldName.
	 */
	public static String buildJsonSetProfileInfo(String fName, String lName, String number) throws JSONException {
		JSONObject json = new JSONObject();
		String values[] = {fName, lName, number};
		
		json.put(JsonKey.Command.getKey(), CommandType.AccessData.getCommand());
		json.put(JsonKey.Method.getKey(), "set");
		JSONArray children = new JSONArray();
		// The loop runs over PROFILE_COLUMNS.length while indexing values, so adding a column
		// without adding a parameter throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < PROFILE_COLUMNS.length; i++) {
			JSONObject child = new JSONObject();
			child.put(JsonKey.DomainName.getKey(), TABLE_USER);
			child.put(JsonKey.FieldName.getKey(), PROFILE_COLUMNS[i]);
			child.put(JsonKey.Value.getKey(), values[i]);
			children.put(child);
		}
		json.put(JsonKey.MessageList.getKey(), children);
		return json.toString();
	}
	
	/**
	 * Partial profile update: only non-null arguments are sent, so null means leave unchanged. An
	 * empty string is still sent. MarketingEmail takes emailCheck as a string.
	 */
	public static String buildJsonSetUserProfileInfo(String fName, String lName, String number, String emailCheck, String city, String state, String zip, String country) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.SetUserProfile.getCommand());
		if (fName != null) json.put(JsonKey.FirstName.getKey(), fName);
		if (lName != null) json.put(JsonKey.LastName.getKey(), lName);
		if (number != null) json.put(JsonKey.PhoneNumber.getKey(), number);
		if (emailCheck != null) json.put(JsonKey.MarketingEmail.getKey(), emailCheck);
		// A Location object is added only when at least one part is non-null, and it holds only
		// those parts. For example, city "Austin" with the rest null gives
		// "Location":{"City":"Austin"}.
		if (city != null || state != null || zip != null || country != null) {
			JSONObject attr = new JSONObject();
			if (city != null) attr.put(JsonKey.City.getKey(), city);
			if (state != null) attr.put(JsonKey.State.getKey(), state);
			if (zip != null) attr.put(JsonKey.Zip.getKey(), zip);
			if (country != null) attr.put(JsonKey.Country.getKey(), country);
			json.put(JsonKey.Location.getKey(), attr);
		}
		return json.toString();
	}
	
	/**
	 * The read counterpart of buildJsonSetProfileInfo. It sends the same three
	 * DomainName/FieldName entries with no Value.
	 */
	public static String buildJsonGetProfileInfo() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.AccessData.getCommand());
		json.put(JsonKey.Method.getKey(), "get");
		JSONArray children = new JSONArray();
		for (int i = 0; i < PROFILE_COLUMNS.length; i++) {
			JSONObject child = new JSONObject();
			child.put(JsonKey.DomainName.getKey(), TABLE_USER);
			child.put(JsonKey.FieldName.getKey(), PROFILE_COLUMNS[i]);
			children.put(child);
		}
		json.put(JsonKey.MessageList.getKey(), children);
		return json.toString();
	}
	
	/**
	 * Fetches the profile through the GetUserProfile command, not through AccessData.
	 */
	public static String buildJsonGetUserProfileInfo() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.GetUserProfile.getCommand());
		return json.toString();
	}
	
	/**
	 * Unlike StartBroadcast, UserList here is an array of bare strings, not objects with a
	 * UserName key. The broadcast token identifies which broadcast stops.
	 */
	public static String buildJsonStopBroadcast(String[] userNames, String originator, String token) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.StopBroadcast.getCommand());
		json.put(JsonKey.Originator.getKey(), originator);
		json.put(JsonKey.BroadcastToken.getKey(), token);
		JSONArray children = new JSONArray();
		for (String userName : userNames) {
			children.put(userName);
		}
		json.put(JsonKey.UserList.getKey(), children);
		return json.toString();
	}
	
	/**
	 * BySystem is sent as the strings "t" or "f", not as a JSON boolean. Duration is a JSON
	 * number.
	 */
	public static String buildJsonStopViewstream(String streamID, boolean by_system, int duration) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.StopViewStream.getCommand());
		json.put(JsonKey.StreamID.getKey(), streamID);
		json.put(JsonKey.Duration.getKey(), duration);
		if (by_system) json.put(JsonKey.BySystem.getKey(), "t");
		else json.put(JsonKey.BySystem.getKey(), "f");
		return json.toString();
	}
	
	public static String buildJsonLogout() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.Logout.getCommand());
		return json.toString();
	}
	
	/**
	 * Asks to view one stream, identified only by its StreamID.
	 */
	public static String buildJsonViewStream(String streamID) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.ViewStream.getCommand());
		json.put(JsonKey.StreamID.getKey(), streamID);
		
		return json.toString();
	}
	
	public static String buildJsonGetNumOfInvites() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.GetNumOfInvites.getCommand());
		return json.toString();
	}
	
	/**
	 * Only the command is sent; no filters or paging fields are added.
	 */
	public static String buildJsonGetLiveStreams() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.GetLiveStreamlist.getCommand());
		return json.toString();
	}
	
	public static String buildJsonGetCategories() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.GetCategories.getCommand());
		return json.toString();
	}
	
	/**
	 * Time-window overload. It has nine parameters against the offset overload's eight, so calls
	 * resolve by argument count. Category is always put, so a null category is simply dropped by
	 * org.json. Limit is always sent as a number.
	 */
	public static String buildJsonGetStreamList(String category, String access, String type, String broadcaster, long newerThan, long olderThan, int limit, String orderBy, String search) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.GetStreamList.getCommand());
		json.put(JsonKey.Category.getKey(), category);
		if (access != null) json.put(JsonKey.Access.getKey(), access);
		if (type != null) json.put(JsonKey.Type.getKey(), type);
		if (broadcaster != null) json.put(JsonKey.Broadcaster.getKey(), broadcaster);
		// Zero means no bound, so a real bound of 0 cannot be sent. For example, newerThan 0 with
		// olderThan 5000 sends only OlderThan.
		if (newerThan != 0) json.put(JsonKey.NewerThan.getKey(), newerThan);
		if (olderThan != 0) json.put(JsonKey.OlderThan.getKey(), olderThan);
		if (orderBy != null) json.put(JsonKey.OrderBy.getKey(), orderBy);
		if (search != null) json.put(JsonKey.Serach.getKey(), search);
		json.put(JsonKey.Limit.getKey(), limit);
		
		return json.toString();
	}
	/**
	 * Offset-paged overload. Category is optional here, and Offset and Limit are always sent as
	 * numbers, which differs from the string paging used by the contact and friend lists.
	 */
	public static String buildJsonGetStreamList(String category, String access, String type, String broadcaster, int offset, int limit, String orderBy, String search) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.GetStreamList.getCommand());
		if (category != null) json.put(JsonKey.Category.getKey(), category);
		if (access != null) json.put(JsonKey.Access.getKey(), access);
		if (type != null) json.put(JsonKey.Type.getKey(), type);
		if (broadcaster != null) json.put(JsonKey.Broadcaster.getKey(), broadcaster);
		
		if (orderBy != null) json.put(JsonKey.OrderBy.getKey(), orderBy);
		json.put(JsonKey.Offset.getKey(), offset);
		json.put(JsonKey.Limit.getKey(), limit);
		if (search != null) json.put(JsonKey.Serach.getKey(), search);
		return json.toString();
	}
	
	/**
	 * The social site name is sent under the generic Type key.
	 */
	public static String buildJsonGetSharingUrl(String streamid, String socialSite) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.GetSharingUrl.getCommand());
		json.put(JsonKey.StreamID.getKey(), streamid);
		json.put(JsonKey.Type.getKey(), socialSite);
		
		return json.toString();
	}
	
	/**
	 * Login through a social network account. It sends the network user id, its access token, the
	 * site, a version string and the device details.
	 */
	public static String buildJsonLoginWithSN(String snUserID, String snAccessToken, String site, String version ) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.LoginWithSN.getCommand());
		json.put(JsonKey.SNID.getKey(), snUserID);
		json.put(JsonKey.AuthToken.getKey(), snAccessToken);
		json.put(JsonKey.Site.getKey(), site);
		json.put(JsonKey.Version.getKey(), version);
		json.put(JsonKey.MobileDevice.getKey(), buildJsonDeviceInfo());
		
		return json.toString();
	}
	
	/**
	 * Links the current account to a social network account. It sends no version or device
	 * details.
	 */
	public static String buildJsonLinkWithSN(String snUserID, String snAccessToken, String site) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.LinkWithSN.getCommand());
		json.put(JsonKey.SNID.getKey(), snUserID);
		json.put(JsonKey.AuthToken.getKey(), snAccessToken);
		json.put(JsonKey.Site.getKey(), site);
		return json.toString();
	}
	
	public static String buildJsonIsLinkedWithSN() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.IsLinkedWithSN.getCommand());
		return json.toString();
	}
	
	/**
	 * The time is passed through as the caller's string and is not formatted here.
	 */
	public static String buildJsonReportAbuse(String streamId, String reason, String time) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.ReportAbuse.getCommand());
		json.put(JsonKey.StreamID.getKey(), streamId);
		json.put(JsonKey.Reason.getKey(), reason);
		json.put(JsonKey.Time.getKey(), time);
		return json.toString();
	}
	
	/**
	 * Reports view statistics. Duration is sent as a JSON number.
	 */
	public static String buildJsonSetViewStats(String streamid, int duration) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.SetViewStats.getCommand());
		json.put(JsonKey.StreamID.getKey(), streamid);
		json.put(JsonKey.Duration.getKey(), duration);
		return json.toString();
	}
	
	/**
	 * OrderBy and ASC are always put, so null values are dropped by org.json. Limit and Offset are
	 * sent as strings, e.g. "20" and "0".
	 */
	public static String buildJsonGetFacebookFriendList(int limit, int offset, String orderBy, String asc) throws JSONException {
		JSONObject json = new JSONObject();

		json.put(JsonKey.Command.getKey(), CommandType.GetFacebookFriendList.getCommand());
		json.put(JsonKey.OrderBy.getKey(), orderBy);
		json.put(JsonKey.ASC.getKey(), asc);
		json.put(JsonKey.Limit.getKey(), Integer.toString(limit));
		json.put(JsonKey.Offset.getKey(), Integer.toString(offset));
		return json.toString();
	}
	
	/**
	 * Returns "" when the key is absent, holds JSON null, or getString fails, so callers cannot
	 * tell a missing field from an empty one. Android's getString turns numbers into text, so 5
	 * comes back as "5". The isNull check makes a JSON null give "" just like a missing key.
	 */
	public static String getValue(JSONObject json, String key) {
		String val = "";
		if (json.has(key)) {
			if (!json.isNull(key)) {
				try {
					val = json.getString(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return val;
	}
	
	/**
	 * Falls back to -1, which cannot be told apart from a real -1 in the reply. Conversion
	 * failures are swallowed without logging. Android's getInt turns numeric strings such as "42"
	 * into 42 and cuts fractions, so 3.9 gives 3.
	 */
	public static int getIntValue(JSONObject json, String key) {
		int val = -1;
		if (json.has(key)) {
			if (!json.isNull(key)) {
				try {
					val = json.getInt(key);
				} catch (JSONException e) {
				}
			}
		}
		return val;
	}
	
	/**
	 * The fallback here is 0, not -1 as in getIntValue, so a zero result can mean missing, null,
	 * unparseable or a real 0.
	 */
	public static long getLongValue(JSONObject json, String key) {
		long val = 0;
		if (json.has(key)) {
			if (!json.isNull(key)) {
				try {
					val = json.getLong(key);
				} catch (JSONException e) {
				}
			}
		}
		return val;
	}
	
	/**
	 * Builds a JsonResponse from a reply. For example, {"CompletionCode":0,"Message":"ok"} gives
	 * code 0 and message "ok", and {} gives -1 and "". The check is for the key's presence only,
	 * so a CompleteCode key holding null yields -1 even when CompletionCode is present.
	 */
	public static JsonResponse create(JSONObject json) {
		JsonResponse response = new JsonResponse();
		
		// Prefer CompleteCode when a response carries it, otherwise use CompletionCode
		if (json.has(JsonKey.CompleteCode.getKey())) {
			response.setCompletionCode(getIntValue(json, JsonKey.CompleteCode.getKey()));
		}
		else {
			response.setCompletionCode(getIntValue(json, JsonKey.CompletionCode.getKey()));
		}
		response.setMessage(getValue(json, JsonKey.Message.getKey()));
		return response;
	}
	
	/**
	 * Maps a contact reply into an ImportContact. Every field goes through getValue, so missing
	 * fields become "" rather than null. It reads the FirstName/LastName keys, not the
	 * Firstname/Lastname keys used by the thumbnail and profile builders.
	 */
	public static ImportContact creatImportContact(JSONObject json) {
		ImportContact contact = new ImportContact();
		contact.setSource(getValue(json, JsonKey.Source.getKey()));
		contact.setStatus(getValue(json, JsonKey.Status.getKey()));
		contact.setContactData(getValue(json, JsonKey.ContactData.getKey()));
		contact.setContactName(getValue(json, JsonKey.ContactName.getKey()));
		contact.setNameType(getValue(json, JsonKey.NameType.getKey()));
		contact.setFirstName(getValue(json, JsonKey.FirstName.getKey()));
		contact.setUserName(getValue(json, JsonKey.UserName.getKey()));
		contact.setLastName(getValue(json, JsonKey.LastName.getKey()));
		return contact;
	}
	
	/**
	 * The contact import uses the Cmd key instead of Command, along with SID, EID, Src "p" and AF
	 * "n". Each ContactInfo supplies its own JSON through toJSON() in list order. An empty list
	 * sends an empty Contacts array, and a null list throws NullPointerException.
	 */
	public static String buildJsonImportContacts(List<ContactInfo> contactInfoList, String sessionId, String identifier) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Cmd.getKey(), CommandType.ImportContacts.getCommand());
		json.put(JsonKey.SID.getKey(), sessionId);
		json.put(JsonKey.EID.getKey(), identifier);
		json.put(JsonKey.Src.getKey(), "p");
		json.put(JsonKey.AF.getKey(), "n");
		JSONArray children = new JSONArray();
		for (ContactInfo contactInfo : contactInfoList) {
			children.put(contactInfo.toJSON());
		}
		json.put(JsonKey.Contacts.getKey(), children);
		return json.toString();
	}
	
	/**
	 * Same header as the phone import, but with a token and no Contacts array.
	 */
	public static String buildJsonImportFacebookContacts(String fbToken, String sessionId, String identifier) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Cmd.getKey(), CommandType.ImportContacts.getCommand());
		json.put(JsonKey.SID.getKey(), sessionId);
		json.put(JsonKey.EID.getKey(), identifier);
		json.put(JsonKey.Token.getKey(), fbToken);
		json.put(JsonKey.Src.getKey(), "f");					// Facebook
		json.put(JsonKey.AF.getKey(), "n");
		return json.toString();
	}
	
	/**
	 * Mirrors the Facebook import, differing only in the token argument and the Src value.
	 */
	public static String buildJsonImportTwitterContacts(String twToken, String sessionId, String identifier) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Cmd.getKey(), CommandType.ImportContacts.getCommand());
		json.put(JsonKey.SID.getKey(), sessionId);
		json.put(JsonKey.EID.getKey(), identifier);
		json.put(JsonKey.Token.getKey(), twToken);
		json.put(JsonKey.Src.getKey(), "t");					// Twitter
		json.put(JsonKey.AF.getKey(), "n");
		return json.toString();
	}
	
	/**
	 * First step of challenge login. It sends a fixed LoginDomain literal and a numeric Version.
	 * buildJsonLogin sends the same literal, so changing one without the other makes the two steps
	 * name different domains.
	 */
	public static String buildJsonLoginInitiate(int version) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.UserLoginInitiate.getCommand());
		json.put(JsonKey.LoginDomain.getKey(), "Dallevio");
		json.put(JsonKey.Version.getKey(), version);
		return json.toString();
	}
	
	/**
	 * First step of broadcast authorization. It carries only the command;
	 * buildJsonAuthenticateBroadcast sends the nonce and challenge response afterwards.
	 */
	public static String buildJsonBroadcastInitiate() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.BroadcastAuthorizationInitiate.getCommand());
		return json.toString();
	}
	
	/**
	 * Second step of challenge login. It sends the user name, client nonce and challenge response,
	 * not a password, together with the device details.
	 */
	public static String buildJsonLogin(String userName, String clientNonce, String challengeResponse) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.UserLogin.getCommand());
		json.put(JsonKey.LoginDomain.getKey(), "Dallevio");
		json.put(JsonKey.UserName.getKey(), userName);
		json.put(JsonKey.ClientNonce.getKey(), clientNonce);
		json.put(JsonKey.ChallengeResponse.getKey(), challengeResponse);
		json.put(JsonKey.MobileDevice.getKey(), buildJsonDeviceInfo());
		return json.toString();
	}
	
	/**
	 * The serial number is nested inside a Headset object rather than put at the top level, for
	 * example "Headset":{"SerialNumber":"..."}.
	 */
	public static String buildJsonAuthenticateBroadcast(String clientNonce, String challengeResponse, String serialNumber) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.BroadcastAuthorization.getCommand());
		JSONObject serialNumberJson = new JSONObject();
		serialNumberJson.put(JsonKey.SerialNumber.getKey(), serialNumber);
		json.put(JsonKey.Headset.getKey(), serialNumberJson);
		json.put(JsonKey.ClientNonce.getKey(), clientNonce);
		json.put(JsonKey.ChallengeResponse.getKey(), challengeResponse);
		return json.toString();
	}
	
	/**
	 * AccessData "get" request with one entry per ACCOUNT_COLUMNS field, six in all, each under
	 * the "User" domain.
	 */
	public static String buildJsonAccountStatus() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.AccessData.getCommand());
		json.put(JsonKey.Method.getKey(), "get");
		JSONArray children = new JSONArray();
		for (int i = 0; i < ACCOUNT_COLUMNS.length; i++) {
			JSONObject child = new JSONObject();
			child.put(JsonKey.DomainName.getKey(), TABLE_USER);
			child.put(JsonKey.FieldName.getKey(), ACCOUNT_COLUMNS[i]);
			children.put(child);
		}
		json.put(JsonKey.MessageList.getKey(), children);
		return json.toString();
	}
	
	/**
	 * Builds a reply-shaped object with CompletionCode only and no Command. The catch keeps the
	 * method free of checked exceptions, so callers need no try block.
	 */
	public static String buildJsonError(int code) {
		JSONObject json = new JSONObject();
		try {
			json.put(JsonKey.CompletionCode.getKey(), code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * StartBroadcast with camera, orientation, the broadcast token and the viewer list as objects
	 * with a UserName key. The coordinates come from SidekickApp's static fields as they stand at
	 * call time.
	 */
	public static String buildJsonStartBroadcast(String[] userNames, String originator, String token, String camera, String orientation) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.StartBroadcast.getCommand());
		json.put(JsonKey.Originator.getKey(), originator);
		json.put(JsonKey.BroadcastToken.getKey(), token);
		json.put(JsonKey.Camera.getKey(), camera);
		json.put(JsonKey.Orientation.getKey(), orientation);
		// GPS
		if(SidekickApp.latitude!=0 && SidekickApp.longitude!=0){
			JSONObject geo = new JSONObject();
			geo.put(JsonKey.Latitude.getKey(), SidekickApp.latitude);
			geo.put(JsonKey.Longitude.getKey(), SidekickApp.longitude);
			json.put(JsonKey.Geo.getKey(), geo);
		}
		JSONArray children = new JSONArray();
		for (String userName : userNames) {
			JSONObject child = new JSONObject();
			child.put(JsonKey.UserName.getKey(), userName);
			children.put(child);
		}
		json.put(JsonKey.UserList.getKey(), children);
		return json.toString();
	}
		
	/**
	 * The stream id takes precedence. When streamID is non-null, BroadcastToken is not sent even
	 * if token is set. Otherwise the token is put, and a null token leaves both identifiers out.
	 */
	public static String buildJsonAddViewers(String[] userNames, String token, String streamID) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.AddViewers.getCommand());
		JSONArray children = new JSONArray();
		for (String userName : userNames) {
			Log.e("", "AddViewers: " + userName);
			JSONObject child = new JSONObject();
			child.put(JsonKey.UserName.getKey(), userName);
			children.put(child);
		}
		json.put(JsonKey.UserList.getKey(), children);
		if (streamID != null) {
			json.put(JsonKey.StreamID.getKey(), streamID);
		}
		else json.put(JsonKey.BroadcastToken.getKey(), token);
		return json.toString();
	}
	
	/**
	 * Sends the AddViewers command with every entry tagged NT "n" and always sends BroadcastToken.
	 * The matching remove builder below uses a separate command and tags entries "e".
	 */
	public static String buildJsonAddNonDallevioViewers(String[] emails, String token) throws JSONException {
		JSONObject json = new JSONObject();
		
		// Uses the AddViewers command
		json.put(JsonKey.Command.getKey(), CommandType.AddViewers.getCommand());
		JSONArray children = new JSONArray();
		for (String email : emails) {
			Log.e("", "AddNonDallevioViewers: " + email);
			JSONObject child = new JSONObject();
			child.put(JsonKey.UserName.getKey(), email);
			child.put(JsonKey.NT.getKey(), "n");
			children.put(child);
		}
		json.put(JsonKey.UserList.getKey(), children);
		json.put(JsonKey.BroadcastToken.getKey(), token);
		return json.toString();
	}
	
	/**
	 * Adds viewers to a stored stream identified by StreamID. One caller-supplied name type is
	 * applied to every entry.
	 */
	public static String buildJsonAddReplayViewers(String[] emails, String streamId, String nameType) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.AddReplayViewer.getCommand());
		json.put(JsonKey.StreamID.getKey(), streamId);
		JSONArray children = new JSONArray();
		for (String email : emails) {
			Log.e("", "AddReplayViewers: " + email);
			JSONObject child = new JSONObject();
			child.put(JsonKey.UserName.getKey(), email);
			child.put(JsonKey.NT.getKey(), nameType);
			children.put(child);
		}
		json.put(JsonKey.UserList.getKey(), children);
		return json.toString();
	}
	
	/**
	 * Mirror of buildJsonAddReplayViewers with the removal command. The entries have the same
	 * shape, so the same arrays can be passed to both.
	 */
	public static String buildJsonRemoveReplayViewers(String[] emails, String streamId, String nameType) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.RemoveReplayViewer.getCommand());
		json.put(JsonKey.StreamID.getKey(), streamId);
		JSONArray children = new JSONArray();
		for (String email : emails) {
			Log.e("", "RemoveReplayViewers: " + email);
			JSONObject child = new JSONObject();
			child.put(JsonKey.UserName.getKey(), email);
			child.put(JsonKey.NT.getKey(), nameType);
			children.put(child);
		}
		json.put(JsonKey.UserList.getKey(), children);
		return json.toString();
	}
	
	/**
	 * Requests the viewers of one stream, identified only by its StreamID.
	 */
	public static String buildJsonGetStreamViewers(String streamId) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.GetStreamViewers.getCommand());
		json.put(JsonKey.StreamID.getKey(), streamId);
		return json.toString();
	}
	
	/**
	 * Both filters are optional and dropped when null. Locale here is the caller's string, not
	 * Locale.getDefault() as in registration.
	 */
	public static String buildJsonGetSystemMessagess(String locale, String msgID) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.GetSystemMessages.getCommand());
		if (locale != null) json.put(JsonKey.Locale.getKey(), locale);
		if (msgID != null) json.put(JsonKey.MsgID.getKey(), msgID);
		return json.toString();
	}
	
	/**
	 * The action is nested as Data.Action rather than put at the top level. For example,
	 * ("bob","x") gives "Data":{"Action":"x"}.
	 */
	public static String buildJsonP2PMessage(String username, String action) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.P2PMessage.getCommand());
		json.put(JsonKey.UserName.getKey(), username);
		JSONObject dataObject = new JSONObject();
		dataObject.put(JsonKey.Action.getKey(), action);
		json.put(JsonKey.Data.getKey(), dataObject);
		return json.toString();
	}
	
	/**
	 * Only fields the caller sets are sent. Like is sent only when exactly 1, so 0 or -1 leaves it
	 * out. Comment, status, category and access are skipped when null or empty. Title is skipped
	 * only when null, so "" is sent. For example, like 1, comment "" and title "" give Like:1 and
	 * Title:"" and no Comment.
	 */
	public static String buildJsonSetStreamAttr(String streamid, int like, String comment, String title, String status,
			String categoryID, String accessType) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.SetStreamAttr.getCommand());
		json.put(JsonKey.StreamID.getKey(), streamid);
		if (like == 1) json.put(JsonKey.Like.getKey(), like);
		if (comment != null && !comment.equals("")) json.put(JsonKey.Comment.getKey(), comment);
		if (title != null) json.put(JsonKey.Title.getKey(), title);
		if (status != null && !status.equals("")) json.put(JsonKey.Status.getKey(), status);
		if (categoryID != null && !categoryID.equals("")) json.put(JsonKey.Category.getKey(), categoryID);
		if (accessType != null && !accessType.equals("")) json.put(JsonKey.Access.getKey(), accessType);
		return json.toString();
	}
	
	public static String buildJsonGetStreamAttr(String streamid) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.GetStreamAttr.getCommand());
		json.put(JsonKey.StreamID.getKey(), streamid);
		return json.toString();
	}
	
	/**
	 * Same precedence as buildJsonAddViewers: a non-null streamID replaces the broadcast token
	 * entirely.
	 */
	public static String buildJsonRemoveViewers(String[] userNames, String token, String streamID) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.RemoveViewers.getCommand());
		JSONArray children = new JSONArray();
		for (String userName : userNames) {
			JSONObject child = new JSONObject();
			child.put(JsonKey.UserName.getKey(), userName);
			children.put(child);
		}
		json.put(JsonKey.UserList.getKey(), children);
		if (streamID != null) {
			json.put(JsonKey.StreamID.getKey(), streamID);
		}
		else json.put(JsonKey.BroadcastToken.getKey(), token);
		return json.toString();
	}
	
	/**
	 * Each entry is tagged NT "e", and BroadcastToken is always put. This differs from the "n" tag
	 * used when these viewers were added.
	 */
	public static String buildJsonRemoveNonDallevioViewers(String[] emails, String token) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.RemoveNonDallevioViewers.getCommand());
		JSONArray children = new JSONArray();
		for (String email : emails) {
			JSONObject child = new JSONObject();
			child.put(JsonKey.UserName.getKey(), email);
			child.put(JsonKey.NT.getKey(), "e");
			children.put(child);
		}
		json.put(JsonKey.UserList.getKey(), children);
		json.put(JsonKey.BroadcastToken.getKey(), token);
		return json.toString();
	}
	
	/**
	 * The command text is taken raw from the caller, not from CommandType. For example, ("X", 0)
	 * gives {"Command":"X","CompletionCode":0}.
	 */
	public static String buildJsonMessage(String command, int code) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), command);
		json.put(JsonKey.CompletionCode.getKey(), code);
		return json.toString();
	}
	
	/**
	 * Produces the same command and fields as buildJsonRegistrationInfo, so both request types
	 * serialize identically. Keep them in step when changing the registration format.
	 */
	private static String buildJsonUserInfo(UserInfo info) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.UserRegistration.getCommand());
		json.put(JsonKey.UserName.getKey(), info.getEmail());
		json.put(JsonKey.Email.getKey(), info.getEmail());
		json.put(JsonKey.Password.getKey(), info.getPassword());
		json.put(JsonKey.PhoneNumber.getKey(), info.getCountryCode() + info.getPhoneNum());
		json.put(JsonKey.Locale.getKey(), Locale.getDefault().toString());
		json.put(JsonKey.FirstName.getKey(), info.getFirstName());
		json.put(JsonKey.LastName.getKey(), info.getLastName());
		json.put(JsonKey.MobileDevice.getKey(), buildJsonDeviceInfo());
		return json.toString();
	}

	/**
	 * Seq is a JSON number and the resolution goes under lower-case "res". Names are added under
	 * Firstname/Lastname only when non-empty.
	 */
	public static String buildJsonThumbnail(String thumbnail, String res, int seq, String firstName, String lastName) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Seq.getKey(), seq);
		json.put(JsonKey.Res.getKey(), res);
		json.put(JsonKey.Thumbnail.getKey(), thumbnail);
		json.put(JsonKey.Command.getKey(), CommandType.SendThumbnail.getCommand());
		if (firstName != null && !firstName.equals("")) json.put(JsonKey.Firstname.getKey(), firstName);
		if (lastName != null && !lastName.equals("")) json.put(JsonKey.Lastname.getKey(), lastName);
		return json.toString();
	}
	
	/**
	 * The email is sent under UserName, the same key that registration uses for the email.
	 */
	public static String buildJsonResetPassword(String email) throws JSONException {
		JSONObject json = new JSONObject();

		json.put(JsonKey.Command.getKey(), CommandType.ResetPassword.getCommand());
		json.put(JsonKey.UserName.getKey(), email);
		return json.toString();
	}
	
	/**
	 * TS1 is whole epoch seconds, a dot, then the Calendar millisecond field as a plain int. For
	 * example, 5123 ms gives "5.123". The millisecond digits are not zero-padded, so 5045 ms gives
	 * "5.45". Both parts come from one Calendar snapshot, so they describe the same instant.
	 */
	public static String buildJsonPing(String username) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.Ping.getCommand());
		json.put(JsonKey.TargetUser.getKey(), username);
		Calendar cal = Calendar.getInstance();
		String ts1 = (cal.getTimeInMillis() / 1000) + "." + cal.get(Calendar.MILLISECOND);
		json.put(JsonKey.TS1.getKey(), ts1);
		return json.toString();
	}
	
	/**
	 * Echoes the TS1 it received and adds the caller's TS2, so the ping sender can compare both
	 * stamps.
	 */
	public static String buildJsonPingReply(String username, String ts1, String ts2) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.PingReply.getCommand());
		json.put(JsonKey.TargetUser.getKey(), username);
		json.put(JsonKey.TS1.getKey(), ts1);
		json.put(JsonKey.TS2.getKey(), ts2);
		return json.toString();
	}
	
	public static String buildJsonGetReplayList() throws JSONException {
		JSONObject json = new JSONObject();
		
		// Reads the key field directly instead of calling getKey(). The enclosing class may see a
		// nested enum's private field, and the string is the same either way.
		json.put(JsonKey.Command.key, CommandType.ReplayList.getCommand());
		
		return json.toString();
	}
	
	public static String buildJsonViewerSummary() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JsonKey.Command.getKey(), CommandType.GetViewersSummary.getCommand());
		return json.toString();
	}
	
	/**
	 * Collects the EmailID of each viewer that has one, in array order. For example,
	 * [{"EmailID":"a@x"},{"Name":"b"}] gives ["a@x"]. It throws JSONException if Viewers is
	 * missing or not an array, or if an element is not an object.
	 */
	public static List<String> processViewersSummaryResponse(JSONObject json) throws JSONException {
		List<String> result = new ArrayList<String>();
		JSONArray viewers = json.getJSONArray(JsonKey.Viewers.getKey());
		for (int i = 0; i < viewers.length(); i++) {
			JSONObject viewer = viewers.getJSONObject(i);
			if(viewer.has(JsonKey.Email.getKey())) {
				result.add(viewer.getString(JsonKey.Email.getKey()));
			}
		}
		return result;
	}

	/**
	 * App install tracking. Event is set to the Install key's string used as a value. Each AppInfo
	 * field is read directly, and a null field is dropped from the request by org.json.
	 */
	private static String buildJsonAppInfo(AppInfo info) throws JSONException  {
		JSONObject json = new JSONObject();
		
		json.put(JsonKey.Command.getKey(), CommandType.AppTracking.getCommand());
		json.put(JsonKey.Event.getKey(), JsonKey.Install.getKey());
		json.put(JsonKey.DeviceID.getKey(), info.deviceId);
		json.put(JsonKey.Brand_id.getKey(), info.brandId);
		json.put(JsonKey.Referrer.getKey(), info.referer);
		json.put(JsonKey.RefId.getKey(), info.refId);
		json.put(JsonKey.InstallDate.getKey(), info.installDate);
		json.put(JsonKey.PushType.getKey(), info.pushType);
		json.put(JsonKey.PushToken.getKey(), info.pushToken); 
		return json.toString();
	}
}
