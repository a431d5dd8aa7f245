/*
 * Drives the community screens. tap opens the app and posts the event that shows the community
 * grid, then lays the grid out so its holders exist. It taps one tile to reach
 * CommunityDetailFragment and its ViewPager. page finds a pager page by the position stored in its
 * fragment's Community argument, not by index in the child fragment list. The tests then check
 * arrow moves, arrow visibility at the two ends, and that the link, exhibitors and category
 * controls open their targets.
 */
package com.dravonor.android.community;

import android.content.*;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.*;
import androidx.viewpager.widget.*;
import com.dravonor.android.*;
import com.dravonor.android.R;
import com.dravonor.android.database.bean.*;
import com.dravonor.android.event_v2.*;
import com.dravonor.android.exhibitors.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends ScreenTestBase {

    /**
     * Returns null when no attached child fragment carries that position.
     */
    private View page(int position, int id) {
        for (Fragment f : shown().getChildFragmentManager().getFragments()) {
            if (((Community) f.getArguments().getParcelable("community_key")).getPosition() == position) return f.getView().findViewById(id);
        }
        return null;
    }

    /** Opens the grid and taps a community. */
    private ViewPager tap(int position) {
        startApp(null);
        post(new MainActivity.EventTransactToCommunityFragment());
        RecyclerView grid = mActivity.findViewById(R.id.community_list);
        layOut(grid, 2000);
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        assertTrue(shown() instanceof CommunityDetailFragment);
        return mActivity.findViewById(R.id.view_pager);
    }

    @Test
    public void aTapOpensThePagerThereAndTheArrowsMoveAndHideAtTheEnds() {
        ViewPager pager = tap(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Gold", ((TextView) page(1, R.id.community_title)).getText().toString());
        page(1, R.id.right_arrow).performClick();
        assertEquals(2, pager.getCurrentItem());
        idle();
        page(2, R.id.left_arrow).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The first page hides its left arrow and the last page (3) hides its right arrow, while
        // the inner pages show both.
        assertEquals(View.INVISIBLE, page(0, R.id.left_arrow).getVisibility());
        // Jumps straight to the last page; idle then runs the pager's posted work before page 3 is
        // looked up.
        pager.setCurrentItem(3);
        idle();
        assertEquals(View.VISIBLE, page(3, R.id.left_arrow).getVisibility());
        assertEquals(View.INVISIBLE, page(3, R.id.right_arrow).getVisibility());
    }

    @Test
    public void theLinkTheExhibitorsAndTheEventCategoriesOpenTheirTargets() {
        tap(1);
        page(1, R.id.external_link_button).performClick();
        Intent link = shadowOf(mActivity).getNextStartedActivity();
        // The link button starts an activity whose data string is the Gold link resource.
        assertEquals(mActivity.getString(R.string.comm_gold_link_url), link.getDataString());

        page(1, R.id.exhibitors_of_this_community).performClick();
        idle();
        assertTrue(shown() instanceof ExhibitorsFragment);
        // The exhibitors list gets the Community itself as its filter argument, and its filter
        // name is GOLD.
        assertEquals("GOLD", ((Community) shown().getArguments().getParcelable("key_community_filter")).getFilterName());

        // popBackStackImmediate returns to the detail screen at once, so its category row can be
        // read with no idle in between.
        mActivity.getSupportFragmentManager().popBackStackImmediate();
        ((ViewGroup) page(1, R.id.event_categories_layout)).getChildAt(0).performClick();
        idle();
        assertTrue(shown() instanceof EventsContainerFragment);
        // The first category view on the Gold page is Workshop, which is handed to the events
        // screen as a string filter.
        assertEquals("Workshop", shown().getArguments().getString("key_category_filter"));
    }
}
