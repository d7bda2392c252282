package com.jx885.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for Aliyun OSS as the app's OSS SDK uses it against an IP endpoint: path-style
 * PUT /&lt;bucket&gt;/&lt;key&gt; (Authorization "OSS &lt;AccessKeyId&gt;:&lt;signature&gt;" with
 * x-oss-security-token; the key and token must be ones GetStstoken handed out, the signature is
 * not checked) answered 200 with an ETag, and GET/HEAD of the bytes (public read) or 404 NoSuchKey.
 * Also stands in for the backend's STS call /jlapi/Service/GetStstoken. Objects are kept in memory.
 */
public final class ObjectStore implements HttpHandler {
	private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
	/** AccessKeyId → SecurityToken of the credentials handed out. */
	private final Map<String, String> credentials = new ConcurrentHashMap<>();

	ObjectStore(Api api) {
		api.post("/jlapi/Service/GetStstoken", this::getStstoken);
	}

	/** os: "android" → temporary credentials for this store. */
	Object getStstoken(Call c) {
		JsonObject o = new JsonObject();
		String id = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		String token = UUID.randomUUID().toString();
		credentials.put(id, token);
		o.addProperty("AccessKeyId", id);
		o.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
		o.addProperty("SecurityToken", token);
		o.addProperty("Expiration", Instant.now().plusSeconds(3600).toString());
		return o;
	}

	/** The bytes stored under bucket/key, or null. */
	public byte[] get(String bucket, String key) {
		return objects.get(bucket + "/" + key);
	}

	/** Stores bytes under bucket/key, as an upload would (for objects put there by others). */
	public void put(String bucket, String key, byte[] body) {
		objects.put(bucket + "/" + key, body);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String method = ex.getRequestMethod();
		ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
		int slash = path.indexOf('/');
		if (slash <= 0 || slash == path.length() - 1) {
			error(ex, 400, "InvalidObjectName", "path-style /<bucket>/<key> expected");
		} else if (method.equals("PUT")) {
			String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
			String id = auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.lastIndexOf(':')) : "";
			String token = credentials.get(id);
			if (token == null || !token.equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
				error(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.");
				return;
			}
			byte[] body;
			try (InputStream is = ex.getRequestBody()) {
				body = is.readAllBytes();
			}
			objects.put(path, body);
			ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
			CoachServer.reply(ex, 200, null, null);
		} else if (method.equals("GET") || method.equals("HEAD")) {
			byte[] body = objects.get(path);
			if (body == null) {
				error(ex, 404, "NoSuchKey", "The specified key does not exist.");
			} else {
				String type = URLConnection.guessContentTypeFromName(path);
				ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
				CoachServer.reply(ex, 200, type == null ? "application/octet-stream" : type, body);
			}
		} else {
			error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
		}
	}

	/** An OSS error reply, the XML the SDK parses into a ServiceException. */
	private static void error(HttpExchange ex, int status, String code, String msg) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + msg
				+ "</Message><RequestId>" + ex.getResponseHeaders().getFirst("x-oss-request-id")
				+ "</RequestId><HostId>127.0.0.1</HostId></Error>";
		CoachServer.reply(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(byte[] b) {
		try {
			return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
