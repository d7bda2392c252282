package com.jx885.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the coach backend's HTTP side: the route table, the session check and the reply
 * envelope that the app's HttpRequest.readJson reads:
 * {"errcode":0,"msg":"","ass_token":"…","data":"&lt;JSON text as a string&gt;"}.
 * Each area class registers one handler method per endpoint in its constructor.
 */
public final class Api implements HttpHandler {
	/** One endpoint: returns what goes into data (null for none), or throws Call.fail(code, msg). */
	public interface Handler {
		Object handle(Call c);
	}

	private static final class Route {
		final String method;
		final boolean token;
		final Handler handler;

		Route(String method, boolean token, Handler handler) {
			this.method = method;
			this.token = token;
			this.handler = handler;
		}
	}

	final Store store;
	private final Map<String, Route> routes = new HashMap<>();

	Api(Store store) {
		this.store = store;
	}

	/** POST with the session token (errcode 103 when it is missing or unknown). */
	public void post(String path, Handler h) {
		routes.put(path, new Route("POST", true, h));
	}

	/** POST without a token (the app's NoToken calls). */
	public void postNoToken(String path, Handler h) {
		routes.put(path, new Route("POST", false, h));
	}

	/** GET with the session token in the query string. */
	public void get(String path, Handler h) {
		routes.put(path, new Route("GET", true, h));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Route r = routes.get(path);
		if (r == null) {
			send(ex, 404, envelope(404, "接口不存在：" + path, null, null));
		} else if (!r.method.equals(ex.getRequestMethod())) {
			send(ex, 405, envelope(405, "请求方式有误：" + ex.getRequestMethod(), null, null));
		} else {
			String out;
			int status = 200;
			try {
				Call c = new Call(ex, store);
				synchronized (store) {
					if (r.token) c.requireSession();
					Object data = r.handler.handle(c);
					out = envelope(0, "", c.token, data);
				}
			} catch (Call.ApiError e) {
				out = envelope(e.code, e.getMessage(), null, null);
			} catch (RuntimeException e) {
				e.printStackTrace();
				status = 500;
				out = envelope(-1, "服务器内部错误", null, null);
			}
			send(ex, status, out);
		}
	}

	static String envelope(int errcode, String msg, String token, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("errcode", errcode);
		o.addProperty("msg", msg);
		if (token != null) o.addProperty("ass_token", token);
		o.addProperty("data", data == null ? "" : Store.GSON.toJson(data));
		return Store.GSON.toJson(o);
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		CoachServer.reply(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
