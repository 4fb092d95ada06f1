/*
 * Acts as the launch screen. It records the launching intent's data string and passes it to
 * MainActivity.notifyEvent, then on API 23 and later makes sure READ_EXTERNAL_STORAGE is granted
 * before any network work starts. With no stored uid it goes straight to LoginActivity. With a
 * stored uid it requests a start-up ad, shows HomeAdsActivity for a result when the server answers
 * status 200, and afterwards checks the stored uid and unionid against the login endpoint, which
 * opens MainActivity or LoginActivity and finishes this activity. Each request raises a waiting
 * dialog through startWaitingDialog, and every callback dismisses it.
 */
package com.mivevik.sina;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.mivevik.sina.activity.HomeAdsActivity;
import com.mivevik.sina.activity.HomeBgActivity;
import com.mivevik.sina.base.BaseActivity;
import com.mivevik.sina.http.HelperVersionResult;
import com.mivevik.sina.http.HomeAdsResult;
import com.mivevik.sina.tool.SharePreferenceUtil;
import com.mivevik.sina.tool.XUtil;
import com.mivevik.sina.update.utils.AppUtils;
import com.mivevik.sina.update.utils.PixelUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class FlashActivity extends BaseActivity {
    private static final String TAG = "FlashActivity";
    /**
     * Holds the intent's data URI as text, or null when the intent carries none. doLogin starts
     * MainActivity itself only when this is null.
     */
    private String dataString;
    /**
     * onNewIntent checks this before re-reading the intent, and dealStr resets it to false.
     */
    private boolean isFromOnCreate;
    private HelperVersionResult homeVerRet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        // dealStr must run before notifyEvent so the event receives this launch's data string.
        dealStr();
        MainActivity.notifyEvent(dataString);
        appAccess();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so getIntent in dealStr reads the new data string
        // instead of the first launch's.
        setIntent(intent);
        Log.e(TAG, "onNewIntent: ");
        if (!isFromOnCreate)
            dealStr();
        // A new intent only forwards its data string; it does not restart the permission, ad or
        // login flow.
        MainActivity.notifyEvent(dataString);
    }

    /**
     * Copies the current intent's data string into dataString. When getIntent returns null, the
     * field keeps its previous value.
     */
    private void dealStr() {
        if (getIntent() != null) {
            isFromOnCreate = false;
            dataString = getIntent().getDataString();
            Log.e(TAG, "dealStr: " + dataString);

        }
    }

    /**
     * Configures MobclickAgent analytics, then branches on the saved uid. An empty uid sends the
     * user through initData to LoginActivity; any other value runs the ad request first.
     */
    private void loadData() {
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        if (SharePreferenceUtil.getString(this, "uid").equals("")) {
            initData();
            Log.e(TAG, "mytest onCreate: " + "welcome");
        } else {
            requestAdsData();
            Log.e(TAG, "mytest onCreate: " + "flash");
        }
    }

    private void appAccess() {
        // Runtime permissions exist only from API 23. Older versions grant storage access at
        // install time, so loading starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (checkStoragePermission != PackageManager.PERMISSION_GRANTED) {
                applyStoragePermissions(FlashActivity.this);
            } else
                loadData();
        } else {
            loadData();
        }
    }

    // request the permission
    @TargetApi(23)
    public final static void applyStoragePermissions(Activity activity) {
        // The answer arrives asynchronously in onRequestPermissionsResult with request code
        // AppUtils.MY_PERMISSIONS_REQUEST_STORAGE.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AppUtils.MY_PERMISSIONS_REQUEST_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code reaching here is handled as the storage request. Only the first result
        // is read, which matches the single permission requested. An empty grantResults array, as
        // when the request is interrupted, counts as a denial and closes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadData();
            Log.e(TAG, "onRequestPermissionsResult: " + SharePreferenceUtil.getInt(mContext, "APKTYPE"));
        } else {
            finish();
            Toast.makeText(this, "拒绝访问", Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
        // 1009 is the request code requestAdsData uses to start HomeAdsActivity. Only a RESULT_OK
        // return from it resumes the flow: HomeBgActivity opens, then initData runs.
        if (resultCode == RESULT_OK && requestCode == 1009) {
            startActivity(new Intent(this, HomeBgActivity.class));
            initData();
        }
    }

    private void requestAdsData() {
        // The waiting dialog stays up until one of the callbacks below dismisses it.
        startWaitingDialog(true);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharePreferenceUtil.getString(this, "uid"));

        // The sign source is each key followed by its value, then uppercased and passed with the
        // signing key to XUtil.getHmacMd5Str. For example, uid 42 gives user_id42, and the text
        // actually signed is USER_ID42.
        String sign_source = "user_id" + SharePreferenceUtil.getString(this, "uid");
        params.put("sign", XUtil.getHmacMd5Str(sign_source.toUpperCase(), "SIGN_KEY_PLACEHOLDER"));

        // The callback receives the response. onFinished runs after whichever of onSuccess,
        // onError or onCancelled fired, so the dialog is dismissed there as well.
        XUtil.PostS(Config.HOME_ADS, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissWaitingDialog();
                Log.e("mytest", "广告请求结果: " + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // getString coerces numbers to text, so a numeric 200 and the string 200 both
                    // pass this check.
                    if ("200".equals(status)) {
                        Log.e("mytest", "status: " + result.toString());
                        // fastjson maps the whole response body onto HomeAdsResult, and its
                        // getters fill the extras handed to HomeAdsActivity.
                        HomeAdsResult ads = JSON.parseObject(result, HomeAdsResult.class);
                        Intent adsIntent = new Intent(FlashActivity.this, HomeAdsActivity.class);
                        adsIntent.putExtra("ads_img", ads.getAdimg());
                        adsIntent.putExtra("ads_url", ads.getAdurl());
                        adsIntent.putExtra("ads_id", ads.getAdid());
                        adsIntent.putExtra("ads_time", ads.getSecond());
                        adsIntent.putExtra("ads_type", ads.getType());
                        adsIntent.putExtra("ads_title", ads.getTitle());
                        // The flow continues in onActivityResult when HomeAdsActivity returns.
                        startActivityForResult(adsIntent, 1009);

                    } else {

                        // Any status other than 200 skips the ad and goes straight to the login
                        // check.
                        initData();
                        Log.e("MainActivity", "request status : " + status);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing status key also skips the ad and moves on to the
                    // login check.
                    Log.e("mytest", "result error:" + e.toString());
                    e.printStackTrace();
                    initData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissWaitingDialog();
                ex.printStackTrace();
                // A network failure likewise falls back to initData, so a failed ad request does
                // not hold up the login check.
                initData();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation only closes the dialog and does not continue the flow.
                dismissWaitingDialog();
            }

            @Override
            public void onFinished() {
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Reached from loadData, from the ad result and from ad failures, so it reads the uid again.
     * An empty uid records event 001, opens LoginActivity and finishes. Otherwise it records event
     * 004 and doLogin chooses the next screen.
     */
    private void initData() {
        if (SharePreferenceUtil.getString(this, "uid").equals("")) {
            Log.e(TAG, "mytest onCreate: " + "initData");
            startActivity(new Intent(this, LoginActivity.class));
            MobclickAgent.onEvent(this, "001");
            finish();
        } else {
            MobclickAgent.onEvent(this, "004");
            doLogin();
            Log.e(TAG, "mytest onCreate: " + "strtActivity");
        }
    }

    private void checkVersion() {
        requestVersion();
    }

    private void requestVersion() {
        startWaitingDialog(true);
        Map<String, String> params = new HashMap<>();
        String edition = AppUtils.getPackageInfo(this).versionCode + "";
        params.put("edition", edition);

        String sign = "edition" + edition + "";

        String platform = "android";
        params.put("platform", platform);
        sign += "platform" + platform;

        params.put("sign", XUtil.getHmacMd5Str(sign.toUpperCase(), "SIGN_KEY_PLACEHOLDER"));
        Log.e(TAG, "mytest升级");

        XUtil.PostS(Config.HOME_VERSION, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissWaitingDialog();
                Log.e(TAG, "mytest主包版本" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (200 == status) {
                        homeVerRet = JSON.parseObject(result, HelperVersionResult.class);
                        if (homeVerRet.getIs_update() == 1) {
                            if (homeVerRet.getMustdownload() == 1) {
                                popDialog(1);
                            } else {
                                if (!XUtil.isMustUpdate) {
                                    popDialog(0);
                                } else
                                    initData();
                            }
                        } else {
                            initData();
                        }
                    } else {
                        Toast.makeText(FlashActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("mytest", "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissWaitingDialog();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dismissWaitingDialog();
            }

            @Override
            public void onFinished() {
                dismissWaitingDialog();
            }
        });
    }

    private void popDialog(final int isUpdate) {
        LayoutInflater inflater = getLayoutInflater();
        View masterDialog = inflater.inflate(R.layout.layout_circle_dialog, null);

        Button draftOk = masterDialog.findViewById(R.id.draft_ok);
        Button draftCancel = masterDialog.findViewById(R.id.draft_cancel);

        final Dialog dialog = new Dialog(this, R.style.MyDialog);

        dialog.setCanceledOnTouchOutside(false);

        draftOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(FlashActivity.this, "005");
                if (isUpdate == 1) {
                    SharePreferenceUtil.setValue(FlashActivity.this, "APKURL", homeVerRet.getLinkurl());
                    updateHelperVersion();
                    initData();
                    dialog.dismiss();
                } else {
                    SharePreferenceUtil.setValue(FlashActivity.this, "APKURL", homeVerRet.getLinkurl());
                    updateHelperVersion();
                    dialog.dismiss();
                }
            }
        });

        draftCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isUpdate == 1) {
                    dialog.dismiss();
                    finish();
                } else {
                    XUtil.isMustUpdate = true;
                    initData();
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(masterDialog);
        dialog.show();
        WindowManager wm = this.getWindowManager();

        Display d = wm.getDefaultDisplay();

        // Dialog 宽为屏幕宽的0.85，高为179dp
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout((int) (d.getWidth() * 0.85), PixelUtil.dp2px(this, 179));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The back key closes the launch screen at once, and every other key keeps its default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = false;
            finish();
        } else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause in onPause, so analytics sessions follow this
        // activity's visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Checks the stored identity by sending user_id and unionid with a sign. The sign source lists
     * the keys alphabetically, each followed by its value. For example, unionid abc and uid 42
     * give unionidabcuser_id42, which is signed as UNIONIDABCUSER_ID42.
     */
    private void doLogin() {
        startWaitingDialog(true);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharePreferenceUtil.getString(this, "uid"));

        String unionid = SharePreferenceUtil.getString(this, "unionid");
        params.put("unionid", unionid);

        String sign_source = "unionid" + unionid + "user_id" + SharePreferenceUtil.getString(this, "uid");
        Log.e(TAG, sign_source);
        params.put("sign", XUtil.getHmacMd5Str(sign_source.toUpperCase(), "SIGN_KEY_PLACEHOLDER"));
        Log.e(TAG, XUtil.getHmacMd5Str(sign_source.toUpperCase(), "SIGN_KEY_PLACEHOLDER"));
        // Sent as a GET to Config.LOGIN, the same address LoginActivity calls with its own
        // parameter set.
        XUtil.Get(Config.LOGIN, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissWaitingDialog();
                Log.e(TAG, "load login:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String info = jsonObject.getString("info");
                    // On code 200, MainActivity opens only when the launch carried no data string.
                    if ("200".equals(code)) {
                        if (dataString == null) {
                            Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                            startActivity(intent);
                        }

                    } else
                        startActivity(new Intent(FlashActivity.this, LoginActivity.class));
                    // finish runs for both outcomes, because the else above covers only starting
                    // LoginActivity.
                    finish();
                } catch (JSONException e) {
                    // A malformed reply, or one without code or info, is treated like a rejected
                    // login.
                    dismissWaitingDialog();
                    e.printStackTrace();
                    startActivity(new Intent(FlashActivity.this, LoginActivity.class));
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissWaitingDialog();
                // A network error also sends the user to LoginActivity after a retry toast, and
                // this screen closes.
                Toast.makeText(FlashActivity.this, "请稍后重试", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(FlashActivity.this, LoginActivity.class));
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dismissWaitingDialog();
            }

            @Override
            public void onFinished() {
                dismissWaitingDialog();
            }
        });
    }
}
