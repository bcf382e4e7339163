/*
 * Comment record linking two member ids to embedded User objects, with content and time.
 */
package com.elriren.client.bean;

public class Reply {
    public String id;
    public String notepadId;
    public String replyMemberId;
    public String beReturnedMemberId;
    public String content;
    public String createTime;
    public User member;
    public User beRmember;
}
