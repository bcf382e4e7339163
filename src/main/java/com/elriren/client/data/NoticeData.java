/*
 * Fetches one page of notices of a given type, using the same post-and-parse pattern as the other
 * data classes and the signed-in user's token from App.self.
 */
package com.elriren.client.data;

import cn.flynn.async.Result;

import com.google.gson.reflect.TypeToken;
import com.elriren.client.App;
import com.elriren.client.bean.Notice;
import com.elriren.client.utils.httpUtil;

import java.util.HashMap;
import java.util.List;

public class NoticeData extends BaseEntry {

    /**
     * Notices of one kind: "1" company, "2" match, "3" public.
     */
    public static Result<List<Notice>> getBbsList(String type, int pageNum) {
        Result<List<Notice>> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            // The type is sent as given, with no check against the three documented codes; for
            // example, "2" requests the match notices.
            params.put("type", type);
            params.put("pageNum", String.valueOf(pageNum));
            params.put("pageSize", String.valueOf(PAGE_SIZE));
            String json = httpUtil.post("http://203.0.113.10/client/getBbsList", params);
            parseObjectResult(result, json, new TypeToken<List<Notice>>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }
}
