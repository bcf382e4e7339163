/*
 * Static HTTP calls for the fishing circle. Each call builds a form map with the signed-in user's
 * access token, posts it to one server endpoint and parses the JSON reply into a Result through
 * parseObjectResult. Private helpers group the calls by shape: paged circle lists, paged per-post
 * lists of thumb-ups and replies, and single-post actions that return an Integer result. Any
 * exception, including a missing user, is caught and becomes result.message = HTTP_ERR. Callers
 * therefore get a Result back and check its message instead of catching.
 */
package com.elriren.client.data;

import android.text.TextUtils;

import cn.flynn.async.Result;

import com.google.gson.reflect.TypeToken;
import com.elriren.client.App;
import com.elriren.client.bean.FishCircle;
import com.elriren.client.bean.Reply;
import com.elriren.client.bean.ThumbUp;
import com.elriren.client.utils.httpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Fishing circle calls; a circle post is a journal, so its id is the notepadId.
 */
public class FishCircleData extends BaseEntry {

    /**
     * Everyone's public posts.
     */
    public static Result<List<FishCircle>> getCircleJournal(int pageNum) {
        return getCircleList("getCircleJournal", pageNum);
    }

    /**
     * The signed-in user's posts.
     */
    public static Result<List<FishCircle>> getMyCircleJournal(int pageNum) {
        return getCircleList("getMyCircleJournal", pageNum);
    }

    /**
     * Both circle-list calls use this, and they differ only in the endpoint name. pageNum is sent
     * as given, and pageSize is the PAGE_SIZE constant from BaseEntry.
     */
    private static Result<List<FishCircle>> getCircleList(String endpoint, int pageNum) {
        Result<List<FishCircle>> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            // When no user is signed in, this line throws, and the catch below reports it as
            // HTTP_ERR, the same as a network failure.
            params.put("accessToken", App.self.user.accessToken);
            params.put("pageNum", String.valueOf(pageNum));
            params.put("pageSize", String.valueOf(PAGE_SIZE));
            String json = httpUtil.post("http://203.0.113.10/client/" + endpoint, params);
            // The anonymous TypeToken subclass keeps the generic List<FishCircle> type at runtime,
            // which a plain class literal would lose.
            parseObjectResult(result, json, new TypeToken<List<FishCircle>>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    public static Result<List<ThumbUp>> getCircleJournalThumbUpList(String notepadId, int pageNum) {
        return getPostList("getCircleJournalThumbUpList", notepadId, pageNum, new TypeToken<List<ThumbUp>>() {
        }.getType());
    }

    public static Result<List<Reply>> getCircleJournalReplyList(String notepadId, int pageNum) {
        return getPostList("getCircleJournalReplyList", notepadId, pageNum, new TypeToken<List<Reply>>() {
        }.getType());
    }

    /**
     * T is fixed only by the caller's declared return type. The Type argument must describe a List
     * of the same element class, because the compiler cannot check the two against each other.
     */
    private static <T> Result<List<T>> getPostList(String endpoint, String notepadId, int pageNum, Type type) {
        Result<List<T>> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("notepadId", notepadId);
            params.put("pageNum", String.valueOf(pageNum));
            params.put("pageSize", String.valueOf(PAGE_SIZE));
            String json = httpUtil.post("http://203.0.113.10/client/" + endpoint, params);
            parseObjectResult(result, json, type);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * beReturnedMemberId: the member answered to, or null for a reply to the post itself.
     */
    public static Result<Integer> createCircleJournalReply(String notepadId, String content, String beReturnedMemberId) {
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("notepadId", notepadId);
            params.put("content", content);
            // An empty id is treated like null, and the key is left out of the form entirely.
            if (!TextUtils.isEmpty(beReturnedMemberId)) {
                params.put("beReturnedMemberId", beReturnedMemberId);
            }
            String json = httpUtil.post("http://203.0.113.10/client/createCircleJournalReply", params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    public static Result<Integer> createCircleJournalThumbUp(String notepadId) {
        // Liking and cancelling a like use separate endpoints, and nothing here tracks whether the
        // user has already liked the post.
        return postAction("createCircleJournalThumbUp", notepadId);
    }

    public static Result<Integer> cancelCircleJournalThumbUp(String notepadId) {
        return postAction("cancelCircleJournalThumbUp", notepadId);
    }

    /**
     * Asks the service to review the post.
     */
    public static Result<Integer> createCircleJournalUpService(String notepadId) {
        return postAction("createCircleJournalUpService", notepadId);
    }

    /**
     * Hides the post from the signed-in user's circle.
     */
    public static Result<Integer> createCircleJournalNoSee(String notepadId) {
        return postAction("createCircleJournalNoSee", notepadId);
    }

    /**
     * All four single-post actions use this. Each sends only the token and notepadId, and the
     * endpoint name alone tells the server which action to take.
     */
    private static Result<Integer> postAction(String endpoint, String notepadId) {
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("notepadId", notepadId);
            String json = httpUtil.post("http://203.0.113.10/client/" + endpoint, params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }
}
