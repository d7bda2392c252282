package com.jx885.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request to the stand-in backend, as the app's HttpParam sends it: form fields in the query
 * string (GET) or in a multipart/form-data or urlencoded body (POST); the field userjson holds one
 * JSON object with the request's values, ass_token the session.
 */
public final class Call {
	/** A refused request: errcode and the msg the app shows. */
	public static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int code;

		ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** errcode for a request the server cannot act on (bad or missing values). */
	public static final int BAD = 1;

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	public final String path;
	public final Map<String, String> form;
	public final JsonObject in;
	final Store store;
	/** The session token, sent back as ass_token; set by the session check or by a login. */
	String token;
	private JsonObject coach;

	Call(HttpExchange ex, Store store) throws IOException {
		this.store = store;
		path = ex.getRequestURI().getPath();
		form = form(ex, StandardCharsets.UTF_8);
		String json = form.get("userjson");
		try {
			JsonElement e = json == null || json.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(json);
			if (!e.isJsonObject()) throw fail(BAD, "参数格式有误");
			in = e.getAsJsonObject();
		} catch (RuntimeException e) {
			throw e instanceof ApiError ? e : fail(BAD, "参数格式有误");
		}
	}

	public static ApiError fail(int code, String msg) {
		return new ApiError(code, msg);
	}

	void requireSession() {
		String t = form.get("ass_token");
		Integer id = t == null ? null : store.session(t);
		coach = id == null ? null : store.find("coaches", "ID", id);
		if (coach == null) throw fail(103, "登录失效，请重新登录");
		token = t;
	}

	/** The coach of the session (the record itself, so changes stay). */
	public JsonObject coach() {
		return coach;
	}

	public int coachId() {
		return coach.get("ID").getAsInt();
	}

	/** Whether the record is the session coach's: its ownerKey holds the coach's ID. */
	public boolean owns(JsonObject o, String ownerKey) {
		return Store.text(o.get(ownerKey)).equals(String.valueOf(coachId()));
	}

	/** The session coach's records of a kind (ownerKey holds the coach's ID), in the store's order. */
	public List<JsonObject> owned(String kind, String ownerKey) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : store.list(kind)) {
			if (owns(o, ownerKey)) rows.add(o);
		}
		return rows;
	}

	/** The session coach's record of a kind whose key has this value, or the refusal (BAD) with the msg missing. */
	public JsonObject find(String kind, String key, Object value, String ownerKey, String missing) {
		JsonObject o = store.find(kind, key, value);
		if (o == null || !owns(o, ownerKey)) throw fail(BAD, missing);
		return o;
	}

	public boolean has(String key) {
		return in.has(key) && !in.get(key).isJsonNull();
	}

	/** The value as text, "" when missing. */
	public String str(String key) {
		return Store.text(in.get(key));
	}

	public int num(String key, int def) {
		try {
			return (int) Double.parseDouble(str(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The form fields of a request; text in a body without a charset is read as def. */
	static Map<String, String> form(HttpExchange ex, Charset def) throws IOException {
		Map<String, String> out = new HashMap<>();
		decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, out);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null) return out;
		byte[] body;
		try (InputStream is = ex.getRequestBody()) {
			body = is.readAllBytes();
		}
		Charset cs = charset(type, def);
		Matcher b = BOUNDARY.matcher(type);
		if (type.startsWith("multipart/form-data") && b.find()) {
			// ISO-8859-1 keeps each byte as one char, so parts can be cut and then decoded in their own charset.
			String s = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : s.split(Pattern.quote("--" + b.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) continue;
				String head = part.substring(0, h);
				Matcher n = NAME.matcher(head);
				if (!n.find() || head.contains("filename=")) continue;
				String v = part.substring(h + 4);
				if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
				out.put(n.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), charset(head, cs)));
			}
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(body, StandardCharsets.ISO_8859_1), cs, out);
		}
		return out;
	}

	private static Charset charset(String header, Charset def) {
		Matcher m = CHARSET.matcher(header);
		return m.find() ? Charset.forName(m.group(1)) : def;
	}

	private static void decode(String query, Charset cs, Map<String, String> out) throws UnsupportedEncodingException {
		if (query == null || query.isEmpty()) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			out.put(URLDecoder.decode(k, cs.name()), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs.name()));
		}
	}
}
