/*
 * A product-search text page with fixed body and title resources; the title string is also the
 * search entry's label in NewProductFragment.
 */
package com.dravonor.android.search_product;

import com.dravonor.android.R;
import com.dravonor.android.TextPageFragment;

public class SearchProductFragment extends TextPageFragment {

    public static SearchProductFragment getInstance() {
        return new SearchProductFragment();
    }

    @Override
    protected CharSequence getPageText() {
        return getString(R.string.search_product_text);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.search_product_title);
    }
}
