/*
 * Shows a searchable, filterable list of events of one type, with fair, category, day and hall
 * pickers in a sliding panel. It is created through getInstance, which stores the optional
 * starting category and the mandatory event type as arguments. onCreateView binds the views, reads
 * those arguments and sets up the list and adapter. The first onActivityCreated starts a database
 * loader for the cached events and, in parallel, a network refresh that saves fresh events and
 * runs the loader again. Each picker click builds key/value choices from DatabaseManager and opens
 * ListDialogActivityV2 for a result. onActivityResult passes the chosen key to the adapter,
 * refilters, updates the label and collapses the panel, and the adapter's found/nothing-found
 * callbacks switch between the list and the empty view.
 */
package com.dravonor.android.event_v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.ViOroApplication;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Event;
import com.dravonor.android.database.bean.EventChampion;
import com.dravonor.android.database.bean.Fair;
import com.dravonor.android.event.EventsAsyncLoader;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;
import com.dravonor.android.views.ListDialogActivityV2;
import com.dravonor.android.views.dialog.InfoDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventsV2Fragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Event>>, EventsV2ListAdapter.EventClickListener,
        SearchView.OnQueryTextListener, EventsV2ListAdapter.FilterResultListener {

    /**
     * Request codes tell onActivityResult which picker returned, so each must be unique.
     */
    private static final int KEY_REQUEST_FAIR_FILTER = 0;
    private static final int KEY_REQUEST_CATEGORY_FILTER = 1;
    private static final int KEY_REQUEST_DAY_FILTER = 2;
    private static final int KEY_REQUEST_HALL_FILTER = 3;
    private static final String KEY_CATEGORY_FILTER = "KEY_CATEGORY_FILTER";
    private static final String KEY_EVENT_TYPE = "KEY_EVENT_TYPE";
    /**
     * Private no-arg factory; callers go through the argument-setting getInstance below.
     */
    private static EventsV2Fragment getInstance() {
        return new EventsV2Fragment();
    }

    @BindView(R.id.events_list)
    RecyclerView mEventsList;
    @BindView(R.id.events_search)
    SearchView mEventsSearch;
    /**
     * Kept so onDestroyView can release the ButterKnife bindings.
     */
    Unbinder unbinder;
    @BindView(R.id.category_filter)
    TextView mCategoryFilter;
    @BindView(R.id.fair_filter)
    TextView mFairFilter;
    @BindView(R.id.day_filter)
    TextView mDayFilter;
    @BindView(R.id.hall_filter)
    TextView mHallFilter;
    @BindView(R.id.empty_layout)
    View mEmptyListLayout;
    @BindView(R.id.sliding_layout)
    SlidingUpPanelLayout mSlidingLayout;

    private EventsV2ListAdapter mListAdapter;

    /**
     * The starting category from the arguments; init applies it once and then clears it.
     */
    private String mCategoryFilterString = null;
    /**
     * Passed to EventsAsyncLoader so it loads only this event type.
     */
    private int mEventType = 0;
    /**
     * The fragment instance and this field outlive its view. Loading therefore starts only on the
     * first onActivityCreated, not each time the view is rebuilt.
     */
    private boolean mFirstStart = true;

    /**
     * categoryFilter may be null, meaning no starting category. eventType is required, because
     * parseArguments throws when it is absent.
     */
    public static EventsV2Fragment getInstance(String categoryFilter, int eventType) {
        EventsV2Fragment fragment = getInstance();

        Bundle b = new Bundle();
        b.putString(KEY_CATEGORY_FILTER, categoryFilter);
        b.putInt(KEY_EVENT_TYPE, eventType);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_events_v2, container, false);
        // Binding must come before init, which uses the bound views.
        unbinder = ButterKnife.bind(this, v);

        // Must run before init, because init reads mCategoryFilterString.
        parseArguments();

        init();

        return v;
    }


    private void parseArguments() {
        if (getArguments() != null && getArguments().containsKey(KEY_CATEGORY_FILTER)) {
            mCategoryFilterString = getArguments().getString(KEY_CATEGORY_FILTER);
        } else {
            mCategoryFilterString = null;
        }

        if (getArguments() != null && getArguments().containsKey(KEY_EVENT_TYPE)) {
            mEventType = getArguments().getInt(KEY_EVENT_TYPE);
        } else {
            // A fragment built without this argument, such as through the no-arg factory alone,
            // fails here in onCreateView.
            throw new RuntimeException("Event type is mandatory");
        }
    }

    private void init() {
        mEventsList.setLayoutManager(new LinearLayoutManager(getContext()));
        mEventsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // This fragment implements both the click and filter-result listener interfaces, so it is
        // passed for both.
        mListAdapter = new EventsV2ListAdapter(getContext(), this, this);
        mEventsList.setAdapter(mListAdapter);

        // The label shows the raw category string, and the adapter is given the same value as its
        // category selection.
        if (mCategoryFilterString != null) {
            mCategoryFilter.setText(mCategoryFilterString);
            mListAdapter.setSelectedCategory(mCategoryFilterString);

            mCategoryFilterString = null;
        }

        mEventsSearch.setOnQueryTextListener(this);

        mFairFilter.setVisibility(getResources().getBoolean(R.bool.has_events_from_multifair) ? View.VISIBLE : View.GONE);

        if (getResources().getBoolean(R.bool.section_events_v2)) {
            // On the false branch, a height of 0 leaves no collapsed strip of the filter panel on
            // screen.
            mSlidingLayout.setPanelHeight((int) getResources().getDimension(R.dimen.exhibitors_panel_height));
        } else {
            mSlidingLayout.setPanelHeight(0);
        }

        mCategoryFilter.setVisibility(getResources().getBoolean(R.bool.has_events_categories_filter) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Analytics is sent on every activity creation, but loading is guarded by mFirstStart.
        doAnalytics();

        if (mFirstStart) {
            mFirstStart = false;
            loadData();
        }
    }

    /**
     * Logs the same screen view to both Google Analytics and Firebase.
     */
    private void doAnalytics() {
        ((ViOroApplication) getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Info")
                .setAction("Lista eventi")
                .build());

        Bundle bundle = new Bundle();
        bundle.putString("content_type", "Info / Lista eventi");
        ((ViOroApplication) getActivity().getApplication()).getFirebaseTracker().logEvent("select_content", bundle);
    }

    private void loadData() {
        // Shows what is already in the database straight away; forceLoad makes the loader query
        // now. Id 1004 is reused after the network refresh.
        getLoaderManager().initLoader(1004, null, this).forceLoad();

        ViOroNetworkManager.getInstance(getActivity()).getEventsList(new ResultCallback<List<Event>>() {
            @Override
            public void onSuccess(List<Event> result) {
                // The network reply can arrive after the fragment has left its activity, when
                // getActivity would be null.
                if (!isAdded()) {
                    return;
                }

                // Saves the events first and then calls initLoader with the same id. That returns
                // the existing loader, and forceLoad reruns it, so the adapter receives the rows
                // just stored.
                DatabaseManager.getInstance(getActivity()).addAllEvents(result);

                getLoaderManager().initLoader(1004, null, EventsV2Fragment.this).forceLoad();
            }

            @Override
            public void onError(int errorCode) {
                if (!isAdded()) {
                    return;
                }

                // The error dialog appears only when there is nothing cached; otherwise the cached
                // list stays and the error is not shown.
                if (DatabaseManager.getInstance(getActivity()).getAllEvents().isEmpty()) {
                    new InfoDialog(getActivity(), R.drawable.transparent_horizontal_divider, getString(R.string.error_network_problem)).show();
                }
            }
        });
    }

    /**
     * Fetches event details one at a time. Each callback, success or error, recurses with index +
     * 1, and the chain ends when index equals the list size. With three events it requests indexes
     * 0, 1 and 2, then stops at 3. A null list ends it at once.
     */
    private void downloadAllEventFull(final List<Event> source, final int index) {
        if (source == null || index == source.size()) {
            return;
        }

        Log.d(EventsV2Fragment.class.getSimpleName(), "Downloading event " + (index + 1) + "/" + source.size());

        ViOroNetworkManager.getInstance(getContext()).getEventDetails(source.get(index).getCodiceEvento(), new ResultCallback<Event>() {
            @Override
            public void onSuccess(Event result) {
                if (!isAdded()) {
                    return;
                }

                DatabaseManager.getInstance(getContext()).addEvent(result);

                // Each event's champions are fetched in their own chain, which runs alongside the
                // next event's request. The ArrayList copy gives that chain a fixed list to index
                // into.
                if (result.getChampions() != null) {
                    downloadAllEventChampionFull(new ArrayList<>(result.getChampions()), 0);
                }

                Log.d(EventsV2Fragment.class.getSimpleName(), "Downloaded event " + (index + 1) + "/" + source.size());

                downloadAllEventFull(source, index + 1);
            }

            @Override
            public void onError(int errorCode) {
                downloadAllEventFull(source, index + 1);
            }
        });

    }

    /**
     * The list must be non-null. Because onError does nothing, the first failed request ends this
     * chain.
     */
    private void downloadAllEventChampionFull(final List<EventChampion> source, final int index) {
        if (index == source.size()) {
            return;
        }

        Log.d(EventsV2Fragment.class.getSimpleName(), "Downloading event champion " + (index + 1) + "/" + source.size());

        ViOroNetworkManager.getInstance(getContext()).getEventChampionDetails(source.get(index).getId(), new ResultCallback<EventChampion>() {
            @Override
            public void onSuccess(EventChampion result) {
                if (!isAdded()) {
                    return;
                }

                DatabaseManager.getInstance(getContext()).addEventChampion(result);

                Log.d(EventsV2Fragment.class.getSimpleName(), "Downloadied event champion " + (index + 1) + "/" + source.size());

                downloadAllEventChampionFull(source, index + 1);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker that returns anything other than RESULT_OK, such as a cancel, leaves its filter
        // and label unchanged.
        switch (requestCode) {
            case KEY_REQUEST_FAIR_FILTER:
                if (resultCode == Activity.RESULT_OK) {
                    // Each cast must match the key type its picker was built with: String for
                    // fair, category and hall, Date for day.
                    ListDialogActivityV2.ListDialogKeyValue keyValue = ListDialogActivityV2.getData(data);

                    mFairFilter.setText(keyValue.getValue());
                    mListAdapter.setSelectedFair((String) keyValue.getKey());
                    mListAdapter.doFilter();

                    closeFiltersPanel();
                }

                break;

            case KEY_REQUEST_CATEGORY_FILTER:
                if (resultCode == Activity.RESULT_OK) {
                    ListDialogActivityV2.ListDialogKeyValue keyValue = ListDialogActivityV2.getData(data);

                    mCategoryFilter.setText(keyValue.getValue());
                    mListAdapter.setSelectedCategory((String) keyValue.getKey());
                    mListAdapter.doFilter();

                    closeFiltersPanel();
                }

                break;

            case KEY_REQUEST_DAY_FILTER:
                if (resultCode == Activity.RESULT_OK) {
                    ListDialogActivityV2.ListDialogKeyValue keyValue = ListDialogActivityV2.getData(data);

                    mDayFilter.setText(keyValue.getValue());
                    mListAdapter.setSelectedDate((Date) keyValue.getKey());
                    mListAdapter.doFilter();

                    closeFiltersPanel();
                }

                break;

            case KEY_REQUEST_HALL_FILTER:
                if (resultCode == Activity.RESULT_OK) {
                    ListDialogActivityV2.ListDialogKeyValue keyValue = ListDialogActivityV2.getData(data);

                    mHallFilter.setText(keyValue.getValue());
                    mListAdapter.setSelectedHall((String) keyValue.getKey());
                    mListAdapter.doFilter();

                    closeFiltersPanel();
                }

                break;

            // Other request codes belong to other handlers and go to the superclass.
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void closeFiltersPanel() {
        // Collapses only when the panel is enabled and not already collapsed.
        if (mSlidingLayout.isEnabled() && mSlidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public Loader<List<Event>> onCreateLoader(int id, Bundle args) {
        // The args bundle is ignored; what the loader loads depends only on mEventType.
        return new EventsAsyncLoader(getActivity(), mEventType);
    }

    @Override
    public void onLoadFinished(Loader<List<Event>> loader, List<Event> data) {
        // A load can finish after the fragment is detached; then the result is dropped.
        if (!isAdded()) {
            return;
        }

        mListAdapter.setEventList(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Event>> loader) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view is gone at this point, so the bound view references are released.
        unbinder.unbind();
    }

    @Override
    public void onEventClick(Event event) {
        // Navigation to the detail screen goes through an EventBus post, not a direct fragment
        // transaction.
        EventBus.getDefault().post(new MainActivity.EventTransactToEventDetailFragment(event));
    }

    @OnClick(R.id.reset_filters_btn)
    public void onResetAllFiltersClicked() {
        // Clears the adapter's filters and the search text, then restores each picker label to its
        // default text.
        mListAdapter.resetFilters();
        mEventsSearch.setQuery("", false);

        mFairFilter.setText(R.string.fair_upper);
        mCategoryFilter.setText(R.string.category_upper);
        mDayFilter.setText(R.string.day_upper);
        mHallFilter.setText(R.string.hall_upper);

        closeFiltersPanel();
    }

    @OnClick(R.id.fair_filter)
    public void onFairFilterClicked() {
        // Each choice uses the fair's filter name as its key and the text of its name resource as
        // its label. A name with no matching string resource makes getString throw.
        List<Fair> fairList = DatabaseManager.getInstance(getContext()).getFairs();
        ArrayList<ListDialogActivityV2.ListDialogKeyValue> fairsK = new ArrayList<>();

        for (Fair fair : fairList) {
            fairsK.add(new ListDialogActivityV2.ListDialogKeyValue(fair.getFilterName(), getContext().getString(getContext().getResources().getIdentifier(fair.getNameRes(), "string", "it.iegexpo.sig"))));
        }

        startActivityForResult(ListDialogActivityV2.getIntent(getContext(), fairsK), KEY_REQUEST_FAIR_FILTER);
    }

    @OnClick(R.id.category_filter)
    public void onCategoryFilterClicked() {
        List<String> filterList = DatabaseManager.getInstance(getContext()).getEventsCategories();

        // A null list means no categories are available, and the picker is not opened.
        if (filterList == null) {
            return;
        }

        ArrayList<ListDialogActivityV2.ListDialogKeyValue> categoryK = new ArrayList<>();

        for (String category : filterList) {
            categoryK.add(new ListDialogActivityV2.ListDialogKeyValue(category, category));
        }

        startActivityForResult(ListDialogActivityV2.getIntent(getContext(), categoryK), KEY_REQUEST_CATEGORY_FILTER);
    }

    @OnClick(R.id.day_filter)
    public void onDayFilterClicked() {
        // Choices are labelled as day/month/year with the Italian locale, while the Date itself is
        // the key sent back to the adapter.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);

        List<Date> filterList = DatabaseManager.getInstance(getContext()).getEventsDays();

        if (filterList == null) {
            return;
        }

        ArrayList<ListDialogActivityV2.ListDialogKeyValue> dayK = new ArrayList<>();

        for (Date day : filterList) {
            String text = sdf.format(day);
            dayK.add(new ListDialogActivityV2.ListDialogKeyValue(day, text));
        }

        startActivityForResult(ListDialogActivityV2.getIntent(getContext(), dayK), KEY_REQUEST_DAY_FILTER);
    }

    @OnClick(R.id.hall_filter)
    public void onHallFilterClicked() {
        List<String> filterList = DatabaseManager.getInstance(getContext()).getEventsHalls();

        if (filterList == null) {
            return;
        }

        ArrayList<ListDialogActivityV2.ListDialogKeyValue> hallK = new ArrayList<>();

        for (String hall : filterList) {
            hallK.add(new ListDialogActivityV2.ListDialogKeyValue(hall, hall));
        }

        startActivityForResult(ListDialogActivityV2.getIntent(getContext(), hallK), KEY_REQUEST_HALL_FILTER);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The same filtering runs on submit and on every keystroke below, so results update as the
        // user types; returning true marks the event as handled.
        mListAdapter.setSearchText(query);
        mListAdapter.doFilter();

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mListAdapter.setSearchText(newText);
        mListAdapter.doFilter();

        return true;
    }

    @Override
    public void onNothingFound() {
        // Called by the adapter when a filter leaves no events: the list is hidden and the empty
        // layout shown.
        mEmptyListLayout.setVisibility(View.VISIBLE);
        mEventsList.setVisibility(View.GONE);
    }

    @Override
    public void onSomethingFound() {
        // The reverse of onNothingFound, called when at least one event matches.
        mEmptyListLayout.setVisibility(View.GONE);
        mEventsList.setVisibility(View.VISIBLE);
    }
}
