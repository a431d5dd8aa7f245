/*
 * Builds the new-products menu. addEntries adds one entry per string of the new_product_categories
 * array, in array order, and each entry posts a product-list event carrying its category. A search
 * entry always comes last. The title comes from home_new_product.
 */
package com.dravonor.android.newproduct;

import android.widget.LinearLayout;

import com.dravonor.android.EntryListFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;

/**
 * New products: one entry per category, then the product search.
 */
public class NewProductFragment extends EntryListFragment {

    public static NewProductFragment getInstance() {
        return new NewProductFragment();
    }

    @Override
    protected void addEntries(LinearLayout list) {
        // An empty array leaves only the search entry.
        for (String category : getResources().getStringArray(R.array.new_product_categories)) {
            addEntry(list, category, new MainActivity.EventTransactToProductList(category));
        }
        addEntry(list, getString(R.string.search_product_title), new MainActivity.EventTransactToSearchProductList());
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.home_new_product);
    }
}
