package com.dravonor.android;

import androidx.fragment.app.Fragment;

/**
 * A fragment that shows the toolbar with its own title (MainActivity.onBackStackChanged).
 */
public abstract class CustomActionBarFragment extends Fragment {
    public abstract String getActionBarTitle();
}
