/*
 * Shows the page named by the "url" intent extra in a WebView with a close button. The screen
 * stays portrait unless the "portrait" extra is false. `shouldOverrideUrlLoading` handles every
 * link: URLs that `parseScheme` matches go to the system as an ACTION_VIEW intent, and all others
 * load in the same WebView with a fixed Referer header.
 */
package com.lorranor.luan2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class FullscreenActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids come from `DynamicResource`, not from generated R fields.
        setContentView(DynamicResource.activity_web_layout);
        // A missing extra counts as portrait; only an explicit false switches to landscape.
        if(!getIntent().getBooleanExtra("portrait", true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        ImageButton btn_close = findViewById(DynamicResource.btn_close_web_id);
        btn_close.setImageResource(DynamicResource.img_close_webview);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullscreenActivity.this.finish();
            }
        });

        WebView webView = findViewById(DynamicResource.webView_id);
        // JavaScript is enabled for the page, while access to local files is turned off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // The two file-URL settings only exist from API 16, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Map<String, String> map = new HashMap<>();
                map.put("Referer", "https://www.gamestudio2.example/");
                // Matching URLs leave the WebView; other links reload here so the Referer header
                // is attached.
                if (parseScheme(url)) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        // When no app can take the intent, a tip is shown only for URLs starting
                        // with "alipay" or "weixin"; others fail silently.
                        e.printStackTrace();
                        if (url.startsWith("alipay")) {
                            Toast.makeText(view.getContext(), "请确认是否安装支付宝", Toast.LENGTH_SHORT).show();
                        } else if (url.startsWith("weixin")) {
                            Toast.makeText(view.getContext(), "请确认是否安装微信", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    view.loadUrl(url, map);
                }
                // Returning true stops the WebView's default navigation, since both branches
                // already handled the URL.
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public boolean parseScheme(String url) {
        if (url.toLowerCase().contains("platformapi/startapp")) {
            return true;
        } else if (url.toLowerCase().contains("wap/pay")) {
            return true;
        }
        return false;
    }
    private void startAlipayActivity(String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
