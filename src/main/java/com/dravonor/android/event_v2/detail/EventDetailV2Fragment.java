/*
 * Shows the details of one event, identified by the id stored in the arguments by getInstance. It
 * shows the copy cached in the local database first, then asks the network for a fresh copy, which
 * is stored in the database and shown again. The check-in button flips its icon at once, then
 * calls the network; success updates the database, the in-memory event and EventBus subscribers,
 * while failure restores the icon. Clicks on a champion and on check-in changes are passed on as
 * EventBus events rather than handled here.
 */
package com.dravonor.android.event_v2.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Event;
import com.dravonor.android.database.bean.EventChampion;
import com.dravonor.android.database.bean.Fair;
import com.dravonor.android.event_v2.detail.share.ShareEventV2Activity;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;
import com.dravonor.android.preferences.UserDataManager;
import com.dravonor.android.views.dialog.InfoDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class EventDetailV2Fragment extends CustomActionBarFragment implements EventDetailV2ChampionAdapter.ChampionClickListener {

    @BindView(R.id.event_title)
    TextView mEventTitle;
    @BindView(R.id.add_checkin)
    ImageView mAddCheckin;
    @BindView(R.id.event_tag)
    TextView mEventTag;
    @BindView(R.id.event_show_logo_layout)
    View mEventShowLogoLayout;
    @BindView(R.id.event_show_logo)
    ImageView mEventShowLogo;
    @BindView(R.id.event_date)
    TextView mEventDate;
    @BindView(R.id.event_category)
    TextView mEventCategory;
    @BindView(R.id.event_place)
    TextView mEventPlace;
    @BindView(R.id.recycler_view)
    RecyclerView mChampionsRecyclerView;
    @BindView(R.id.event_descr)
    WebView mEventDescr;
    @BindView(R.id.loading_progress)
    View mProgressBar;

    /**
     * Bundle key under which getInstance stores the event id and parseArguments reads it back.
     */
    private static final String KEY_EVENT_ID = "KEY_EVENT_ID";

    private int mEventId;
    private Event mEvent;

    private SimpleDateFormat mDateTimeFormat;
    private SimpleDateFormat mDateYearTimeFormat;
    private SimpleDateFormat mHourFormat;

    private EventDetailV2ChampionAdapter mChampionAdapter;
    Unbinder unbinder;

    /**
     * The only path in this class that sets the arguments parseArguments needs.
     */
    public static EventDetailV2Fragment getInstance(int codiceEvento) {
        EventDetailV2Fragment fragment = new EventDetailV2Fragment();

        Bundle arguments = new Bundle();
        arguments.putInt(KEY_EVENT_ID, codiceEvento);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.events_upper);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_details_v2, container, false);

        // Kept so onDestroyView can release the view bindings.
        unbinder = ButterKnife.bind(this, v);

        // The formats must exist before loadData runs, because updateUi uses them on both the
        // cached and the network paths.
        mDateTimeFormat = new SimpleDateFormat("EEEE dd MMMM" + " - " + getResources().getString(R.string.time_format));
        mDateYearTimeFormat = new SimpleDateFormat("EEEE dd MMMM yyyy" + " - " + getResources().getString(R.string.time_format));
        mHourFormat = new SimpleDateFormat(getResources().getString(R.string.time_format));

        parseArguments();
        init();

        // The check-in button is hidden entirely when the section_myarea_checkin_enabled flag is
        // off.
        mAddCheckin.setVisibility(getResources().getBoolean(R.bool.section_myarea_checkin_enabled) ? VISIBLE : GONE);

        setHasOptionsMenu(true);

        return v;
    }

    private void parseArguments() {
        Bundle arguments = getArguments();
        // Reads the id put there by getInstance.
        mEventId = arguments.getInt(KEY_EVENT_ID);
    }

    private void init() {
        mChampionAdapter = new EventDetailV2ChampionAdapter(this);

        mChampionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mChampionsRecyclerView.setAdapter(mChampionAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here, after onCreateView has bound the views and created the adapter that
        // updateUi fills.
        loadData();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The share menu is inflated only when the section_events_v2 flag is on.
        if (getContext().getResources().getBoolean(R.bool.section_events_v2)) {
            inflater.inflate(R.menu.menu_event_details_v2_fragment, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share_social:
                // mEvent is set by loadFromDb() or by the network call; until then share does nothing.
                if (mEvent == null) return true;
                Intent socialActivity = new Intent(getActivity(), ShareEventV2Activity.class);
                // The event code is sent under the extra key "key_exhibitor_id", which
                // ShareEventV2Activity reads.
                socialActivity.putExtra("key_exhibitor_id", mEvent.getCodiceEvento());
                startActivity(socialActivity);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Two-stage load: the cached event, if any, is shown at once, and then the server copy
     * replaces it when it arrives.
     */
    private void loadData() {
        // Recupero i dati dal DB
        loadFromDb();

        // Aggiorno i dati dal server
        ViOroNetworkManager.getInstance(getContext()).getEventDetails(mEventId, new ResultCallback<Event>() {
            @Override
            public void onSuccess(final Event result) {
                // The callback can arrive after the fragment is detached; returning here avoids
                // touching the context and views.
                if (!isAdded()) return;

                // Salvo l'evento nel db
                DatabaseManager databaseManager = DatabaseManager.getInstance(getContext());
                // The fresh copy is saved before it is shown, so the next loadFromDb finds it.
                databaseManager.addEvent(result);

                mEvent = result;
                updateUi();
            }

            @Override
            public void onError(int errorCode) {
                if (!isAdded()) return;
                // The error dialog appears only when nothing was cached, so a failed refresh over
                // cached data stays silent.
                if (mEvent == null)
                    new InfoDialog(
                            getActivity(),
                            R.drawable.transparent_horizontal_divider, getString(R.string.error_network_problem)).show();
            }
        });
    }

    private void loadFromDb() {
        // A missing row leaves mEvent null and skips updateUi, so the screen stays empty until the
        // network answers.
        mEvent = DatabaseManager.getInstance(getContext()).getEvent(mEventId);
        if (mEvent == null) return;

        // Champions are loaded by a separate query and attached to the event before it is
        // rendered.
        mEvent.setChampions(DatabaseManager.getInstance(getContext()).getChampionsInEvent(mEventId));

        updateUi();
    }

    @SuppressLint("SetTextI18n")
    private void updateUi() {
        // Expects mEvent to be set; both callers assign it before calling.
        Date dataInizio = mEvent.getDataInizio(), dataFine = mEvent.getDataFine();
        Calendar calendarStart = GregorianCalendar.getInstance();
        calendarStart.setTime(dataInizio);

        Calendar calendarEnd = GregorianCalendar.getInstance();
        calendarEnd.setTime(dataFine);

        Calendar calendarNow = GregorianCalendar.getInstance();

        // The progress bar is shown while the view is filled, and both branches of the description
        // step hide it again.
        mProgressBar.setVisibility(VISIBLE);
        // Same date layout rules as the list rows: year shown on both ends, on the start only, or
        // not at all, and " / " plus the end time for same-day events.
        if (calendarEnd.get(Calendar.DAY_OF_YEAR) != calendarStart.get(Calendar.DAY_OF_YEAR)) {
            if (calendarEnd.get(Calendar.YEAR) != calendarStart.get(Calendar.YEAR)) {
                mEventDate.setText(mDateYearTimeFormat.format(dataInizio) + " - " + mDateYearTimeFormat.format(dataFine));
            } else if (calendarNow.get(Calendar.YEAR) != calendarStart.get(Calendar.YEAR)) {
                mEventDate.setText(mDateYearTimeFormat.format(dataInizio) + " - " + mDateTimeFormat.format(dataFine));
            } else {
                mEventDate.setText(mDateTimeFormat.format(dataInizio) + " - " + mDateTimeFormat.format(dataFine));
            }
        } else if (calendarNow.get(Calendar.YEAR) != calendarStart.get(Calendar.YEAR)) {
            mEventDate.setText(mDateYearTimeFormat.format(dataInizio) + " / " + mHourFormat.format(dataFine));
        } else {
            mEventDate.setText(mDateTimeFormat.format(dataInizio) + " / " + mHourFormat.format(dataFine));
        }

        // The icon reflects the stored check-in state; onCheckinClicked flips it at once.
        mAddCheckin.setImageResource(
                mEvent.isChecked() ? R.drawable.event_checked : R.drawable.event_not_checked);

        mEventTitle.setText(mEvent.getTitolo());

        if (!TextUtils.isEmpty(mEvent.getLuogo())) {
            mEventPlace.setText(mEvent.getLuogo());
            mEventPlace.setVisibility(VISIBLE);
        } else {
            mEventPlace.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(mEvent.getCategoria())) {
            mEventCategory.setText(mEvent.getCategoria().toUpperCase(Locale.US));
            mEventCategory.setVisibility(VISIBLE);
        } else {
            mEventCategory.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(mEvent.getTag())) {
            mEventTag.setText(mEvent.getTag().toUpperCase(Locale.US));
            mEventTag.setVisibility(VISIBLE);
        } else {
            mEventTag.setVisibility(GONE);
        }

        // The logo views are only ever made visible here, never hidden, so their visibility
        // otherwise comes from the layout.
        if (getContext().getResources().getBoolean(R.bool.section_events_v2)
                && getContext().getResources().getBoolean(R.bool.has_events_from_multifair)) {
            Fair fair = DatabaseManager.getInstance(getContext()).getFair(mEvent.getSigla());
            if (fair != null) {
                String iconRes = fair.getIconRes();
                mEventShowLogoLayout.setVisibility(VISIBLE);
                mEventShowLogo.setVisibility(VISIBLE);
                mEventShowLogo.setImageResource(getContext().getResources().getIdentifier(iconRes, "drawable", "it.iegexpo.sig"));
            }
        }

        if (!TextUtils.isEmpty(mEvent.getTesto())) {
            mEventDescr.setVisibility(VISIBLE);
            mProgressBar.setVisibility(GONE);
            // Wraps the event text in a styled HTML page, with newlines turned into <br>, so
            // plain-text descriptions keep their line breaks.
            String data = "<html><head><style type=\"text/css\">*{box-sizing:border-box;-moz-box-sizing:border-box;-webkit-box-sizing:border-box;} body{background:#FFFFFF;padding: 16px 16px;font-family: 'PriximaNovaCond-Regular';} p{font-size: 14px;line-height: 14px;color:#767676} li{font-size: 15px;line-height: 14px;color:#767676} img{max-width: 100%; height:auto}</style></head><body>"
                    + mEvent.getTesto().replace("\n", "<br>") + "</body></html>";
            // The asset base URL lets relative references in the page, such as the font named in
            // the CSS, resolve against the app's assets.
            mEventDescr.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
        } else {
            mProgressBar.setVisibility(GONE);
            mEventDescr.setVisibility(GONE);
        }

        // Inserisco nella lista i dati
        if (mEvent.getChampions() != null) {
            // The adapter gets a fresh copy of the champion list instead of the event's own list.
            mChampionAdapter.setData(new ArrayList<>(mEvent.getChampions()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView, since the view is gone while the fragment
        // may live on.
        unbinder.unbind();
    }

    @OnClick(R.id.add_checkin)
    public void onCheckinClicked() {
        // Logged-in users toggle the check-in; other users only get a dialog.
        if (UserDataManager.isLogged(getActivity())) {
            // Before any event is known there is nothing to check in to.
            if (mEvent == null) return;
            // The icon is flipped before the request. The branches below read the unchanged
            // isChecked to decide between add and remove.
            mAddCheckin.setImageResource(
                    mEvent.isChecked() ? R.drawable.event_not_checked : R.drawable.event_checked);

            ViOroNetworkManager networkManager = ViOroNetworkManager.getInstance(getActivity());
            if (mEvent.isChecked()) {
                networkManager.removeCheckin(mEvent.getCodiceEvento(), new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        if (isAdded()) {
                            // On removal, the database and the in-memory flag are updated before
                            // subscribers are told.
                            DatabaseManager.getInstance(getActivity()).setEventAsChecked(mEvent, false);
                            mEvent.setChecked(false);

                            EventBus.getDefault().post(new MainActivity.EventUnregisteredToEvent(mEvent));
                        }
                    }

                    @Override
                    public void onError(int networkError) {
                        if (isAdded()) {
                            new InfoDialog(
                                    getActivity(),
                                    R.drawable.transparent_horizontal_divider, getActivity().getString(R.string.error_network_problem)).show();

                            // mEvent was not changed, so drawing from isChecked restores the icon
                            // shown before the click.
                            mAddCheckin.setImageResource(mEvent.isChecked() ? R.drawable.event_checked : R.drawable.event_not_checked);
                        }
                    }
                });
            } else {
                networkManager.addCheckin(mEvent.getCodiceEvento(), new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        if (isAdded()) {
                            new InfoDialog(
                                    getActivity(),
                                    R.drawable.event_registered, getActivity().getString(R.string.checkin_notice_before)).show();

                            // Subscribers are told before the database and the in-memory flag are
                            // updated, so one that reads mEvent.isChecked() on this same call sees
                            // the old value.
                            EventBus.getDefault().post(new MainActivity.EventRegisteredToEvent(mEvent));

                            DatabaseManager.getInstance(getActivity()).setEventAsChecked(mEvent, true);
                            mEvent.setChecked(true);
                        }
                    }

                    @Override
                    public void onError(int networkError) {
                        if (isAdded()) {
                            new InfoDialog(
                                    getActivity(),
                                    R.drawable.transparent_horizontal_divider, getActivity().getString(R.string.error_network_problem)).show();

                            mAddCheckin.setImageResource(mEvent.isChecked() ? R.drawable.event_checked : R.drawable.event_not_checked);
                        }
                    }
                });
            }
        } else {
            // Not logged in: no network call is made and the icon stays as it is.
            new InfoDialog(
                    getActivity(),
                    R.drawable.transparent_horizontal_divider, getActivity().getString(R.string.action_error_not_logged_message)
            ).show();
        }
    }

    @Override
    public void onChampionClick(EventChampion champion) {
        // Navigation to the champion is left to an EventBus subscriber.
        EventBus.getDefault().post(new MainActivity.EventTransactToEventChampionFragment(champion));
    }
}
