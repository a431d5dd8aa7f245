/*
 * Makes a WebView its whole view and loads the Uri passed under "key_uri"; Builder creates the
 * fragment with that argument already set.
 */
package com.dravonor.android.info;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows a restaurant menu link in a WebView.
 */
public class RestaurantMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // Links inside the menu stay in this page instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(((Uri) getArguments().getParcelable("key_uri")).toString());
        return webView;
    }

    /**
     * Stores the Uri and puts it as a Parcelable in the new fragment's arguments, which survive
     * re-creation where constructor fields would not.
     */
    public static class Builder {
        private final Uri mUri;

        public Builder(Uri uri) {
            mUri = uri;
        }

        public RestaurantMenuFragment build() {
            RestaurantMenuFragment fragment = new RestaurantMenuFragment();
            Bundle args = new Bundle();
            args.putParcelable("key_uri", mUri);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
