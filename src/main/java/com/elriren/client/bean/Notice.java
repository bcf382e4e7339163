/*
 * Serializable record of id, subject, content, type and creation time, all strings.
 */
package com.elriren.client.bean;

import java.io.Serializable;

public class Notice implements Serializable {

    public String id;
    public String subject;
    public String content;
    public String type;
    public String createTime;

}
