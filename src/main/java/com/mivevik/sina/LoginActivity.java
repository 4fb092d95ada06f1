/*
 * Signs a user in through the SHARE_MEDIA.WEIXIN platform using UMShareAPI, then registers them
 * with the app server. A tap on the login button requests the platform's profile only if its
 * client is installed. The platform's reply returns through onActivityResult into UMShareAPI,
 * which calls authListener. On completion doLogin sends the profile fields with a sign, stores the
 * returned id as uid and opens MainActivity. The stored uid and unionid are what FlashActivity
 * checks on later launches.
 */
package com.mivevik.sina;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.mivevik.sina.tool.SharePreferenceUtil;
import com.mivevik.sina.tool.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "LoginActivity";
    private Button btn_login;
    private ProgressDialog progressDialog;
    /**
     * Set in onCreate and used by the analytics calls in onResume and onPause.
     */
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_login);

        initView();

    }

    private void initView() {
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                MobclickAgent.onEvent(this,"002");
                // Authorization is tried only when the client is installed. Otherwise a toast asks
                // the user to install it and nothing else happens.
                if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN))
                    UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                else
                    Toast.makeText(LoginActivity.this,"请安装微信应用",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Receives the result of getPlatformInfo. Only onComplete continues the login; errors and
     * cancellation just show a toast and leave the button usable for another try.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            MobclickAgent.onEvent(LoginActivity.this,"003");
            doLogin(map);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(LoginActivity.this, "授权失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(LoginActivity.this, "授权取消了", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: " + data + "requestCode: " + requestCode);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);//这个地方很重要，授权完成之后会回到onActivityResult，关键的流程在这个方法里

    }

    private void doLogin(Map<String, String> map ){
        // The progress dialog is created once and reused. The show after this block reopens it on
        // later attempts after onFinished has dismissed it.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("正在加载...");
            progressDialog.show();
        }

        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("unionid", map.get("unionid"));
        // unionid is saved before the request, so it is kept even if the login fails.
        // FlashActivity.doLogin later signs with it.
        SharePreferenceUtil.setValue(LoginActivity.this, "unionid", map.get("unionid"));

        params.put("masterid", getResources().getString(R.string.masterid));
        // Base64.DEFAULT wraps lines and ends its output with a newline, and this exact text goes
        // into both the nickname parameter and the sign source. getBytes uses the platform's
        // default charset.
        String nickname = Base64.encodeToString(map.get("screen_name").getBytes(), Base64.DEFAULT);
        params.put("nickname", nickname);
        params.put("sex", map.get("gender"));
        // Milliseconds since the epoch, written as a decimal string in both the parameter and the
        // sign source.
        Long time = System.currentTimeMillis();
        params.put("timestamp", time + "");
        params.put("headimgurl", map.get("profile_image_url"));

        // Keys appear in alphabetical order, each followed by its value. The uppercasing below
        // applies to the values too, so the Base64 nickname and the image URL are signed in upper
        // case while the parameters carry the original text.
        String sign_source = "headimgurl" + map.get("profile_image_url") + "masterid" + getResources().getString(R.string.masterid) +
                "nickname" + nickname + "sex" + map.get("gender")
                + "timestamp" + time + "unionid" + map.get("unionid") + "user_id";

        Log.e("111111", sign_source);
        params.put("sign", XUtil.getHmacMd5Str(sign_source.toUpperCase(), "SIGN_KEY_PLACEHOLDER"));
        Log.e("111111", XUtil.getHmacMd5Str(sign_source.toUpperCase(), "SIGN_KEY_PLACEHOLDER"));
        // This is the same address as Config.LOGIN, written out in full, so editing Config alone
        // leaves this call unchanged.
        XUtil.Get("http://app.sample-host.example/api/user.php?a=login", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("111111", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String info = jsonObject.getString("info");
                    // On code 200 the server's data.id becomes the stored uid that FlashActivity
                    // checks on the next launch. getString throws if data or id is missing, and
                    // the catch below turns that into a retry toast.
                    if ("200".equals(code)) {
                        String data = jsonObject.getString("data");
                        JSONObject dataJson = new JSONObject(data);
                        String uid = dataJson.getString("id");
                        SharePreferenceUtil.setValue(LoginActivity.this, "uid", uid);
                        Log.e("uid",SharePreferenceUtil.getString(LoginActivity.this,"uid"));
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        MobclickAgent.onProfileSignIn("WX",uid);
                        progressDialog.dismiss();
                        finish();
                    } else {
                        // A rejection shows the server's info text and keeps this screen open for
                        // another attempt.
                        Toast.makeText(LoginActivity.this, info, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(LoginActivity.this, "请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so the dialog closes on every
                // outcome. After a successful login this is a second dismiss.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session tracking here pair with the matching calls in onPause.
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(mContext);
    }
}
