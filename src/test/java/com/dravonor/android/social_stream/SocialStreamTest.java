/*
 * Drives the social stream screen through the ScreenTestBase helpers and a local StandInServer.
 * The first test loads pages on scroll: 5 posts, then 10, then 12, where a page shorter than 5
 * ends paging, and a tap on a post starts a view of its URL. The second starts with the server
 * down, expects the error layout, and checks that retry loads the first page. The third picks an
 * image and shares it, first with no Instagram app installed and then with one registered in the
 * package manager.
 */
package com.dravonor.android.social_stream;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.view.*;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.*;
import com.afollestad.materialdialogs.*;
import com.dravonor.android.*;
import com.dravonor.android.R;
import com.dravonor.server.*;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialStreamTest extends ScreenTestBase {
    private RecyclerView mList;

    /**
     * Switches the started app to the stream by posting MainActivity.EventTransactToSocialStream,
     * then keeps the post list for the checks.
     */
    private void openStream() {
        startApp(null);
        post(new MainActivity.EventTransactToSocialStream());
        mList = mActivity.findViewById(R.id.instagram_post_list);
    }

    private int visibility(int id) {
        return mActivity.findViewById(id).getVisibility();
    }

    /** Lays out every post, so the last one is on screen as after a scroll; waits for the posts. */
    private void scrollToTheEndAndWaitFor(int posts) {
        layOut(mList, 100000);
        waitFor(() -> mList.getAdapter().getItemCount() == posts);
    }

    @Test
    public void pagesLoadOnScrollUntilAShortPageAndAPostOpensItsUrl() {
        openStream();
        // Each page holds 5 posts, so the counts go 5, then 10, then 12, where the third page,
        // with only 2 posts, is the short one.
        waitFor(() -> mList.getAdapter().getItemCount() == 5);
        scrollToTheEndAndWaitFor(10);
        scrollToTheEndAndWaitFor(12);
        // After the short page no request may follow: with the server gone, one would fail.
        StandInServer.stop();
        // Allows about 500 ms of real time for any further request to fail and show the error
        // layout before it is checked.
        long settled = System.currentTimeMillis() + 500;
        scrollToTheEndAndWaitFor(12);
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(View.GONE, visibility(R.id.error_layout));

        // The first child is post 1, so its click must start a view of post 1's URL.
        mList.getChildAt(0).performClick();
        assertEquals("http://localhost:18080/p/1", shadowOf(mActivity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFailureShowsRetryAndRetryReloadsFromTheFirstPage() {
        // With the server stopped before opening, the first page fails and the error layout
        // appears; after the restart, retry must bring back the first 5 posts.
        StandInServer.stop();
        openStream();
        waitFor(() -> visibility(R.id.error_layout) == View.VISIBLE);
        StandInServer.start();
        mActivity.findViewById(R.id.retry_button).performClick();
        waitFor(() -> mList.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, visibility(R.id.error_layout));
    }

    @Test
    public void aPickedImageGoesToInstagramOrTheMissingAppToast() throws Exception {
        openStream();
        shadowOf(mActivity).clickMenuItem(R.id.post_on_instragram);
        idle();
        DialogFragment picker = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("PickImageDialog");
        ((ViewGroup) picker.getView()).getChildAt(1).performClick();
        Intent pick = shadowOf(mActivity).getNextStartedActivity();
        File image = new File(mApp.getCacheDir(), "photo.png");
        // An empty file is enough; it only has to exist for the URI returned as the pick result.
        new FileOutputStream(image).close();
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
        // Clears the pick intent, so the null check below proves the share started no activity.
        shadowOf(mActivity).clearNextStartedActivities();
        View share = ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE);
        share.performClick();
        assertEquals(mApp.getString(R.string.instagram_app_missing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        share.performClick();
        Intent sent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("it.iegexpo.sig.image_share_provider", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
