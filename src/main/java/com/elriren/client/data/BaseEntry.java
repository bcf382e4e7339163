/*
 * Base for data classes like FindData: key names, paging constants, a shared Gson, and
 * parseObjectResult, which fills a Result from a reply's code, message, optional total and typed
 * data.
 */
package com.elriren.client.data;

import cn.flynn.async.Result;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elriren.client.App;
import com.elriren.client.R;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 数据接口基类
 */

public class BaseEntry {

    public final static String CODE_TAG = "errCode";
    public final static String MSG_TAG = "errMsg";
    public final static String TOTAL_PAGE_TAG = "total";
    public final static String DATA_TAG = "data";
    /**
     * Read from App resources at class load, so App.self must be set before any data class is
     * first touched.
     */
    protected static final String HTTP_ERR = App.self.getResources().getString(R.string.http_err);
    public static Gson gson = new GsonBuilder().create();
    public static final int PAGE_START = 1; // 分页开始
    public static final int PAGE_SIZE = 15; // 分页大小

    /**
     * 解析对象类型，eg:  {"errCode":"0000","errMsg":"交易成功","data":{....}}
     */
    public static <T> void parseObjectResult(Result<T> result, String jsonString, Type type) {
        try {
            JSONObject root = new JSONObject(jsonString);
            // A missing errCode or errMsg throws here and ends in the catch.
            result.code = root.getString(CODE_TAG);
            result.message = root.getString(MSG_TAG);
            if (!root.isNull(TOTAL_PAGE_TAG))
                result.totalPage = root.getInt(TOTAL_PAGE_TAG);
            if (result.isOk() && type != null) {
                result.data = gson.fromJson(root.getString(DATA_TAG), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, even a bad data payload after a good code, overwrites code and sets
            // message to HTTP_ERR.
            result.code = "";
            result.message = HTTP_ERR;
        }

    }


}
