/*
 * Serializable member profile embedded in posts, replies and relations, with a Pic photo, counts
 * and coordinates kept as strings, and two boolean flags.
 */
package com.elriren.client.bean;

import java.io.Serializable;

public class User implements Serializable {
    public String id;
    public String loginAccount;
    public String userName;
    public String nickname;
    public Pic photo;
    public String age;
    public String cityNo;  //归属地ID区域
    public String mobile;
    public String email;
    public String hobby;
    public boolean sex;
    public String signature;
    /**
     * FindData reads this token from App.self.user on every call, checking for a null user only in
     * getHotspotType.
     */
    public String accessToken;
    public String createTime;
    public String address;
    public String concernsTotal;
    public String fansTotal;
    public String collectionTotal;
    public String lng;
    public String lat;
    public boolean isAttention; // 是否关注  boolean
    public boolean isThired; // 是否第三方登录
}
