/*
 * Stand-in for the Umeng share SDK's WeChat sign-in (a sign-in service, not rebuilt). The authorization is
 * an activity of the platform's app started for a result; its answer's string extras are the profile.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int REQUEST_AUTH = 5701;
    private static final int ACTION_GET_INFO = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private SHARE_MEDIA media;
    private UMAuthListener listener;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        try {
            activity.getPackageManager().getPackageInfo(media.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        this.media = media;
        this.listener = listener;
        activity.startActivityForResult(new Intent(Intent.ACTION_MAIN).setPackage(media.packageName), REQUEST_AUTH);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMAuthListener l = listener;
        if (requestCode != REQUEST_AUTH || l == null)
            return;
        listener = null;
        if (resultCode == Activity.RESULT_OK) {
            Map<String, String> profile = new HashMap<>();
            if (data != null && data.getExtras() != null)
                for (String key : data.getExtras().keySet())
                    profile.put(key, data.getStringExtra(key));
            l.onComplete(media, ACTION_GET_INFO, profile);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            l.onCancel(media, ACTION_GET_INFO);
        } else {
            l.onError(media, ACTION_GET_INFO, new IllegalStateException("authorization answered " + resultCode));
        }
    }
}
