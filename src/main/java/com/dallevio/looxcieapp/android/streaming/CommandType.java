/*
 * Defines the command names the client exchanges with the streaming server, each constant holding
 * its wire string, and maps a few incoming wire names back to constants. Outgoing code reads the
 * wire name through getCommand. getCommandType only handles the server-originated names it lists
 * (notifications, viewer changes, thumbnails, ping and event messages) and returns null for
 * anything else. Some constants share a wire string, so the lookup cannot tell them apart.
 */
package com.dallevio.looxcieapp.android.streaming;

/**
 * The command types for sending messages to the Dallevio streaming server.
 * Each constant carries the command name used on the wire.
 */
public enum CommandType {
    UserRegistration("UserRegistration"),
    UserLogin("UserLogin"),
    ChangePassword("ChangePassword"),
    GetFriendList("GetFriendList"),
    GetAllContacts("GetAllContacts"),
    InviteFriend("InviteFriend"),
    BroadcastAuthorization("BroadcastAuthorization"),
    /**
     * The wire name differs from the constant name; the matching stop command StopBroadcast sends
     * "BroadcastStop".
     */
    StartBroadcast("BroadcastStart"),
    StopBroadcast("BroadcastStop"),
    ViewStream("ViewStream"),
    StopViewStream("StopView"),
    /**
     * Differs from InviteFriend only by the case of its first letter, on the wire as well.
     * getCommandType matches only the capitalised "InviteFriend".
     */
    inviteFriend("inviteFriend"),
    InviteFriendRespond("InviteFriendRespond"),
    Logout("Logout"),
    ServerNotify("ServerNotify"),
    RemoveFriend("RemoveFriend"),
    AddViewers("AddViewer"),
    RemoveViewers("RemoveViewer"),
    AddNonDallevioViewers("AddNonDallevioViewer"),
    RemoveNonDallevioViewers("RemoveNonDallevioViewer"),
    /**
     * Shares the wire string "BroadcastStop" with StopBroadcast. getCommandType always resolves
     * that string to this constant, never to StopBroadcast.
     */
    BroadcastStop("BroadcastStop"),
    Open("Open"),
    GetNumOfInvites("GetNumOfInvites"),
    GetLiveStreamlist("GetLiveStreamlist"),
    GetInviteMsgs("GetInviteMsgs"),
    GetInfo("GetInfo"),
    Verify("Verify"),
    SetClientInfo("SetClientInfo"),
    ImportContacts("ImportContacts"),
    UserLoginInitiate("UserLoginInitiate"),
    AccessData("AccessData"),
    BroadcastAuthorizationInitiate("BroadcastAuthorizationInitiate"),
    KeepAlive("KeepAlive"),
    DisplayThumbnail("DisplayThumbnail"),
    SendThumbnail("SendThumbnail"),
    ResetPassword("ResetPassword"),
    Close("Close"),
    DeleteContacts("DeleteContacts"),
    Ping("Ping"),
    PingReply("PingReply"),
    ReplayList("ReplayList"),
    GetViewersSummary("GetViewersSummary"),
    SetStreamAttr("SetStreamAttr"),
    GetStreamAttr("GetStreamAttr"),
    GetUserProfile("GetUserProfile"),
    SetUserProfile("SetUserProfile"),
    SearchUser("SearchUser"),
    EventStreamAttrChanged("EventStreamAttrChanged"),
    AddReplayViewer("AddReplayViewer"),
    RemoveReplayViewer("RemoveReplayViewer"),
    GetStreamViewers("GetStreamViewers"),
    GetSystemMessages("GetSystemMessages"),
    P2PMessage("P2PMessage"),
    EventP2PMessage("EventP2PMessage"),
    GetCategories("GetCategories"),
    GetStreamList("GetStreamList"),
    GetSharingUrl("GetSharingUrl"),
    LoginWithSN("LoginWithSN"),
    ReportAbuse("ReportAbuse"),
    GetFacebookFriendList("GetFacebookFriendList"),
    LinkWithSN("LinkWithSN"),
    IsLinkedWithSN("IsLinkedWithSN"),
    AppTracking("AppTracking"),
    SetViewStats("SetViewStats");

    /**
     * Wire string sent to the server, fixed per constant at class load.
     */
    private final String command;

    CommandType(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    /**
     * Resolves an incoming wire name by exact, case-sensitive comparison against a fixed set of
     * names. For example "AddViewer" gives AddViewers, while "UserLogin" or a null argument
     * matches no branch and gives null, so callers must handle null. A name is only recognised if
     * it has a branch here; adding a constant alone is not enough.
     */
    public static CommandType getCommandType(String command) {
        CommandType commandType = null;
        if ("InviteFriend".equals(command)) {
            commandType = InviteFriend;
        } else if ("ServerNotify".equals(command)) {
            commandType = ServerNotify;
        } else if ("BroadcastStop".equals(command)) {
            commandType = BroadcastStop;
        } else if ("RemoveViewer".equals(command)) {
            commandType = RemoveViewers;
        } else if ("AddViewer".equals(command)) {
            commandType = AddViewers;
        } else if ("RemoveNonDallevioViewer".equals(command)) {
            commandType = RemoveNonDallevioViewers;
        } else if ("AddNonDallevioViewer".equals(command)) {
            commandType = AddNonDallevioViewers;
        } else if ("DisplayThumbnail".equals(command)) {
            commandType = DisplayThumbnail;
        } else if ("PingReply".equals(command)) {
            commandType = PingReply;
        } else if ("Ping".equals(command)) {
            commandType = Ping;
        } else if ("EventStreamAttrChanged".equals(command)) {
            commandType = EventStreamAttrChanged;
        } else if ("EventP2PMessage".equals(command)) {
            commandType = EventP2PMessage;
        }
        return commandType;
    }

}
