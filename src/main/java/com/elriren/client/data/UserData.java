/*
 * Sends the app's account, attention, upload, journal, location, score and weather requests, one
 * static method per request, each returning a Result instead of throwing. Except for getWeather,
 * every method posts a string map of form parameters through httpUtil and passes the raw response
 * to the inherited parseObjectResult, along with the Gson type of the payload, or null where the
 * Result is typed Integer. Any exception on that path, including a missing logged-in user, is
 * caught and reported as HTTP_ERR in result.message. Most methods read the access token from the
 * shared App.self.user, so they expect a logged-in session.
 */
package com.elriren.client.data;

import android.util.Log;

import cn.flynn.async.Result;

import com.google.gson.reflect.TypeToken;
import com.elriren.client.App;
import com.elriren.client.bean.Attention;
import com.elriren.client.bean.UploadResult;
import com.elriren.client.bean.User;
import com.elriren.client.bean.Weather;
import com.elriren.client.utils.StringUtil;
import com.elriren.client.utils.httpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings({"unchecked", "MismatchedQueryAndUpdateOfCollection"})
public class UserData extends BaseEntry {

    // Asks the server to send a captcha for the given account, with no login needed. regType tells
    // the server the account kind: a number that StringUtil.isPhone accepts sends 1, anything else
    // sends 2. register and findPassword later take that captcha as their code argument.
    public static Result<Integer> getCode(String number) {
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("loginAccount", number);
            if (StringUtil.isPhone(number)) {
                params.put("regType", "1");
            }else {
                params.put("regType","2");
            }
            String json = httpUtil.post("http://203.0.113.10/client/sendCaptcha", params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    // Sends no access token because no user is logged in yet; the captcha comes from a prior
    // getCode call.
    public static Result<Integer> register(String number, String password, String code) {
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("loginAccount", number);
            params.put("password", password);
            params.put("captcha", code);
            String json = httpUtil.post("https://203.0.113.10/client/createUser", params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    // The anonymous TypeToken keeps the generic type at runtime so Gson can build a User. This
    // method does not store the user in App.self.user, which the token-using methods below read,
    // so the caller has to do that.
    public static Result<User> login(String number, String password) {
        Result<User> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("loginAccount", number);
            params.put("password", password);
            String json = httpUtil.post("https://203.0.113.10/client/login", params);
            parseObjectResult(result, json, new TypeToken<User>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    // Posts the caller's map unchanged; nothing, not even the access token, is added here, so
    // params must already hold every field the server expects.
    public static Result<Integer> updateUser(HashMap<String, String> params) {
        Result<Integer> result = new Result<>();
        try {
            String json = httpUtil.post("https://203.0.113.10/client/updateUser", params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    // Unlike the other token-using methods, this one checks App.self.user first, so feedback
    // without a login sends only the content.
    public static Result<Integer> feedback(String content) {
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            if(App.self.user != null) {
                params.put("accessToken", App.self.user.accessToken);
            }
            params.put("content", content);
            String json = httpUtil.post("http://203.0.113.10/client/submitFeedback", params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    // Sends the same three fields as register to a different endpoint, with the captcha again
    // coming from getCode.
    public static Result<Integer> findPassword(String number, String password, String code) {
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("loginAccount", number);
            params.put("password", password);
            params.put("captcha", code);
            String json = httpUtil.post("https://203.0.113.10/client/findPassword", params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    // Uploads a single local file with a description; upload1 posts several paths to the same
    // endpoint. The token is read without a null check, so with no logged-in user the
    // NullPointerException is caught and the result carries HTTP_ERR.
    public static Result<UploadResult> upload(String path, String note) {
        Result<UploadResult> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("description", note);
            String json = httpUtil.postFile("http://203.0.113.10/client/upload", params, path);
            parseObjectResult(result, json, new TypeToken<UploadResult>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    // The same content string is sent as both myGain and process. The creation time comes from
    // getCurrentDate and the address from App.self.reverseCity(). pic goes out unchanged as
    // photoIds, and the response is parsed as a String.
    public static Result<String> createJournal(String content, String pic) {
        Result<String> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken",App.self.user.accessToken);
            params.put("myGain",content);
            params.put("process",content);
            params.put("createTime",getCurrentDate());
            params.put("address", App.self.reverseCity());
            params.put("photoIds",pic);
            String json = httpUtil.post("http://203.0.113.10/client/createJournal",params);
            // getCurrentDate and reverseCity are called again for the log, so the logged time can
            // differ from the sent one if a second boundary passes in between.
            Log.i("createJournal", "myGain:" + content + "  process:" + content + "  createTime:" + getCurrentDate() + "  address:" + App.self.reverseCity() + "  photoIds:" + pic + "  返回json:" + json);
            parseObjectResult(result, json, new TypeToken<String>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    // Uses the device's default locale and time zone. The pattern ends with a space, so the sent
    // createTime carries a trailing space after the seconds.
    private static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date(System.currentTimeMillis()));
    }

    // Creates an attention record for mainMemberId on behalf of the logged-in user. unAttention
    // sends the same two fields to remove it.
    public static Result<Integer> attention(String mainMemberId){
        Result<Integer> result = new Result<>();
        try {
            HashMap<String,String> params = new HashMap<>();
            params.put("accessToken",App.self.user.accessToken);
            params.put("mainMemberId",mainMemberId);
            String json = httpUtil.post("http://203.0.113.10/client/createAttention",params);
            parseObjectResult(result,json,null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    public static Result<Integer> unAttention(String mainMemberId){
        Result<Integer> result = new Result<>();
        try {
            HashMap<String,String> params = new HashMap<>();
            params.put("accessToken",App.self.user.accessToken);
            params.put("mainMemberId",mainMemberId);
            String json  =httpUtil.post("http://203.0.113.10/client/deleteAttentionByMainMemberId",params);
            parseObjectResult(result,json,null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    // pageNum is sent as given, with no base assumed here, and pageSize is always 15.
    public static Result<List<Attention>> getMyAttentionList(int pageNum){
        Result<List<Attention>> result = new Result<>();
        try {
            HashMap<String,String> params = new HashMap<>();
            params.put("accessToken",App.self.user.accessToken);
            params.put("pageNum",String.valueOf(pageNum));
            params.put("pageSize",String.valueOf(15));
            String json = httpUtil.post("http://203.0.113.10/client/getMyAttentionList",params);
            parseObjectResult(result,json,new TypeToken<List<Attention>>(){}.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    // Same request as getMyAttentionList, including the fixed page size of 15, sent to a different
    // endpoint.
    public static Result<List<Attention>> getAttentionMyList(int pageNum){
        Result<List<Attention>> result = new Result<>();
        try {
            HashMap<String,String> params = new HashMap<>();
            params.put("accessToken",App.self.user.accessToken);
            params.put("pageNum",String.valueOf(pageNum));
            params.put("pageSize",String.valueOf(15));
            String json = httpUtil.post("http://203.0.113.10/client/getAttentionMyList",params);
            parseObjectResult(result,json,new TypeToken<List<Attention>>(){}.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    public static Result<User> getUserInfo(String mainMemberId){
        Result<User> result = new Result<>();
        try {
            HashMap<String,String> params = new HashMap<>();
            params.put("accessToken",App.self.user.accessToken);
            // The id goes out under the key id. String.valueOf turns a null mainMemberId into the
            // text null rather than failing.
            params.put("id",String.valueOf(mainMemberId));
            String json = httpUtil.post("http://203.0.113.10/client/getUserInfo",params);
            parseObjectResult(result,json,new TypeToken<User>(){}.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    public static Result<Integer> updateUserLocation(double latitude,double longitude){
        Result<Integer> result = new Result<>();
        try {
            HashMap<String,String> params = new HashMap<>();
            params.put("accessToken",App.self.user.accessToken);
            // Coordinates are sent as Double.toString text, so 31.23 stays 31.23 but a value such
            // as 0.0001 is sent as 1.0E-4.
            params.put("lat",String.valueOf(latitude));
            params.put("lng",String.valueOf(longitude));
            String json = httpUtil.post("http://203.0.113.10/client/updateUserLocation",params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    public static Result<Integer> saveOrUpdateMemberScore(int score){
        Result<Integer> result = new Result<>();
        try {
            HashMap<String,String> params = new HashMap<>();
            params.put("accessToken",App.self.user.accessToken);
            params.put("score", String.valueOf(score));
            String json = httpUtil.post("http://203.0.113.10/client/saveOrUpdateMemberScore",params);
            parseObjectResult(result,json,null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    // Calls the external weather API directly instead of the app server, so parseObjectResult is
    // bypassed and both code and message are set here. Success sets the code to 200; any failure
    // sets an empty code plus HTTP_ERR.
    public static Result<List<Weather>> getWeather(String cityName) {
        Result<List<Weather>> result = new Result<>();
        try {
            // The city name is URL-encoded as UTF-8 so spaces and non-ASCII names survive the
            // query string; for example, New York becomes New+York.
            String json = httpUtil.get("https://free-api.heweather.com/x3/weather?city=" + java.net.URLEncoder.encode(cityName, "UTF-8") + "&key=YOUR_HEWEATHER_KEY", null);
            JSONObject object = new JSONObject(json);

            // getString yields the value under the service's top-level key as JSON text, which
            // Gson reads into a list of Weather. A missing key throws and ends in the catch below.
            result.data = gson.fromJson(object.getString("HeWeather data service 3.0"), new TypeToken<List<Weather>>(){}.getType());
            result.code = "200";
        } catch (Exception e) {
            e.printStackTrace();
            result.code = "";
            result.message = HTTP_ERR;
        }
        return result;
    }

    // Posts the caller-built map as is, like updateUser, and parses the response as a User the
    // same way login does.
    public static Result<User> thirdLogin(HashMap<String,String>params){
        Result<User> result = new Result<>();
        try {
            String json = httpUtil.post("http://203.0.113.10/client/thirdLogin",params);
            parseObjectResult(result,json,new TypeToken<User>(){}.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    // Multi-file form of upload. It uses the same endpoint, token and description, hands every
    // entry of paths to httpUtil.postFiles, and parses the response as one UploadResult.
    public static Result<UploadResult> upload1(List<String> paths, String note) {
        Result<UploadResult> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("description", note);
            String json = httpUtil.postFiles("http://203.0.113.10/client/upload", params, paths);
            parseObjectResult(result, json, new TypeToken<UploadResult>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }
}
