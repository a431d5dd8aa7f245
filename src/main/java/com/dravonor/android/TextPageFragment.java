/*
 * Shows one text under a toolbar title: onCreateView inflates the page and sets the text that the
 * subclass returns.
 */
package com.dravonor.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A titled page that shows one text (layout home_text_page).
 */
public abstract class TextPageFragment extends CustomActionBarFragment {

    /**
     * Called from onCreateView once for each view created. The result may be styled text.
     */
    protected abstract CharSequence getPageText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_text_page, container, false);
        ((TextView) view.findViewById(R.id.home_text)).setText(getPageText());
        return view;
    }
}
