/*
 * Stand-in for the Dallevio control server (the servlet under .../DallevioServer/ that the app's
 * live service talks to). A small working server on loopback: HTTP POST of one JSON request
 * (key "Command") to any path under /DallevioServer, one JSON reply with "CompletionCode"; the
 * session is the JSESSIONID cookie; pushes queue per logged-in user and go out as "MessageList"
 * in the reply to KeepAlive. Beside it, the contact-import pages (/DallevioImport for Facebook,
 * /loox-twitter for Twitter). All state is in memory. Run alone: java com.dallevio.server.DallevioServer PORT
 */
package com.dallevio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps every account, session, stream, invitation and queued push in memory under the instance's
 * monitor: handle, picture and the public state helpers are synchronized, and the HTTP handlers
 * take the same lock before touching the shared maps. A control request flows serve → request →
 * handle, which checks the session's login, runs one command and may queue pushes for other online
 * users. A held KeepAlive waits on the monitor and is woken by push, login, logout, setReachable
 * or stop. Streams move from live ("a") to replay ("r") when stopped, and are hidden once marked
 * "d". Tests can drive it without HTTP through the public request method and fields.
 */
public class DallevioServer {

	/**
	 * One registered user, keyed in accounts by lower-cased e-mail; social-network sign-ins get a
	 * generated address instead.
	 */
	public static class Account {
		/**
		 * hash holds the password string as the client sent it at registration, or Base64-SHA-1 of
		 * a temporary one after a reset; UserLogin checks the challenge response against it.
		 * marketing starts as "n" and SetUserProfile replaces it verbatim.
		 */
		public String email, hash, first = "", last = "", phone = "", marketing = "n", city, state, zip, country;
		/**
		 * snUser is the social network's user id that LoginWithSN uses to find the account again;
		 * the push and camera fields are only stored, by SetClientInfo.
		 */
		public String uuid, code, tempPassword, snToken, snUser, pushType, pushToken, appInfo, firmware, cameraId;
		/**
		 * verified and loggedInBefore together decide the code 27 refusal: an unverified account
		 * may log in once but not again. temporary marks a reset password and makes UserLogin
		 * reply 1000.
		 */
		public boolean verified, loggedInBefore, temporary;
		/**
		 * Running totals in seconds: upstream grows when a broadcast stops, viewing by each
		 * Duration sent in StopView or SetViewStats.
		 */
		public long upstreamSeconds, viewingSeconds;
		/**
		 * E-mails of friends, kept symmetric by befriend and RemoveFriend.
		 */
		public final Set<String> friends = new LinkedHashSet<String>();
		/**
		 * Messages waiting for this user's next KeepAlive; push adds only while the user is
		 * online, and they are cleared on coming online and on the last logout.
		 */
		public final List<JSONObject> pushes = new ArrayList<JSONObject>();
		public final Set<String> readMessages = new HashSet<String>(); // ids of the system messages this user has fetched
		/**
		 * Empty when both parts are empty; display then falls back to the e-mail.
		 */
		public String name() { return (first + " " + last).trim(); }
	}

	/**
	 * A friend request; id comes from nextId, and from and to are e-mails.
	 */
	public static class Invite {
		/**
		 * Only R invitations count as pending; a B one makes later InviteFriend calls from the
		 * same sender to that user fail with 23.
		 */
		public String id, from, to, state; // R pending, A accepted, D denied, B blocked (spam)
	}

	/**
	 * A broadcast and, once stopped, its replay; it stays in streams and is marked "d" rather than
	 * removed.
	 */
	public static class Stream {
		/**
		 * id is the Base64 form of 16 random bytes and hex the same bytes as 32 hex digits, used
		 * in every URL. status "a" is live, "r" replay, "d" hidden; access "e" is open to
		 * everyone, one starting with "b" shuts out friends, and the default "v" lets friends see
		 * it.
		 */
		public String id, hex, owner, token, camera, orient = "0", title = "", status = "a", access = "v", category = "";
		/**
		 * ts is the start time in milliseconds from nextTs, unique across streams; views counts
		 * every ViewStream and SetViewStats call, repeats included.
		 */
		public long ts, views;
		/**
		 * seconds is set only when the broadcast stops; while live, streamJson reports the current
		 * age instead.
		 */
		public int seconds, likes, reports;
		/**
		 * invited get live notices and can see the stream unless deleted; viewers are the users
		 * watching it live and are cleared at stop; replayViewers were granted the replay by its
		 * owner.
		 */
		public final Set<String> invited = new LinkedHashSet<String>(), viewers = new LinkedHashSet<String>(),
				replayViewers = new LinkedHashSet<String>();
		/**
		 * Each entry is {commenter e-mail, text}, in the order added.
		 */
		public final List<String[]> comments = new ArrayList<String[]>();
	}

	/**
	 * One client connection, keyed by its JSESSIONID cookie value.
	 */
	public static class Session {
		public final String id;
		/**
		 * challenge is the single-use timestamp from UserLoginInitiate; token is the broadcast
		 * token, dropped on logout or when a login elsewhere displaces this session.
		 */
		public String user, challenge, token;
		public String unverified; // the user a login refused as not verified (27): may still Verify and resend
		public JSONObject notice; // a ServerNotify for this session only (logged out by a login elsewhere)
		Session(String id) { this.id = id; }
	}

	/**
	 * Insertion-ordered, so SearchUser and find meet the earliest-registered match first.
	 */
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/**
	 * Entries stay after Logout and go only on Close; online scans them all.
	 */
	public final Map<String, Session> sessions = new HashMap<String, Session>();
	/**
	 * Insertion order is start order, which sharedReplays reverses to list newest first.
	 */
	public final Map<String, Stream> streams = new LinkedHashMap<String, Stream>();
	public final List<Invite> invites = new ArrayList<Invite>();
	/**
	 * Filled by BroadcastAuthorization; a BroadcastStart that gives a token must find the caller's
	 * e-mail here, else it gets 17.
	 */
	public final Map<String, String> tokens = new HashMap<String, String>(); // broadcast token -> user
	public final List<String[]> categories = new ArrayList<String[]>(); // {id, name}
	public final List<String[]> systemMessages = new ArrayList<String[]>(); // {id, type, contentType, msg}
	public final List<String[]> mails = new ArrayList<String[]>(); // {to, link}: replay links e-mailed
	public final List<JSONObject> installs = new ArrayList<JSONObject>(); // the install records apps sent (AppTracking)
	/**
	 * How long a KeepAlive is held open waiting for a push before it returns an empty MessageList.
	 */
	public long keepAliveHoldMs = 25000;
	public volatile long latencyMs; // network round trip added to each HTTP reply
	/** Asks the social network which of its users an access token belongs to: its profile (no "id": none); alone, each token is its own user. */
	public volatile java.util.function.Function<String, JSONObject> tokenOwner = token -> new JSONObject(Collections.singletonMap("id", token));
	private volatile boolean reachable = true; // false: the network to the server is down, a request gets no reply
	/** Each user's contacts on Facebook ("f:" + user) and Twitter ("t:" + user) as those networks hand them to the import pages: {first, last, e-mail or ""}. */
	public final Map<String, List<String[]>> networks = new HashMap<String, List<String[]>>();
	/**
	 * The last import per "f:" or "t:" + e-mail, copied from networks by importFrom;
	 * GetAllContacts pages through it and getresult.php counts it.
	 */
	private final Map<String, List<String[]>> imported = new HashMap<String, List<String[]>>();

	/**
	 * Commands that run without a logged-in session; handle answers any other with 15. Several of
	 * these still use the account when there is one.
	 */
	private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("Open", "Close", "KeepAlive",
			"UserRegistration", "UserLoginInitiate", "UserLogin", "LoginWithSN", "ResetPassword", "GetStreamList",
			"GetStreamAttr", "GetCategories", "GetSystemMessages", "GetSharingUrl", "SetClientInfo", "AppTracking",
			"ViewStream", "StopView", "SetViewStats", "ReportAbuse"));
	/**
	 * Replay lifetime in seconds: 30 × 86400 = 2,592,000, which streamJson counts down in Life.
	 */
	private static final long LIFE = 30L * 86400;
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;
	private final java.util.concurrent.ExecutorService pool;
	private final String base;
	/**
	 * lastTs keeps stream timestamps strictly increasing; nextId numbers invitations and system
	 * messages from one counter, so their ids never collide.
	 */
	private long lastTs, nextId = 1;
	/**
	 * Cleared by stop so that held KeepAlives leave their wait loops.
	 */
	private boolean running = true;

	public DallevioServer(int port) throws java.io.IOException {
		// Binds to loopback only; with port 0 the system picks a free port, which base then
		// records from the bound address.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		String[] names = {"People & Blogs", "Sports", "Music & Entertainment", "News & Politics", "Travel & Events",
				"Pets & Animals", "Howto & Education", "Food & Dining"};
		// Category ids are "1" to "8" in list order; streams refer to a category by name, not id.
		for (int i = 0; i < names.length; i++) categories.add(new String[] {Integer.toString(i + 1), names[i]});
		http.createContext("/DallevioServer", this::serve);
		http.createContext("/DallevioImport", this::serveImport);
		http.createContext("/loox-twitter", this::serveImport);
		// The cached pool runs each exchange on its own daemon thread, so a KeepAlive held for
		// long does not block other requests.
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "DallevioServer"); t.setDaemon(true); return t; });
		http.setExecutor(pool);
		http.start();
	}

	/**
	 * The server is already accepting requests when this returns.
	 */
	public static DallevioServer start(int port) throws java.io.IOException { return new DallevioServer(port); }

	public int getPort() { return http.getAddress().getPort(); }

	/** The network between the apps and this server goes down (requests, held KeepAlives too, get no reply) or comes back. */
	public synchronized void setReachable(boolean r) { reachable = r; notifyAll(); }

	/**
	 * Any path under the servlet's context reaches serve; this URL is one of them on the bound
	 * port.
	 */
	public String getControlUrl() { return base + "/DallevioServer/control"; }

	public void stop() {
		// Clears running and wakes held KeepAlives under the lock first, so their wait loops end
		// before the HTTP server is stopped and the pool interrupted.
		synchronized (this) { running = false; notifyAll(); }
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		// Port 8080 is used when no argument is given.
		DallevioServer s = new DallevioServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Dallevio control server stand-in at " + s.getControlUrl());
	}

	private void serve(HttpExchange ex) throws java.io.IOException {
		String sid = null, reply;
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		// Reads JSESSIONID from every Cookie header; if it appears more than once the last one
		// wins.
		if (cookies != null) for (String c : cookies) for (String part : c.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals("JSESSIONID")) sid = kv[1];
		}
		// Thumbnails are GETs for a .jpg name; an unknown or deleted stream gets 404 with no body.
		if ("GET".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().endsWith(".jpg")) {
			byte[] img = picture(ex.getRequestURI().getPath());
			if (img != null) ex.getResponseHeaders().add("Content-Type", "image/jpeg");
			ex.sendResponseHeaders(img == null ? 404 : 200, img == null ? -1 : img.length);
			if (img != null) ex.getResponseBody().write(img);
			ex.close();
			return;
		}
		// Everything else must be a POST with a JSON body.
		if (!"POST".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(405, -1);
			ex.close();
			return;
		}
		boolean fresh;
		Session s;
		// An unknown or missing cookie gets a new session here, under the lock because sessions is
		// shared with handle.
		synchronized (this) {
			s = sid == null ? null : sessions.get(sid);
			fresh = s == null;
			if (fresh) s = newSession();
		}
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads the whole body; read returns -1 at the end, which stops the loop.
		for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
		String req = body.toString("UTF-8");
		// The simulated latency is slept outside the monitor, so it delays only this exchange; an
		// interrupt drops the request without a reply.
		if (latencyMs > 0) try { Thread.sleep(latencyMs); } catch (InterruptedException e) { return; }
		// reachable is read before and after handling: when false the command is not run and the
		// exchange is closed unanswered; if it turns false while the command runs, as in a held
		// KeepAlive, the command's effects stay but its reply is dropped.
		reply = reachable ? request(s, req) : null;
		if (!reachable) { ex.close(); return; }
		// The cookie is sent for a new session and again on logins, which are spotted by a plain
		// text search of the raw body for those command names.
		if (fresh || req.contains("\"UserLogin") || req.contains("\"LoginWithSN"))
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/DallevioServer");
		// Length is the UTF-8 byte count, which differs from the character count for non-ASCII
		// names.
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/**
	 * The contact-import pages beside the servlet: Facebook's (POST of ImportContacts with the user's token) and
	 * Twitter's (redirect.php plays the Twitter sign-in and sends the browser on to callback.php, which imports;
	 * getresult.php reports it). Each takes the user's contacts from that network into the user's imports.
	 */
	private void serveImport(HttpExchange ex) throws java.io.IOException {
		// Replies default to JSON; only callback.php answers HTML.
		String path = ex.getRequestURI().getPath(), reply, type = "application/json";
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		// Values are URL-decoded; a pair without '=' is skipped, and a repeated key keeps its last
		// value.
		for (String kv : query == null ? new String[0] : query.split("&")) {
			String[] p = kv.split("=", 2);
			if (p.length == 2) q.put(p[0], java.net.URLDecoder.decode(p[1], "UTF-8"));
		}
		try {
			// All four pages read or change sessions and imports, so they run under the server's
			// lock.
			synchronized (this) {
				if (path.endsWith("/fbconatacts.php")) {
					JSONObject r = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					// A missing Token and a session not logged in as EID both give -1, answered as
					// CC 15; otherwise CC 0 with CR the number of contacts copied, 0 when the user
					// has none there.
					int n = r.optString("Token").isEmpty() ? -1 : importFrom("f", r.optString("SID"), r.optString("EID"));
					reply = new JSONObject().put("CC", n < 0 ? 15 : 0).put("CR", Math.max(n, 0)).toString();
				} else if (path.endsWith("/redirect.php")) {
					// Plays the Twitter sign-in: a random 16-hex-digit oauth_token plus the
					// caller's emailId and sessionId, passed on as decoded, not re-encoded.
					ex.getResponseHeaders().add("Location", "callback.php?oauth_token=" + hex(8) + "&emailId=" + q.get("emailId") + "&sessionId=" + q.get("sessionId"));
					ex.sendResponseHeaders(302, -1);
					ex.close();
					return;
				} else if (path.endsWith("/callback.php")) {
					type = "text/html";
					// The import happens here; the page only says whether it worked, and the count
					// comes from getresult.php.
					reply = importFrom("t", q.get("sessionId"), q.get("emailId")) < 0 ? "<html>Sign-in failed</html>" : "<html>Contacts imported</html>";
				} else if (path.endsWith("/getresult.php")) {
					// Answers 1007 until this session's user has a Twitter import; a missing
					// emailId finds no list and so gets 1007 too.
					List<String[]> l = imported.get("t:" + q.get("emailId"));
					Session s = sessions.get(q.get("sessionId"));
					reply = l == null || s == null || !q.get("emailId").equals(s.user) ? "{\"CC\":1007}" : new JSONObject().put("CC", 0).put("CR", l.size()).toString();
				} else {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a body that is not JSON, is answered CC 2.
			reply = "{\"CC\":2}";
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** The user of session sid takes its contacts on network src into its imports; returns their count, or -1 for a wrong session. */
	private int importFrom(String src, String sid, String user) {
		// The session must exist and be logged in as user; a user with no contacts on the network
		// still succeeds with 0.
		Session s = sid == null ? null : sessions.get(sid);
		if (s == null || user == null || !user.equals(s.user)) return -1;
		List<String[]> l = networks.containsKey(src + ":" + user) ? networks.get(src + ":" + user) : new ArrayList<String[]>();
		// Each import replaces the previous one with a copy, so later changes to networks show
		// only after the next import.
		imported.put(src + ":" + user, new ArrayList<String[]>(l));
		return l.size();
	}

	/** Direct entry for tests and other callers: the session is created when unknown. */
	public String request(String sessionId, String json) {
		// Unlike serve, keeps a caller-chosen id for a new session, so a test can address several
		// sessions by name; a null id gets 32 random hex digits.
		Session s;
		synchronized (this) {
			s = sessionId == null ? null : sessions.get(sessionId);
			if (s == null) { s = new Session(sessionId != null ? sessionId : hex(16)); sessions.put(s.id, s); }
		}
		return request(s, json);
	}

	private String request(Session s, String json) {
		try {
			// Every failure, unparsable JSON and missing fields read with getString included,
			// becomes CompletionCode 2 with the exception text.
			return handle(s, new JSONObject(json)).toString();
		} catch (Exception e) {
			return "{\"CompletionCode\":2,\"Message\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
	}

	/**
	 * Callers must hold the lock; serve calls it inside its synchronized block.
	 */
	private Session newSession() {
		Session s = new Session(hex(16));
		sessions.put(s.id, s);
		return s;
	}

	/**
	 * Runs one command with the monitor held; KeepAlive's wait releases it so other requests go
	 * on. Most commands start from CompletionCode 0 in o and add fields, while a refusal returns
	 * early with its own code.
	 */
	private synchronized JSONObject handle(Session s, JSONObject r) throws Exception {
		String cmd = r.optString("Command");
		// A session whose account is gone is reset to logged out.
		Account me = s.user == null ? null : accounts.get(s.user);
		if (me == null) s.user = null;
		// A session refused with 27 may still run Verify, resend included, on the refused account
		// without being logged in.
		if (me == null && "Verify".equals(cmd) && s.unverified != null) me = accounts.get(s.unverified);
		if (me == null && !OPEN.contains(cmd)) return code(15).put("Message", "Login first");
		JSONObject o = code(0);
		switch (cmd) {
		case "Open":
			break;
		// Close also ends the session: a later request with its cookie starts a fresh one.
		case "Close":
			logout(s);
			sessions.remove(s.id);
			break;
		case "KeepAlive": {
			// A displaced session, whose user was cleared by a login elsewhere, still gets one
			// reply carrying its notice; after that it is answered 15 like any logged-out session.
			if (me == null && s.notice == null) return code(15);
			long end = System.currentTimeMillis() + keepAliveHoldMs;
			// wait releases the monitor; the loop re-checks after every wake-up and ends on stop,
			// loss of the network, a login elsewhere or logout of this session, a queued push, or
			// the end of the hold. Example: with the 25000 ms default and a push queued after 3 s,
			// the reply goes out after about 3 s.
			for (long w; running && reachable && me != null && me.email.equals(s.user) && me.pushes.isEmpty() && (w = end - System.currentTimeMillis()) > 0;) wait(w);
			JSONArray list = new JSONArray();
			// Pushes are taken only while reachable, so a hold that ends because the network
			// dropped leaves them queued for the next KeepAlive.
			if (reachable && me != null && me.email.equals(s.user)) { for (JSONObject m : me.pushes) list.put(m); me.pushes.clear(); }
			if (s.notice != null) { list.put(s.notice); s.notice = null; }
			o.put("MessageList", list);
			break;
		}
		case "UserRegistration": {
			// EmailID, else UserName, is trimmed and lower-cased to form the key.
			String email = lc(r.optString("EmailID", r.optString("UserName")));
			if (email.isEmpty() || r.optString("Password").isEmpty()) return code(26).put("Message", "User name and password are required");
			if (accounts.containsKey(email)) return code(7).put("Message", "User " + email + " already exists");
			Account a = new Account();
			a.email = email;
			// The password is stored as sent; the account starts unverified with a fresh six-digit
			// code and is not logged in.
			a.hash = r.getString("Password");
			a.phone = r.optString("PhoneNumber");
			a.first = r.optString("FirstName");
			a.last = r.optString("LastName");
			a.uuid = hex(16);
			a.code = newCode();
			accounts.put(email, a);
			break;
		}
		case "UserLoginInitiate":
			// The challenge is the current time in milliseconds, echoed as TS.
			s.challenge = Long.toString(System.currentTimeMillis());
			o.put("TS", s.challenge);
			break;
		case "UserLogin": {
			Account a = accounts.get(lc(r.optString("UserName")));
			if (a == null) return code(3).put("Message", "Invalid user name");
			if (a.hash == null) return code(1002).put("Message", "No password is set for this account");
			String ts = s.challenge;
			// The challenge is consumed before the check, so one initiate allows one attempt: a
			// failed or repeated UserLogin must start over.
			s.challenge = null;
			// The client proves the password by sending Base64(SHA-1(TS + ClientNonce + stored
			// hash)), which is recomputed here with b64sha1.
			if (ts == null || !b64sha1(ts + r.optString("ClientNonce") + a.hash).equals(r.optString("ChallengeResponse")))
				return code(4).put("Message", "Invalid password");
			// A first login goes through unverified; from then on an unverified account is refused
			// and the session remembers it for Verify.
			if (!a.verified && a.loggedInBefore) { s.unverified = a.email; return code(27).put("Message", "E-mail address not verified"); }
			login(s, a);
			// A temporary, reset password still logs in, with code 1000 instead of 0.
			o = loginReply(s, a, a.temporary ? 1000 : 0);
			break;
		}
		case "LoginWithSN": {
			String token = r.optString("AuthToken");
			// tokenOwner names the social-network user; an empty token, or a profile without "id",
			// ends in code 3.
			JSONObject profile = token.isEmpty() ? new JSONObject() : tokenOwner.apply(token);
			String user = profile.optString("id", null);
			Account a = null;
			// The last account linked to that network user is taken.
			for (Account x : accounts.values()) if (user != null && user.equals(x.snUser)) a = x;
			if (user == null) return code(3).put("Message", "No token");
			if (a == null) {
				a = new Account();
				// A new account gets a made-up address from the lower-cased Site (default "sn"), 8
				// random hex digits and an .invalid domain, and counts as verified.
				a.email = lc(r.optString("Site", "sn")) + "-" + hex(4) + "@dallevio.invalid";
				a.snUser = user;
				a.first = profile.optString("first_name");
				a.last = profile.optString("last_name");
				a.uuid = hex(16);
				a.verified = true;
				accounts.put(a.email, a);
			}
			a.snToken = token;
			login(s, a);
			o = loginReply(s, a, 0);
			break;
		}
		case "LinkWithSN":
			me.snToken = r.optString("AuthToken");
			// snUser becomes null when the token's profile has no id, so LoginWithSN no longer
			// finds this account.
			me.snUser = tokenOwner.apply(me.snToken).optString("id", null);
			break;
		case "IsLinkedWithSN":
			// Linked means a token is stored; Twitter is reported as never linked.
			o.put("Facebook", me.snToken != null ? "y" : "n").put("FbEmail", me.snToken != null ? me.email : "").put("Twitter", "n");
			break;
		case "Logout":
			logout(s);
			break;
		case "ChangePassword": {
			// Works logged out too, by UserName; OldPassword must equal the stored hash string
			// exactly.
			Account a = me != null ? me : accounts.get(lc(r.optString("UserName")));
			if (a == null) return code(3);
			if (!r.optString("OldPassword").equals(a.hash)) return code(4).put("Message", "Old password is wrong");
			a.hash = r.getString("NewPassword");
			a.temporary = false;
			a.tempPassword = null;
			break;
		}
		case "ResetPassword": {
			Account a = accounts.get(lc(r.optString("UserName")));
			if (a == null) return code(26).put("Message", "Invalid user");
			// The temporary password is 8 hex digits; the stored hash is its Base64-SHA-1, so a
			// login must answer the challenge with that digest in place of the password.
			a.tempPassword = hex(4);
			a.hash = b64sha1(a.tempPassword);
			a.temporary = true;
			break;
		}
		case "Verify":
			// *RESEND makes a new code and answers 24 without verifying.
			if ("*RESEND".equals(r.optString("Code"))) { me.code = newCode(); return code(24); }
			if (!r.optString("Code").equals(me.code)) return code(25).put("Message", "Code does not match");
			me.verified = true;
			break;
		case "GetInfo": {
			// Counts pending invitations sent and received and accepted ones on either side;
			// unread system messages are those the user has not fetched.
			int sent = 0, rcvd = 0, acc = 0;
			for (Invite i : invites) {
				if ("R".equals(i.state) && i.from.equals(me.email)) sent++;
				if ("R".equals(i.state) && i.to.equals(me.email)) rcvd++;
				if ("A".equals(i.state) && (i.to.equals(me.email) || i.from.equals(me.email))) acc++;
			}
			// Replays of others' streams this user may see, newest first, so the first one gives
			// ReplayLastTs.
			List<Stream> rp = sharedReplays(me.email);
			int unread = 0;
			for (String[] m : systemMessages) if (!me.readMessages.contains(m[0])) unread++;
			o.put("PendingSentInvites", sent).put("PendingRcvdInvites", rcvd).put("AcceptedInvites", acc)
					.put("EmailVerified", me.verified ? "y" : "n").put("PhoneNumberVerified", "n")
					.put("SysMsgCount", unread).put("ReplayCount", rp.size())
					.put("ReplayLastTs", rp.isEmpty() ? "" : time(rp.get(0).ts));
			break;
		}
		case "ReplayList": {
			List<Stream> rp = sharedReplays(me.email);
			JSONArray list = new JSONArray();
			for (Stream st : rp) list.put(streamJson(st));
			o.put("ReplayCount", rp.size()).put("ReplayLastTs", rp.isEmpty() ? "" : time(rp.get(0).ts)).put("ReplayList", list);
			break;
		}
		case "AccessData": {
			// Each requested field is answered with its value after any set; only Firstname,
			// Lastname and PhoneNumber can be set, the two totals are read-only and any other name
			// reads "0".
			JSONArray in = r.optJSONArray("MessageList"), out = new JSONArray();
			for (int i = 0; in != null && i < in.length(); i++) {
				JSONObject f = in.getJSONObject(i);
				String name = f.optString("FieldName");
				if ("set".equals(r.optString("Method")) && f.has("Value")) {
					String v = f.getString("Value");
					if (name.equals("Firstname")) me.first = v;
					else if (name.equals("Lastname")) me.last = v;
					else if (name.equals("PhoneNumber")) me.phone = v;
				}
				String v = name.equals("Firstname") ? me.first : name.equals("Lastname") ? me.last
						: name.equals("PhoneNumber") ? me.phone : name.equals("UpstreamSeconds") ? Long.toString(me.upstreamSeconds)
						: name.equals("ViewingSeconds") ? Long.toString(me.viewingSeconds) : "0";
				out.put(new JSONObject().put("DomainName", f.optString("DomainName")).put("FieldName", name).put("Value", v));
			}
			o.put("MessageList", out);
			break;
		}
		case "SetClientInfo":
			// Open so it may run before login, but then it stores nothing.
			if (me != null) {
				if (r.has("PushToken")) { me.pushToken = r.optString("PushToken"); me.pushType = r.optString("PushType"); me.appInfo = r.optString("AppInfo"); }
				if (r.has("LXCameraID")) { me.firmware = r.optString("LXFirmwareVersion"); me.cameraId = r.optString("LXCameraID"); }
			}
			break;
		case "AppTracking":
			// The raw request is kept, Command included.
			installs.add(r);
			break;
		case "DeleteContacts":
			break;
		case "GetUserProfile":
			o.put("FirstName", me.first).put("LastName", me.last).put("PhoneNumber", me.phone)
					.put("MarketingEmail", me.marketing).put("UUID", me.uuid).put("UserName", me.email).put("Location", location(me));
			break;
		case "SetUserProfile": {
			// Only the keys present change; Location parts are merged into the stored ones.
			if (r.has("FirstName")) me.first = r.getString("FirstName");
			if (r.has("LastName")) me.last = r.getString("LastName");
			if (r.has("PhoneNumber")) me.phone = r.getString("PhoneNumber");
			if (r.has("MarketingEmail")) me.marketing = r.getString("MarketingEmail");
			JSONObject l = r.optJSONObject("Location");
			if (l != null) {
				if (l.has("City")) me.city = l.getString("City");
				if (l.has("State")) me.state = l.getString("State");
				if (l.has("Zip")) me.zip = l.getString("Zip");
				if (l.has("Country")) me.country = l.getString("Country");
			}
			break;
		}
		case "GetFriendList": {
			JSONArray list = new JSONArray();
			// Status 5 for a friend logged in on any session, 6 otherwise.
			for (String f : me.friends) list.put(userJson(accounts.get(f)).put("Status", online(f) ? 5 : 6));
			o.put("UserList", list);
			break;
		}
		case "GetFacebookFriendList": { // the user's Facebook contacts (networks "f:"), a page of them
			List<String[]> l = networks.containsKey("f:" + me.email) ? networks.get("f:" + me.email) : new ArrayList<String[]>();
			// Offset is clamped to 0..size and a negative Limit gives an empty page; Limit
			// defaults to 20. Example: 23 contacts with Offset 20 gives the last 3.
			int off = Math.min(Math.max(r.optInt("Offset"), 0), l.size()), lim = r.optInt("Limit", 20);
			JSONArray list = new JSONArray();
			for (String[] c : l.subList(off, Math.min(l.size(), off + Math.max(lim, 0))))
				list.put(new JSONObject().put("FN", c[0]).put("LN", c[1]).put("ID", c[2].isEmpty() ? (c[0] + "." + c[1]).toLowerCase(Locale.US) : c[2])
						.put("LooxUsr", find(c[2], null) != null ? "y" : "n"));
			o.put("UserList", list);
			break;
		}
		case "GetAllContacts": {
			String src = r.optString("NameType");
			// NameType picks the import ("f" or "t"); Status is empty for a non-member, F for a
			// friend and NF for a member who is not. Limit defaults to 50 here.
			List<String[]> l = imported.containsKey(src + ":" + me.email) ? imported.get(src + ":" + me.email) : new ArrayList<String[]>();
			int off = Math.min(Math.max(r.optInt("Offset"), 0), l.size()), lim = r.optInt("Limit", 50);
			JSONArray list = new JSONArray();
			for (String[] c : l.subList(off, Math.min(l.size(), off + Math.max(lim, 0)))) {
				Account a = find(c[2], null);
				list.put(new JSONObject().put("Source", src).put("Status", a == null ? "" : me.friends.contains(a.email) ? "F" : "NF")
						.put("ContactData", c[2]).put("ContactName", (c[0] + " " + c[1]).trim()).put("NameType", src)
						.put("FirstName", c[0]).put("LastName", c[1]).put("UserName", c[2]));
			}
			o.put("ContactList", list);
			break;
		}
		case "GetNumOfInvites": {
			int n = 0;
			for (Invite i : invites) if ("R".equals(i.state) && i.to.equals(me.email)) n++;
			o.put("PendingRcvdInvites", n);
			break;
		}
		case "SearchUser": {
			// The key is trimmed, lower-cased and matched as a substring of e-mail, full name or
			// phone; the caller is skipped.
			String key = r.optString("SearchString").trim().toLowerCase(Locale.US);
			if (key.isEmpty()) return code(31).put("Message", "Invalid search string");
			JSONArray list = new JSONArray();
			int found = 0;
			for (Account a : accounts.values()) {
				if (a == me || !(a.email.contains(key) || a.name().toLowerCase(Locale.US).contains(key) || a.phone.contains(key))) continue;
				// Matches past 25 are counted but not listed: none gives 32, more than 25 gives 33
				// with the first 25, else 0. Example: 30 matches list 25 with code 33.
				if (++found > 25) continue;
				list.put(userJson(a).put("DisplayName", a.name().isEmpty() ? a.email : a.name())
						.put("FriendStatus", me.friends.contains(a.email) ? "F" : pending(me.email, a.email) != null ? "P" : "NF")
						.put("Location", location(a)));
			}
			o = code(found == 0 ? 32 : found > 25 ? 33 : 0).put("UserList", list);
			break;
		}
		case "inviteFriend":
		case "InviteFriend": {
			JSONArray users = r.optJSONArray("UserList"), results = new JSONArray();
			boolean failed = false;
			for (int i = 0; users != null && i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				Account a = find(u.optString("UserName"), u.optString("UserNameType"));
				// Each target gets its own code: 3 unknown or self, 12 already a friend, 23 when
				// the target marked an invitation from the caller as spam, 22 when one from the
				// caller is still pending, else 0.
				int c = a == null || a == me ? 3 : me.friends.contains(a.email) ? 12 : blocked(a.email, me.email) ? 23
						: pending(me.email, a.email) != null ? 22 : 0;
				if (c == 0) {
					// If the target already invited the caller, the two become friends at once
					// instead of holding a crossed pair of pending invitations.
					Invite back = pending(a.email, me.email);
					if (back != null) befriend(back);
					else {
						Invite inv = new Invite();
						inv.id = Long.toString(nextId++);
						inv.from = me.email;
						inv.to = a.email;
						inv.state = "R";
						invites.add(inv);
						push(a.email, inviteJson(inv).put("Command", "InviteFriend"));
					}
				}
				failed |= c != 0;
				results.put(new JSONObject().put("UserName", u.optString("UserName")).put("CompletionCode", c));
			}
			// Any non-zero result turns the whole reply into code 1, with the per-user results as
			// a JSON string nested inside Message.
			if (failed) o = code(1).put("Message", new JSONObject().put("MessageList", results.toString()).toString());
			break;
		}
		case "InviteFriendRespond": {
			Invite inv = null;
			// MsgID must name a pending invitation to the caller; failing that, the pending one
			// from Originator is used.
			for (Invite i : invites) if (i.id.equals(r.optString("MsgID")) && i.to.equals(me.email) && "R".equals(i.state)) inv = i;
			if (inv == null) inv = pending(lc(r.optString("Originator")), me.email);
			if (inv == null) return code(3).put("Message", "No such invitation");
			String action = r.optString("FriendRespondAction");
			if ("accept".equals(action)) befriend(inv);
			else {
				// Any action other than accept declines: spam stores B, which blocks that sender's
				// later invitations, anything else D; the sender is told either way with 11.
				inv.state = "spam".equals(action) ? "B" : "D";
				push(inv.from, notify(11).put("UserName", me.email).put("Message", display(me) + " declined your invitation"));
			}
			break;
		}
		case "RemoveFriend": {
			JSONArray users = r.optJSONArray("UserList");
			for (int i = 0; users != null && i < users.length(); i++) {
				Account a = find(users.getJSONObject(i).optString("UserName"), null);
				// Only real friendships are removed, on both sides, and only then is the other
				// user notified with 16.
				if (a == null || !me.friends.remove(a.email)) continue;
				a.friends.remove(me.email);
				push(a.email, notify(16).put("UserName", me.email).put("Message", display(me) + " removed you as a friend"));
			}
			break;
		}
		case "GetInviteMsgs": {
			String type = r.optString("MsgType");
			JSONArray list = new JSONArray();
			for (Invite i : invites) {
				// MsgType R lists pending invitations received, S pending ones sent, A accepted
				// ones either way; any other type lists nothing.
				boolean mine = "R".equals(type) ? "R".equals(i.state) && i.to.equals(me.email)
						: "S".equals(type) ? "R".equals(i.state) && i.from.equals(me.email)
						: "A".equals(type) && "A".equals(i.state) && (i.to.equals(me.email) || i.from.equals(me.email));
				if (mine) list.put(inviteJson(i));
			}
			o.put("MsgType", type).put("MsgList", list);
			break;
		}
		case "BroadcastAuthorizationInitiate":
			s.challenge = Long.toString(System.currentTimeMillis());
			o.put("TS", s.challenge);
			break;
		case "BroadcastAuthorization":
			// Issues a 32-hex-digit broadcast token bound to the caller in tokens and to this
			// session; the pending challenge is dropped.
			s.challenge = null;
			s.token = hex(16);
			tokens.put(s.token, me.email);
			o.put("BroadcastToken", s.token);
			break;
		case "BroadcastStart": {
			String token = r.optString("BroadcastToken");
			// The token may be omitted; if given, it must have been issued to the caller.
			if (!token.isEmpty() && !me.email.equals(tokens.get(token))) return code(17).put("Message", "Authorize the broadcast first");
			// Starting a new broadcast stops the caller's live one first, turning it into a
			// replay, so a user has at most one live stream this way.
			Stream old = live(me.email);
			if (old != null) stopBroadcast(old);
			byte[] id = new byte[16];
			random.nextBytes(id);
			Stream st = new Stream();
			st.id = Base64.getEncoder().encodeToString(id);
			st.hex = hexOf(id);
			st.owner = me.email;
			st.token = token;
			st.camera = r.optString("Camera");
			st.orient = r.optString("Orient", "0");
			st.ts = nextTs();
			streams.put(st.id, st);
			JSONArray users = r.optJSONArray("UserList");
			for (int i = 0; users != null && i < users.length(); i++) {
				Account a = find(users.getJSONObject(i).optString("UserName"), null);
				// Unknown users and the caller are left out of the invited set.
				if (a != null && a != me) st.invited.add(a.email);
			}
			// Invitees get notice 9 and the broadcaster's other friends notice 13, reaching only
			// users online now.
			for (String u : st.invited) push(u, status(9, me, st));
			for (String f : me.friends) if (!st.invited.contains(f)) push(f, status(13, me, st));
			o.put("StreamID", st.id).put("StreamURI", uri(st)).put("ThumbnailURI", base + "/DallevioServer/thumb/" + st.hex + ".jpg").put("Video", video(st));
			break;
		}
		case "BroadcastStop": {
			// Found by token, else the caller's live stream.
			Stream st = byToken(r.optString("BroadcastToken"));
			if (st == null) st = live(me.email);
			if (st == null) return code(14).put("Message", "No broadcast");
			stopBroadcast(st);
			o.put("StreamID", st.id).put("Video", video(st)).put("Seconds", st.seconds);
			break;
		}
		case "AddViewer":
		case "RemoveViewer":
		case "RemoveNonDallevioViewer": {
			Stream st = r.has("StreamID") ? streams.get(r.getString("StreamID")) : byToken(r.optString("BroadcastToken"));
			if (st == null) st = live(me.email);
			// Only the owner may change viewers; the stream is found by StreamID, else by token,
			// else the caller's live one.
			if (st == null || !st.owner.equals(me.email)) return code(14).put("Message", "No broadcast");
			JSONArray users = r.optJSONArray("UserList");
			for (int i = 0; users != null && i < users.length(); i++) {
				Account a = find(users.getJSONObject(i).optString("UserName"), null);
				if (a == null || a == me) continue;
				if (cmd.equals("AddViewer")) {
					// A new invitee of a live stream is told with 9; adding someone twice, or to a
					// replay, sends nothing.
					if (st.invited.add(a.email) && "a".equals(st.status)) push(a.email, status(9, me, st));
				} else if (st.invited.remove(a.email) | st.viewers.remove(a.email)) {
					push(a.email, new JSONObject().put("Command", "RemoveViewer").put("Event", "EventBroadcastStopped").put("StreamID", st.id));
				}
			}
			break;
		}
		case "GetViewersSummary": {
			// Lists viewers of the caller's live stream only; with none live the list is empty.
			Stream st = me == null ? null : live(me.email);
			JSONArray list = new JSONArray();
			if (st != null) for (String v : st.viewers) list.put(new JSONObject().put("EmailID", v));
			o.put("Viewers", list);
			break;
		}
		case "ViewStream": {
			Stream st = streams.get(r.optString("StreamID"));
			String user = me == null ? null : me.email;
			// Works without login for streams open to everyone (access "e").
			if (st == null || !visible(st, user)) return code(3).put("Message", "Stream not available");
			// Every call counts a view; the owner hears of a live viewer only on the first add.
			st.views++;
			if ("a".equals(st.status) && user != null && !user.equals(st.owner) && st.viewers.add(user))
				push(st.owner, new JSONObject().put("Command", "AddViewer").put("UserName", user).put("StreamID", st.id));
			o.put("StreamID", st.id).put("StreamURI", uri(st)).put("Orient", st.orient).put("Video", video(st))
					.put("Title", st.title).put("Status", st.status).put("UserName", st.owner);
			break;
		}
		case "StopView": {
			Stream st = streams.get(r.optString("StreamID"));
			if (st == null) return code(3);
			if (me != null) {
				// Duration is added even when the user was not a viewer.
				me.viewingSeconds += r.optInt("Duration");
				if (st.viewers.remove(me.email) && "a".equals(st.status))
					push(st.owner, new JSONObject().put("Command", "RemoveViewer").put("UserName", me.email).put("StreamID", st.id));
			}
			break;
		}
		case "SetViewStats": {
			Stream st = streams.get(r.optString("StreamID"));
			if (st == null) return code(3);
			// Counts a view as ViewStream does, without adding a viewer.
			st.views++;
			if (me != null) me.viewingSeconds += r.optInt("Duration");
			break;
		}
		case "ReportAbuse": {
			Stream st = streams.get(r.optString("StreamID"));
			if (st == null) return code(3);
			st.reports++;
			break;
		}
		case "GetStreamList": {
			String type = r.optString("Type"), bc = r.optString("Broadcaster"), cat = r.optString("Category"),
					access = r.optString("Access"), search = r.optString("Search").toLowerCase(Locale.US);
			// NewerThan and OlderThan are exclusive bounds in milliseconds on the start time; zero
			// or absent means no bound.
			long newer = r.optLong("NewerThan"), older = r.optLong("OlderThan");
			String user = me == null ? null : me.email;
			List<Stream> l = new ArrayList<Stream>();
			for (Stream st : streams.values()) {
				if (!visible(st, user) || newer > 0 && st.ts <= newer || older > 0 && st.ts >= older) continue;
				if (type.equals("Live") && !"a".equals(st.status) || type.equals("Replay") && !"r".equals(st.status)) continue;
				// Broadcaster Self keeps the caller's own streams, Friends those of the caller's
				// friends; any other value keeps all.
				if (bc.equals("Self") && !st.owner.equals(user) || bc.equals("Friends") && (me == null || !me.friends.contains(st.owner))) continue;
				if (!cat.isEmpty() && !cat.equalsIgnoreCase(st.category) || !access.isEmpty() && !access.equals(st.access)) continue;
				if (!search.isEmpty() && !(st.title.toLowerCase(Locale.US).contains(search) || display(accounts.get(st.owner)).toLowerCase(Locale.US).contains(search))) continue;
				l.add(st);
			}
			final boolean byViews = "MostViewed".equals(r.optString("OrderBy"));
			// Newest start first; with OrderBy MostViewed, more views first and ties broken by
			// newest.
			Collections.sort(l, (a, b) -> byViews && a.views != b.views ? Long.compare(b.views, a.views) : Long.compare(b.ts, a.ts));
			// Limit defaults to 20 only when absent, so an explicit 0 or negative gives an empty
			// page, as does an Offset past the end.
			int off = Math.min(Math.max(r.optInt("Offset"), 0), l.size()), lim = r.has("Limit") ? r.optInt("Limit") : 20;
			l = l.subList(off, Math.min(l.size(), off + Math.max(lim, 0)));
			JSONArray list = new JSONArray();
			long max = 0, min = 0;
			for (Stream st : l) {
				list.put(streamJson(st));
				max = Math.max(max, st.ts);
				// min uses 0 as "none yet", which no start time equals since they come from the
				// clock.
				min = min == 0 ? st.ts : Math.min(min, st.ts);
			}
			// With OlderThan set NewestTS is reported as 0, with NewerThan set OldestTS is; both
			// are 0 for an empty page.
			o.put("NewestTS", older > 0 ? 0 : max).put("OldestTS", newer > 0 ? 0 : min).put("Streams", list);
			if (!type.isEmpty()) o.put("Type", type);
			if (!cat.isEmpty()) o.put("Category", cat);
			break;
		}
		case "GetLiveStreamlist": {
			JSONArray list = new JSONArray();
			for (Stream st : streams.values())
				if ("a".equals(st.status) && !st.owner.equals(me.email) && visible(st, me.email))
					list.put(new JSONObject().put("BR", st.owner).put("Title", st.title).put("StreamID", st.id).put("StreamURI", uri(st)));
			o.put("StreamList", list);
			break;
		}
		case "GetStreamAttr": {
			Stream st = streams.get(r.optString("StreamID"));
			// Any non-deleted stream is described without a visibility check, with its comments in
			// order.
			if (st == null || "d".equals(st.status)) return code(3).put("Message", "Stream not available");
			o = streamJson(st).put("CompletionCode", 0);
			JSONArray cl = new JSONArray();
			for (String[] c : st.comments) cl.put(new JSONObject().put("UserName", c[0]).put("Comment", c[1]));
			o.put("CommentList", cl).put("BR", st.owner);
			break;
		}
		case "SetStreamAttr": {
			// Without StreamID, the caller's live stream is changed.
			Stream st = r.has("StreamID") ? streams.get(r.getString("StreamID")) : live(me.email);
			if (st == null || !visible(st, me.email)) return code(3).put("Message", "Stream not available");
			boolean own = st.owner.equals(me.email);
			// A non-owner who can see the stream may only like or comment.
			if (!own && (r.has("Title") || r.has("Status") || r.has("Access") || r.has("Category"))) return code(3).put("Message", "Not the owner");
			if (r.optInt("Like") == 1) st.likes++;
			if (r.has("Comment")) st.comments.add(new String[] {me.email, r.getString("Comment")});
			if (r.has("Title")) st.title = r.getString("Title");
			if (r.has("Status")) st.status = r.getString("Status");
			if (r.has("Access")) st.access = r.getString("Access");
			if (r.has("Category")) st.category = r.getString("Category");
			JSONObject ev = new JSONObject().put("Command", "EventStreamAttrChanged").put("StreamID", st.id).put("Title", st.title)
					.put("Status", st.status).put("Access", st.access).put("Like", st.likes).put("Comment", r.optString("Comment")).put("UserName", me.email);
			// The change goes to the owner's friends, the owner, live and replay viewers, minus
			// the caller; the set sends each user one copy.
			Set<String> to = new LinkedHashSet<String>(accounts.get(st.owner).friends);
			to.add(st.owner);
			to.addAll(st.viewers);
			to.addAll(st.replayViewers);
			to.remove(me.email);
			for (String u : to) push(u, ev);
			// No Video link once the stream is marked deleted.
			if (!"d".equals(st.status)) o.put("Video", video(st));
			break;
		}
		case "AddReplayViewer":
		case "RemoveReplayViewer": {
			Stream st = streams.get(r.optString("StreamID"));
			boolean add = cmd.equals("AddReplayViewer"), own = st != null && st.owner.equals(me.email);
			// A non-owner may call only AddReplayViewer on a stream visible to them, and then only
			// e-mails the link; the owner adds or removes accounts as well.
			if (st == null || !own && !(add && visible(st, me.email))) return code(3).put("Message", "Stream not available");
			JSONArray users = r.optJSONArray("UserList");
			for (int i = 0; users != null && i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (add && "e".equals(u.optString("NT"))) mails.add(new String[] {lc(u.optString("UserName")), video(st)}); // e-mails the link
				Account a = find(u.optString("UserName"), null);
				if (a == null || a == me || !own) continue;
				// Only an actual change is notified: 35 on add, 36 on remove, with the stream id
				// in Message.
				if (add ? st.replayViewers.add(a.email) : st.replayViewers.remove(a.email))
					push(a.email, notify(add ? 35 : 36).put("UserName", me.email).put("Message", st.id));
			}
			break;
		}
		case "GetStreamViewers": {
			Stream st = streams.get(r.optString("StreamID"));
			if (st == null) return code(3);
			JSONArray list = new JSONArray();
			// Lists replay viewers, not live ones.
			for (String u : st.replayViewers) list.put(userJson(accounts.get(u)));
			o.put("StreamID", st.id).put("UserList", list);
			break;
		}
		case "GetSharingUrl": {
			Stream st = streams.get(r.optString("StreamID"));
			if (st == null || "d".equals(st.status)) return code(3);
			o.put("Video", video(st)).put("Type", r.optString("Type"));
			break;
		}
		case "GetCategories": {
			JSONArray list = new JSONArray();
			for (String[] c : categories) {
				int liveCount = 0, replays = 0;
				for (Stream st : streams.values()) {
					// Only streams open to everyone count, matched to the category by name
					// ignoring case.
					if (!c[1].equalsIgnoreCase(st.category) || !"e".equals(st.access)) continue;
					if ("a".equals(st.status)) liveCount++;
					if ("r".equals(st.status)) replays++;
				}
				list.put(new JSONObject().put("Name", c[1]).put("CategoryID", Integer.parseInt(c[0])).put("LiveCount", liveCount).put("ReplayCount", replays));
			}
			o.put("Categories", list);
			break;
		}
		case "GetSystemMessages": { // one by MsgID, else all (for a user: the unread ones, now read)
			JSONArray list = new JSONArray();
			for (String[] m : systemMessages)
				if (r.has("MsgID") ? m[0].equals(r.optString("MsgID")) : me == null || me.readMessages.add(m[0]))
					list.put(new JSONObject().put("MsgID", m[0]).put("MsgType", m[1]).put("ContentType", m[2]).put("Msg", m[3]));
			o.put("Messages", list);
			break;
		}
		case "P2PMessage": {
			Account a = find(r.optString("UserName"), null);
			if (a == null) return code(3);
			push(a.email, new JSONObject().put("Command", "EventP2PMessage").put("UserName", me.email).put("Data", r.optJSONObject("Data")));
			break;
		}
		case "Ping":
		case "PingReply": {
			Account a = find(r.optString("TargetUser"), null);
			if (a == null) return code(3);
			JSONObject p = new JSONObject().put("Command", cmd).put("Originator", me.email).put("TS1", r.optString("TS1"));
			// PingReply carries the original TS1, the target's TS2 and the server's time in
			// milliseconds as TS3.
			if (cmd.equals("PingReply")) p.put("TS2", r.optString("TS2")).put("TS3", Long.toString(System.currentTimeMillis()));
			push(a.email, p);
			break;
		}
		default:
			// Unknown commands pass the login check first, so a logged-out caller gets 15 rather
			// than 2.
			return code(2).put("Message", "Unknown command " + cmd);
		}
		return o;
	}

	/** The thumbnail a stream's URLs name (.../<hex>.jpg, .../<hex>-p.jpg): a small picture in the stream's own colour. */
	private synchronized byte[] picture(String path) throws java.io.IOException {
		// The plain and the -p name map to the same stream; deleted streams are not served.
		String name = path.substring(path.lastIndexOf('/') + 1).replace("-p.jpg", ".jpg").replace(".jpg", "");
		for (Stream st : streams.values()) {
			if (!st.hex.equals(name) || "d".equals(st.status)) continue;
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
			// The colour is the first 6 hex digits of the stream's hex read as RGB; a hex starting
			// 1F80C0 paints every pixel 0x1F80C0.
			for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, Integer.parseInt(st.hex.substring(0, 6), 16));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		}
		return null;
	}

	// ---- state helpers

	/** Queues a push for a user who is logged in somewhere; KeepAlive hands it out. */
	public synchronized void push(String user, JSONObject message) {
		Account a = accounts.get(user);
		// A push to an unknown or offline user is dropped, not kept for later; notifyAll wakes
		// every held KeepAlive, and each re-checks its own queue.
		if (a == null || !online(user)) return;
		a.pushes.add(message);
		notifyAll();
	}

	public synchronized void addSystemMessage(String type, String contentType, String msg) {
		// Ids share nextId with invitations.
		systemMessages.add(new String[] {Long.toString(nextId++), type, contentType, msg});
	}

	public synchronized boolean online(String user) {
		// Online means any session is logged in as the user.
		for (Session x : sessions.values()) if (user.equals(x.user)) return true;
		return false;
	}

	private void login(Session s, Account a) throws Exception {
		// A session switching users first logs the old one out.
		if (s.user != null && !s.user.equals(a.email)) logout(s);
		// Presence is sampled before other sessions are displaced, so moving between devices
		// neither clears pushes nor re-announces the user.
		boolean was = online(a.email);
		// Each other session of the user loses its login and broadcast token and gets notice 15
		// for its next KeepAlive; notifyAll wakes any of them held so it returns that notice.
		for (Session x : sessions.values()) if (x != s && a.email.equals(x.user)) { x.user = null; x.token = null; x.notice = notify(15).put("UserName", a.email); }
		notifyAll();
		s.user = a.email;
		a.loggedInBefore = true;
		// Only on coming online are stale pushes cleared and online friends told with 5.
		if (!was) { a.pushes.clear(); for (String f : a.friends) push(f, notify(5).put("UserName", a.email)); }
	}

	private void logout(Session s) throws Exception {
		String u = s.user;
		s.user = null;
		s.token = null;
		// Wakes this session's held KeepAlive, which sees its user gone and returns.
		notifyAll();
		// The user stays online while another session holds the login; only the last logout stops
		// a live broadcast, clears pushes and tells friends with 6.
		if (u == null || online(u)) return;
		Stream st = live(u);
		if (st != null) stopBroadcast(st);
		accounts.get(u).pushes.clear();
		for (String f : accounts.get(u).friends) push(f, notify(6).put("UserName", u));
	}

	private JSONObject loginReply(Session s, Account a, int c) throws Exception {
		return code(c).put("SessionID", s.id).put("UserName", a.email).put("FirstName", a.first).put("LastName", a.last)
				.put("DisplayName", display(a)).put("UUID", a.uuid).put("EmailVerified", a.verified ? "y" : "n");
	}

	/**
	 * Both friend sets gain the other; only the inviter is told, with 10.
	 */
	private void befriend(Invite inv) throws Exception {
		inv.state = "A";
		Account from = accounts.get(inv.from), to = accounts.get(inv.to);
		from.friends.add(to.email);
		to.friends.add(from.email);
		push(from.email, notify(10).put("UserName", to.email).put("Message", display(to) + " accepted your invitation"));
	}

	private void stopBroadcast(Stream st) throws Exception {
		st.status = "r";
		// Whole seconds since start, rounded down: stopping 90.7 s after start gives 90, which is
		// added to the owner's upstream total.
		st.seconds = (int) ((System.currentTimeMillis() - st.ts) / 1000);
		accounts.get(st.owner).upstreamSeconds += st.seconds;
		Set<String> told = new LinkedHashSet<String>(st.viewers);
		told.addAll(st.invited);
		// Viewers and invitees get a BroadcastStop command, other friends notice 14; viewers are
		// then cleared but invitees kept, so they still see the replay.
		for (String u : told) push(u, new JSONObject().put("Command", "BroadcastStop").put("StreamID", st.id));
		for (String f : accounts.get(st.owner).friends)
			if (!told.contains(f)) push(f, notify(14).put("UserName", st.owner).put("StreamID", st.id));
		st.viewers.clear();
	}

	/**
	 * The pending (R) invitation from one user to another, or null.
	 */
	private Invite pending(String from, String to) {
		for (Invite i : invites) if ("R".equals(i.state) && i.from.equals(from) && i.to.equals(to)) return i;
		return null;
	}

	/**
	 * True when who's invitation to by was marked spam (B).
	 */
	private boolean blocked(String by, String who) {
		for (Invite i : invites) if ("B".equals(i.state) && i.to.equals(by) && i.from.equals(who)) return true;
		return false;
	}

	private Account find(String name, String type) {
		if (name == null || name.isEmpty()) return null;
		for (Account a : accounts.values()) {
			// Type u matches the UUID, p a phone where either number ends with the other (stored
			// 5551234 matches +15551234), anything else the e-mail ignoring case; the first
			// account in registration order wins.
			if ("u".equals(type) ? name.equals(a.uuid) : "p".equals(type) ? a.phone.endsWith(name) || name.endsWith(a.phone) && !a.phone.isEmpty()
					: a.email.equals(lc(name))) return a;
		}
		return null;
	}

	/**
	 * The first live stream of the user, or null.
	 */
	private Stream live(String user) {
		for (Stream st : streams.values()) if ("a".equals(st.status) && st.owner.equals(user)) return st;
		return null;
	}

	private Stream byToken(String token) {
		// An empty token never matches, so streams started without one are found only through
		// live.
		if (token.isEmpty()) return null;
		for (Stream st : streams.values()) if ("a".equals(st.status) && token.equals(st.token)) return st;
		return null;
	}

	private boolean visible(Stream st, String user) {
		if ("d".equals(st.status)) return false;
		// Deleted streams are hidden from everyone; owner, invitees and replay viewers see the
		// rest; access e opens it to all, anonymous callers included; otherwise only the owner's
		// friends may see it, and not even they when access starts with b.
		if (user != null && (user.equals(st.owner) || st.invited.contains(user) || st.replayViewers.contains(user))) return true;
		if ("e".equals(st.access)) return true;
		return user != null && !st.access.startsWith("b") && accounts.get(st.owner).friends.contains(user);
	}

	private List<Stream> sharedReplays(String user) {
		List<Stream> l = new ArrayList<Stream>();
		// Inserting at the front reverses start order, so the newest replay comes first: A started
		// before B gives [B, A].
		for (Stream st : streams.values()) if ("r".equals(st.status) && !st.owner.equals(user) && visible(st, user)) l.add(0, st);
		return l;
	}

	// ---- JSON helpers

	private static JSONObject code(int c) throws Exception { return new JSONObject().put("CompletionCode", c); }

	/**
	 * Pushed notices carry their kind as the CompletionCode, with Command ServerNotify.
	 */
	private static JSONObject notify(int c) throws Exception { return code(c).put("Command", "ServerNotify"); }

	private JSONObject status(int c, Account owner, Stream st) throws Exception {
		return notify(c).put("UserName", owner.email).put("Title", st.title).put("StreamID", st.id).put("StreamURI", uri(st));
	}

	private JSONObject userJson(Account a) throws Exception {
		return new JSONObject().put("UserName", a.email).put("FirstName", a.first).put("LastName", a.last).put("UUID", a.uuid);
	}

	private JSONObject inviteJson(Invite i) throws Exception {
		Account from = accounts.get(i.from);
		return new JSONObject().put("Originator", i.from).put("Friend", i.to).put("MsgID", i.id).put("FirstName", from.first).put("LastName", from.last);
	}

	/**
	 * Only the parts that are set appear; a user never given a location gets an empty object.
	 */
	private static JSONObject location(Account a) throws Exception {
		JSONObject l = new JSONObject();
		if (a.city != null) l.put("City", a.city);
		if (a.state != null) l.put("State", a.state);
		if (a.zip != null) l.put("Zip", a.zip);
		if (a.country != null) l.put("Country", a.country);
		return l;
	}

	private JSONObject streamJson(Stream st) throws Exception {
		Account a = accounts.get(st.owner);
		// Age in whole seconds; Seconds shows it while live, and Life counts down from 30 days
		// without going below 0: one day old gives 2,505,600.
		long age = (System.currentTimeMillis() - st.ts) / 1000;
		return new JSONObject().put("Status", st.status).put("UserName", st.owner).put("DisplayName", display(a)).put("UUID", a.uuid)
				.put("StreamID", st.id).put("StreamURI", uri(st)).put("Seconds", "a".equals(st.status) ? (int) age : st.seconds)
				.put("Title", st.title).put("TS", time(st.ts)).put("Life", Long.toString(Math.max(0, LIFE - age)))
				.put("Video", video(st)).put("Access", st.access).put("Views", st.views).put("Category", st.category).put("Like", st.likes);
	}

	private String uri(Stream st) { return base + "/stream/" + st.hex; }

	private String video(Stream st) { return base + "/DallevioServer/video/" + st.hex + ".mp4"; }

	private static String display(Account a) { return a.name().isEmpty() ? a.email : a.name(); }

	/**
	 * Null becomes empty, which find and accounts never match to an account.
	 */
	private static String lc(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.US); }

	private static String time(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// Formatted in UTC, so the string does not depend on the machine's time zone.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}

	/**
	 * Strictly increasing: two starts in the same millisecond 1000 get 1000 and 1001, so no two
	 * streams share a ts under the exclusive NewerThan and OlderThan bounds.
	 */
	private long nextTs() { return lastTs = Math.max(lastTs + 1, System.currentTimeMillis()); }

	/**
	 * Six digits with leading zeros: 42 becomes 000042.
	 */
	private String newCode() { return String.format(Locale.US, "%06d", random.nextInt(1000000)); }

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hexOf(b);
	}

	private static String hexOf(byte[] b) {
		StringBuilder sb = new StringBuilder();
		// Two upper-case digits per byte, the mask turning negative bytes into 0..255; 16 bytes
		// give 32 characters.
		for (byte x : b) sb.append(String.format("%02X", x & 0xff));
		return sb.toString();
	}

	/** Base64(SHA-1(text)), as EncodeUtil computes it on the app side. */
	public static String b64sha1(String text) throws Exception {
		// The text is hashed as UTF-8 bytes, so a non-ASCII password matches only a client that
		// encodes it the same way.
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA1").digest(text.getBytes(StandardCharsets.UTF_8)));
	}
}
