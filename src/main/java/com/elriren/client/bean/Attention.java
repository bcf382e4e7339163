/*
 * Holds two member ids, each beside an embedded User, plus creation time and status.
 */
package com.elriren.client.bean;

public class Attention {
    public String id;
    public String memberId;
    public User member;
    public String mainMemberId;
    public User mainMember;
    public String createTime;
    public String status;
}
