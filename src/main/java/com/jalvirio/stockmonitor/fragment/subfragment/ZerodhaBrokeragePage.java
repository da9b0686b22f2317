/*
 * Fills the page with a WebView that loads the address returned by getPageUrl, so a subclass can
 * show another calculator by overriding only that method.
 */
package com.jalvirio.stockmonitor.fragment.subfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalvirio.stockmonitor.R;

/**
 * Shows the broker's brokerage calculator page.
 */
public class ZerodhaBrokeragePage extends Fragment {

    /**
     * Read once per onCreateView. AliceBlueBrokeragePage overrides it.
     */
    protected String getPageUrl() {
        return "https://zerodha.com/brokerage-calculator";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the root of fragment_web to be a WebView; any other root throws
        // ClassCastException.
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_web, container, false);
        // Lets the loaded page run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links on the page open here, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getPageUrl());
        return webView;
    }
}
