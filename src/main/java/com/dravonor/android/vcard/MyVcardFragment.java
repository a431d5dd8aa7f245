/*
 * Builds the page text from the stored user. When logged out it shows vcard_logged_out. Otherwise
 * it assembles vCard 3.0 lines, with surname;name order in N and name then surname in FN.
 */
package com.dravonor.android.vcard;

import com.dravonor.android.R;
import com.dravonor.android.TextPageFragment;
import com.dravonor.android.database.bean.User;
import com.dravonor.android.preferences.UserDataManager;

/**
 * The logged user's contact data as vCard text.
 */
public class MyVcardFragment extends TextPageFragment {

    @Override
    protected CharSequence getPageText() {
        User user = UserDataManager.getUser(getContext());
        if (user == null) {
            return getString(R.string.vcard_logged_out);
        }
        // String concatenation turns a null field into the text null.
        return "BEGIN:VCARD\nVERSION:3.0\n"
                + "N:" + user.getCognome() + ";" + user.getNome() + "\n"
                + "FN:" + user.getNome() + " " + user.getCognome() + "\n"
                + "ORG:" + user.getAzienda() + "\n"
                + "TEL:" + user.getTelefono() + "\n"
                + "EMAIL:" + user.getEmail() + "\n"
                + "END:VCARD";
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.home_my_vcard);
    }
}
