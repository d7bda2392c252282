package com.jx885.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the SMS gateway that HttpRequestSms posts to (POST …/HttpQuickProcess/submitMessageAll,
 * a GBK urlencoded form: OperID, OperPass, SendTime, ValidTime, AppendID, DesMobile, Content).
 * Nothing is sent: each message is kept, to be read back with messagesTo. The reply is the
 * gateway's text "code,id": 03 one message taken, 00 a batch (DesMobile "a,b"); 04/05 no
 * operator or password, 08 no content, 09 no number.
 */
public final class SmsGateway implements HttpHandler {
	private static final List<String[]> SENT = new ArrayList<>();

	/** The contents sent to a phone, oldest first. */
	public static List<String> messagesTo(String phone) {
		List<String> out = new ArrayList<>();
		synchronized (SENT) {
			for (String[] m : SENT) {
				if (m[0].equals(phone)) out.add(m[1]);
			}
		}
		return out;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().endsWith("/submitMessageAll") || !"POST".equals(ex.getRequestMethod())) {
			CoachServer.reply(ex, 404, null, null);
			return;
		}
		Map<String, String> f = Call.form(ex, Charset.forName("GBK"));
		String[] phones = f.getOrDefault("DesMobile", "").trim().split("\\s*,\\s*");
		String content = f.getOrDefault("Content", "");
		String code;
		if (f.getOrDefault("OperID", "").isEmpty()) code = "04";
		else if (f.getOrDefault("OperPass", "").isEmpty()) code = "05";
		else if (phones[0].isEmpty()) code = "09";
		else if (content.isEmpty()) code = "08";
		else {
			synchronized (SENT) {
				for (String p : phones) SENT.add(new String[] { p, content });
				code = (phones.length > 1 ? "00," : "03,") + SENT.size();
			}
		}
		CoachServer.reply(ex, 200, "text/plain; charset=utf-8", code.getBytes(StandardCharsets.UTF_8));
	}
}
