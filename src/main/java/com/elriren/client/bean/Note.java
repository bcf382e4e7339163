/*
 * Serializable post record where counts and both per-viewer flags are strings, whereas FishCircle
 * holds them as longs and booleans.
 */
package com.elriren.client.bean;

import java.io.Serializable;

public class Note implements Serializable {

    public String id;
    public Pic[] photos;
    public String process;
    public String myGain;
    public String address;
    public String shareCount;
    public String thumbUpCount;
    public String replyCount;
    public String isThumbUp; // 是否点赞
    public String isAttention; // 是否关注  string
    public String createTime;

}
