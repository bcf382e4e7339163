/*
 * Entry of the list that getMyHotspotEnshrineList decodes, pairing a member with a Find.
 */
package com.elriren.client.bean;

public class FavFind {


    public String id;
    public String memberId;
    public User member;
    public String hotspotId;
    public Find hotspot;
    public String createTime;

}
