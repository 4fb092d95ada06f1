/*
 * Tests the login screen against the local server. With no sign-in app installed, a toast asks to
 * install one. Otherwise signIn installs a bare package, taps the button, and answers the started
 * authorization with a result code and profile extras, which UMShareAPI turns into a profile. The
 * cases are: a saved user opening main, a server refusal shown as its info text, an unreachable
 * server, and a cancelled or failed authorization.
 */
package com.mivevik.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.mivevik.sina.tool.SharePreferenceUtil;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        // Only the package name matters, since UMShareAPI.isInstall looks it up in the package
        // manager.
        weChat.packageName = "com.tencent.mm";
        shadowOf(login.getPackageManager()).installPackage(weChat);
    }

    /** Taps the button and answers WeChat's authorization with resultCode and, when given, a profile. */
    private void signIn(int resultCode, String unionid) throws Exception {
        installWeChat();
        login.findViewById(R.id.btn_login).performClick();
        // The authorization is started for a result; no app answers it, so it is answered by hand
        // below.
        Intent auth = shadowOf(login).getNextStartedActivityForResult().intent;
        Intent answer = unionid == null ? null : new Intent().putExtra("unionid", unionid).putExtra("screen_name", "小明")
                .putExtra("gender", "1").putExtra("profile_image_url", "http://img.example/a.png");
        shadowOf(login).receiveResult(auth, resultCode, answer);
        // Done when a toast appears or login finishes, whichever the outcome produces.
        AppHost.runUntil(() -> ShadowToast.getLatestToast() != null || login.isFinishing());
    }

    @Test
    public void withoutWeChatAsksToInstallIt() {
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请安装微信应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInUserIsSavedAndMainOpens() throws Exception {
        signIn(Activity.RESULT_OK, "wx-union-1");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The saved uid must equal the id the server keeps for this unionid.
        assertEquals(AppHost.server().userOf("wx-union-1"), SharePreferenceUtil.getString(login, "uid"));
        assertEquals("wx-union-1", SharePreferenceUtil.getString(login, "unionid"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedLoginShowsServerInfo() throws Exception {
        // An empty unionid reaches the server, which answers code 400 with this info text.
        signIn(Activity.RESULT_OK, "");
        assertEquals("unionid missing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAnswerAsksToRetryLater() throws Exception {
        // The dead proxy port makes the request fail; the finally block restores the proxy for
        // later tests even if signIn throws.
        AppHost.proxy(1);
        try {
            signIn(Activity.RESULT_OK, "wx-union-2");
        } finally {
            AppHost.server();
        }
        assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledOrFailedSignInIsShown() throws Exception {
        signIn(Activity.RESULT_CANCELED, null);
        assertEquals("授权取消了", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Any result code other than OK or CANCELED is reported as an error.
        signIn(Activity.RESULT_FIRST_USER, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("授权失败："));
    }
}
