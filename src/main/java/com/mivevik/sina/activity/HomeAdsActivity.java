/*
 * Shows a timed ad whose image URL, click-through URL and length in seconds come from the ads_img,
 * ads_url and ads_time intent extras. The image is downloaded on a new thread and set on the UI
 * thread. countDown reposts itself on the handler once a second, shows the seconds left, and
 * finishes with RESULT_OK when it reaches zero. onDestroy removes any pending tick so that none
 * runs after the activity is gone.
 */
package com.mivevik.sina.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevik.sina.R;
import com.mivevik.sina.base.BaseActivity;

import java.io.InputStream;
import java.net.URL;

public class HomeAdsActivity extends BaseActivity {
    private static final String TAG = "HomeAdsActivity";
    private final Handler handler = new Handler();
    private ImageView iv_ads;
    private TextView tv_time;
    /**
     * Seconds left; a missing or zero ads_time makes the first tick finish at once.
     */
    private int seconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_ads);
        iv_ads = findViewById(R.id.ads_img);
        tv_time = findViewById(R.id.ads_time);
        seconds = getIntent().getIntExtra("ads_time", 0);
        iv_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("ads_url"))));
            }
        });
        loadImage(getIntent().getStringExtra("ads_img"));
        // Run directly so the first number shows without delay: ads_time 3 shows 3s, 2s, 1s and
        // finishes about 3 seconds after start.
        countDown.run();
    }

    // 倒计时结束后返回 RESULT_OK
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            if (seconds <= 0) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            tv_time.setText(seconds + "s");
            seconds--;
            handler.postDelayed(this, 1000);
        }
    };

    private void loadImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure, such as a null or malformed URL or no network, is only logged
                    // and leaves the image view unchanged.
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_ads.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "loadImage: " + e);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countDown);
        super.onDestroy();
    }
}
