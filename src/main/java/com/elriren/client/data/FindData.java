/*
 * Client calls for shared spots and their replies, favourites, thumbs and type list. Each static
 * method builds a string parameter map, posts it with httpUtil.post, and hands the JSON text to
 * BaseEntry.parseObjectResult along with the Gson type to decode, or null when no data is wanted.
 * Every call except getHotspotType reads App.self.user.accessToken without a null check, so a
 * signed-in user must exist first. Anything thrown while building or posting is caught, setting
 * message to HTTP_ERR and leaving code as the new Result had it.
 */
package com.elriren.client.data;

import android.text.TextUtils;

import cn.flynn.async.Result;

import com.google.gson.reflect.TypeToken;
import com.elriren.client.App;
import com.elriren.client.bean.FavFind;
import com.elriren.client.bean.Find;
import com.elriren.client.bean.HotTypeResult;
import com.elriren.client.bean.Reply;
import com.elriren.client.utils.httpUtil;

import java.util.HashMap;
import java.util.List;

public class FindData extends BaseEntry {


    /**
     * 发现-最新列表
     * 获取圈子热点列表
     */
    public static Result<List<Find>> getCircleHotspotList(String hotspotTypes, int pageNumber, double lat, double lng, int pageSize) {
        // Page size comes from the caller here, while the other paged calls in this class use
        // PAGE_SIZE.
        Result<List<Find>> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            // Coordinates go as Double.toString text: 31.82 becomes "31.82", while 0.0001 becomes
            // "1.0E-4".
            params.put("lat", String.valueOf(lat));
            params.put("lng", String.valueOf(lng));
            params.put("pageNum", String.valueOf(pageNumber));
            params.put("pageSize", String.valueOf(pageSize));
            // Null and empty filters both omit the hotspotTypes key rather than sending an empty
            // value.
            if (!TextUtils.isEmpty(hotspotTypes)) {
                params.put("hotspotTypes", hotspotTypes);
            }
            // The distance parameter is a fixed 80000 on every call, whatever the caller passes or
            // where it is.
            params.put("distance", String.valueOf(80000));
            String jsonResult = httpUtil.post("http://203.0.113.1/client/getCircleHotspotList", params);
            // The anonymous TypeToken subclass keeps List<Find> at runtime, so Gson builds Find
            // elements rather than generic maps.
            parseObjectResult(result, jsonResult, new TypeToken<List<Find>>() {
            }.getType());

        } catch (Exception e) {
            // Only failures outside parseObjectResult land here, since it catches its own; code is
            // left unchanged.
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发现-获取发现详情接口
     * getHotspotInfo
     */
    public static Result<Find> getHotspotInfo(String hotspotId) {
        // Looks up one Find by its id; result.data is filled only when parseObjectResult decodes a
        // successful reply.
        Result<Find> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("id", hotspotId);

            String jsonResult = httpUtil.post("http://203.0.113.1/client/getHotspotInfo", params);
            parseObjectResult(result, jsonResult, new TypeToken<Find>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发现-获取发现评论列表接口
     * getHotspotReplyList
     */
    public static Result<List<Reply>> getHotspotReplyList(String hotspotId, int pageNumber) {
        // Pages the replies of one spot at the fixed PAGE_SIZE of 15.
        Result<List<Reply>> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("hotspotId", hotspotId);
            params.put("pageNum", String.valueOf(pageNumber));
            params.put("pageSize", String.valueOf(PAGE_SIZE));

            String jsonResult = httpUtil.post("http://203.0.113.1/client/getHotspotReplyList", params);
            parseObjectResult(result, jsonResult, new TypeToken<List<Reply>>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发现-发现点评、点赞接口
     * createHotspotReply
     */
    public static Result<Integer> createHotspotReply(String hotspotId, String content, String level) {
        // Sends content and level text unchanged and decodes the reply's data as an Integer.
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("hotspotId", hotspotId);
            params.put("content", content);
            params.put("level", level);

            String jsonResult = httpUtil.post("http://203.0.113.1/client/createHotspotReply", params);
            // A numeric data value decodes; a non-numeric one makes parseObjectResult overwrite
            // code and report HTTP_ERR.
            parseObjectResult(result, jsonResult, new TypeToken<Integer>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发现-点击发现收藏按钮
     * createHotspotEnshrine
     */
    public static Result<Integer> createHotspotEnshrine(String hotspotId) {
        // Same hotspotId-only request as cancelHotspotEnshrine, but this call decodes the reply's
        // data as an Integer while that one decodes none.
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("hotspotId", hotspotId);

            String jsonResult = httpUtil.post("http://203.0.113.1/client/createHotspotEnshrine", params);
            parseObjectResult(result, jsonResult, new TypeToken<Integer>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发现-点击发现点赞按钮
     * createHotspotThumbUp
     */
    public static Result<Integer> createHotspotThumbUp(String hotspotId) {
        // Request and decoding match createHotspotEnshrine; only the endpoint differs.
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("hotspotId", hotspotId);

            String jsonResult = httpUtil.post("http://203.0.113.1/client/createHotspotThumbUp", params);
            parseObjectResult(result, jsonResult, new TypeToken<Integer>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发现-我的发现收藏列表
     * getMyHotspotEnshrineList
     */
    public static Result<List<FavFind>> getMyHotspotEnshrineList(int pageNumber) {
        Result<List<FavFind>> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("pageNum", String.valueOf(pageNumber));
            params.put("pageSize", String.valueOf(PAGE_SIZE));

            String jsonResult = httpUtil.post("http://203.0.113.1/client/getMyHotspotEnshrineList", params);
            parseObjectResult(result, jsonResult, new TypeToken<List<FavFind>>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        // Runs after the try, only for an OK reply with data; a failed request or non-OK code
        // skips it.
        if (result.isOk() && result.data != null) {
            for (FavFind find : result.data) {
                // Copies the member attached to each FavFind entry onto its nested Find, replacing
                // whatever member the Find held, so code that reads Find.member sees that member.
                find.hotspot.member = find.member;
            }
        }
        return result;
    }

    /**
     * 发现-获取我的发现列表
     * getMyHotspotList
     */
    public static Result<List<Find>> getMyHotspotList(int pageNumber) {
        // Same paging as getMyHotspotEnshrineList, but returns Find objects directly with no
        // member copying.
        Result<List<Find>> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("pageNum", String.valueOf(pageNumber));
            params.put("pageSize", String.valueOf(PAGE_SIZE));

            String jsonResult = httpUtil.post("http://203.0.113.1/client/getMyHotspotList", params);
            parseObjectResult(result, jsonResult, new TypeToken<List<Find>>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发现-获取水域类型接口
     * getHotspotType
     */
    public static Result<HotTypeResult> getHotspotType() {
        Result<HotTypeResult> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            // The only null check on user in this class: without one, the token is omitted and an
            // empty map is posted instead of throwing.
            if (App.self.user != null)
                params.put("accessToken", App.self.user.accessToken);

            String jsonResult = httpUtil.post("http://203.0.113.1/client/getHotspotType2", params);
            // The payload is a single HotTypeResult object holding the HOTSPOT and OTHER arrays,
            // not a list.
            parseObjectResult(result, jsonResult, new TypeToken<HotTypeResult>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 分享与固定鱼点接口 saveOrUpdateHotspot
     */
    public static Result<Integer> saveOrUpdateHotspot(double latitude, double longitude,
                                                      String subject, String activityTime, String useTool,
                                                      String capturedFish, String hotspotTypes, String myGain,
                                                      String show, String imageIds, String city) {

        // Caller values go in unconverted except the two coordinates, so show must already be
        // text; the parameter hotspotTypes is sent under the singular key hotspotType.
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("lat", String.valueOf(latitude)); //String 当前坐标位置的纬度 必填
            params.put("lng", String.valueOf(longitude)); //String 当前坐标位置的经度 必填
            params.put("subject", subject); //String 标题  必填
            params.put("activityTime", activityTime); //String 活动时间  必填
            params.put("useTool", useTool); //String 钓钩工具--在配置空问钓钩类目下添加 必填
            params.put("capturedFish", capturedFish); //String 鱼种--在配置空间鱼钓类目下添加  必填
            params.put("hotspotType", hotspotTypes); //String 水类型  必填
            params.put("myGain", myGain); //String 我的收获  必填
            params.put("privilege", show); //boolean 是否公开 true：公开;false：私密，非公开
            params.put("photoIds", imageIds); //String 图片列表的Id 必填
            params.put("city", city); //String 城市信息

            String jsonResult = httpUtil.post("http://203.0.113.1/client/saveOrUpdateHotspot", params);
            // No type is given, so only code, message and total are set; data stays unset and
            // success must be read from code.
            parseObjectResult(result, jsonResult, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据id获取单个历史轨迹的信息 getHistoryInfo
     */
    public static Result<Find> getHistoryInfo(String id) {
        // Decodes the history record into Find rather than History; Find's start and end
        // coordinates and distance are the fields able to hold it.
        Result<Find> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("id", id); //String 历史轨迹的Id  必填

            String jsonResult = httpUtil.post("http://203.0.113.1/client/getHistoryInfo", params);
            parseObjectResult(result, jsonResult, new TypeToken<Find>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 取消收藏 cancelHotspotEnshrine
     */
    public static Result<Integer> cancelHotspotEnshrine(String hotspotId) {
        // Decodes no data, like deleteHotspot, so callers judge success from code and show
        // message.
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("hotspotId", hotspotId); //String 分享与好钓点的Id  必填

            String jsonResult = httpUtil.post("http://203.0.113.1/client/cancelHotspotEnshrine", params);
            parseObjectResult(result, jsonResult, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除好钓点 deleteHotspot
     */
    public static Result<Integer> deleteHotspot(String hotspotId) {
        // Same hotspotId-only shape as cancelHotspotEnshrine, with nothing decoded into data.
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("hotspotId", hotspotId); //String 好钓点的Id  必填

            String jsonResult = httpUtil.post("http://203.0.113.1/client/deleteHotspot", params);
            parseObjectResult(result, jsonResult, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

}
