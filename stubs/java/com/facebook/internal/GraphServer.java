// Stand-in for Facebook's sign-in and Graph API servers: one signed-in user, the tokens issued to it, and what requests post (feed, actions, likes), kept in memory.
package com.facebook.internal;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphServer {

	// The account that signs in; replaceable by the host.
	public static JSONObject user = newUser("100000000000001", "Facebook", "User", "facebook.user@example.com");

	/**
	 * Tokens live only in this process's memory, so a restart drops every issued token, unlike
	 * Facebook's servers.
	 */
	private static final Map<String, Set<String>> tokens = new HashMap<String, Set<String>>();
	private static final Map<String, JSONArray> edges = new HashMap<String, JSONArray>();
	private static int seq;

	public static JSONObject newUser(String id, String first, String last, String email) {
		try {
			return new JSONObject().put("id", id).put("first_name", first).put("last_name", last).put("name", first + " " + last)
					.put("username", (first + "." + last).toLowerCase()).put("email", email);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized String signIn(Collection<String> permissions) {
		String token = "FB" + UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, new LinkedHashSet<String>(permissions));
		return token;
	}

	public static synchronized void grant(String token, Collection<String> permissions) {
		if (tokens.containsKey(token))
			tokens.get(token).addAll(permissions);
	}

	public static synchronized void signOut(String token) {
		tokens.remove(token);
	}

	// One Graph API call; the reply is the result object or {"error":{...}}.
	public static synchronized JSONObject call(String token, String path, Bundle params, String method, JSONObject body) {
		try {
			if (token == null || !tokens.containsKey(token))
				return error(2500, "OAuthException", "An active access token must be used to query information about the current user.");
			String p = path.startsWith("/") ? path.substring(1) : path;
			String uid = user.getString("id");
			if (p.equals("me") && "GET".equals(method))
				return me(token, params);
			if (p.equals("fql") && "GET".equals(method))
				return fql(params != null ? params.getString("q") : null);
			if (p.startsWith("me/") && "GET".equals(method))
				return new JSONObject().put("data", edges.containsKey(p.substring(3)) ? edges.get(p.substring(3)) : new JSONArray());
			if (p.startsWith("me/") && "POST".equals(method)) {
				JSONObject o = body != null ? new JSONObject(body.toString()) : new JSONObject();
				if (params != null)
					for (String k : params.keySet())
						if (!k.equals("access_token") && params.get(k) != null)
							o.put(k, params.get(k).toString());
				String edge = p.substring(3);
				if (edge.equals("og.likes") && liked(uid, o.optString("object")))
					return error(3501, "OAuthException", "User is already associated to the object type");
				o.put("id", uid + "_" + (++seq)).put("from", uid);
				JSONArray list = edges.get(edge);
				if (list == null)
					edges.put(edge, list = new JSONArray());
				list.put(o);
				return new JSONObject().put("id", o.getString("id"));
			}
			return error(803, "OAuthException", "Unknown path components: /" + p);
		} catch (JSONException e) {
			return error(1, "JSONException", e.getMessage());
		}
	}

	private static JSONObject me(String token, Bundle params) throws JSONException {
		JSONObject all = new JSONObject(user.toString());
		all.put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.com/" + user.getString("id") + "/picture")));
		JSONObject perms = new JSONObject();
		for (String s : tokens.get(token))
			perms.put(s, 1);
		all.put("permissions", new JSONObject().put("data", new JSONArray().put(perms)));
		String fields = params != null ? params.getString("fields") : null;
		if (fields == null)
			return all;
		JSONObject o = new JSONObject().put("id", all.get("id"));
		for (String f : fields.split(","))
			if (all.has(f.trim()))
				o.put(f.trim(), all.get(f.trim()));
		return o;
	}

	private static boolean liked(String uid, String url) throws JSONException {
		return likes(uid, url) > 0;
	}

	private static int likes(String uid, String url) throws JSONException {
		int n = 0;
		JSONArray list = edges.get("og.likes");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			if (url.equals(o.optString("object")) && (uid == null || uid.equals(o.optString("from"))))
				n++;
		}
		return n;
	}

	// The two FQL tables the app reads: url_like (the user's likes of a URL) and link_stat (counts per URL).
	private static JSONObject fql(String q) throws JSONException {
		// FQL is read here only by matching "from <table> where" and taking each single-quoted
		// literal as a value, ignoring the selected columns and the operators; Facebook's FQL
		// service parsed whole statements and served many more tables than url_like and link_stat.
		Matcher m = q == null ? null : Pattern.compile("from\\s+(\\w+)\\s+where\\s+(.*)", Pattern.CASE_INSENSITIVE).matcher(q);
		if (m == null || !m.find())
			return error(601, "OAuthException", "Parser error: " + q);
		ArrayList<String> values = new ArrayList<String>();
		Matcher v = Pattern.compile("'([^']*)'").matcher(m.group(2));
		while (v.find())
			values.add(v.group(1));
		JSONArray data = new JSONArray();
		if (m.group(1).equalsIgnoreCase("url_like") && values.size() == 2) {
			if (liked(values.get(0), values.get(1)))
				data.put(new JSONObject().put("url", values.get(1)));
		} else if (m.group(1).equalsIgnoreCase("link_stat")) {
			// commentsbox_count is always 0 here, while Facebook's link_stat reported the real
			// comment count for the URL.
			for (String url : values)
				data.put(new JSONObject().put("url", url).put("like_count", likes(null, url)).put("commentsbox_count", 0));
		} else
			return error(604, "OAuthException", "Your statement is not indexable: " + q);
		return new JSONObject().put("data", data);
	}

	private static JSONObject error(int code, String type, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("code", code).put("type", type).put("message", message));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
