/*
 * Pairs a typed Reply list with a raw thumbup List, whose elements Gson decodes as generic values,
 * not ThumbUp objects.
 */
package com.elriren.client.bean.newBean;

import com.elriren.client.bean.Reply;

import java.util.List;

public class Comm {

    /**
     * reply : [{"id":"string","notepadId":"string","replyMemberId":"string","beReturnedMemberId":"string","content":"string","createTime":"string","member":"string","beRmember":"string"}]
     * thumbup : []
     */

    public List<Reply> reply;
    public List thumbup;


}
