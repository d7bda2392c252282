package com.jx885.stub;

import static com.jx885.stub.Call.BAD;
import static com.jx885.stub.Call.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the backend's account calls (Api_Common, /Appapi/Common/): login and sessions,
 * the coach record, registration, passwords and feedback.
 */
final class AccountApi {
	static final int NO_USER = 201, BAD_PASSWORD = 202, PHONE_TAKEN = 203;
	private static final String P = "/Appapi/Common/";
	/** postjlsave: the key the app sends → the coach record's (BeanCoach's) key. */
	private static final Map<String, String> SAVE = new HashMap<>();

	static {
		for (String k : new String[] { "Memo", "sex", "price", "xcarea", "isjs", "ispl", "subjecttwo", "subjectthree",
				"mytext", "myservies", "address" }) {
			SAVE.put(k, k);
		}
		SAVE.put("name", "Name");
		SAVE.put("phone", "Phone");
		SAVE.put("school", "Message");
		SAVE.put("schoolid", "SchoolID");
		SAVE.put("lat", "map_wd");
		SAVE.put("lng", "map_jd");
	}

	private final Store store;

	AccountApi(Api api) {
		store = api.store;
		api.postNoToken(P + "Postuser", this::postuser);
		api.get(P + "Getuser", this::getuser);
		api.postNoToken(P + "Checkjlinfo", this::checkjlinfo);
		api.postNoToken(P + "postjlinfo", this::postjlinfo);
		api.postNoToken(P + "Forgetpwd", this::forgetpwd);
		api.post(P + "Modifypwd", this::modifypwd);
		api.post(P + "postjlsave", this::postjlsave);
		api.post(P + "Postmessage", this::postmessage);
	}

	/** user (phone), pwd → a new session (ass_token) and the coach. */
	Object postuser(Call c) {
		JsonObject coach = registered(c.str("user"));
		if (!c.str("pwd").equals(Store.text(coach.get("pwd")))) throw fail(BAD_PASSWORD, "密码错误");
		c.token = store.login(coach.get("ID").getAsInt());
		return Store.publicCoach(coach);
	}

	Object getuser(Call c) {
		return Store.publicCoach(c.coach());
	}

	/** Succeeds when the phone is free to register. */
	Object checkjlinfo(Call c) {
		free(c.str("phone"), null);
		return null;
	}

	/** Registration: name, pwd, phone, schoolid, schoolname, address. */
	Object postjlinfo(Call c) {
		String phone = c.str("phone");
		free(phone, null);
		if (c.str("name").trim().isEmpty()) throw fail(BAD, "姓名不可为空");
		JsonObject coach = new JsonObject();
		coach.addProperty("SchoolID", c.num("schoolid", -1));
		coach.addProperty("Name", c.str("name").trim());
		coach.addProperty("Phone", phone);
		coach.addProperty("pwd", password(c.str("pwd")));
		coach.addProperty("Message", c.str("schoolname"));
		coach.addProperty("address", c.str("address"));
		coach.addProperty("State", "0");
		coach.addProperty("JoinTime", Store.now());
		for (String k : new String[] { "headpic", "indexpic", "sex", "Memo", "mytext", "myservies", "xcarea", "zjnumber" }) {
			coach.addProperty(k, "");
		}
		for (String k : new String[] { "ispl", "isjs", "subjecttwo", "subjectthree" }) coach.addProperty(k, "否");
		coach.addProperty("price", 0);
		store.add("coaches", coach);
		return null;
	}

	/** phone, newpwd: the new password after an SMS check done by the app. */
	Object forgetpwd(Call c) {
		registered(c.str("phone")).addProperty("pwd", password(c.str("newpwd")));
		return null;
	}

	/** account, oldpwd, newpwd: the session's coach changes the password. */
	Object modifypwd(Call c) {
		if (!c.str("oldpwd").equals(Store.text(c.coach().get("pwd")))) throw fail(BAD_PASSWORD, "原密码错误");
		c.coach().addProperty("pwd", password(c.str("newpwd")));
		return null;
	}

	/** Saves the given keys on the session's coach and returns the whole record. */
	Object postjlsave(Call c) {
		JsonObject coach = c.coach();
		if (c.has("phone")) free(c.str("phone"), coach);
		if (c.has("name") && c.str("name").trim().isEmpty()) throw fail(BAD, "姓名不可为空");
		if (c.has("price") && !c.str("price").matches("\\d+(\\.\\d+)?")) throw fail(BAD, "价格有误");
		for (Map.Entry<String, JsonElement> e : c.in.entrySet()) {
			String key = SAVE.get(e.getKey());
			if (key == null || !e.getValue().isJsonPrimitive()) continue;
			if (key.equals("price")) coach.addProperty(key, Double.parseDouble(c.str("price")));
			else if (key.equals("SchoolID")) coach.addProperty(key, c.num("schoolid", -1));
			else coach.addProperty(key, e.getValue().getAsString());
		}
		return Store.publicCoach(coach);
	}

	/** Feedback: UserName, Tel, Email, IP, Content; kept as "feedback". */
	Object postmessage(Call c) {
		if (c.str("Content").trim().isEmpty()) throw fail(BAD, "反馈内容不可为空");
		JsonObject m = new JsonObject();
		m.addProperty("CoachId", c.coachId());
		for (String k : new String[] { "UserName", "Tel", "Email", "IP", "Content" }) m.addProperty(k, c.str(k));
		m.addProperty("CreateTime", Store.now());
		store.add("feedback", m);
		return null;
	}

	private JsonObject registered(String phone) {
		if (phone.isEmpty()) throw fail(BAD, "手机号码不可为空");
		JsonObject coach = store.find("coaches", "Phone", phone);
		if (coach == null) throw fail(NO_USER, "该手机号未注册");
		return coach;
	}

	/** Refuses a malformed phone, or one that a coach other than self has. */
	private void free(String phone, JsonObject self) {
		if (!phone.matches("1\\d{10}")) throw fail(BAD, "手机号码无效");
		JsonObject other = store.find("coaches", "Phone", phone);
		if (other != null && other != self) throw fail(PHONE_TAKEN, "该手机号已注册");
	}

	private static String password(String pwd) {
		if (pwd.isEmpty()) throw fail(BAD, "密码不可为空");
		return pwd;
	}
}
