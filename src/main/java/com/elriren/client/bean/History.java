/*
 * Serializable track record: file url, start and end coordinates, two integer distances, activity
 * and creation times, and a privilege flag.
 */
package com.elriren.client.bean;

import java.io.Serializable;

public class History implements Serializable {
    public String id;
    public String memberId;
    public String pathUrl; //轨迹文件的url地址
    public double startLat;
    public double startLon;
    public double endLat;
    public double endLon;
    public int distance; //轨迹的距离
    public int clientDistance; //最终的距离  手机端计算
    public String activityTime;
    public String createTime;
    public boolean privilege;
}
