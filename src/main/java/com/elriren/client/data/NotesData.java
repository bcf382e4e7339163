/*
 * Wraps the server's journal and photo calls. Every method puts the signed-in user's accessToken
 * from App.self and its own fields into a map, posts it and lets parseObjectResult fill the
 * Result; any exception is printed and becomes the HTTP_ERR message. Readers pass a TypeToken for
 * the expected shape, while deletes and saves pass none. Both createJournal overloads and
 * updateJournal funnel into saveJournal, which differs only by endpoint and by the optional keys
 * it adds. FishCircleActivity deletes a circle post through deleteNotepad.
 */
package com.elriren.client.data;

import android.text.TextUtils;

import cn.flynn.async.Result;

import com.google.gson.reflect.TypeToken;
import com.elriren.client.App;
import com.elriren.client.bean.Note;
import com.elriren.client.bean.Pic;
import com.elriren.client.utils.httpUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Fishing journal (notepad) calls; circle posts are journals too.
 */
public class NotesData extends BaseEntry {

    /**
     * Days ("yyyy-MM-dd") of the month that have journals; an empty uid means the signed-in user.
     */
    public static Result<List<String>> getHasJournalByMonth(String month, String uid) {
        Result<List<String>> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("createTime", month);
            // TextUtils.isEmpty treats null and "" alike, so both leave memberId out rather than
            // sending an empty value.
            if (!TextUtils.isEmpty(uid)) {
                params.put("memberId", uid);
            }
            String json = httpUtil.post("http://203.0.113.10/client/getHasJournalByMonth", params);
            // The reply is read as a plain list of day strings, one per day that has a journal.
            parseObjectResult(result, json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Journals of one member on the day of createTime.
     */
    public static Result<List<Note>> getMyJournal(String mid, int pageNum, String createTime) {
        Result<List<Note>> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("memberId", mid);
            // createTime is sent unparsed; its format and its narrowing to one day are left to the
            // caller and the server.
            params.put("createTime", createTime);
            // Paging uses the same pageNum and PAGE_SIZE pair as the other list calls in this
            // class.
            params.put("pageNum", String.valueOf(pageNum));
            params.put("pageSize", String.valueOf(PAGE_SIZE));
            String json = httpUtil.post("http://203.0.113.10/client/getMyJournal", params);
            parseObjectResult(result, json, new TypeToken<List<Note>>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads one journal by id; its TypeToken names a single Note rather than a list.
     */
    public static Result<Note> getJournal(String id) {
        Result<Note> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("id", id);
            String json = httpUtil.post("http://203.0.113.10/client/getJournal", params);
            parseObjectResult(result, json, new TypeToken<Note>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * No member id is sent, so only the token decides whose photos are listed.
     */
    public static Result<List<Pic>> getPhotoList(int pageNum) {
        Result<List<Pic>> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("pageNum", String.valueOf(pageNum));
            params.put("pageSize", String.valueOf(PAGE_SIZE));
            String json = httpUtil.post("http://203.0.113.10/client/getPhotoList", params);
            parseObjectResult(result, json, new TypeToken<List<Pic>>() {
            }.getType());
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes one photo by id and returns the same Integer-typed Result as the other deletes.
     */
    public static Result<Integer> deletePhoto(String id) {
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("id", id);
            String json = httpUtil.post("http://203.0.113.10/client/deletePhoto", params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes one journal by id. Circle posts are journals too, which is why FishCircleActivity
     * deletes its post here.
     */
    public static Result<Integer> deleteNotepad(String id) {
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            params.put("id", id);
            String json = httpUtil.post("http://203.0.113.10/client/deleteNotepad", params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A shared journal without subject and privilege (the server's defaults apply).
     */
    public static Result<Integer> createJournal(String address, String myGain, String process, String photoIds, String createTime) {
        // The two nulls make saveJournal leave both subject and privilege out of the request.
        return createJournal(null, null, address, myGain, process, photoIds, createTime);
    }

    /**
     * privilege: "1" public, "0" private; photoIds: "id;id".
     */
    public static Result<Integer> createJournal(String subject, String privilege, String address, String myGain,
                                                String process, String photoIds, String createTime) {
        // A null id means no id key is sent, which separates a create from an update in
        // saveJournal.
        return saveJournal("createJournal", null, subject, privilege, address, myGain, process, photoIds, createTime);
    }

    public static Result<Integer> updateJournal(String subject, String privilege, String address, String myGain,
                                                String process, String photoIds, String createTime, String id) {
        // The id comes last in this signature but is passed second to saveJournal, where a
        // non-null id adds the "id" key.
        return saveJournal("updateJournal", id, subject, privilege, address, myGain, process, photoIds, createTime);
    }

    /**
     * Shared by create and update: the endpoint is appended to the base path. id and subject are
     * optional keys; everything else is always sent.
     */
    private static Result<Integer> saveJournal(String endpoint, String id, String subject, String privilege, String address,
                                               String myGain, String process, String photoIds, String createTime) {
        Result<Integer> result = new Result<>();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", App.self.user.accessToken);
            if (id != null) {
                params.put("id", id);
            }
            // privilege only travels together with subject. A null subject drops privilege even
            // when it is set, and a non-null subject puts privilege even when it is null.
            if (subject != null) {
                params.put("subject", subject);
                params.put("privilege", privilege);
            }
            // These keys are put unconditionally, null values included; how a null value is posted
            // is up to httpUtil.
            params.put("address", address);
            params.put("myGain", myGain);
            params.put("process", process);
            params.put("photoIds", photoIds);
            params.put("createTime", createTime);
            String json = httpUtil.post("http://203.0.113.10/client/" + endpoint, params);
            parseObjectResult(result, json, null);
        } catch (Exception e) {
            result.message = HTTP_ERR;
            e.printStackTrace();
        }
        return result;
    }
}
