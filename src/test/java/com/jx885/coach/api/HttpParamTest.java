package com.jx885.coach.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.HttpEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** The two encodings HttpRequest sends a request's fields in. */
@RunWith(RobolectricTestRunner.class)
public class HttpParamTest {

	@Test
	public void getIsAnEncodedQueryStringAndPostIsMultipartUtf8() throws Exception {
		HttpParam p = new HttpParam();
		assertEquals("", p.getParamsGet());
		p.addParams("userjson", "{\"name\":\"张 三&\"}");
		p.addParams("ass_token", "t1");
		p.addParams("ass_token", "t2");
		assertEquals("?userjson=%7B%22name%22%3A%22%E5%BC%A0+%E4%B8%89%26%22%7D&ass_token=t2", p.getParamsGet());

		HttpEntity entity = p.getParamsPostMu();
		assertTrue(entity.getContentType().getValue().startsWith("multipart/form-data; boundary="));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		String body = out.toString("UTF-8");
		assertTrue(body, body.contains("name=\"userjson\"\r\n\r\n{\"name\":\"张 三&\"}\r\n"));
		assertTrue(body, body.contains("name=\"ass_token\"\r\n\r\nt2\r\n"));
		assertEquals(-1, body.indexOf("t1"));
	}
}
