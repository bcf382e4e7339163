/*
 * Serializable post record with author and photos, free-text fields, share, thumb and reply counts
 * as longs, and two per-viewer boolean flags.
 */
package com.elriren.client.bean;

import java.io.Serializable;

public class FishCircle implements Serializable {

    public String id;
    public String memberId;
    public User member;
    public Pic[] photos;
    public String subject;
    public String process;
    public String myGain;
    public String address;
    public long shareCount;
    public long thumbUpCount;
    public long replyCount;
    public String createTime;
    public boolean isThumbUp; // 是否点赞
    public boolean isAttention; // 是否关注

}
