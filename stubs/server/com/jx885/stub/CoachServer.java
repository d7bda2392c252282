package com.jx885.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;

/**
 * Stands in for every server the app talks to, on one 127.0.0.1 port: the coach backend
 * (/Appapi/Common/, /jlapi/OrderCar/, /jlapi/Service/), the SMS gateway
 * (/HttpQuickProcess/submitMessageAll) and the Aliyun OSS object store (/&lt;bucket&gt;/&lt;key&gt;).
 * State is kept in memory, loaded from stubs/server/seed.json (system property coach.seed) at start.
 * The app finds it through the settings coach.api, coach.sms, coach.oss and coach.img, the bucket's
 * public read address for pictures (setSystemProperties).
 */
public class CoachServer {
	public final Store store;
	public final ObjectStore oss;
	private final HttpServer http;

	private CoachServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
		Api api = new Api(store);
		new AccountApi(api);
		new NewsApi(api);
		new StudentsApi(api);
		new SparringApi(api);
		new MarketingApi(api);
		new HomeApi(api);
		new CircleApi(api);
		new CommentsApi(api);
		new OrderCarApi(api);
		new ReserveApi(api);
		new PushApi(api);
		new ProfileApi(api);
		oss = new ObjectStore(api);
		http.createContext("/Appapi/", api);
		http.createContext("/jlapi/", api);
		http.createContext("/HttpQuickProcess/", new SmsGateway());
		http.createContext("/", oss);
	}

	/** Starts on 127.0.0.1:port; 0 takes a free port. */
	public static CoachServer start(int port) throws IOException {
		Store store = new Store(Paths.get(System.getProperty("coach.seed", "stubs/server/seed.json")));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		CoachServer server = new CoachServer(http, store);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	/** Points the app's settings at this server. */
	public void setSystemProperties() {
		System.setProperty("coach.api", url());
		System.setProperty("coach.sms", url() + "/HttpQuickProcess/submitMessageAll");
		System.setProperty("coach.oss", url());
		System.setProperty("coach.img", url() + "/coach-1/");
	}

	public void stop() {
		http.stop(0);
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		boolean none = body == null || body.length == 0 || "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, none ? -1 : body.length);
		if (!none) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	/** Runs the server alone: an optional port argument, else a free one. */
	public static void main(String[] args) throws IOException {
		CoachServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("CoachServer on " + s.url() + " (port " + s.port() + ")");
		System.out.println("  -Dcoach.api=" + s.url() + " -Dcoach.sms=" + s.url()
				+ "/HttpQuickProcess/submitMessageAll -Dcoach.oss=" + s.url() + " -Dcoach.img=" + s.url() + "/coach-1/");
	}
}
