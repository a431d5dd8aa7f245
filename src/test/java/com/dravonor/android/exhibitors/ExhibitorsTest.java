/*
 * Checks the exhibitor list and detail screens against server data and the local database. codes
 * reads catalog codes straight from the list adapter in display order, so every assertion compares
 * the filtered list exactly, order included. pick taps a filter button, runs the picker through
 * choose, checks the labels it offered and feeds the tapped row back. State built up within a test
 * carries into its later steps: active filters, fragments on the back stack, the server being up
 * or down, and the logged-in user.
 */
package com.dravonor.android.exhibitors;

import android.app.*;
import android.content.Intent;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravonor.android.*;
import com.dravonor.android.database.bean.*;
import com.dravonor.android.map.fragments.GenericPavillionMapFragment;
import com.dravonor.android.preferences.UserDataManager;
import com.dravonor.android.views.ListDialogActivity;
import com.dravonor.server.StandInServer;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.util.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Exhibitor list and detail, their rules. */
public class ExhibitorsTest extends AppTest {
    /**
     * A null adapter counts as zero rows, so callers can poll before the list is populated, and
     * every item is cast to ExhibitorSmall.
     */
    static List<Integer> codes(Fragment f) {
        ListAdapter a = ((ListView) view(f, R.id.exhibitors_list)).getAdapter();
        return each(a == null ? 0 : a.getCount(), i -> ((ExhibitorSmall) a.getItem(i)).getCodiceCatalogo());
    }

    /**
     * Waits for exactly size rows. A non-null community preselects that community, and null
     * selects none.
     */
    Fragment openList(Community community, int size) {
        Fragment f = open(new MainActivity.EventTransactToExhibitorsFragment(null, community));
        waitFor(() -> codes(f).size() == size);
        return f;
    }

    /**
     * options are the labels the picker must offer, in order, and index is the row tapped.
     */
    void pick(Fragment f, int filter, int index, String... options) {
        click(f, filter);
        assertEquals(asList(options), choose(ListDialogActivity.class, index));
    }

    /** Community selector: 0 "all", then FASHION, GOLD, TECH. */
    static void tapCommunity(Fragment f, int position) {
        ((ViewGroup) view(f, R.id.community_list)).getChildAt(position).performClick();
    }

    @Test
    public void communitySelectorAndPickers() {
        // With GOLD preselected, only its three exhibitors show.
        Fragment f = openList(db().getCommunity("GOLD"), 3);
        assertEquals(asList(1001, 1002, 1005), codes(f));
        // Position 3 is TECH, and its rows replace the GOLD ones rather than adding to them.
        tapCommunity(f, 3);
        assertEquals(asList(1004, 1006, 1008), codes(f));
        tapCommunity(f, 0);
        assertEquals(8, codes(f).size());
        // Picks stack: Italia, then Veneto, then Vicenza narrow the eight rows down to 1001 and
        // 1007.
        pick(f, R.id.country_filter, 0, "Italia", "Germania", "Francia");
        pick(f, R.id.region_filter, 0, "Veneto", "Lombardia", "Toscana");
        pick(f, R.id.province_filter, 0, "Vicenza", "Verona");
        assertEquals(asList(1001, 1007), codes(f));
        // Index 1 picks Hall 3, after which the booth picker offers only Stand 3.8, and 1007 alone
        // remains.
        pick(f, R.id.hall_filter, 1, "Hall 1", "Hall 3");
        pick(f, R.id.booth_filter, 0, "Stand 3.8");
        assertEquals(asList(1007), codes(f));
        click(f, R.id.reset_all_filters);
        assertEquals(8, codes(f).size());
        // Jewellery with the micro choice Rings leaves 1002 and 1005.
        pick(f, R.id.merchandise_filter, 0, "Jewellery", "Watches", "Machinery");
        pick(f, R.id.merchandise_filter_micro, 1, "Rings", "Necklaces");
        assertEquals(asList(1002, 1005), codes(f));
        pick(f, R.id.merchandise_filter, 1, "Jewellery", "Watches", "Machinery"); // drops Necklaces
        // Once the micro choice is cleared, only the Watches category applies.
        assertEquals(asList(1003, 1007), codes(f));
    }

    @Test
    public void firstOpenDownloadsAndATapOpensTheRecord() {
        // With the server down, the first download fails and the network error dialog is the only
        // result.
        StandInServer.stop();
        open(new MainActivity.EventTransactToExhibitorsFragment(null, null));
        waitDialog(R.string.error_network_problem);
        StandInServer.start();
        ListView list = view(open(new MainActivity.EventTransactToExhibitorsFragment(null, null)), R.id.exhibitors_list);
        // Right after the second open, the latest dialog is the download progress dialog. Its
        // reference is kept to check that it closes once all eight rows arrive.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(hasText(dialog.getWindow().getDecorView(), mApp.getString(R.string.downloading_exhibitors_data)));
        waitFor(() -> codes(top()).size() == 8);
        assertFalse(dialog.isShowing());
        StandInServer.stop();
        // Tapping a row fetches the full record, so while offline it reports the network error
        // instead of opening the detail.
        list.performItemClick(null, 1, 1);
        waitDialog(R.string.error_network_problem);
        StandInServer.start();
        // Back online, row 0 (code 1001) opens ExhibitorFullFragment, and its full record is now
        // in the database.
        list.performItemClick(null, 0, 0);
        waitFor(() -> top() instanceof ExhibitorFullFragment);
        assertTrue(db().isExhibitorFullInDb(1001));
    }

    /** Stored rows sorted by name, no refresh within 10 minutes; onFilter one rule at a time; then a refresh. */
    @Test
    public void storedRowsOnFilterRulesAndTheTenMinuteRefresh() throws Exception {
        // Three rows are written straight to the database, with mixed-case and look-alike tokens,
        // to test how each filter matches.
        db().rewriteAllExhibitorSmall(bean(new TypeToken<List<ExhibitorSmall>>() {}.getType(), "[{'codice_catalogo':3,'rag_soc':'R','merchandise_list':'7','stand_list':'AB_1,C_112','stato':'DE'},"
                + "{'codice_catalogo':1,'rag_soc':'Gold Co Spa','communities':'GOLDEN','merchandise_list':'12,7','stand_list':'B_3,A_12','provincia':'vi','stato':'it'},"
                + "{'codice_catalogo':2,'rag_soc':'N','communities':'FASHION,GOLD','merchandise_list':'1','stand_list':'A_1','stato':'IT'}]"));
        // A refresh nine minutes ago is inside the ten-minute window, so the list opens with the
        // three stored rows instead of the server's eight.
        UserDataManager.saveLastExhibitorsRefresh(System.currentTimeMillis() - 9 * 60000, mApp);
        Fragment f = openList(null, 3);
        // Waits half a second before asserting that the stored rows are still shown, sorted by
        // name: Gold Co Spa, N, R gives 1, 2, 3.
        Thread.sleep(500);
        assertEquals(asList(1, 2, 3), codes(top()));
        tapCommunity(f, 2); // whole token: not "GOLDEN"
        assertEquals(asList(2), codes(f));
        apply(f, true, 5, Merchandise.class, "{'id':1}", 2); // not "12"
        apply(f, true, 3, Pavilion.class, "{'codice_padiglione':'A'}", 1, 2); // "A_", not "AB_"
        apply(f, true, 4, Stand.class, "{'codice_stand':'12'}", 1); // "_12", not "_112"
        apply(f, true, 0, Nation.class, "{'cod_nazione':'IT'}", 1, 2); // "it" upper-cased
        apply(f, true, 2, Province.class, "{'sigla':'VI'}", 1);
        apply(f, false, 0, Nation.class, "{'cod_nazione':'DE'}", 3); // a later nation drops the province
        click(f, R.id.reset_all_filters);
        ((SearchView) view(f, R.id.exhibitors_search)).setQuery("gOLDc O", false);
        // Only row 1 is expected for "gOLDc O": ignoring case and spaces, "goldco" occurs in
        // "goldcospa".
        assertEquals(asList(1), codes(f));
        // Eleven minutes is past the window, so the next open refreshes from the server and shows
        // its eight rows.
        UserDataManager.saveLastExhibitorsRefresh(System.currentTimeMillis() - 11 * 60000, mApp);
        openList(null, 8);
    }

    /** A picker's choice as ListDialogActivity returns it, then the codes left. */
    static void apply(Fragment f, boolean reset, int requestCode, Class<?> type, String json, Integer... codes) {
        // With reset, each rule is checked on its own. Without it, the result stacks onto the
        // filters already active.
        if (reset) click(f, R.id.reset_all_filters);
        // Calls onActivityResult directly, without running a picker. The request codes used here
        // are 0 for nation, 2 for province, 3 for pavilion, 4 for stand and 5 for merchandise. The
        // result code is RESULT_CANCELED, yet the asserted codes expect the key_data extra to be
        // applied.
        f.onActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("key_data", (Parcelable) bean(type, json)));
        assertEquals(asList(codes), codes(f));
    }

    Fragment openExhibitor(int cod) {
        // The small bean carries only the catalog code. The wait on exhibitor_name covers the
        // detail loading asynchronously.
        return openUntil(new MainActivity.EventTransactToFullExhibitorFragment(bean(ExhibitorSmall.class, "{'codice_catalogo':" + cod + "}")), R.id.exhibitor_name);
    }

    @Test
    public void sectionsFromTheServerAndShare() {
        Fragment f = openExhibitor(1001);
        assertEquals(asList("Via Roma 1 - Vicenza (IT)", "PAD Hall 1 - Stand Stand 1.12", "Aurora, Alba"),
                texts(f, R.id.exhibitor_full_address, R.id.exhibitor_stand, R.id.exhibitor_brands_textview));
        // Community, YouTube player and trendvision button show, while the represented-firms
        // layout stays hidden.
        assertEquals(asList(true, true, true, false), shown(f, R.id.exhibitor_community_layout, R.id.youtube_player_view,
                R.id.trendvision_icon_button, R.id.rappresentato_layout));
        assertEquals(asList(2, 2, 3, 2), asList(((RecyclerView) view(f, R.id.social_list)).getAdapter().getItemCount(),
                ((ViewPager) view(f, R.id.gallery_view_pager)).getAdapter().getCount(),
                ((TabLayout) view(f, R.id.text_tab_layout)).getTabCount(),
                ((ViewGroup) view(f, R.id.exhibitor_merchandise_list_layout)).getChildCount()));
        // (?s) lets .* cross line breaks, so the phone number may appear on a line before the
        // e-mail address.
        assertTrue(text(f, R.id.phone_and_other_infos).matches("(?s).*0444 111111.*info@aurora.example.*"));
        assertEquals("http://localhost:18080/exhibitors/1001", share(ShareExhibitorActivity.class));
        // A stored record with a YouTube shorts URL, to check that the video section stays hidden.
        db().addExhibitorFull(bean(ExhibitorFull.class, "{'codice_catalogo':9998,'rag_soc':'S','videos':[{'provider':'youtube','url':'https://www.youtube.com/shorts/abc'}]}"));
        assertEquals(asList(false), shown(openExhibitor(9998), R.id.video_layout)); // a form the pattern lacks
    }

    @Test
    public void tapsOpenSocialMapPictureMerchandiseRepresented() {
        Fragment f = openExhibitor(1001);
        ((RecyclerView) view(f, R.id.social_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("http://localhost:18080/fb/aurora", shadowOf(mActivity).getNextStartedActivity().getDataString());
        click(f, R.id.button_show_on_map);
        assertTrue(top() instanceof GenericPavillionMapFragment);
        // back() returns to the detail. The gallery pages are its child fragments, and only the
        // page whose key_index_image argument is 1 gets tapped.
        for (Fragment page : back().getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("key_index_image") == 1) click(page, R.id.first_picture);
        }
        Fragment image = top();
        assertTrue(image.getView().isClickable());
        // The full-image screen must be clickable, and its pager is expected to open at item 2.
        assertEquals(2, ((ViewPager) view(image, R.id.full_image_pager)).getCurrentItem());
        ((ViewGroup) view(back(), R.id.exhibitor_merchandise_list_layout)).getChildAt(1).performClick(); // rings
        // A merchandise row opens the exhibitor list filtered by that category.
        waitFor(() -> codes(top()).equals(asList(1001, 1005)));
        pick(top(), R.id.merchandise_filter_micro, 1, "Rings", "Necklaces"); // the opened one's siblings
        assertEquals(asList(1002, 1005), codes(top()));
        ((ViewGroup) view(back(), R.id.rappresenta_list_layout)).getChildAt(0).performClick();
        waitFor(() -> text(top(), R.id.exhibitor_name).equals("Elba Gold"));
    }

    @Test
    public void standsVimeoStateAndAppointmentsByUserType() {
        Fragment f = openExhibitor(1002);
        assertEquals(1, ((ViewGroup) view(f, R.id.exhibitor_stand_list_layout)).getChildCount());
        ViewGroup vimeo = view(f, R.id.vimeo_player_view);
        // The Vimeo view shows the video id, and its second child starts the player for a result.
        assertTrue(hasText(vimeo, "Vimeo 22439234"));
        vimeo.getChildAt(1).performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // The player returns its position and state as extras, and the view then shows "PLAYING at
        // 5".
        shadowOf(mActivity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_STATE_VIDEO_PLAY_AT", 5f).putExtra("RESULT_STATE_PLAYER_STATE", "PLAYING"));
        waitFor(() -> hasText(vimeo, "PLAYING at 5"));
        // Appointment requests depend on the user type: one user gets the pre-registered-only
        // dialog, the other reaches NewAppointmentActivity.
        logIn("anna");
        click(f, R.id.add_appointment);
        waitDialog(R.string.appointment_request_only_pre_registered);
        logIn("bruno");
        click(f, R.id.add_appointment);
        Activity form = run(NewAppointmentActivity.class, shadowOf(mActivity).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.new_appointment_message)).setText("Chains please");
        form.findViewById(R.id.new_appointment_send).performClick();
        // Sending the form finishes it and shows the sent toast.
        waitFor(form::isFinishing);
        assertEquals(mApp.getString(R.string.new_appointment_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preferredThroughServerStaysAfterRestart() {
        logIn("bruno");
        // The logged-in toggle goes through the server, and the button text switches to the remove
        // string once it succeeds.
        click(openExhibitor(1001), R.id.add_preferred);
        String remove = mApp.getString(R.string.remove_preferred_exhibitor);
        waitFor(() -> text(top(), R.id.exhibitor_preferred_text).equals(remove));
        // After a restart with the server stopped, the detail still shows the exhibitor as
        // preferred.
        closeApp();
        StandInServer.stop();
        Fragment f = openExhibitor(1001);
        assertEquals(remove, text(f, R.id.exhibitor_preferred_text));
        StandInServer.start();
        // Back online, tapping again removes it, and the local preferred list ends up empty.
        click(f, R.id.add_preferred);
        waitFor(() -> text(top(), R.id.exhibitor_preferred_text).equals(mApp.getString(R.string.add_preferred_exhibitor)));
        assertTrue(db().getPreferredExhibitors().isEmpty());
    }

    /** "it": IT, EN first; "en": EN, IT; others: EN; the rest keep their order. */
    @Test
    public void languageOrder() {
        // Texts are stored as DE, IT, EN, so every expected order differs from the stored one.
        db().addExhibitorFull(bean(ExhibitorFull.class, "{'codice_catalogo':9999,'rag_soc':'L','texts':"
                + "[{'sigla_lingua':'DE','testo':'d'},{'sigla_lingua':'IT','testo':'i'},{'sigla_lingua':'EN','testo':'e'}]}"));
        String it = mApp.getString(R.string.italian), en = mApp.getString(R.string.english_upper), de = mApp.getString(R.string.german_upper);
        assertEquals(asList(it, en, de), tabs("it"));
        assertEquals(asList(en, it, de), tabs("en"));
        assertEquals(asList(en, de, it), tabs("fr"));
    }

    List<String> tabs(String language) {
        // Sets the default locale before opening the detail anew, so the tab order reflects that
        // language. The locale stays set for the rest of the test.
        Locale.setDefault(new Locale(language));
        TabLayout tabs = view(openExhibitor(9999), R.id.text_tab_layout);
        return each(tabs.getTabCount(), i -> tabs.getTabAt(i).getText().toString());
    }
}
