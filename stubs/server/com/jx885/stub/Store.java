package com.jx885.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the coach backend's database: the records of each kind (the top-level lists of
 * seed.json: coaches, schools, news, …), kept in memory, and the sessions. Record keys are the
 * app's JSON keys (its Bean* field names). A seed string "@N rest" is a date N days from the day
 * the server starts (yyyy-MM-dd), followed by rest: "@-2 09:30:00".
 */
public final class Store {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final Pattern DAY = Pattern.compile("@([+-]?\\d+)(.*)", Pattern.DOTALL);
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public final LocalDate today = LocalDate.now();
	private final Map<String, List<JsonObject>> kinds = new LinkedHashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();

	Store(Path seed) throws IOException {
		JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> kind : root.entrySet()) {
			if (!kind.getValue().isJsonArray()) continue;
			for (JsonElement e : kind.getValue().getAsJsonArray()) list(kind.getKey()).add(dates(e).getAsJsonObject());
		}
	}

	/** The live records of a kind (an empty list for a kind not seeded yet). */
	public synchronized List<JsonObject> list(String kind) {
		return kinds.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/** The first record of a kind whose key has this value (compared as text), or null. */
	public synchronized JsonObject find(String kind, String key, Object value) {
		for (JsonObject o : list(kind)) {
			if (o.has(key) && text(o.get(key)).equals(String.valueOf(value))) return o;
		}
		return null;
	}

	/** Keeps o as a new record of the kind, its ID one more than the largest there; o back. */
	public synchronized JsonObject add(String kind, JsonObject o) {
		int max = 0;
		for (JsonObject r : list(kind)) {
			if (r.has("ID")) max = Math.max(max, r.get("ID").getAsInt());
		}
		o.addProperty("ID", max + 1);
		list(kind).add(o);
		return o;
	}

	/** Opens a session for the coach and returns its token. */
	public synchronized String login(int coachId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, coachId);
		return token;
	}

	public synchronized Integer session(String token) {
		return sessions.get(token);
	}

	/** Ends every session (what the app sees as a lost login, errcode 103). */
	public synchronized void dropSessions() {
		sessions.clear();
	}

	public static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** A coach record as the app reads it (BeanCoach): without the password. */
	public static JsonObject publicCoach(JsonObject coach) {
		JsonObject o = coach.deepCopy();
		o.remove("pwd");
		return o;
	}

	/** The value as text, "" for a missing value, null or an object. */
	static String text(JsonElement e) {
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	/** Whether text is empty or the value of one of the keys holds it (a list's search field). */
	public static boolean contains(JsonObject o, String text, String... keys) {
		if (text.isEmpty()) return true;
		for (String k : keys) {
			if (text(o.get(k)).contains(text)) return true;
		}
		return false;
	}

	/** A list as the app reads it: {"datas":[…]}. */
	public static JsonObject datas(Collection<JsonObject> rows) {
		JsonObject o = new JsonObject();
		JsonArray a = new JsonArray();
		for (JsonObject r : rows) a.add(r);
		o.add("datas", a);
		return o;
	}

	/** One page of rows, by the call's pageNumber and pageSize: {"datas":[…],"page":{…}}. */
	public static JsonObject page(List<JsonObject> rows, Call c) {
		int size = c.num("pageSize", 10);
		if (size <= 0) size = 10;
		int number = Math.max(1, c.num("pageNumber", 1));
		int from = Math.min(rows.size(), (number - 1) * size);
		JsonObject o = datas(rows.subList(from, Math.min(rows.size(), from + size)));
		JsonObject page = new JsonObject();
		page.addProperty("pageNumber", number);
		page.addProperty("pageCount", (rows.size() + size - 1) / size);
		page.addProperty("totalCount", rows.size());
		o.add("page", page);
		return o;
	}

	/**
	 * The rows in the order the app asks, e.g. "ID desc" or " a.createtime desc ": the first
	 * field, its table prefix dropped, matched to a key without regard to case; numbers compare as
	 * numbers.
	 */
	public static List<JsonObject> sorted(Collection<JsonObject> rows, String orderBy) {
		List<JsonObject> out = new ArrayList<>(rows);
		String[] w = orderBy.trim().split("[\\s,]+");
		if (w[0].isEmpty()) return out;
		String field = w[0].substring(w[0].indexOf('.') + 1);
		Comparator<JsonObject> cmp = (a, b) -> compare(value(a, field), value(b, field));
		out.sort(w.length > 1 && w[1].equalsIgnoreCase("desc") ? cmp.reversed() : cmp);
		return out;
	}

	private static String value(JsonObject o, String field) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getKey().equalsIgnoreCase(field)) return text(e.getValue());
		}
		return "";
	}

	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	private JsonElement dates(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) f.setValue(dates(f.getValue()));
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) a.set(i, dates(a.get(i)));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			Matcher m = DAY.matcher(e.getAsString());
			if (m.matches()) return new JsonPrimitive(today.plusDays(Long.parseLong(m.group(1))) + m.group(2));
		}
		return e;
	}
}
