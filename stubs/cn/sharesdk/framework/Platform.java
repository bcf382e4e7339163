// Stand-in for ShareSDK's Platform (not served by any registry): sign-in and sharing answer from the accounts tests set on ShareSDK.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.UUID;

/**
 * Results arrive on the main thread, always after the call that asked for them has returned.
 */
public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 1;

    private final String name;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;
    private PlatformDb db = new PlatformDb();
    private boolean ssoDisabled;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /** true: sign in through the web page instead of the platform's own app. */
    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    /** Signs in if needed, then reports the user's info; account null means the signed-in user. */
    public void showUser(String account) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!authorize()) {
                    listener.onCancel(Platform.this, ACTION_USER_INFOR);
                    return;
                }
                HashMap<String, Object> res = new HashMap<>();
                res.put("id", db.userId);
                res.put("nickname", db.userName);
                res.put("gender", db.userGender);
                res.put("icon", db.userIcon);
                listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    /** Forgets the signed-in account. */
    public void removeAccount(boolean removeCookie) {
        db = new PlatformDb();
    }

    public void share(final ShareParams sp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sp.shareType == SHARE_IMAGE && (sp.imagePath == null || !new File(sp.imagePath).isFile()))
                    listener.onError(Platform.this, ACTION_SHARE, new FileNotFoundException(String.valueOf(sp.imagePath)));
                else if (!authorize())
                    listener.onCancel(Platform.this, ACTION_SHARE);
                else
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    /** Signs in as the account set for this platform; false when there is none. */
    private boolean authorize() {
        PlatformDb user = ShareSDK.userOf(name);
        if (user == null)
            return false;
        if (!user.userId.equals(db.userId)) {
            db = new PlatformDb();
            db.userId = user.userId;
            db.userName = user.userName;
            db.userGender = user.userGender;
            db.userIcon = user.userIcon;
            db.token = UUID.randomUUID().toString();
        }
        return true;
    }

    public static class ShareParams {
        int shareType;
        String title;
        String imagePath;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
