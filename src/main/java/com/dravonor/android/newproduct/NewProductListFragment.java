/*
 * Shows a text page for one category. getInstance stores the category in the arguments, and both
 * the title and the page text read it back from there.
 */
package com.dravonor.android.newproduct;

import android.os.Bundle;

import com.dravonor.android.R;
import com.dravonor.android.TextPageFragment;

/**
 * The new products of one category, titled by it.
 */
public class NewProductListFragment extends TextPageFragment {

    public static NewProductListFragment getInstance(String cat) {
        NewProductListFragment fragment = new NewProductListFragment();
        Bundle args = new Bundle();
        args.putString("key_category", cat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CharSequence getPageText() {
        // The category title fills the format argument of new_product_list_text.
        return getString(R.string.new_product_list_text, getActionBarTitle());
    }

    @Override
    public String getActionBarTitle() {
        // This needs the arguments set by getInstance, and the key must match the one written
        // there.
        return getArguments().getString("key_category");
    }
}
