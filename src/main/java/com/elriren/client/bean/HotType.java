/*
 * Serializable dictionary entry decoded inside HotTypeResult and Find, holding descriptive
 * strings, a selection flag, and twelve string fields with two-letter names.
 */
package com.elriren.client.bean;

import java.io.Serializable;

public class HotType implements Serializable {
    public String id;
    public String type;
    public String description;
    public String pid;
    public String value;
    public String status;
    public String subDictionarys;
    public String extField;

    public boolean select;

    public String zh;
    public String en;
    public String pt;
    public String ja;
    public String fr;
    public String pl;
    public String es;
    public String de;
    public String hu;
    public String nl;
    public String ko;
    public String ru;
}
