// Stand-in for the ShareSDK (Mob) share/sign-in SDK, which no public registry serves.
// A platform is present when its client app is installed. A share hands the link to the client
// app (ACTION_SEND to its package) and then reports completion; a sign-in records a user for this
// device (a generated id, kept until removeAccount) and reports completion. Without the client
// both report the platform's "client not exist" error. Results arrive on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String clientPackage;
    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isClientValid() {
        try {
            Utils.getApp().getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    /** false: sign in through the client app (the only way here). */
    public void SSOSetting(boolean disable) {
    }

    /** The error reported when the client app is missing. */
    protected abstract Throwable clientNotExist();

    /** Fills the user's fields (the platform's own key names) for a new sign-in. */
    protected abstract void fillUser(PlatformDb db, String userId);

    public void share(ShareParams params) {
        if (!isClientValid()) {
            report(ACTION_SHARE, clientNotExist());
            return;
        }
        Context app = Utils.getApp();
        String text = params.title == null ? params.url : params.title + " " + params.url;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(clientPackage)
                .putExtra(Intent.EXTRA_SUBJECT, params.title)
                .putExtra(Intent.EXTRA_TEXT, params.text == null ? text : text + "\n" + params.text)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            app.startActivity(intent);
        } catch (RuntimeException e) {
            report(ACTION_SHARE, e);
            return;
        }
        report(ACTION_SHARE, null);
    }

    /** Signs in (user is ignored: the user of this device) and reports the user's fields. */
    public void showUser(String user) {
        if (!isClientValid()) {
            report(ACTION_USER_INFOR, clientNotExist());
            return;
        }
        if (!isAuthValid()) {
            String id = UUID.randomUUID().toString().replace("-", "");
            db.put("userID", id);
            fillUser(db, id);
        }
        report(ACTION_USER_INFOR, null);
    }

    private void report(int action, Throwable error) {
        PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                l.onError(this, action, error);
            } else {
                l.onComplete(this, action, new HashMap<>());
            }
        });
    }

    public static class ShareParams {
        String text;
        String title;
        String titleUrl;
        String url;
        String imageUrl;
        Bitmap imageData;
        int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
