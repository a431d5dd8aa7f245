/*
 * Tests the info menu and the "around the fair" screens reached from MainActivity. Before each
 * test, the info screen is opened and the started services are scanned until
 * InfoDownloadIntentService is found. That service is then built and run with Robolectric, since
 * starting it only records the intent, and the tests begin once its data has produced five menu
 * entries. They then tap entries and read the pager, its resumed child page and the fragments
 * shown next.
 */
package com.dravonor.android.info;

import android.content.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import androidx.viewpager.widget.*;
import com.dravonor.android.*;
import com.dravonor.android.R;
import com.dravonor.android.around_vioro.detail.*;
import com.dravonor.android.network.services.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoTest extends ScreenTestBase {
    private LinearLayout mMenu;

    /** Opens the info menu and runs the download it asks for, as the system would. */
    @Before
    public void openInfoAndDownload() {
        startApp(null);
        post(new MainActivity.EventTransactToInfoFragment());
        mMenu = mActivity.findViewById(R.id.info_menu);
        Intent request;
        do {
            request = shadowOf(mApp).getNextStartedService();
        } while (!request.getComponent().getClassName().equals(InfoDownloadIntentService.class.getName()));
        // Runs the recorded intent with flags 0 and start id 1.
        Robolectric.buildService(InfoDownloadIntentService.class, request).create().startCommand(0, 1);
        waitFor(() -> mMenu.getChildCount() == 5);
    }

    @Test
    public void theMenuRefreshesWithoutRepeatsAndOpensTheSectionItsMenuAndTheLegalPage() {
        // Posting the update event again must rebuild the menu rather than append to it, so there
        // are still five entries.
        post(new InfoDownloadIntentService.EventInfoUpdated());
        assertEquals(5, mMenu.getChildCount());
        assertEquals(mActivity.getString(R.string.app_version_placeholder, "1.3.2"), text(mMenu.getRootView(), R.id.app_version));
        mActivity.findViewById(R.id.legal_info).performClick();
        assertEquals(mActivity.getString(R.string.privacy_policy_link), shadowOf(mActivity).getNextStartedActivity().getDataString());

        // The fourth entry moves the pager to page 3. Only the resumed child fragment is the page
        // actually on screen.
        mMenu.getChildAt(3).performClick();
        idle();
        assertEquals(3, ((ViewPager) mActivity.findViewById(R.id.view_pager)).getCurrentItem());
        View page = shown().getChildFragmentManager().getFragments().stream().filter(f -> f.isResumed()).findFirst().get().getView();
        assertEquals("Restaurant", text(page, R.id.info_page_title));
        // The restaurant page's menu button opens RestaurantMenuFragment, whose WebView loads the
        // menu page.
        page.findViewById(R.id.info_page_menu).performClick();
        idle();
        assertTrue(shown() instanceof RestaurantMenuFragment);
        assertEquals("http://localhost:18080/pages/menu.html", shadowOf((WebView) shown().getView()).getLastLoadedUrl());
    }

    @Test
    public void aroundTheFairGroupsTheInfosByTypeThenListsATypeAndShowsOne() {
        post(new MainActivity.EventTransactToAroundVioro());
        ListView groups = (ListView) shown().getView();
        // Infos are grouped by type into three rows, and the first row lists its titles joined
        // with ", ".
        assertEquals(3, groups.getCount());
        assertEquals("Opening hours, Getting here", groups.getItemAtPosition(0));
        groups.performItemClick(null, 2, 2);
        idle();
        ListView infos = (ListView) shown().getView();
        assertEquals(2, infos.getCount());
        infos.performItemClick(null, 1, 1);
        idle();
        assertTrue(shown() instanceof AroundVioroDetailFragment);
        assertEquals("In every hall.", text(shown().getView(), R.id.info_page_text));
        // The detail hides the menu button that the restaurant page shows.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.info_page_menu).getVisibility());
    }
}
