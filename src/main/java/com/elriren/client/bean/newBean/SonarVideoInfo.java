/*
 * Plain bean for one sonar video, with five string fields filled through setters. There are no
 * getters, and within this class only toString reads the fields.
 */
package com.elriren.client.bean.newBean;

/**
 * One row of the sonar video list.
 */
public class SonarVideoInfo {
    private String id;
    private String image;
    private String name;
    private String vodeoTime;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVodeoTime(String vodeoTime) {
        this.vodeoTime = vodeoTime;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // A field that was never set prints as the word null.
        return "SonarVideoInfo{id='" + id + "', image='" + image + "', name='" + name
                + "', vodeoTime='" + vodeoTime + "', time='" + time + "'}";
    }
}
