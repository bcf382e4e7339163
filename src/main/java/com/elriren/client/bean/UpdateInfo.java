/*
 * Holds an integer version code with name, url and description strings.
 */
package com.elriren.client.bean;

import java.io.Serializable;

/**
 * App版本升级信息类
 */
public class UpdateInfo implements Serializable {
    public int vercode;
    public String name;
    public String url;
    public String description;
}
