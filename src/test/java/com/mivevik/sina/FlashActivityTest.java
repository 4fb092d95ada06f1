/*
 * Tests the splash screen's routes under Robolectric, with the local server as HTTP proxy. The
 * cases are: the storage permission asked, denied or granted, and the back key; a user with no
 * saved id going straight to login; a saved, known user seeing the ad and then main; an unknown
 * user, or a server that does not answer, going to login; and a link opened while main already
 * runs. launch builds the splash from a launcher or view intent. watchAd plays the ad through its
 * countdown and hands the result back.
 */
package com.mivevik.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.mivevik.sina.activity.HomeAdsActivity;
import com.mivevik.sina.activity.HomeBgActivity;
import com.mivevik.sina.tool.SharePreferenceUtil;
import com.mivevik.sina.update.utils.AppUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {
    /**
     * A link given as the view intent's data; linkReachesRunningMain checks that it ends up loaded
     * in main's WebView.
     */
    private static final String LINK = "http://app.sample-host.example/index.php/Article/read/id/7";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept from the last launch so a test can deliver a new intent to that same splash.
     */
    private ActivityController<FlashActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Starts the server once per JVM and on every call points the HTTP proxy back at it,
        // undoing the dead port some tests set.
        AppHost.server();
    }

    private FlashActivity launch(boolean granted, String link) {
        if (granted)
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        controller = Robolectric.buildActivity(FlashActivity.class, intent.setClassName(app, FlashActivity.class.getName()));
        return controller.setup().get();
    }

    private FlashActivity launchReturningUser(String unionid, String link) {
        // The uid comes from the server for this unionid, adding the user if new, so the splash's
        // ad request passes the server's user check.
        SharePreferenceUtil.setValue(app, "uid", AppHost.server.userOf(unionid));
        SharePreferenceUtil.setValue(app, "unionid", unionid);
        return launch(true, link);
    }

    private String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private String loaded(ActivityController<MainActivity> main) {
        return shadowOf((WebView) main.get().findViewById(R.id.main_web)).getLastLoadedUrl();
    }

    /** Runs the ad that the splash opens until it returns, and hands its result back to the splash. */
    private void watchAd(FlashActivity flash) throws Exception {
        AppHost.runUntil(() -> shadowOf(flash).peekNextStartedActivity() != null);
        Intent adsIntent = shadowOf(flash).getNextStartedActivity();
        assertEquals(HomeAdsActivity.class.getName(), adsIntent.getComponent().getClassName());
        assertEquals("http://api.sample-host.example/ad.png", adsIntent.getStringExtra("ads_img"));
        HomeAdsActivity ads = Robolectric.buildActivity(HomeAdsActivity.class, adsIntent).setup().get();
        // Time is advanced to one second before the countdown ends, when the ad must still run,
        // then by the last second, when it finishes; with ads_time 3 the checks fall at 2 s and 3
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(adsIntent.getIntExtra("ads_time", 0) - 1));
        assertFalse(ads.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ads.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ads).getResultCode());
        // The ad was built apart from the splash, so its result is delivered to the splash by
        // hand.
        shadowOf(flash).receiveResult(adsIntent, Activity.RESULT_OK, null);
        assertEquals(HomeBgActivity.class.getName(), next(flash));
        AppHost.runUntil(flash::isFinishing);
    }

    @Test
    public void storagePermissionIsAskedForAndBackCloses() {
        FlashActivity flash = launch(false, null);
        assertEquals(AppUtils.MY_PERMISSIONS_REQUEST_STORAGE, shadowOf(flash).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        flash.onRequestPermissionsResult(AppUtils.MY_PERMISSIONS_REQUEST_STORAGE, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝访问", ShadowToast.getTextOfLatestToast());
        assertTrue(flash.isFinishing());

        flash = launch(false, null);
        flash.onRequestPermissionsResult(AppUtils.MY_PERMISSIONS_REQUEST_STORAGE, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginActivity.class.getName(), next(flash));
        flash = launch(false, null);
        flash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(flash.isFinishing());
    }

    @Test
    public void newUserGoesToLoginAtOnce() {
        FlashActivity flash = launch(true, null);
        assertNull(shadowOf(flash).getLastRequestedPermission());
        assertEquals(LoginActivity.class.getName(), next(flash));
        assertTrue(flash.isFinishing());
    }

    @Test
    public void returningUserSeesAdThenMain() throws Exception {
        FlashActivity flash = launchReturningUser("wx-flash-1", null);
        watchAd(flash);
        assertEquals(MainActivity.class.getName(), next(flash));
    }

    @Test
    public void unknownUserGetsNoAdThenLogin() throws Exception {
        // A uid the server never issued, since its ids start at 1000 and grow by one per user, so
        // the ad request is refused.
        SharePreferenceUtil.setValue(app, "uid", "999999");
        SharePreferenceUtil.setValue(app, "unionid", "wx-nobody");
        FlashActivity flash = launch(true, null);
        AppHost.runUntil(flash::isFinishing);
        assertTrue(flash.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(flash));
    }

    @Test
    public void noAnswerGoesToLogin() throws Exception {
        SharePreferenceUtil.setValue(app, "uid", "1");
        // Proxying through port 1, where no server is expected to listen, makes the request fail,
        // so the splash falls back to login with a retry toast.
        AppHost.proxy(1);
        FlashActivity flash = launch(true, null);
        AppHost.runUntil(flash::isFinishing);
        assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(flash));
    }

    @Test
    public void linkReachesRunningMain() throws Exception {
        // Main is started and paused first, so the link must reach it through the static handover
        // rather than through a new main.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Config.MY, loaded(main));
        main.pause();

        FlashActivity flash = launchReturningUser("wx-flash-2", LINK);
        // Resuming main makes it load the link that the splash handed over.
        main.resume().pause();
        assertEquals(LINK, loaded(main));

        // A second link reaches the same splash through a new intent while its ad is pending.
        // After the ad the splash starts no new main, and the running main loads this link on its
        // next resume.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "8")));
        watchAd(flash);
        assertNull(next(flash));
        main.resume();
        assertEquals(LINK + "8", loaded(main));
    }
}
