package com.jx885.coach.api;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's form fields, in the order they were added; adding a name again replaces its value.
 * GET sends them as a query string, POST as a multipart/form-data body of UTF-8 text parts.
 */
public class HttpParam {
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void addParams(String name, String value) {
		params.put(name, value == null ? "" : value);
	}

	/** The query string with its leading "?", or "" when there are no fields. */
	public String getParamsGet() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sb.length() == 0 ? "?" : "&");
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public HttpEntity getParamsPostMu() {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(Charset.forName("UTF-8"));
		ContentType text = ContentType.create("text/plain", "UTF-8");
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.addTextBody(e.getKey(), e.getValue(), text);
		}
		return builder.build();
	}
}
