/*
 * Opens one web page inside the app. initView joins an https prefix with two string resources and
 * loads the result into the WebView. The plain WebViewClient keeps links that the page follows
 * inside this view rather than passing them out. The toolbar arrow closes the screen at once,
 * while the back action first steps back through the pages visited.
 */
package com.pelvador.vhlive.module.login.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;

/**
 * The privacy page, loaded from the address of the settings server_host and privacy_path.
 */
public class WebActivity extends BaseActivity {
    /**
     * Kept as a field so that onBackPressedClick can ask the view for its history.
     */
    private WebView webView;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, WebActivity.class));
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://" + getString(R.string.server_host) + getString(R.string.privacy_path));
        findViewById(R.id.iv_back).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressedClick() {
        // The screen closes only once the WebView has no earlier page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
