/*
 * Common base for the app's activities. It stores itself as mContext and owns one lazily made
 * progress dialog, which startWaitingDialog shows and dismissWaitingDialog hides. It can also
 * queue a package download through the system DownloadManager.
 */
package com.mivevik.sina.base;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.mivevik.sina.tool.SharePreferenceUtil;

public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    private ProgressDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void startWaitingDialog(boolean cancelable) {
        // Made once per activity and then reused, while cancelable is applied again on every call.
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(this);
            waitingDialog.setMessage("正在加载...");
        }
        waitingDialog.setCancelable(cancelable);
        waitingDialog.show();
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing())
            waitingDialog.dismiss();
    }

    // 下载保存的 APKURL 上的安装包
    public void updateHelperVersion() {
        Uri apk = Uri.parse(SharePreferenceUtil.getString(this, "APKURL"));
        DownloadManager.Request request = new DownloadManager.Request(apk);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saved in the app's external files Downloads folder under the URL's last path segment,
        // with a notification that stays visible after completion.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, apk.getLastPathSegment());
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }
}
