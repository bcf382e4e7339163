/*
 * Wraps the server's track-history calls as synchronous methods. Each one builds a map of form
 * parameters, posts it with httpUtil and lets the inherited parseObjectResult fill a Result; any
 * exception becomes the HTTP_ERR message instead of reaching the caller. The two list readers
 * share one private helper that differs only by endpoint and token, and the three
 * saveOrUpdateHistory overloads all end in the all-String one. amendment is separate and makes no
 * network call: it converts a fix locally with the map library's converter, using App.self as the
 * context.
 */
package com.elriren.client.data;

import cn.flynn.async.Result;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.google.gson.reflect.TypeToken;
import com.elriren.client.App;
import com.elriren.client.bean.GpsLoction;
import com.elriren.client.bean.History;
import com.elriren.client.utils.httpUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Track history calls.
 */
public class HistoryData extends BaseEntry {

    /**
     * A member's own tracks, private ones included, read with that member's token.
     */
    public static Result<List<History>> getMyHistory(String mid, String token, int pageNum) {
        // Picks the endpoint that includes private tracks; the caller's token and member id pass
        // unchanged to the shared helper.
        return getHistoryList("getMyHistoryList", token, mid, pageNum);
    }

    /**
     * Another member's public tracks.
     */
    public static Result<List<History>> getOtherHistory(String mid, int pageNum) {
        // Uses the signed-in user's token from App.self, so App.self.user must be set before this
        // is called.
        return getHistoryList("getHistoryList", App.self.user.accessToken, mid, pageNum);
    }

    /**
     * Appends the endpoint to the fixed base path. pageNum is sent exactly as given and pageSize
     * is always the shared PAGE_SIZE, so both list readers page the same way.
     */
    private static Result<List<History>> getHistoryList(String endpoint, String token, String mid, int pageNum) {
        Result<List<History>> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            params.put("memberId", mid);
            params.put("pageNum", String.valueOf(pageNum));
            params.put("pageSize", String.valueOf(PAGE_SIZE));
            String json = httpUtil.post("http://203.0.113.10/client/" + endpoint, params);
            // The anonymous TypeToken subclass keeps the generic List<History> type at run time,
            // so Gson can build History elements rather than plain maps.
            parseObjectResult(result, json, new TypeToken<List<History>>() {
            }.getType());
        } catch (Exception e) {
            // Network and parse failures both end here; the exception is printed and only the
            // message marks the failure in the returned Result.
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    public static Result<Integer> deleteHistory(String id) {
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("id", id);
            String json = httpUtil.post("http://203.0.113.10/client/deleteHistory", params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Overload for numeric callers: String.valueOf turns each number into text before the
     * all-String overload sends it, e.g. 31.5 becomes "31.5" and a distance of 1200 becomes
     * "1200".
     */
    public static Result<Integer> saveOrUpdateHistory(String id, String activityTime, double startLat, double startLon,
                                                      double endLat, double endLon, String privilege, String pathUrl, long distance) {
        return saveOrUpdateHistory(id, activityTime, String.valueOf(startLat), String.valueOf(startLon),
                String.valueOf(endLat), String.valueOf(endLon), privilege, pathUrl, String.valueOf(distance));
    }

    /**
     * Resends a stored History with its id and other fields as they are, changing only privilege;
     * h must not be null, since its fields are read directly.
     */
    public static Result<Integer> saveOrUpdateHistory(History h, String privilege) {
        return saveOrUpdateHistory(h.id, h.activityTime, h.startLat, h.startLon, h.endLat, h.endLon,
                privilege, h.pathUrl, h.clientDistance);
    }

    /**
     * id "" saves a new track; privilege "1" public, "0" private; pathUrl is the uploaded zip;
     * distance in metres as measured on the phone.
     */
    public static Result<Integer> saveOrUpdateHistory(String id, String activityTime, String startLat, String startLon,
                                                      String endLat, String endLon, String privilege, String pathUrl, String distance) {
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("id", id);
            params.put("activityTime", activityTime);
            params.put("startLat", startLat);
            params.put("startLon", startLon);
            params.put("endLat", endLat);
            params.put("endLon", endLon);
            params.put("privilege", privilege);
            params.put("pathUrl", pathUrl);
            // The distance argument goes out under the key clientDistance, next to the other
            // fields under their own names.
            params.put("clientDistance", distance);
            String json = httpUtil.post("http://203.0.113.10/client/saveOrUpdateHistory", params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Converts a GPS (WGS-84) fix to the map's coordinates, offline. On failure the input is returned.
     */
    public static GpsLoction amendment(GpsLoction l) {
        // Builds a new converter on every call, with App.self as its context and GPS as the source
        // type.
        try {
            CoordinateConverter converter = new CoordinateConverter(App.self);
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(new DPoint(l.lat, l.lon));
            DPoint p = converter.convert();
            // A new object is returned, so the caller's l is never modified. Only the converted
            // coordinates and the city are carried over; other fields of l are not copied to g.
            GpsLoction g = new GpsLoction(p.getLatitude(), p.getLongitude());
            g.city = l.city;
            return g;
        } catch (Exception e) {
            e.printStackTrace();
            return l;
        }
    }
}
