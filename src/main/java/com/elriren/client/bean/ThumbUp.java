/*
 * Records one member's thumb-up against a notepad id, with its creation time.
 */
package com.elriren.client.bean;

public class ThumbUp {
    public String id;
    public String notepadId;
    public User member;
    public String createTime;

}
