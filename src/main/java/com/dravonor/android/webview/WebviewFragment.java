/*
 * Carries a web address and a title in the fragment arguments: getInstance writes them,
 * onCreateView loads the address into a new WebView that is the whole view, and getActionBarTitle
 * returns the title. Both readers need those arguments, so the fragment has to be made through
 * getInstance.
 */
package com.dravonor.android.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravonor.android.CustomActionBarFragment;

/**
 * A titled page showing one web address.
 */
public class WebviewFragment extends CustomActionBarFragment {

    public static WebviewFragment getInstance(String url, String title) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        // These keys must match the reads in onCreateView and getActionBarTitle.
        args.putString("key_url", url);
        args.putString("key_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("key_url"));
        return webView;
    }

    @Override
    public String getActionBarTitle() {
        return getArguments().getString("key_title");
    }
}
