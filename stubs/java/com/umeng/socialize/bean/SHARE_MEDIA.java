/* Stand-in for the Umeng share SDK's platforms (a sign-in service, not rebuilt): each with its app's package. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm");

    public final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }
}
