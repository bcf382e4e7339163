/*
 * Serializable spot record decoded by FindData's list, detail and history calls: author and
 * photos, free-text catch fields, reply, level and thumb counts, per-viewer flags, a type object
 * with its id, and a point plus start and end coordinates and distance.
 */
package com.elriren.client.bean;

import java.io.Serializable;

public class Find implements Serializable {

    public String id;
    public String memberId;
    public User member;
    public Pic[] photos;
    public String subject;
    public String activityTime;
    public String useTool;
    public String bait;
    public String capturedFish;
    public String fishCategory; //鱼群型
    public String myGain;
    public boolean privilege;
    public String source;
    public long replyCount;
    public long levelCount;
    public int suggestLevel; //建议分数
    public String createTime;
    public HotType sysDictionary; // hotspotTypes：水体类型
    public boolean isThumbUp; // 是否点赞
    public boolean isEnshrine; // 是否收藏
    public long thumbCount; // 点赞数

    /**
     * Coordinates are doubles here, whereas User keeps lng and lat as strings.
     */
    public double lng;
    public double lat;
    public String hotspotAddress;
    public double startLat;
    public double startLon;
    public double endLat;
    public double endLon;
    public double distance; // 距离
    public String hotspotType; // hotspotTypes的id

}
