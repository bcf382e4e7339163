/*
 * Data payload of getHotspotType: two HotType arrays under upper-case keys.
 */
package com.elriren.client.bean;

public class HotTypeResult {
    public HotType[] HOTSPOT;
    public HotType[] OTHER;

}
