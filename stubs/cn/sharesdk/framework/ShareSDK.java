// Stand-in for ShareSDK (not served by any registry): no service behind it, so a platform knows a user only when a test has set one.
package cn.sharesdk.framework;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();
    private static final HashMap<String, PlatformDb> users = new HashMap<>();

    /** One shared instance per platform name; null for an unknown name. */
    public static synchronized Platform getPlatform(String name) {
        if (platforms.isEmpty()) {
            for (Platform p : new Platform[]{new Facebook(), new QZone(), new SinaWeibo(), new Twitter(), new Wechat()})
                platforms.put(p.getName(), p);
        }
        return platforms.get(name);
    }

    /** For tests only: the account a platform signs in as; a null userId removes it. */
    public static synchronized void setUser(String platform, String userId, String userName, String gender, String icon) {
        if (userId == null) {
            users.remove(platform);
            return;
        }
        PlatformDb user = new PlatformDb();
        user.userId = userId;
        user.userName = userName;
        user.userGender = gender;
        user.userIcon = icon;
        users.put(platform, user);
    }

    static synchronized PlatformDb userOf(String platform) {
        return users.get(platform);
    }
}
