/*
 * Hosts the app's single fragment container and its navigation drawer, and switches screens in
 * response to EventBus messages posted as the nested event classes. onCreate sets up the toolbar
 * and drawer toggle and places the root MainFragment. It then follows any deep-link extra in the
 * launch intent, re-arms stored event reminders and, when localization is enabled, fetches beacons
 * and asks for location permission. The onEvent handlers are registered only between onStart and
 * onStop, and most of them replace the container content and push an unnamed back-stack entry.
 * Each push or pop runs onBackStackChanged, which shows or hides the toolbar for the fragment in
 * front, while the registration handlers keep scheduled reminder broadcasts and stored EventAlarm
 * records in step.
 */
package com.dravonor.android;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.commonsware.cwac.provider.StreamProvider;
import com.et.pushlibrary.RegistrationIDService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.listeners.IPickResult;
import com.dravonor.android.around_me.AroundMeFragment;
import com.dravonor.android.around_me.list.AroundMeListFragment;
import com.dravonor.android.around_vioro.AroundVioroFragment;
import com.dravonor.android.around_vioro.detail.AroundVioroDetailFragment;
import com.dravonor.android.around_vioro.list.AroundVioroListFragment;
import com.dravonor.android.beacon.EstimoteService;
import com.dravonor.android.community.CommunityDetailFragment;
import com.dravonor.android.community.CommunityFragment;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Beacon;
import com.dravonor.android.database.bean.BeaconGeo;
import com.dravonor.android.database.bean.Community;
import com.dravonor.android.database.bean.Event;
import com.dravonor.android.database.bean.EventAlarm;
import com.dravonor.android.database.bean.EventChampion;
import com.dravonor.android.database.bean.ExhibitorPicture;
import com.dravonor.android.database.bean.ExhibitorSmall;
import com.dravonor.android.database.bean.Merchandise;
import com.dravonor.android.database.bean.PavilionGroup;
import com.dravonor.android.database.bean.Stand;
import com.dravonor.android.database.bean.Ticket;
import com.dravonor.android.event.EventNoticeBroadcast;
import com.dravonor.android.event_v2.EventsContainerFragment;
import com.dravonor.android.event_v2.EventsV2Fragment;
import com.dravonor.android.event_v2.champion.EventChampionDetailV2Fragment;
import com.dravonor.android.event_v2.detail.EventDetailV2Fragment;
import com.dravonor.android.exhibitors.ExhibitorFullFragment;
import com.dravonor.android.exhibitors.ExhibitorsFragment;
import com.dravonor.android.exhibitors.FullImageFragment;
import com.dravonor.android.info.InfoDetailPagerFragment;
import com.dravonor.android.info.InfoMainFragment;
import com.dravonor.android.info.RestaurantMenuFragment;
import com.dravonor.android.map.QuartiereMapFragment;
import com.dravonor.android.map.WhereAmIFragment;
import com.dravonor.android.map.fragments.GenericPavillionMapFragment;
import com.dravonor.android.myarea.MyAreaMainFragment;
import com.dravonor.android.myarea.appointments.MyAppointmentDetailFragment;
import com.dravonor.android.myarea.appointments.MyAppointmentsFragment;
import com.dravonor.android.myarea.checkin.MyCheckinFragment;
import com.dravonor.android.myarea.eventbus.EventTransactToMyAppointments;
import com.dravonor.android.myarea.eventbus.EventTransactToMyCheckin;
import com.dravonor.android.myarea.eventbus.EventTransactToMyExhibitors;
import com.dravonor.android.myarea.exhibitors.MyExhibitorsFragment;
import com.dravonor.android.myarea.ticket.TicketDetailsFragment;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;
import com.dravonor.android.newproduct.NewProductFragment;
import com.dravonor.android.newproduct.NewProductListFragment;
import com.dravonor.android.park.list.ParkListFragment;
import com.dravonor.android.preferences.UserDataManager;
import com.dravonor.android.search_product.SearchProductFragment;
import com.dravonor.android.social_stream.SocialStreamFragment;
import com.dravonor.android.trainup.TrainupFragment;
import com.dravonor.android.trendvision.TrendvisionEssentialsFragment;
import com.dravonor.android.trendvision.TrendvisionFragment;
import com.dravonor.android.trendvision.TrendvisionIconsFragment;
import com.dravonor.android.trendvision.TrendvisionSingleFragment;
import com.dravonor.android.vcard.MyVcardFragment;
import com.dravonor.android.views.dialog.CustomDialog;
import com.dravonor.android.webview.WebviewFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import permissions.dispatcher.PermissionRequest;

/**
 * Implements OnBackStackChangedListener so that every push or pop re-evaluates the toolbar, and
 * IPickResult so that an image picked elsewhere comes back through onPickResult.
 */
public class MainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, IPickResult {
    /**
     * Intent extras read only in onCreate. When several are present, the appointments flag wins,
     * then the my-area flag, then the icon string.
     */
    public static final String KEY_TRANSACT_TO_MY_APPOINTMENTS = "key_to_my_appointments";
    public static final String KEY_TRANSACT_TO_MY_AREA = "key_to_my_area";
    public static final String KEY_TRANSACT_TO_ICON_DETAIL = "key_to_icon_detail";
    public static final int CODE_VCARD_CAPTURE_ACTIVITY = 1;
    private static final String TAG = MainActivity.class.getCanonicalName();
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;
    /**
     * Title view inside the toolbar. It carries the title because the action bar's own title
     * display is turned off in onCreate.
     */
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        // The built-in title stays hidden so that only mTitle shows the text that
        // onBackStackChanged copies from the current fragment.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Binds the drawer to the toolbar's navigation button. The two string resources are the
        // accessibility descriptions for opening and closing, and here both are the app name.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name,
                R.string.app_name);
        // As the drawer listener, the toggle receives slide, open and close callbacks, which it
        // uses to animate its indicator.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mTitle = findViewById(R.id.action_bar_title);

        // Registered before the manual call below, so every later push or pop keeps the toolbar in
        // step with the container.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // On recreation the fragment manager has already restored the container and its back
        // stack, and replacing here would discard that state. The root is therefore placed only on
        // a first launch, and without addToBackStack, so it is never popped.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MainFragment()).commit();
        }

        // The listener does not fire for the root replace above, because that replace adds no
        // back-stack entry, so the toolbar is set once by hand. On recreation this call sees the
        // restored fragment. On a first launch the pending commit has not run yet, so no fragment
        // is found and the bar starts hidden.
        onBackStackChanged();

        // Deep-link screens are queued after the root. Commits run in the order they are made, so
        // each pushed screen sits above the previous one, and back walks down through them to the
        // root.
        if (getIntent().getBooleanExtra(KEY_TRANSACT_TO_MY_APPOINTMENTS, false)) {
            // Both my-area targets need a logged-in user. Otherwise the extra is ignored and the
            // root screen stays.
            if (UserDataManager.isLogged(this)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MyAreaMainFragment()).addToBackStack(null).commit();
                // Pushed on top of the my-area screen, so back from appointments returns to my
                // area and then to the root.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MyAppointmentsFragment()).addToBackStack(null).commit();
            }
        } else if (getIntent().getBooleanExtra(KEY_TRANSACT_TO_MY_AREA, false)) {
            if (UserDataManager.isLogged(this)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MyAreaMainFragment()).addToBackStack(null).commit();
            }
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra(KEY_TRANSACT_TO_ICON_DETAIL))) {
            // Upper-casing with Locale.US keeps the prefix checks independent of the device
            // language. A Turkish locale, for example, would otherwise turn a lowercase i into a
            // dotted capital and break the matches.
            String icon = getIntent().getStringExtra(KEY_TRANSACT_TO_ICON_DETAIL).toUpperCase(Locale.US);

            if (icon.startsWith("RISTORANTE_") || icon.startsWith("RESTAURANT")) {
                // The handler is called directly rather than posted, because the bus registration
                // only happens later, in onStart. Restaurant icons open the info pager on its
                // first page.
                onEvent(new EventTransactToInfoDetailFragment(0));
            } else if (icon.startsWith("INGRESSO_") || icon.startsWith("WEST_ENTRANCE")) {
                // entrance icons open nothing
            } else if (icon.startsWith("GUARDA_EVENTI") || icon.startsWith("SEE_EVENTS")) {
                onEvent(new EventTransactToEventsFragment());
            } else {
                // Any other icon string is used as a community lookup key. When the lookup returns
                // null, nothing is opened and the root stays in front.
                Community community = DatabaseManager.getInstance(this).getCommunity(icon);

                if (community != null) {
                    Fragment detailFragment = new CommunityDetailFragment();
                    Bundle args = new Bundle();
                    // The detail screen receives the community's position under the same key that
                    // the community-detail handler below uses.
                    args.putInt("key_community", community.getPosition());
                    detailFragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, detailFragment).addToBackStack(null).commit();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new CommunityFragment()).addToBackStack(null).commit();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, detailFragment).addToBackStack(null).commit();
                }
            }
        }

        startService(new Intent(this, RegistrationIDService.class));

        // Stored reminders are set again on every creation of the activity. Only those whose
        // trigger time is still ahead are re-armed; past ones are skipped but left in the
        // database.
        List<EventAlarm> alarms = DatabaseManager.getInstance(this).getAllEventAlarms();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        for (EventAlarm eventAlarm : alarms) {
            if (eventAlarm.getTriggerAt() > System.currentTimeMillis()) {
                // The receiver gets the event title as its only extra.
                Intent alarmIntent = new Intent(MainActivity.this, EventNoticeBroadcast.class);
                alarmIntent.putExtra("key_event", eventAlarm.getTitolo());
                PendingIntent pendingIntent;

                // FLAG_IMMUTABLE exists only from API 23, hence the version check.
                // FLAG_CANCEL_CURRENT drops any matching pending intent before creating this one. The
                // title's hash as request code keeps one alarm per event.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    pendingIntent = PendingIntent.getBroadcast(MainActivity.this, Objects.hashCode(eventAlarm.getTitolo()), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else
                    pendingIntent = PendingIntent.getBroadcast(MainActivity.this, Objects.hashCode(eventAlarm.getTitolo()), alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                // Setting an alarm with a PendingIntent equal to one already scheduled replaces
                // it, so running this loop again does not duplicate reminders. RTC_WAKEUP uses
                // wall-clock time and wakes the device.
                alarmManager.set(AlarmManager.RTC_WAKEUP, eventAlarm.getTriggerAt(), pendingIntent);
            }
        }

        // The beacon download and the location permission request happen only when this resource
        // flag is set. onStart checks the same flag before touching the beacon service.
        if (getResources().getBoolean(R.bool.lp_localization_enabled)) {
            // load all beacons
            ViOroNetworkManager.getInstance(this).getAllBeacons(new ResultCallback<List<Beacon>>() {
                @Override
                public void onSuccess(List<Beacon> result) {
                    // Whatever list the network manager delivers is handed to DatabaseManager for
                    // storage.
                    DatabaseManager.getInstance(MainActivity.this).addBeacons(result);
                }

                @Override
                public void onError(int errorCode) {
                    // nothing
                }
            });

            // Goes through the permission dispatcher. Its answer comes back through
            // onRequestPermissionsResult, and showRationaleForLocation takes a PermissionRequest
            // for the case where a rationale is shown first.
            MainActivityPermissionsDispatcher.requestBackgroundLocationPermissionWithCheck(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the onEvent handlers only run while
        // the activity is started. Posts made while it is stopped are not delivered to it.
        EventBus.getDefault().register(this);

        if (getResources().getBoolean(R.bool.lp_localization_enabled)) {
            // Checked on every start, so crossing into or out of the fair period takes effect the
            // next time the activity becomes visible. Stopping a service that is not running does
            // nothing.
            Intent intent = new Intent(MainActivity.this, EstimoteService.class);
            if (ViOroApplication.isInFairPeriod(this))
                startService(intent);
            else
                stopService(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackStackChanged() {
        // findFragmentById returns the fragment most recently added to the container, so a
        // full-image overlay added on top is the one inspected.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Only fragments implementing CustomActionBarFragment get the toolbar, with the drawer
        // indicator instead of an up arrow and their own title. Any other fragment, or an empty
        // container, hides the bar completely.
        if (currentFragment instanceof CustomActionBarFragment) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mTitle.setText((((CustomActionBarFragment) currentFragment).getActionBarTitle()));
        } else {
            getSupportActionBar().hide();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle reload its indicator resources for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in three steps. An open drawer is closed first, then the front fragment
        // may handle the key, and only after that does the default pop the back stack or finish
        // the activity.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
            return;
        }
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentBackKeyInstance) {
            // True means the fragment handled back itself and nothing is popped. False falls
            // through to the default handling.
            if (((FragmentBackKeyInstance) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onBackKeyPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that the permission dispatcher can run the matching granted or denied path
        // for this request code.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void requestBackgroundLocationPermission() {

    }

    /**
     * Explains the location request before it is made. OK lets the pending request go on to the
     * system prompt, cancel drops it, and both choices close the dialog.
     */
    public void showRationaleForLocation(final PermissionRequest request) {
        CustomDialog dialog = new CustomDialog(this, getString(R.string.location_permission_rationale_title), getString(R.string.location_permission_rationale_subtitle), true, true, new CustomDialog.DialogCallback() {
            @Override
            public void onOkClick(Dialog dialog) {
                request.proceed();
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                request.cancel();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The bus finds these handlers by the onEvent name and the class of their single parameter.
     * Most of them replace the container and push an unnamed back-stack entry, so back returns to
     * the screen shown before.
     */
    public void onEvent(EventTransactToMyExhibitors eventTransactToMyExhibitors) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MyExhibitorsFragment()).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToMyCheckin eventTransactToMyCheckin) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MyCheckinFragment()).addToBackStack(null).commit();
    }


    public void onEvent(EventTransactToMyAppointments eventTransactToMyAppointments) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MyAppointmentsFragment()).addToBackStack(null).commit();
    }


    public void onEvent(EventTransactToMyArea eventTransactToMyArea) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MyAreaMainFragment()).addToBackStack(null).commit();
    }


    public void onEvent(EventTransactToMainFragment eventTransactToMainFragment) {
        // Popping everything, inclusive from the bottom entry, empties the whole back stack. That
        // leaves the root MainFragment, which onCreate placed without an entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }


    public void onEvent(EventTransactToExhibitorsFragment eventTransactToExhibitorsFragment) {
        Fragment fragment = new ExhibitorsFragment();
        Bundle args = new Bundle();
        // Either filter may be null, in which case its key simply holds null in the bundle.
        args.putParcelable("key_community_filter", eventTransactToExhibitorsFragment.getCommunity());
        args.putParcelable("key_merchandise_filter", eventTransactToExhibitorsFragment.getMerchandise());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToFullExhibitorFragment eventTransactToFullExhibitorFragment) {
        Fragment fragment = new ExhibitorFullFragment();
        Bundle args = new Bundle();
        // The full screen receives both the catalogue code and the id of the summary exhibitor
        // carried by the event.
        args.putInt(ExhibitorFullFragment.KEY_EXHIBITOR_COD_CATALOGO, eventTransactToFullExhibitorFragment.getExhibitorSmall().getCodiceCatalogo());
        args.putString(ExhibitorFullFragment.KEY_EXHIBITOR_ID, eventTransactToFullExhibitorFragment.getExhibitorSmall().getId());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToEventDetailFragment eventTransactToEventDetailFragment) {
        // Only the event's code is passed on. The detail fragment is built from that code by its
        // getInstance factory.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, EventDetailV2Fragment.getInstance(eventTransactToEventDetailFragment.getEvent().getCodiceEvento())).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToEventChampionFragment eventTransactToEventChampionFragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, EventChampionDetailV2Fragment.getInstance((eventTransactToEventChampionFragment.getChampion().getId()))).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToEventsFragment eventTransactToEventsFragment) {
        EventsContainerFragment fragment;
        // A null filter, as left by the event's no-argument constructor, opens the unfiltered
        // events container.
        if (eventTransactToEventsFragment.getCategoryFilter() == null) {
            fragment = EventsContainerFragment.getInstance();
        } else {
            fragment = EventsContainerFragment.getInstance(eventTransactToEventsFragment.getCategoryFilter());
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToInfoFragment eventTransactToInfoFragment) {
        InfoMainFragment fragment = new InfoMainFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }


    public void onEvent(EventTransactToInfoDetailFragment eventTransactToInfoDetailFragment) {
        Fragment fragment = new InfoDetailPagerFragment();
        Bundle args = new Bundle();
        // The offset is the page the info pager opens on. The deep link in onCreate uses 0 for
        // restaurant icons.
        args.putInt("key_offset", eventTransactToInfoDetailFragment.getOffsetPager());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }


    public void onEvent(EventTransactToRestaurantMenuFragment eventTransactToRestaurantMenuFragment) {
        // The menu URI travels through the fragment's builder rather than through a bundle built
        // here.
        RestaurantMenuFragment fragment = new RestaurantMenuFragment.Builder(eventTransactToRestaurantMenuFragment.getUri()).build();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }


    public void onEvent(EventTransactToCommunityFragment eventTransactToCommunityFragment) {
        CommunityFragment fragment = new CommunityFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToCommunityDetailFragment eventTransactToCommunityDetailFragment) {
        Fragment fragment = new CommunityDetailFragment();
        Bundle args = new Bundle();
        // The position goes under key_community, the same key that onCreate uses for community
        // icon deep links.
        args.putInt("key_community", eventTransactToCommunityDetailFragment.getPosition());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToAppointmentDetailFragment eventTransactToAppointmentDetailFragment) {
        Fragment fragment = new MyAppointmentDetailFragment();
        Bundle args = new Bundle();
        args.putInt("key_appointment", eventTransactToAppointmentDetailFragment.getAppointment());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }


    public void onEvent(EventTransactToTicketDetailsFragment eventTransactToTicketDetailsFragment) {
        // Closes the drawer because this screen can be opened from it. A ticket, when present, is
        // preselected; otherwise the builder runs without a selection.
        mDrawerLayout.closeDrawer(Gravity.START);
        TicketDetailsFragment.Builder builder = new TicketDetailsFragment.Builder();
        if (eventTransactToTicketDetailsFragment.mTicket != null) {
            builder.setSelectedTicket(eventTransactToTicketDetailsFragment.mTicket);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, builder.build()).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToMapFragment eventTransactToMapFragment) {
        CustomActionBarFragment fragment;
        // The resource flag chooses the district map. Without the flag, the map shows the first
        // pavilion of the first pavilion group, and with no groups at all the handler returns
        // without navigating.
        if (getResources().getBoolean(R.bool.has_map_district)) {
            fragment = new QuartiereMapFragment();
        } else {
            List<PavilionGroup> groups = DatabaseManager.getInstance(this).getPavilionGroupList();
            if (groups != null && groups.size() != 0) {
                fragment = GenericPavillionMapFragment.getInstance(this, groups.get(0).getPadiglioni().get(0), null);
            } else {
                return;
            }
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToWhereAmIFragment eventTransactToWhereAmIFragment) {
        openWhereAmIFragment();
    }

    public void onEvent(EventTransactToPavillion eventTransactToPavillion) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The pavilion code arrives as a string and is parsed with Integer.valueOf, so a
        // non-numeric code throws NumberFormatException. The optional bundle carries a stand or a
        // beacon position for the map.
        GenericPavillionMapFragment fragment = GenericPavillionMapFragment.getInstance(this, DatabaseManager.getInstance(this).getPavilion(Integer.valueOf(eventTransactToPavillion.getCodicePadiglione())), eventTransactToPavillion.getBundle());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment);
        // Back stack handling goes through the event. manageBackStack always adds the
        // transaction to the back stack.
        transaction = eventTransactToPavillion.manageBackStack(transaction, currentFragment);
        transaction.commit();
    }




    /**
     * Drawer handlers first drop any full-image overlay and close the drawer. This one, like the
     * events and my-area ones, also skips the push when the same screen is already in front, so
     * repeated taps do not stack copies.
     */
    public void onEvent(EventTransactToExhibitorsFromDrawer eventTransactToExhibitorsFromDrawer) {
        clearFullImageFragment();
        mDrawerLayout.closeDrawer(Gravity.START);
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ExhibitorsFragment)
            return;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ExhibitorsFragment()).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToHomeFramDrawer eventTransactToHomeFramDrawer) {
        clearFullImageFragment();
        mDrawerLayout.closeDrawer(Gravity.START);
        // Unlike the EventTransactToMainFragment handler, this one pushes a new MainFragment on
        // top of the stack instead of popping back to the root, so back leads to the previous
        // screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MainFragment()).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToCommunityFromDrawer eventTransactToCommunityFromDrawer) {
        clearFullImageFragment();
        mDrawerLayout.closeDrawer(Gravity.START);
        Fragment fragment = new CommunityFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToInfoFromDrawer eventTransactToInfoFromDrawer) {
        clearFullImageFragment();
        mDrawerLayout.closeDrawer(Gravity.START);
        Fragment fragment = new InfoMainFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToMapFromDrawer eventTransactToMapFromDrawer) {
        clearFullImageFragment();
        mDrawerLayout.closeDrawer(Gravity.START);
        // This path always opens the district map, without the has_map_district check that
        // EventTransactToMapFragment makes.
        Fragment fragment = new QuartiereMapFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToWhereAmIFromDrawer eventTransactToWhereAmIFromDrawer) {
        // There is no overlay-clearing call here because openWhereAmIFragment does it.
        mDrawerLayout.closeDrawer(Gravity.START);
        openWhereAmIFragment();
    }

    /**
     * Shared by the two where-am-I events. It clears the overlay itself, so either caller gets the
     * same behaviour.
     */
    public void openWhereAmIFragment() {
        clearFullImageFragment();
        WhereAmIFragment fragment = new WhereAmIFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToEventsFromDrawer eventTransactToEventsFromDrawer) {
        clearFullImageFragment();
        mDrawerLayout.closeDrawer(Gravity.START);
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EventsContainerFragment)
            return;
        EventsContainerFragment fragment = EventsContainerFragment.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToMyAreaFromDrawer eventTransactToMyAreaFromDrawer) {
        clearFullImageFragment();
        mDrawerLayout.closeDrawer(Gravity.START);
        // Logged-out users are sent to LoginActivity, and the container is left unchanged.
        if (UserDataManager.isLogged(this)) {
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MyAreaMainFragment)
                return;
            Fragment fragment = new MyAreaMainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        } else {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        }
    }

    /**
     * The removal is its own commit with no back-stack entry. It is queued ahead of the caller's
     * transaction, and commits run in order, so the overlay is gone before the next screen is
     * shown.
     */
    private void clearFullImageFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof FullImageFragment) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    public void onEvent(EventTransactToFullImageFragment eventTransactToFullImageFragment) {
        Fragment fragment = new FullImageFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_images", eventTransactToFullImageFragment.getImages());
        args.putInt("key_index", eventTransactToFullImageFragment.getIndex());
        fragment.setArguments(args);
        // Added rather than replaced, so the screen below stays in the container underneath the
        // overlay. Its back-stack entry lets back remove only the overlay.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventRegisteredToEvent eventRegisteredToEvent) {
        // Schedules a reminder broadcast two hours before the event starts and saves the same
        // title and time as an EventAlarm, which onCreate reads to re-arm it. Example: a start of
        // 18:00 gives a trigger at 16:00, since 7200000 ms is 2 × 60 × 60 × 1000.
        Event event = eventRegisteredToEvent.getEvent();

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent notifyIntent = new Intent(this, EventNoticeBroadcast.class);
        notifyIntent.putExtra("key_event", event.getTitolo());
        PendingIntent pendingIntent;
        // Same receiver and request code as in onCreate and in the unregister handler, so all
        // three address one pending intent per title. Objects.hashCode gives 0 for a null title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getBroadcast(this, Objects.hashCode(event.getTitolo()), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getBroadcast(this, Objects.hashCode(event.getTitolo()), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // notify two hours before the event starts
        long twoHoursBeforeEvent = event.getDataInizio().getTime() - 7200000L;
        // A trigger time that is already in the past makes AlarmManager fire at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, twoHoursBeforeEvent, pendingIntent);

        // Stored so that the reminder can be set again the next time this activity is created.
        EventAlarm eventAlarm = new EventAlarm(event.getTitolo(), twoHoursBeforeEvent);
        DatabaseManager.getInstance(this).addEventAlarm(eventAlarm);
    }

    public void onEvent(EventUnregisteredToEvent eventToRemove) {
        Event event = eventToRemove.getEvent();

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent notifyIntent = new Intent(this, EventNoticeBroadcast.class);
        notifyIntent.putExtra("key_event", event.getTitolo());
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getBroadcast(this, Objects.hashCode(event.getTitolo()), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getBroadcast(this, Objects.hashCode(event.getTitolo()), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The rebuilt intent matches the scheduled one by receiver and request code (the title's
        // hash). Extras play no part in the match.
        alarmManager.cancel(pendingIntent);

        // Recomputed from the start date with the same two-hour offset, so the record passed for
        // removal carries the title and time that registration saved.
        long twoHoursBeforeEvent = event.getDataInizio().getTime() - 7200000L;
        EventAlarm eventAlarm = new EventAlarm(event.getTitolo(), twoHoursBeforeEvent);

        DatabaseManager.getInstance(this).removeEventAlarm(eventAlarm);
    }

    public void onEvent(EventTransactToMyVcard eventTransactToMyVcardFragment) {
        mDrawerLayout.closeDrawer(Gravity.START);
        Fragment fragment = new MyVcardFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToSocialStream eventTransactToSocialStream) {
        mDrawerLayout.closeDrawer(Gravity.START);
        Fragment fragment = new SocialStreamFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToTrendvision eventTransactToTrendvision) {
        mDrawerLayout.closeDrawer(Gravity.START);
        // The resource flag picks the single-page Trendvision screen. Without it,
        // TrendvisionFragment opens.
        if (getResources().getBoolean(R.bool.section_trendvision_single)) {
            Fragment fragment = new TrendvisionSingleFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        } else {
            Fragment fragment = new TrendvisionFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        }
    }

    public void onEvent(EventTransactToTrendvisionIcons eventTransactToTrendvisionIcons) {
        Fragment fragment = new TrendvisionIconsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToTrendvisionEssentials eventTransactToTrendvisionEssentials) {
        Fragment fragment = new TrendvisionEssentialsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToAroundVioro eventTransactToAroundVioro) {
        mDrawerLayout.closeDrawer(Gravity.START);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AroundVioroFragment()).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToAroundMe eventTransactToAroundMe) {
        mDrawerLayout.closeDrawer(Gravity.START);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AroundMeFragment()).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToEkeCircularEconomy eventTransactToEkeCircularEconomy) {
        // Opens a generic web view whose link and title come from string resources. Unlike the
        // drawer handlers, it leaves the drawer as it is.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, WebviewFragment.getInstance(getString(R.string.eke_circular_economy_link), getString(R.string.eke_circular_economy_fragment_title))).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToTrainup eventTransactToTrainup) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new TrainupFragment()).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToAroundVioroList event) {
        // The list type from the event is passed straight to the fragment factory.
        AroundVioroListFragment fragment = AroundVioroListFragment.getInstance(event.mType);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToAroundMeList event) {
        // The event's index goes straight to the fragment factory.
        AroundMeListFragment fragment = AroundMeListFragment.getInstance(event.index);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToParkList event) {
        ParkListFragment fragment = ParkListFragment.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToSearchProductList event) {
        SearchProductFragment fragment = SearchProductFragment.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToAroundVioroDetail event) {
        // Both the type and the info id are forwarded, and the detail fragment resolves the entry
        // from the two of them.
        AroundVioroDetailFragment fragment = AroundVioroDetailFragment.getInstance(event.mType, event.mInfoId);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToProductList event) {
        // The category string from the event selects which product list is built.
        NewProductListFragment fragment = NewProductListFragment.getInstance(event.nCat);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void onEvent(EventTransactToNewProduct event) {
        // Closes the drawer because this screen can be opened from it.
        mDrawerLayout.closeDrawer(Gravity.START);
        NewProductFragment fragment = NewProductFragment.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onPickResult(final PickResult pickResult) {
        // The dialog has only a positive button. Dismissing it any other way shares nothing.
        new MaterialDialog.Builder(this).title(R.string.instagram_share_dialog_title).content(R.string.instagram_share_dialog_content).positiveText(R.string.ok_upper).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Builds a share intent for the picked image aimed at a single app package. The
                // file is exposed through a StreamProvider content URI under the given authority,
                // so the receiving app gets a content URI rather than a file path.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                Uri uri = StreamProvider.getUriForFile("it.iegexpo.sig.image_share_provider", new File(pickResult.getPath()));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setPackage("com.instagram.android");
                // resolveActivity returns null when nothing in that package accepts the intent. In
                // that case the missing-app toast is shown instead of starting anything.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // The share is logged to both the Analytics tracker and Firebase before the
                    // intent starts, so it counts even if the user then backs out in the other
                    // app.
                    Tracker tracker = ((ViOroApplication) getApplication()).getDefaultTracker();
                    tracker.send(new HitBuilders.EventBuilder().setCategory("Social Stream").setAction("Share").build());

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Social Stream / Share");
                    ((ViOroApplication) getApplication()).getFirebaseTracker().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                    startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, R.string.instagram_app_missing, Toast.LENGTH_LONG).show();
                }
            }
        }).show();
    }

    /**
     * onBackPressed asks this only after closing an open drawer, and only for the fragment
     * currently in the container.
     */
    public interface FragmentBackKeyInstance {
        /**
         * Use this callback to handle the back button on the Fragment.
         * Take care: use this interface only on the Fragments on which it will actually be implemented
         *
         * @return true if the event was correctly handled, false otherwise
         */
        boolean onBackKeyPressed();
    }

    public static class EventImHereStateChanged {
        private boolean isActive;

        public EventImHereStateChanged(boolean active) {
            isActive = active;
        }

        public boolean isActive() {
            return isActive;
        }
    }

    /**
     * Its handler arms the reminder for the carried event and saves an EventAlarm record.
     */
    public static class EventRegisteredToEvent {
        private Event mEvent;

        public EventRegisteredToEvent(Event event) {
            this.mEvent = event;
        }

        public Event getEvent() {
            return mEvent;
        }
    }

    /**
     * Its handler cancels the reminder for the carried event and removes the matching EventAlarm
     * record.
     */
    public static class EventUnregisteredToEvent {
        private Event mEvent;

        public EventUnregisteredToEvent(Event event) {
            this.mEvent = event;
        }

        public Event getEvent() {
            return mEvent;
        }
    }

    /**
     * Marker event with no data. Its class alone picks the handler, which pops back to the root.
     */
    public static class EventTransactToMainFragment {

    }

    public static class EventTransactToMyArea {

    }

    /**
     * The handler reads the type and info id directly as public fields.
     */
    public static class EventTransactToAroundVioroDetail {
        public int mType;
        public int mInfoId;

        public EventTransactToAroundVioroDetail(int infoType, int infoId) {
            mType = infoType;
            mInfoId = infoId;
        }
    }

    public static class EventTransactToProductList {
        String nCat;

        public EventTransactToProductList(String cat) {
            nCat = cat;
        }
    }

    public static class EventTransactToSearchProductList {

    }

    public static class EventTransactToParkList {

    }

    public static class EventTransactToAroundMeList {
        public int index;

        public EventTransactToAroundMeList(int index) {
            this.index = index;
        }
    }

    public static class EventTransactToAroundVioroList {
        public int mType;

        public EventTransactToAroundVioroList(int type) {
            mType = type;
        }
    }

    public static class EventTransactToNewProduct {

    }

    public static class EventTransactToCategoryList {

    }

    /**
     * The no-argument form leaves the ticket null, so the details screen opens without a
     * preselected ticket. The handler reads the private field directly, which Java allows because
     * the enclosing class can see a nested class's private members.
     */
    public static class EventTransactToTicketDetailsFragment {
        private Ticket mTicket;

        public EventTransactToTicketDetailsFragment() {
            mTicket = null;
        }

        public EventTransactToTicketDetailsFragment(Ticket ticket) {
            mTicket = ticket;
        }
    }

    public static class EventTransactToTrainup {

    }

    public static class EventTransactToEkeCircularEconomy {

    }

    public static class EventTransactToAroundMe {

    }

    public static class EventTransactToAroundVioro {

    }

    public static class EventTransactToTrendvisionEssentials {

    }

    public static class EventTransactToTrendvisionIcons {

    }

    public static class EventTransactToTrendvision {

    }

    public static class EventTransactToSocialStream {

    }

    public static class EventTransactToMyVcard {

    }

    public static class EventTransactToHomeFramDrawer {

    }

    public static class EventTransactToExhibitorsFromDrawer {

    }

    public static class EventTransactToCommunityFromDrawer {

    }

    public static class EventTransactToInfoFromDrawer {

    }

    public static class EventTransactToMapFromDrawer {

    }

    public static class EventTransactToWhereAmIFromDrawer {

    }

    public static class EventTransactToEventsFromDrawer {

    }

    public static class EventTransactToMyAreaFromDrawer {

    }

    /**
     * Copies the caller's list into its own list at construction, so later changes to the caller's
     * list do not reach the full-image screen. A null list makes addAll throw
     * NullPointerException.
     */
    public static class EventTransactToFullImageFragment {
        private final ArrayList<ExhibitorPicture> mImages = new ArrayList<>();
        private final int mIndex;

        public EventTransactToFullImageFragment(ArrayList<ExhibitorPicture> images, int index) {
            mImages.addAll(images);
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }

        public ArrayList<ExhibitorPicture> getImages() {
            return mImages;
        }
    }

    public static class EventLogin {

    }

    public static class EventLogout {

    }

    public static class EventTransactToMapFragment {

    }

    public static class EventTransactToWhereAmIFragment {

    }

    public static class EventTransactToFullExhibitorFragment {
        private ExhibitorSmall mExhibitorSmall;

        public EventTransactToFullExhibitorFragment(ExhibitorSmall exhibitorSmall) {
            mExhibitorSmall = exhibitorSmall;
        }

        public ExhibitorSmall getExhibitorSmall() {
            return mExhibitorSmall;
        }
    }

    public static class EventTransactToAppointmentDetailFragment {
        private int mAppointmentId;

        public EventTransactToAppointmentDetailFragment(int appointment) {
            mAppointmentId = appointment;
        }

        public int getAppointment() {
            return mAppointmentId;
        }

        public void setAppointment(int appointment) {
            mAppointmentId = appointment;
        }
    }

    /**
     * Either filter may be null. The handler passes both into the exhibitors bundle unchanged.
     */
    public static class EventTransactToExhibitorsFragment {
        private Merchandise mMerchandise;
        private Community mCommunity;

        public EventTransactToExhibitorsFragment(Merchandise merchandise, Community community) {
            mMerchandise = merchandise;
            mCommunity = community;
        }

        public Merchandise getMerchandise() {
            return mMerchandise;
        }

        public Community getCommunity() {
            return mCommunity;
        }
    }

    /**
     * The no-argument constructor leaves the filter null, which opens the unfiltered events
     * container.
     */
    public static class EventTransactToEventsFragment {
        private String mCategoryFilter;

        public EventTransactToEventsFragment() {

        }

        public EventTransactToEventsFragment(String categoryFilter) {
            mCategoryFilter = categoryFilter;
        }

        public String getCategoryFilter() {
            return mCategoryFilter;
        }
    }

    public static class EventTransactToEventDetailFragment {
        private Event mEvent;


        public EventTransactToEventDetailFragment(Event event) {
            this.mEvent = event;
        }

        public Event getEvent() {
            return mEvent;
        }

        public void setEvent(Event event) {
            this.mEvent = event;
        }
    }

    public static class EventTransactToEventChampionFragment {
        private EventChampion mChampion;

        public EventTransactToEventChampionFragment(EventChampion eventChampion) {
            this.mChampion = eventChampion;
        }

        public EventChampion getChampion() {
            return mChampion;
        }

        public void setChampion(EventChampion champion) {
            this.mChampion = champion;
        }
    }

    public static class EventTransactToInfoFragment {

    }

    public static class EventTransactToInfoDetailFragment {
        private int mOffsetPager;

        public EventTransactToInfoDetailFragment(int offsetPager) {
            mOffsetPager = offsetPager;
        }

        public int getOffsetPager() {
            return mOffsetPager;
        }
    }

    public static class EventTransactToRestaurantMenuFragment {
        private Uri mUri;

        public EventTransactToRestaurantMenuFragment(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }
    }

    public static class EventTransactToCommunityFragment {

    }

    public static class EventTransactToCommunityDetailFragment {
        private int mPosition;

        public EventTransactToCommunityDetailFragment(int position) {
            mPosition = position;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    /**
     * Carries a pavilion code and at most one of a stand or a beacon position. Each extra
     * constructor sets one of them and leaves the other null.
     */
    public static class EventTransactToPavillion {
        private BeaconGeo mBeaconGeo;
        private String mCodicePadiglione;
        private Stand mStand;

        public EventTransactToPavillion(String codicePadiglione) {
            mCodicePadiglione = codicePadiglione;
        }

        public EventTransactToPavillion(String codicePadiglione, Stand stand) {
            this(codicePadiglione);
            mStand = stand;
        }

        public EventTransactToPavillion(String codicePadiglione, BeaconGeo beaconGeo) {
            this(codicePadiglione);
            mBeaconGeo = beaconGeo;
        }

        public String getCodicePadiglione() {
            return mCodicePadiglione;
        }

        public Stand getStand() {
            return mStand;
        }

        public BeaconGeo getBeaconGeo() {
            return mBeaconGeo;
        }

        /**
         * A stand wins over a beacon position. With neither set, null is returned and the map
         * receives no extra arguments.
         */
        public Bundle getBundle() {
            if (getStand() != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("stand_key", getStand());
                return bundle;
            } else if (getBeaconGeo() != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("beacon_geo_key", getBeaconGeo());
                return bundle;
            } else {
                return null;
            }
        }

        /**
         * Adds an unnamed back-stack entry, so back returns to the screen shown before the
         * pavilion map.
         */
        public FragmentTransaction manageBackStack(FragmentTransaction transaction, Fragment previousFragment) {
            transaction.addToBackStack(null);
            return transaction;
        }
    }
}
