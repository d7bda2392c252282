/*
 * Builds and sends the app's requests to the server endpoints under /Appapi/Common/, one public
 * method per endpoint. Each method packs its arguments into a JSONObject and serialises it into a
 * single "userjson" form parameter. It hands that to ApiPublic or to an HttpRequest it builds
 * itself, and the caller's ApiRequest gets the result. Methods that call setCache build the
 * HttpRequest themselves and add the session key as "ass_token"; most cache only the first page
 * with no search text. The CacheClean_* methods remove those ACache entries under keys made from
 * the endpoint path, plus "_" and a suffix where one was given.
 */
package com.jx885.coach.api;

import android.content.Context;
import android.text.TextUtils;

import com.jx885.coach.util.ACache;
import com.jx885.coach.util.UserKeeper;
import com.jx885.coach.util.UtilPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state: every method builds a fresh HttpParam and JSONObject, so calls on
 * one instance do not affect each other.
 */
public class Api_Common {
    /**
     * Relative path shared by every endpoint; each method appends its name, e.g. "/Appapi/Common/"
     * + "Postuser" gives "/Appapi/Common/Postuser". No host is added here. The same string also
     * starts every key the CacheClean_* helpers remove.
     */
    private final String URL_PREFIX = "/Appapi/Common/";
    /**
     * Used for every request, for reading the session key and stored user data, and for getting
     * the ACache instance.
     */
    private Context ctx;

    public Api_Common(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Removes one entry from the ACache tied to ctx. The key must be the full string the helpers
     * below build, such as "/Appapi/Common/Getfanslist_2".
     */
    public void CacheClean(String key){
        ACache.get(ctx).remove(key);
    }

    /**
     * 登陆中转提交
     *
     * @param user
     * @param pwd
     * @param request
     */
    public void Postuser(String user, String pwd, ApiRequest request) {
        String url = URL_PREFIX + "Postuser";

        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("user", user);
            json.put("pwd", pwd);
        } catch (JSONException e) {
            // If a put throws, the stack trace is printed and the request is still sent with
            // whatever keys were already set; every method below follows the same pattern.
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());

        // Sent through the no-token helper, unlike most calls in this class, which use
        // startHttpPost.
        ApiPublic.startHttpPostNoToken(ctx, url, param, request);
    }

    /**
     * 登陆中转查询
     *
     * @param request
     */
    public void Getuser(ApiRequest request) {
        String url = URL_PREFIX + "Getuser";

        HttpParam param = new HttpParam();
        // The empty HttpParam means no userjson is sent, and this is the only GET in this class.
        ApiPublic.startHttpGet(ctx, url, param, request);
    }

    /**
     * 教练手机登记
     *
     * @param account
     * @param callback
     */
    public void exists(String account, ApiRequest callback) {
        String url = URL_PREFIX + "Checkjlinfo";

        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("phone", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());

        // Built directly with the two extra true flags, as modPwdByForget, Register and
        // GetSchoollist also do; no ass_token is added.
        HttpRequest h = new HttpRequest(ctx, url, param, callback, HttpRequest.METHOD_POST, true, true);
        h.execute();
    }

    /**
     * Convenience overload that wraps one pair in a map, e.g. ("price", "200") is sent as
     * {"price":"200"}. Values always go out as strings.
     */
    public void postjlsave(String key, String values, ApiRequest request) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, values);
        postjlsave(map, request);
    }

    /**
     * Copies every map entry into one JSON object, so several profile fields can be saved in one
     * request. HashMap order does not matter because JSON object keys are unordered, and an empty
     * map sends {}.
     */
    public void postjlsave(HashMap<String, String> map, ApiRequest request) {
        String url = URL_PREFIX + "postjlsave";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    /**
     * 修改密码
     *
     * @param account
     * @param oldPwd
     * @param newPwd
     * @param callback
     */
    public void modPwdByToken(String account, String oldPwd, String newPwd, ApiRequest callback) {
        // Unlike modPwdByForget, this goes through ApiPublic.startHttpPost and also sends the old
        // password; the account goes under "account" rather than "phone".
        String url = URL_PREFIX + "Modifypwd";

        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("oldpwd", oldPwd);
            json.put("newpwd", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());

        ApiPublic.startHttpPost(ctx, url, param, callback);
    }

    /**
     * 忘记密码
     *
     * @param account
     * @param newPwd
     */
    public void modPwdByForget(String account, String newPwd, ApiRequest callback) {
        String url = URL_PREFIX + "Forgetpwd";

        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // Here the account is sent under "phone", and the request is built directly like
            // exists rather than through ApiPublic.
            json.put("phone", account);
            json.put("newpwd", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());

        HttpRequest h = new HttpRequest(ctx, url, param, callback, HttpRequest.METHOD_POST, true, true);
        h.execute();
    }

    /**
     * Posts to the same endpoint as the map overloads but sends lat and lng as numbers rather than
     * strings. JSONObject.put throws JSONException for a NaN or infinite double, so that key and
     * every key after it would be missing from the request.
     */
    public void postjlsave(double lat, double lng, String address, String address_location, ApiRequest request) {
        String url = URL_PREFIX + "postjlsave";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("lat", lat);
            json.put("lng", lng);
            json.put("address", address);
            json.put("address_location", address_location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    public void Posthead(String PicFile, ApiRequest request) {
        String url = URL_PREFIX + "Posthead";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // Any exception here is swallowed without printing; PicFile is sent exactly as given.
            json.put("PicFile", PicFile);
        } catch (Exception e) {
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    public void PostIndexpic(String PicFile, ApiRequest request) {
        String url = URL_PREFIX + "PostIndexpic";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // Same body as Posthead; only the endpoint name differs.
            json.put("PicFile", PicFile);
        } catch (Exception e) {
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    /**
     * JSON field names for the coach's profile. Postjlpic and Postmessage use JLKEY_NAME and
     * JLKEY_PHONE as keys to read stored values from UserKeeper.
     */
    public final String JLKEY_NAME = "name";
    public final String JLKEY_SEX = "sex";
    public final String JLKEY_PHONE = "phone";
    public final String JLKEY_SCHOOL = "school";
    public final String JLKEY_PRICE = "price";
    public final String JLKEY_LNG = "lng";
    public final String JLKEY_LAT = "lat";
    public final String JLKEY_ADDRESS = "address";
    public final String JLKEY_ISJS = "isjs";
    public final String JLKEY_ISPL = "ispl";
    public final String JLKEY_XCAREA = "xcarea";
    public final String JLKEY_MEMO = "Memo";
    public final String JLKEY_WXCODE = "wx_code";
    public final String JLKEY_MYTEXT = "mytext";
    public final String JLKEY_MYSERVICES = "myservies";
    public final String JLKEY_SUBJECT_TWO = "subjecttwo";
    public final String JLKEY_SUBJECT_THREE = "subjectthree";


    //用户评论列表(我的评论)
    public void Getmypllist(boolean isForce, int Number, int Size, ApiRequest request) {
        String url = URL_PREFIX + "Getmypllist";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("orderBy", " createtime desc ");
            // Page numbering as sent here starts at 1, since only Number == 1 is treated as the
            // first page below.
            json.put("pageNumber", Number);
            json.put("pageSize", Size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        // Methods that build their own HttpRequest add the session key as ass_token explicitly,
        // which the ApiPublic calls in this class do not do.
        param.addParams("ass_token", UtilPref.getSessionKey(ctx));
        HttpRequest h = new HttpRequest(ctx, url, param, request, HttpRequest.METHOD_POST);
        // Only page 1 is cached, under the plain endpoint key (null suffix), which is the key
        // CacheClean_Getmypllist removes. Later pages never call setCache, and isForce is simply
        // passed through.
        if (Number == 1)
            h.setCache(isForce, null, 0);
        h.execute();
    }

    public void CacheClean_Getmypllist() {
        CacheClean(URL_PREFIX + "Getmypllist");
    }

    //教练回复对话
    public void postjlhfwebpj(int id, String content, ApiRequest request) {
        String url = URL_PREFIX + "postjlhfwebpj";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // The comment id goes out as a number and the reply text under "plnr".
            json.put("id", id);
            json.put("plnr", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    //获取订单列表
    /**
     * @param Number  当前第几页
     * @param Size    每页显示条目数
     * @param request 自定义请求体
     */
    public void Getjlorderlist(boolean isForce, int state, int Number, int Size, ApiRequest request) {
        String url = URL_PREFIX + "Getjlorderlist";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("state", state);
            json.put("orderBy", " a.createtime desc ");
            json.put("pageNumber", Number);
            json.put("pageSize", Size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        param.addParams("ass_token", UtilPref.getSessionKey(ctx));
        HttpRequest h = new HttpRequest(ctx, url, param, request, HttpRequest.METHOD_POST);
        // Page 1 is cached per state. For example, state 1 passes the suffix "1", and
        // CacheClean_Getjlorderlist(1) removes "/Appapi/Common/Getjlorderlist_1".
        if (Number == 1)
            h.setCache(isForce, state + "", 0);
        h.execute();
    }

    public void CacheClean_Getjlorderlist(int state) {
        CacheClean(URL_PREFIX + "Getjlorderlist_" + state);
    }

    /**
     * Clears states 0, 1 and 2 only; an entry cached for any other state stays until it is removed
     * with the int overload.
     */
    public void CacheClean_Getjlorderlist() {
        CacheClean_Getjlorderlist(0);
        CacheClean_Getjlorderlist(1);
        CacheClean_Getjlorderlist(2);
    }


    //用户列表(粉丝列表)
    public void Getfanslist(boolean isForce, int state, String text, int Number, int Size, ApiRequest request) {
        String url = URL_PREFIX + "Getfanslist";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("orderBy", " createtime desc ");
            json.put("searchField", text);
            json.put("pageNumber", Number);
            json.put("pageSize", Size);
            json.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        param.addParams("ass_token", UtilPref.getSessionKey(ctx));
        HttpRequest h = new HttpRequest(ctx, url, param, request, HttpRequest.METHOD_POST);
        // Cached only for page 1 with null or empty search text, since TextUtils.isEmpty treats
        // both as empty. For example, (state 2, "", page 1) caches under suffix "2", while (state
        // 2, "abc", page 1) or page 2 does not call setCache.
        if (Number == 1 && TextUtils.isEmpty(text))
            h.setCache(isForce, state + "", 0);
        h.execute();
    }

    public void CacheClean_Getfanslist(int state) {
        CacheClean(URL_PREFIX + "Getfanslist_" + state);
    }

    /**
     * Clears states 0 through 3, one more state than the order-list helper clears.
     */
    public void CacheClean_Getfanslist() {
        CacheClean_Getfanslist(0);
        CacheClean_Getfanslist(1);
        CacheClean_Getfanslist(2);
        CacheClean_Getfanslist(3);
    }


    //用户列表教练审核用户
    public void SetFansAuth(int ID, int state, String reason, ApiRequest request) {
        String url = URL_PREFIX + "SetFansAuth";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // pid is sent as a string (ID 42 becomes "42"), while state stays a number.
            json.put("pid", ID + "");
            json.put("state", state);
            json.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }


    /**
     * @param wd      用户纬度
     * @param jd      用户经度
     * @param request 自定义请求体
     */
    public void Getcoachlist(boolean isForce, String name, double wd, double jd, int Number, int Size, ApiRequest request) {
        String url = URL_PREFIX + "Getcoachlist";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            // wd goes out as lat and jd as lng, so latitude must be passed before longitude.
            json.put("lat", wd);
            json.put("lng", jd);
            json.put("pageNumber", Number);
            json.put("pageSize", Size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        param.addParams("ass_token", UtilPref.getSessionKey(ctx));
        HttpRequest h = new HttpRequest(ctx, url, param, request, HttpRequest.METHOD_POST);
        // Cached only for the unnamed first page, with 60 * 2 = 120 as the third setCache argument
        // where most calls pass 0. No CacheClean helper for this key exists in this class.
        if (TextUtils.isEmpty(name) && Number == 1)
            h.setCache(isForce, null, 60 * 2);
        h.execute();
    }


    //驾校列表
    public void GetSchoollist(boolean isForce, String name, ApiRequest request) {
        String url = URL_PREFIX + "GetSchoollist";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        param.addParams("ass_token", UtilPref.getSessionKey(ctx));
        // Built with the two extra true flags like exists, yet it still carries ass_token.
        HttpRequest h = new HttpRequest(ctx, url, param, request, HttpRequest.METHOD_POST, true, true);
        if (TextUtils.isEmpty(name))
            h.setCache(isForce, null, 60 * 60 * 24 * 2);
        h.execute();
    }

    public void CacheClean_GetSchoollist() {
        CacheClean(URL_PREFIX + "GetSchoollist");
    }


    //驾校列表
    public void GetjlSchoollist(String name, ApiRequest request) {
        // Takes the same name filter as GetSchoollist but posts to a different endpoint through
        // ApiPublic, with no caching.
        String url = URL_PREFIX + "GetjlSchoollist";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }


    //教练注册
    public void Register(String phone, String name, String password, int schoolid, String schoolname, String address, ApiRequest request) {
        String url = URL_PREFIX + "postjlinfo";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("pwd", password);
            json.put("phone", phone);
            // zjzbumber is always sent as an empty string. The school id and name are forwarded as
            // given, with no check that they belong together.
            json.put("zjzbumber", "");
            json.put("schoolid", schoolid);
            json.put("schoolname", schoolname);
            json.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());

        HttpRequest h = new HttpRequest(ctx, url, param, request, HttpRequest.METHOD_POST, true, true);
        h.execute();
    }

    public void Postpaperwork(String jiachedate, String jiaoxuedate, String zjnumber, ApiRequest request) {
        String url = URL_PREFIX + "Postpaperwork";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // Both dates and the number are sent in whatever format the caller used; nothing here
            // parses or checks them.
            json.put("jiachedate", jiachedate);
            json.put("jiaoxuedate", jiaoxuedate);
            json.put("zjnumber", zjnumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }


    //-------------------登记认证(执照、行车证)---------------------

    /**
     * 上传执照行车证
     *
     * @param picData 图片的路径的list
     * @param request
     */
    public void Postjlpic(String type, ArrayList<String> picData, ApiRequest request) {
        String url = URL_PREFIX + "Postjlpic";
        // Every picture in the batch shares one PicContent of the form userId|name, read from
        // UserKeeper with "" passed as the default for the name.
        String content = UserKeeper.getUserId(ctx) + "|" + UserKeeper.get(ctx, JLKEY_NAME, "");
        JSONArray picArr = new JSONArray();
        for (String path : picData) {
            // Keeps the text after the last '/', e.g. "/a/b/c.jpg" gives "c.jpg". A path with no
            // '/' gives lastIndexOf -1, so the whole path is kept, and a null entry in picData
            // throws NullPointerException here.
            String PicName = path.substring(path.lastIndexOf("/") + 1, path.length());
            JSONObject json = new JSONObject();
            try {
                json.put("ptype", type);    //zj证件 xc行车证
                json.put("PicName", PicName);    //原图片名(如 00000050fb6f4b3db654608483801b0b.jpg)
                json.put("FilePic", path);//图片路径(如/Files/UserFiles/Other/2015/6/30/1-134603S5I50-s.jpg)
                json.put("PicContent", content);//备注信息
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each picture becomes one object in PicList, so an empty picData sends
            // {"PicList":[]}.
            picArr.put(json);
        }
        JSONObject j = new JSONObject();
        try {
            j.put("PicList", picArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpParam param = new HttpParam();
        // No ass_token or cache here; the whole batch travels as one userjson value.
        param.addParams("userjson", j.toString());

        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    public void PostjlpicByZJ(ArrayList<String> picData, ApiRequest request) {
        // Fixes ptype to "zj"; PostjlpicByXC below does the same with "xc".
        Postjlpic("zj", picData, request);
    }

    public void PostjlpicByXC(ArrayList<String> picData, ApiRequest request) {
        Postjlpic("xc", picData, request);
    }

    /**
     * 用户证件列表 单条
     *
     * @param type    zj证件 xc行车证
     * @param request
     */
    public void Getjlpic(boolean isForce, String type, ApiRequest request) {
        String url = URL_PREFIX + "Getjlpic";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("ptype", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        param.addParams("ass_token", UtilPref.getSessionKey(ctx));
        HttpRequest h = new HttpRequest(ctx, url, param, request, HttpRequest.METHOD_POST);
        // setCache is called on every call, not just for a first page. The type is the suffix, so
        // CacheClean_Getjlpic("zj") and CacheClean_GetjlpicByZj() remove the same entry.
        h.setCache(isForce, type, 0);
        h.execute();
    }

    /**
     * Accepts any type string. A type other than zj or xc builds a key that the two fixed helpers
     * below do not touch.
     */
    public void CacheClean_Getjlpic(String type) {
        CacheClean(URL_PREFIX + "Getjlpic_" + type);
    }
    public void CacheClean_GetjlpicByZj(){
        CacheClean(URL_PREFIX + "Getjlpic_zj");
    }
    public void CacheClean_GetjlpicByXc(){
        CacheClean(URL_PREFIX + "Getjlpic_xc");
    }

    public void GetjlpicByZj(boolean isForce, ApiRequest request) {
        // Thin wrappers that fix the type so callers cannot mistype it.
        Getjlpic(isForce, "zj", request);
    }

    public void GetjlpicByXc(boolean isForce, ApiRequest request){
        Getjlpic(isForce, "xc", request);
    }


    /**
     * 删除用户证件
     *
     * @param GUID    需要删除的图片Id
     * @param request 请求返回
     */
    public void Deljlpic(String GUID, ApiRequest request) {
        String url = URL_PREFIX + "Deljlpic";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // Deletes by GUID only and leaves the cached Getjlpic entry in place; clearing it is a
            // separate CacheClean_Getjlpic call.
            json.put("GUID", GUID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    //-------------------    end    ---------------------

    /**
     * 留言
     *
     * @param text
     * @param request
     */
    public void Postmessage(String text, ApiRequest request) {
        String url = URL_PREFIX + "Postmessage";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // Name and phone come from UserKeeper under JLKEY_NAME and JLKEY_PHONE, not from the
            // caller, and Email and IP are always sent empty.
            json.put("UserName", UserKeeper.get(ctx, JLKEY_NAME, ""));
            json.put("Tel", UserKeeper.get(ctx, JLKEY_PHONE, ""));
            json.put("Email", "");
            json.put("IP", "");
            json.put("Content", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }


    /**
     * 最新公告
     *
     * @param newid
     * @param request
     */
    public void Getessayinfo(boolean isForce, String newid, ApiRequest request) {
        String url = URL_PREFIX + "Getessayinfo";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("Newid", newid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        param.addParams("ass_token", UtilPref.getSessionKey(ctx));
        HttpRequest h = new HttpRequest(ctx, url, param, request, HttpRequest.METHOD_POST);
        // Cached per newid with 60 * 60 * 24 = 86400 as the third argument. newid + "" turns a
        // null newid into the suffix "null". CacheClean_Getessayinfo takes an int, so it only
        // reaches entries whose newid is that number in string form, e.g. "5" for 5.
        h.setCache(isForce, newid+"", 60*60*24);
        h.execute();
    }

    public void CacheClean_Getessayinfo(int newid){
        CacheClean(URL_PREFIX + "Getessayinfo_" + newid);
    }


    /**
     * 推送信息对应不同 pushid
     *
     * @param channel_id
     * @param users_id
     * @param request
     */
    public void pushChannel(String channel_id, String users_id, ApiRequest request) {
        String url = URL_PREFIX + "Pushbind";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // Both ids are sent as strings exactly as received.
            json.put("channel_id", channel_id);
            json.put("users_id", users_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }


    /**
     * 获得消息之后把消息的id发送给接口
     *
     * @param newid
     * @param request
     */
    public void PostNewitem(String newid, ApiRequest request) {
        String url = URL_PREFIX + "PostNewitem";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // Uses the same "Newid" key that Getessayinfo sends.
            json.put("Newid", newid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    /**
     * 发送检测是否有消息
     *
     * @param request
     */
    public void GetNewitem(ApiRequest request) {
        String url = URL_PREFIX + "GetNewitem";
        HttpParam param = new HttpParam();
        // Posts an empty HttpParam, so no userjson is sent; it differs from Getuser by using POST.
        ApiPublic.startHttpPost(ctx, url, param, request);
    }


    public void PostYcwhere(int ID, int time, ApiRequest request) {
        String url = URL_PREFIX + "PostYcwhere";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // ID is turned into a string (e.g. -1 becomes "-1"), while maxtime stays a number.
            json.put("ID", ID + "");
            json.put("maxtime", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    public void PostYcwhereNew(int time, ApiRequest request) {
        // Fixes ID to -1, the same value GetYcwhere sends as the string "-1".
        PostYcwhere(-1, time, request);
    }

    public void GetYcwhere(ApiRequest request) {
        String url = URL_PREFIX + "GetYcwhere";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("ID", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }


    //-------------记账本 教练-----------------

    //获取上课地点
    public void Getxcaddress(ApiRequest request) {
        String url = URL_PREFIX + "Getxcaddress";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // Sends the fixed ID "-1" as a string, as GetClasstype and GetYcwhere also do.
            json.put("ID", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    //删除上课地点
    public void Delxcaddress(int ID, ApiRequest request) {
        String url = URL_PREFIX + "Delxcaddress";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // ID goes out as a number here, unlike the string "-1" that the getters send.
            json.put("ID", ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    //新增或修改上课地点
    public void Postxcaddress(int ID, String text, double wd, double jd, ApiRequest request) {
        String url = URL_PREFIX + "Postxcaddress";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // ID is forwarded unchanged. wd is sent as map_wd and jd as map_jd, the same wd/jd
            // naming that Getcoachlist sends as lat and lng.
            json.put("ID", ID);
            json.put("addtext", text);
            json.put("map_jd", jd);
            json.put("map_wd", wd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    //课程设置
    public void GetClasstype(ApiRequest request) {
        String url = URL_PREFIX + "GetClasstype";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("ID", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    public void DelClasstype(int ID, ApiRequest request) {
        String url = URL_PREFIX + "DelClasstype";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // ID is numeric, like Delxcaddress.
            json.put("ID", ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    public void PostClasstype(int ID, String name, int price, String memo, ApiRequest request) {
        String url = URL_PREFIX + "PostClasstype";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("ID", ID);
            json.put("name", name);
            // price is an int, so this method cannot send a fractional price.
            json.put("price", price);
            json.put("memo", memo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }


    //记账管理
    public void Getplorderlist(boolean isForce, int state, String text, int Number, int Size, ApiRequest request) {
        String url = URL_PREFIX + "Getplorderlist";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            json.put("state", state);
            json.put("orderBy", " createtime desc ");
            json.put("pageNumber", Number);
            json.put("pageSize", Size);
            json.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        param.addParams("ass_token", UtilPref.getSessionKey(ctx));
        HttpRequest h = new HttpRequest(ctx, url, param, request, HttpRequest.METHOD_POST);
        // Follows the same caching rule as Getfanslist, but the search text goes under "text"
        // rather than "searchField". Only a single-state clean helper exists for this key.
        if (Number == 1 && TextUtils.isEmpty(text))
            h.setCache(isForce, state + "", 0);
        h.execute();
    }
    public void CacheClean_Getplorderlist(int state){
        CacheClean(URL_PREFIX + "Getplorderlist_" + state);
    }

    //记账状态
    public void postplorderstate(String id, int state, ApiRequest request) {
        String url = URL_PREFIX + "postplorderstate";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // id is a String here and is sent unchanged; state stays numeric.
            json.put("id", id);
            json.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }

    //订单状态：1=确认，2=取消
    public void postorderstate(String pid, int state, ApiRequest request) {
        String url = URL_PREFIX + "postorderstate";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // The pid argument is sent under the key "id".
            json.put("id", pid);
            json.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        ApiPublic.startHttpPost(ctx, url, param, request);
    }


    public void getNewlist(boolean isForce, int Number, int Size, ApiRequest request) {
        String url = URL_PREFIX + "getNewlist";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // id is fixed to "0"; only the page and size vary.
            json.put("id", "0");
            json.put("pageNumber", Number);
            json.put("pageSize", Size);
            json.put("orderBy", "ID desc"); //id desc 按照id降序排列（取最新的x条）
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        param.addParams("ass_token", UtilPref.getSessionKey(ctx));
        HttpRequest h = new HttpRequest(ctx, url, param, request, HttpRequest.METHOD_POST);
        // Page 1 is cached with an empty suffix, and no CacheClean helper for this endpoint exists
        // in this class.
        if (Number == 1)
            h.setCache(isForce, "", 0);
        h.execute();
    }

    /**
     * 教学大纲、教学动画、题库 加缓存
     *
     * @param isForce
     * @param Number
     * @param Size
     * @param request
     */
    public void Getmat(boolean isForce, int Number, int Size, ApiRequest request) {
        String url = URL_PREFIX + "Getmat";
        HttpParam param = new HttpParam();
        JSONObject json = new JSONObject();
        try {
            // ID is fixed to "1".
            json.put("ID", "1");
            json.put("pageNumber", Number);
            json.put("pageSize", Size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.addParams("userjson", json.toString());
        param.addParams("ass_token", UtilPref.getSessionKey(ctx));
        HttpRequest h = new HttpRequest(ctx, url, param, request, HttpRequest.METHOD_POST);
        // Same first-page rule as getNewlist, with an empty suffix.
        if (Number == 1)
            h.setCache(isForce, "", 0);
        h.execute();
    }

    public void Getmat(boolean isForce, ApiRequest request) {
        // Always requests page 1 with 10 items, so setCache is always called on this path.
        Getmat(isForce, 1, 10, request);
    }

}
