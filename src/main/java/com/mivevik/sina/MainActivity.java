/*
 * Shows one JavaScript-enabled WebView that starts on Config.MY; on every resume it loads any link
 * that notifyEvent left in the static eventUrl, then clears it so each link opens once.
 */
package com.mivevik.sina;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivevik.sina.base.BaseActivity;

public class MainActivity extends BaseActivity {
    private static String eventUrl;
    private WebView webView;

    // 闪屏收到的链接，主页回到前台时打开
    public static void notifyEvent(String dataString) {
        eventUrl = dataString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.main_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient makes links followed inside the page load in this WebView rather than
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Config.MY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (eventUrl != null) {
            webView.loadUrl(eventUrl);
            eventUrl = null;
        }
    }
}
