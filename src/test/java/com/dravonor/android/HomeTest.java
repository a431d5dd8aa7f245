/*
 * Drives MainActivity under Robolectric and checks which fragment is shown, with its toolbar and
 * title, after taps on home rows and drawer entries, Back, posted events and launch extras. The
 * tap and back helpers settle the main looper and the drawer afterwards, so assertions see
 * finished transitions. SCREENS ties home-list positions to fragment classes for the home and
 * drawer walks. Other tests cover login-dependent drawer entries, downloads, alarms, services,
 * beacons and the location rationale dialog.
 */
package com.dravonor.android;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravonor.android.beacon.EstimoteService;
import com.dravonor.android.community.CommunityDetailFragment;
import com.dravonor.android.community.CommunityFragment;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.EventAlarm;
import com.dravonor.android.database.bean.Stand;
import com.dravonor.android.exhibitors.ExhibitorFullFragment;
import com.dravonor.android.info.InfoDetailPagerFragment;
import com.dravonor.android.network.services.InfoDownloadIntentService;
import com.dravonor.android.map.QuartiereMapFragment;
import com.dravonor.android.map.WhereAmIFragment;
import com.dravonor.android.map.fragments.GenericPavillionMapFragment;
import com.dravonor.android.myarea.MyAreaMainFragment;
import com.dravonor.android.myarea.appointments.MyAppointmentsFragment;
import com.dravonor.android.preferences.UserDataManager;
import com.dravonor.android.trainup.TrainupFragment;
import com.dravonor.android.trendvision.TrendvisionIconsFragment;
import com.dravonor.android.vcard.MyVcardFragment;
import com.estimote.coresdk.service.BeaconManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ScreenTestBase {

    /**
     * Runs before each test; tests that need a user call logIn after this wipe.
     */
    @Before
    public void logOut() {
        UserDataManager.deleteAllValues(mApp);
    }

    /**
     * Idles after the launch so the first screen is attached before any assertion reads it.
     */
    private void start(Intent intent) {
        startApp(intent);
        idle();
    }

    private void start() {
        start(new Intent(mApp, MainActivity.class));
    }

    private String title() {
        return ((TextView) mActivity.findViewById(R.id.action_bar_title)).getText().toString();
    }

    private boolean toolbarShown() {
        return mActivity.findViewById(R.id.toolbar).getVisibility() == View.VISIBLE;
    }

    /**
     * Casts the shown fragment, so it is only valid while the home screen is on top; callers
     * re-read it after each back().
     */
    private LinearLayout homeList() {
        return ((MainFragment) shown()).mList;
    }

    private LinearLayout drawerList() {
        return mActivity.findViewById(R.id.drawer_entries);
    }

    private DrawerLayout drawer() {
        return mActivity.findViewById(R.id.drawer_layout);
    }

    /** Runs posted work and lets the drawer finish sliding (nothing draws here to drive it). */
    private void settle() {
        // Twenty rounds of 50 ms give one second of main-looper time; after each step,
        // computeScroll lets the drawer take its next scroll step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer().computeScroll();
        }
    }

    private void tap(View entry) {
        entry.performClick();
        settle();
    }

    private void back() {
        // Goes through onBackPressed, so the activity's own drawer and back-stack handling runs.
        mActivity.onBackPressed();
        settle();
    }

    private static List<String> texts(LinearLayout list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A child that is not a TextView adds an empty entry, so an index in the returned list
            // is also the child's index in the layout; drawerFollowsLoginAndLogout relies on that.
            out.add(list.getChildAt(i) instanceof TextView ? ((TextView) list.getChildAt(i)).getText().toString() : "");
        }
        return out;
    }

    /** The screen shown is of that class, with the toolbar and its own title. */
    private void assertScreen(Class<?> screen) {
        // The cast below fails for a fragment that is not a CustomActionBarFragment, so every
        // screen checked here must be one.
        Fragment fragment = shown();
        assertEquals(screen, fragment.getClass());
        assertTrue(toolbarShown());
        assertFalse(title().isEmpty());
        assertEquals(((CustomActionBarFragment) fragment).getActionBarTitle(), title());
    }

    /**
     * Fragment names relative to com.dravonor.android, in home-list order: row i opens SCREENS[i],
     * and the list has one more row after these fifteen, My area.
     */
    private static final String[] SCREENS = {"exhibitors.ExhibitorsFragment", "event_v2.EventsContainerFragment",
            "info.InfoMainFragment", "community.CommunityFragment", "map.QuartiereMapFragment", "map.WhereAmIFragment",
            "social_stream.SocialStreamFragment", "trendvision.TrendvisionFragment", "around_vioro.AroundVioroFragment",
            "around_me.AroundMeFragment", "newproduct.NewProductFragment", "trainup.TrainupFragment",
            "webview.WebviewFragment", "vcard.MyVcardFragment", "myarea.ticket.TicketDetailsFragment"};

    private static Class<?> screen(String name) throws ClassNotFoundException {
        // For example, "map.WhereAmIFragment" resolves to
        // com.dravonor.android.map.WhereAmIFragment; a name with no class throws and fails the
        // test.
        return Class.forName("com.dravonor.android." + name);
    }

    @Test
    public void eachHomeEntryOpensItsScreenWithItsTitle() throws Exception {
        start();
        assertScreen(MainFragment.class);
        // Fifteen screens plus My area make sixteen rows.
        assertEquals(SCREENS.length + 1, homeList().getChildCount());
        for (int i = 0; i < SCREENS.length; i++) {
            tap(homeList().getChildAt(i));
            assertScreen(screen(SCREENS[i]));
            back();
            assertScreen(MainFragment.class);
        }
        // My area, logged out: the login screen.
        tap(homeList().getChildAt(SCREENS.length));
        // Logged out, My area replaces no fragment; it starts LoginActivity, read from the
        // recorded next started activity.
        assertEquals(LoginActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachDrawerEntryClosesTheDrawerAndOpensItsScreen() throws Exception {
        start();
        // Home, then the home screen's first eleven sections, then My area (logged out: "Log in").
        List<String> screens = new ArrayList<>(Arrays.asList(SCREENS).subList(0, 11));
        screens.add(0, "MainFragment");
        // Twelve screens plus the Log in row make thirteen drawer entries.
        assertEquals(screens.size() + 1, drawerList().getChildCount());
        for (int i = 0; i < screens.size(); i++) {
            // Opening without animation makes the drawer open at once, so the close is the only
            // transition left to settle.
            drawer().openDrawer(GravityCompat.START, false);
            tap(drawerList().getChildAt(i));
            assertFalse(drawer().isDrawerOpen(GravityCompat.START));
            assertScreen(screen(screens.get(i)));
            back();
        }
    }

    @Test
    public void drawerFollowsLoginAndLogout() {
        start();
        assertTrue(texts(drawerList()).contains(mApp.getString(R.string.home_login)));
        assertFalse(texts(drawerList()).contains(mApp.getString(R.string.home_my_vcard)));

        logIn("anna");
        // After storing the user, the test posts EventLogin and expects the drawer to show the
        // logged-in entries from then on.
        post(new MainActivity.EventLogin());
        List<String> logged = texts(drawerList());
        assertTrue(logged.containsAll(Arrays.asList(mApp.getString(R.string.home_my_vcard),
                mApp.getString(R.string.home_tickets), mApp.getString(R.string.home_my_area))));
        // logged.indexOf gives the child index because texts keeps one entry per child.
        tap(drawerList().getChildAt(logged.indexOf(mApp.getString(R.string.home_my_vcard))));
        assertScreen(MyVcardFragment.class);
        // FN is the vCard formatted-name field, so the card shown is built from the logged-in
        // user's data.
        assertTrue(((TextView) mActivity.findViewById(R.id.home_text)).getText().toString().contains("FN:Anna Rossi"));
        tap(drawerList().getChildAt(logged.indexOf(mApp.getString(R.string.home_my_area))));
        assertScreen(MyAreaMainFragment.class);

        UserDataManager.deleteAllValues(mApp);
        // Mirrors the login: data is wiped first, then EventLogout is posted, after which Log in
        // returns and the tickets entry is gone.
        post(new MainActivity.EventLogout());
        assertTrue(texts(drawerList()).contains(mApp.getString(R.string.home_login)));
        assertFalse(texts(drawerList()).contains(mApp.getString(R.string.home_tickets)));
    }

    @Test
    public void backClosesTheDrawerFirstThenPopsAndTheToolbarFollowsTheScreen() {
        start();
        // Row 11 is trainup.TrainupFragment in SCREENS.
        tap(homeList().getChildAt(11));
        assertScreen(TrainupFragment.class);
        drawer().openDrawer(GravityCompat.START, false);
        // With the drawer open, the first Back only closes it and the same screen stays; the
        // second Back pops to home.
        back();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertScreen(TrainupFragment.class);
        back();
        assertScreen(MainFragment.class);
        assertEquals(mApp.getString(R.string.app_name), title());

        // A bare Fragment is not a CustomActionBarFragment; the activity is expected to hide the
        // toolbar for it once the transaction has run.
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Fragment()).addToBackStack(null).commit();
        idle();
        assertFalse(toolbarShown());
    }

    @Test
    public void trendvisionIconsAtTheFirstStartDownloadTheExhibitorsAndOpenOne() {
        start();
        post(new MainActivity.EventTransactToTrendvisionIcons());
        // The rows appear once the exhibitors are downloaded, so the test waits for three of them
        // before reading their texts.
        LinearLayout icons = ((TrendvisionIconsFragment) shown()).mList;
        waitFor(() -> icons.getChildCount() == 3);
        assertEquals(Arrays.asList("Aurora Gioielli", "Cadore Design", "Fusion Tools"), texts(icons));
        tap(icons.getChildAt(1));
        waitFor(() -> shown() instanceof ExhibitorFullFragment && text(shown().getView(), R.id.exhibitor_name).equals("Cadore Design"));
    }

    @Test
    public void launchExtrasOpenTheirScreens() {
        logIn("bruno");
        // With a logged-in user, this extra opens MyAppointmentsFragment above MyAreaMainFragment,
        // which one Back reveals.
        start(new Intent(mApp, MainActivity.class).putExtra(MainActivity.KEY_TRANSACT_TO_MY_APPOINTMENTS, true));
        assertTrue(shown() instanceof MyAppointmentsFragment);
        back();
        assertTrue(shown() instanceof MyAreaMainFragment);

        // Each row is an icon extra and the screen it should open, given as a class or as a name
        // relative to com.dravonor.android; "NOPE" and "INGRESSO_A" both leave the home screen
        // shown.
        Object[][] icons = {{"ristorante_1", InfoDetailPagerFragment.class}, {"SEE_EVENTS", "event_v2.EventsContainerFragment"},
                {"INGRESSO_A", MainFragment.class}, {"gold", CommunityDetailFragment.class}, {"NOPE", MainFragment.class}};
        for (Object[] icon : icons) {
            start(new Intent(mApp, MainActivity.class).putExtra(MainActivity.KEY_TRANSACT_TO_ICON_DETAIL, (String) icon[0]));
            String expected = icon[1] instanceof Class ? ((Class<?>) icon[1]).getName() : "com.dravonor.android." + icon[1];
            assertEquals((String) icon[0], expected, shown().getClass().getName());
        }
        // The upper-case key is a separate case from "gold": one Back from the screen it opens
        // lands on CommunityFragment.
        start(new Intent(mApp, MainActivity.class).putExtra(MainActivity.KEY_TRANSACT_TO_ICON_DETAIL, "GOLD"));
        back();
        assertTrue(shown() instanceof CommunityFragment);
    }

    @Test
    public void theRestaurantIconAtTheFirstStartFillsTheInfoPagerOnceTheInfosAreDownloaded() {
        start(new Intent(mApp, MainActivity.class).putExtra(MainActivity.KEY_TRANSACT_TO_ICON_DETAIL, "RESTAURANT"));
        Intent request;
        // Skips started services until the info download request, ignoring ones without a
        // component.
        do {
            request = shadowOf(mApp).getNextStartedService();
        } while (request.getComponent() == null
                || !request.getComponent().getClassName().equals(InfoDownloadIntentService.class.getName()));
        // Robolectric only records started services, so the recorded intent is run by hand to do
        // the download.
        Robolectric.buildService(InfoDownloadIntentService.class, request).create().startCommand(0, 1);
        ViewPager pager = mActivity.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 5);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void startReplaysFutureAlarmsStartsServicesAndStoresBeacons() {
        // future is one hour ahead (3,600,000 ms); the second alarm is two hours before it, so it
        // is past, and only one alarm is expected, at exactly future.
        long future = System.currentTimeMillis() + 3600000L;
        DatabaseManager.getInstance(mApp).addEventAlarm(new EventAlarm("Future talk", future));
        DatabaseManager.getInstance(mApp).addEventAlarm(new EventAlarm("Past talk", future - 7200000L));
        start();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(future, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        List<String> services = new ArrayList<>();
        for (Intent started; (started = shadowOf(mApp).getNextStartedService()) != null; ) {
            services.add(started.getComponent().getClassName());
        }
        assertTrue(services.containsAll(Arrays.asList("com.et.pushlibrary.RegistrationIDService", EstimoteService.class.getName())));
        assertTrue(Arrays.asList(shadowOf(mActivity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        waitFor(() -> DatabaseManager.getInstance(mApp).getBeacons().size() == 3);
    }

    @Test
    public void locationRationaleOkRequestsAndCancelEnds() {
        // With the rationale flag set, the app shows the custom dialog before asking; the loop
        // starts the app once per button.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        for (int button : new int[]{R.id.custom_dialog_ok, R.id.custom_dialog_cancel}) {
            start();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNull(shadowOf(mActivity).getLastRequestedPermission());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            // Both buttons close the dialog; only OK leads to a permission request.
            assertEquals(button == R.id.custom_dialog_ok, shadowOf(mActivity).getLastRequestedPermission() != null);
        }
    }

    @Test
    public void mapOpensPavilionsStandsAndTheBeaconPosition() {
        start();
        // Row 4 is map.QuartiereMapFragment.
        tap(homeList().getChildAt(4));
        assertScreen(QuartiereMapFragment.class);
        LinearLayout pavilions = ((QuartiereMapFragment) shown()).mList;
        // The pavilion row is found by its text, so the test does not depend on its position.
        tap(pavilions.getChildAt(texts(pavilions).indexOf("Hall 3")));
        assertScreen(GenericPavillionMapFragment.class);
        assertEquals("Hall 3", title());

        Stand stand = new Gson().fromJson("{\"codice_padiglione\":\"5\",\"codice_stand\":\"12\",\"nome_stand\":\"Stand 5.12\"}", Stand.class);
        // The stand parsed above has pavilion code 5, so the event opens the Hall 5 map and marks
        // that stand in its list.
        post(new MainActivity.EventTransactToPavillion("5", stand));
        assertEquals("Hall 5", title());
        assertTrue(texts(((GenericPavillionMapFragment) shown()).mList).contains(mApp.getString(R.string.map_stand_mark, "Stand 5.12")));

        // The beacon device stand-in reports beacon 1/2 (pavilion 7): the service posts
        // EventImHereStateChanged and the open Where am I page offers the position.
        waitFor(() -> DatabaseManager.getInstance(mApp).getBeacons().size() == 3);
        // Building the service runs onCreate, which is expected to post a foreground notification.
        ServiceController<EstimoteService> service = Robolectric.buildService(EstimoteService.class).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        post(new MainActivity.EventTransactToWhereAmIFragment());
        assertScreen(WhereAmIFragment.class);
        assertEquals(Collections.singletonList(mApp.getString(R.string.where_am_i_unknown)), texts(((WhereAmIFragment) shown()).mList));
        // Reporting the beacon sets the position; tapping the single row then opens the Hall 7 map
        // with its marker visible.
        BeaconManager.report(Collections.singletonList(new BeaconManager.Beacon("b9407f30-f5f8-466e-aff9-25556b57fe6d", 1, 2)));
        tap(((WhereAmIFragment) shown()).mList.getChildAt(0));
        assertEquals("Hall 7", title());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.map_marker).getVisibility());

        // Known position: Where am I opens the pavilion map straight away.
        post(new MainActivity.EventTransactToWhereAmIFragment());
        assertEquals("Hall 7", title());

        // An empty report clears the position, and destroying the service takes it out of the
        // foreground.
        BeaconManager.report(Collections.<BeaconManager.Beacon>emptyList());
        assertNull(EstimoteService.getBeaconGeo());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
