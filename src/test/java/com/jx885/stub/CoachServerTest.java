package com.jx885.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jx885.coach.api.HttpParam;

import org.apache.http.HttpEntity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The replacement server's wire rules, with requests encoded as the app's HttpParam and HttpRequestSms send them. */
public class CoachServerTest {
	private static CoachServer server;

	@BeforeClass
	public static void start() throws IOException {
		server = CoachServer.start(0);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void envelopeSessionsAndPaging() throws IOException {
		JsonObject bad = post("/Appapi/Common/Postuser", "{\"user\":\"13800138000\",\"pwd\":\"x\"}", null);
		assertEquals(202, bad.get("errcode").getAsInt());
		assertEquals("密码错误", bad.get("msg").getAsString());
		assertEquals(201, post("/Appapi/Common/Postuser", "{\"user\":\"13900000000\",\"pwd\":\"123456\"}", null).get("errcode").getAsInt());

		JsonObject ok = post("/Appapi/Common/Postuser", "{\"user\":\"13800138000\",\"pwd\":\"123456\"}", null);
		String token = ok.get("ass_token").getAsString();
		JsonObject coach = JsonParser.parseString(ok.get("data").getAsString()).getAsJsonObject();
		assertEquals("13800138000", coach.get("Phone").getAsString());
		assertFalse(coach.has("pwd"));

		HttpParam q = new HttpParam();
		q.addParams("ass_token", token);
		assertEquals(0, json(send("GET", "/Appapi/Common/Getuser" + q.getParamsGet(), null, null)).get("errcode").getAsInt());
		assertEquals(103, json(send("GET", "/Appapi/Common/Getuser?ass_token=nope", null, null)).get("errcode").getAsInt());
		assertEquals(103, post("/Appapi/Common/getNewlist", "{}", null).get("errcode").getAsInt());

		JsonObject news = post("/Appapi/Common/getNewlist", "{\"id\":\"0\",\"pageNumber\":2,\"pageSize\":10,\"orderBy\":\"ID desc\"}", token);
		JsonObject data = JsonParser.parseString(news.get("data").getAsString()).getAsJsonObject();
		assertEquals("{\"pageNumber\":2,\"pageCount\":2,\"totalCount\":14}", data.get("page").toString());
		assertEquals(4, data.getAsJsonArray("datas").size());
		assertEquals(4, data.getAsJsonArray("datas").get(0).getAsJsonObject().get("ID").getAsInt());
	}

	@Test
	public void smsIsKeptAndObjectsNeedIssuedCredentials() throws IOException {
		String form = "OperID=a&OperPass=b&SendTime=&ValidTime=20990101000000&AppendID=01&DesMobile=13900000005&Content="
				+ URLEncoder.encode("验证码1234", "GBK");
		String reply = new String(send("POST", "/HttpQuickProcess/submitMessageAll", form.getBytes(StandardCharsets.ISO_8859_1),
				"application/x-www-form-urlencoded; charset=GBK"), StandardCharsets.UTF_8);
		assertTrue(reply, reply.startsWith("03,"));
		assertEquals("[验证码1234]", SmsGateway.messagesTo("13900000005").toString());

		String token = post("/Appapi/Common/Postuser", "{\"user\":\"13800138000\",\"pwd\":\"123456\"}", null).get("ass_token").getAsString();
		JsonObject sts = JsonParser.parseString(post("/jlapi/Service/GetStstoken", "{\"os\":\"android\"}", token).get("data").getAsString()).getAsJsonObject();
		HttpURLConnection put = open("PUT", "/coach-1/coachAlbum/a.jpg");
		put.setRequestProperty("Authorization", "OSS " + sts.get("AccessKeyId").getAsString() + ":sig");
		put.setRequestProperty("x-oss-security-token", sts.get("SecurityToken").getAsString());
		write(put, new byte[] { 1, 2, 3 });
		assertEquals(200, put.getResponseCode());
		assertNotNull(put.getHeaderField("ETag"));
		assertEquals(3, server.oss.get("coach-1", "coachAlbum/a.jpg").length);
		HttpURLConnection stranger = open("PUT", "/coach-1/x.jpg");
		write(stranger, new byte[] { 1 });
		assertEquals(403, stranger.getResponseCode());
	}

	private static JsonObject post(String path, String userjson, String token) throws IOException {
		HttpParam p = new HttpParam();
		p.addParams("userjson", userjson);
		if (token != null) p.addParams("ass_token", token);
		HttpEntity e = p.getParamsPostMu();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		e.writeTo(body);
		return json(send("POST", path, body.toByteArray(), e.getContentType().getValue()));
	}

	private static JsonObject json(byte[] b) {
		return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static byte[] send(String method, String path, byte[] body, String type) throws IOException {
		HttpURLConnection c = open(method, path);
		if (type != null) c.setRequestProperty("Content-Type", type);
		if (body != null) write(c, body);
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in.readAllBytes();
		}
	}

	private static HttpURLConnection open(String method, String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setRequestMethod(method);
		return c;
	}

	private static void write(HttpURLConnection c, byte[] body) throws IOException {
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
	}
}
