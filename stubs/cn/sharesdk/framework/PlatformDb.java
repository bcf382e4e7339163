// Stand-in for ShareSDK's PlatformDb (not served by any registry): the signed-in account of one platform.
package cn.sharesdk.framework;

public class PlatformDb {
    String token;
    String userId;
    String userName;
    String userGender;
    String userIcon;

    public String getToken() {
        return token;
    }

    /** "m" or "f". */
    public String getUserGender() {
        return userGender;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
