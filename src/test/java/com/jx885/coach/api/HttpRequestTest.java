/*
 * Feeds raw reply strings to HttpRequest.readJson and checks the BeanRequest it builds. Empty
 * replies, replies without an error code, and code 103 each get a fixed message. Other codes keep
 * the server's msg, with a fallback when msg is missing. On code 0 the data string is parsed
 * again: a datas array and page info are split out, and ass_token is saved as the session key.
 */
package com.jx885.coach.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jx885.coach.util.UtilPref;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules HttpRequest.readJson reads every reply by. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void errorsCarryTheirCodeAndMessage() {
		// An empty body and a body without errcode give different messages, even when msg is
		// present.
		assertEquals("无响应数据", HttpRequest.readJson(ctx, "", false).getErrInfo());
		assertEquals("受理失败", HttpRequest.readJson(ctx, "{\"msg\":\"x\"}", false).getErrInfo());
		BeanRequest lost = HttpRequest.readJson(ctx, "{\"errcode\":103,\"msg\":\"x\"}", false);
		assertEquals(103, lost.getErrcode());
		assertEquals("登录失效", lost.getErrInfo());
		// Codes other than 0 and 103 keep both the server's code and its message.
		BeanRequest other = HttpRequest.readJson(ctx, "{\"errcode\":202,\"msg\":\"密码错误\"}", false);
		assertFalse(other.isSuccess());
		assertEquals(202, other.getErrcode());
		assertEquals("密码错误", other.getErrInfo());
		assertEquals("数据异常", HttpRequest.readJson(ctx, "{\"errcode\":202}", false).getErrInfo());
		// A success whose data decodes to an array instead of an object is reported as a data
		// error.
		assertEquals("数据异常", HttpRequest.readJson(ctx, "{\"errcode\":0,\"data\":\"[1]\"}", false).getErrInfo());
	}

	@Test
	public void successUnwrapsDatasAndPageAndKeepsTheToken() throws Exception {
		// The data value is itself a JSON string inside the reply, which is why it is escaped
		// twice. Its datas array becomes getData, and its page becomes getPage.
		BeanRequest paged = HttpRequest.readJson(ctx, "{\"errcode\":0,\"ass_token\":\"tok\",\"data\":"
				+ "\"{\\\"datas\\\":[{\\\"ID\\\":1},{\\\"ID\\\":2}],\\\"page\\\":{\\\"pageNumber\\\":1,\\\"pageCount\\\":3,\\\"totalCount\\\":25}}\"}", false);
		assertTrue(paged.isSuccess());
		assertEquals(2, ((JSONArray) paged.getData()).length());
		assertEquals(3, paged.getPage().getPageCount());
		assertEquals(25, paged.getPage().getTotalCount());
		assertEquals("tok", UtilPref.getSessionKey(ctx));

		// When the last argument is true, data stays as the raw inner string and the token is not
		// stored, so the session key is still tok.
		BeanRequest object = HttpRequest.readJson(ctx, "{\"errcode\":0,\"ass_token\":\"other\",\"data\":\"{\\\"Name\\\":\\\"王\\\"}\"}", true);
		assertEquals("{\"Name\":\"王\"}", object.getData());
		assertEquals("tok", UtilPref.getSessionKey(ctx));
		assertEquals("", HttpRequest.readJson(ctx, "{\"errcode\":0,\"data\":\"\"}", false).getData());
		// A success that carries an empty ass_token is turned into errcode 103.
		assertEquals(103, HttpRequest.readJson(ctx, "{\"errcode\":0,\"ass_token\":\"\",\"data\":\"\"}", false).getErrcode());
	}
}
