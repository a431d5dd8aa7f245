/*
 * Lists exhibitors from the local database and narrows them with a slide-up panel of filters, a
 * community picker and a search box. onActivityCreated starts loader 1002 on the stored rows and,
 * when the last refresh is older than ten minutes or missing, downloads the list, rewrites the
 * database in the background and reloads through the same loader. onLoadFinished sorts the rows
 * and calls onFilter, which rebuilds the adapter from the active filter fields. Each filter button
 * fetches its choices from the network, narrowed by the other active filters, opens
 * ListDialogActivity for a result, and onActivityResult stores the choice and runs onFilter again.
 */
package com.dravonor.android.exhibitors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.ViOroApplication;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Community;
import com.dravonor.android.database.bean.ExhibitorFull;
import com.dravonor.android.database.bean.ExhibitorSmall;
import com.dravonor.android.database.bean.Merchandise;
import com.dravonor.android.database.bean.Nation;
import com.dravonor.android.database.bean.Pavilion;
import com.dravonor.android.database.bean.Province;
import com.dravonor.android.database.bean.Region;
import com.dravonor.android.database.bean.Stand;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;
import com.dravonor.android.preferences.UserDataManager;
import com.dravonor.android.utils.ViewUtils;
import com.dravonor.android.views.AutoResizeTextView;
import com.dravonor.android.views.ListDialogActivity;
import com.dravonor.android.views.dialog.CustomDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Receives the exhibitor rows as the loader's callbacks and handles the back key through
 * MainActivity's hook, so a press can close the filter panel first.
 */
public class ExhibitorsFragment extends CustomActionBarFragment implements LoaderManager
        .LoaderCallbacks<List<ExhibitorSmall>>, MainActivity.FragmentBackKeyInstance {

    private static final String TAG = "ExhibitorsFragment";

    /**
     * Request codes given to startActivityForResult by the filter buttons; onActivityResult
     * switches on them to tell which filter the returned item belongs to.
     */
    private static final int KEY_REQUEST_NATION_FILTER = 0;
    private static final int KEY_REQUEST_REGION_FILTER = 1;
    private static final int KEY_REQUEST_PROVINCE_FILTER = 2;
    private static final int KEY_REQUEST_PAVILION_FILTER = 3;
    private static final int KEY_REQUEST_STAND_FILTER = 4;
    private static final int KEY_REQUEST_MERCHANDISE_FILTER = 5;
    private static final int KEY_REQUEST_MERCHANDISE_MICRO_FILTER = 6;

    public static final String KEY_REFRESH = "key_refresh";
    /**
     * Argument key read in onActivityCreated; a Community stored under it starts the screen in
     * SELECTED community mode with that community's icon on the badge.
     */
    public static final String KEY_COMMUNITY_FILTER = "key_community_filter";
    /**
     * Argument key read in onCreateView; it holds a micro category when has_micro_macro_cat is
     * true and a macro category otherwise.
     */
    public static final String KEY_MERCHANDISE_FILTER = "key_merchandise_filter";
    /**
     * 1000 * 60 * 10 = 600000 ms, compared with the time since the last saved refresh in
     * onActivityCreated.
     */
    private static final long REFRESH_MINIMUM_INTERVAL = 1000 * 60 * 10; // 10 min

    /**
     * Built in onActivityCreated and shown only on a first run (last refresh -1); onLoadFinished
     * dismisses it once a load returns rows, and the list download's error callback writes its
     * error into it.
     */
    private CustomDialog mDialog;

    /**
     * Holds the tutti_community view first, then one view per community that has exhibitors, in
     * database order; showCommunities and showSearchView stagger their slide animations over the
     * views in this order.
     */
    List<View> communitiesView = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflated without attaching, as onCreateView must return the root and let the framework
        // attach it.
        View result = inflater.inflate(R.layout.fragment_exhibitors, container, false);
        // ButterKnife fills only the @BindView field mEmptyListLayout; every other view reference
        // below is looked up by hand with findViewById.
        ButterKnife.bind(this, result);

        mSlidingUpPanelLayout = result.findViewById(R.id.sliding_layout);

        mExhibitorsList = result.findViewById(R.id.exhibitors_list);
        // Tapping a row opens the full exhibitor screen, downloading the full record first when
        // the database lacks it.
        mExhibitorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long
                    id) {
                // The adapter holds the filtered list that onFilter built, so position indexes
                // that list and not mTotalExhibitors.
                final ExhibitorSmall exhibitor = (ExhibitorSmall) mExhibitorsList.getAdapter()
                        .getItem(position);
                final DatabaseManager dbManager = DatabaseManager.getInstance(getActivity());
                // The soft keyboard opened by the search box is hidden before the screen changes.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                // Keyed by getCodiceCatalogo; a cached full record skips the network request and
                // the wait dialog.
                if (!dbManager.isExhibitorFullInDb(exhibitor.getCodiceCatalogo())) {
                    final CustomDialog dialog = new CustomDialog(getActivity(), getString(R
                            .string.waiting), getString(R.string
                            .downloading_exhibitor_full_data), CustomDialog.DIALOG_TYPE.INFO);
                    dialog.show();
                    ViOroNetworkManager networkManager = ViOroNetworkManager.getInstance
                            (getActivity());
                    networkManager.getExhibitorInfo(exhibitor.getCodiceCatalogo(), new
                            ResultCallback<ExhibitorFull>() {
                                @Override
                                public void onSuccess(ExhibitorFull result) {
                                    // The response can arrive after the fragment has left its
                                    // activity, where getString and other fragment calls would
                                    // throw; in that case the result is dropped.
                                    if (!ExhibitorsFragment.this.isAdded()) {
                                        return;
                                    }
                                    dialog.dismiss();
                                    // The full record is written to the database before the
                                    // navigation event is posted.
                                    dbManager.addExhibitorFull(result);
                                    EventBus.getDefault().post(new MainActivity
                                            .EventTransactToFullExhibitorFragment(exhibitor));
                                }

                                @Override
                                public void onError(int errorCode) {
                                    if (ExhibitorsFragment.this.isAdded()) {
                                        // The error is shown inside the same dialog, and only
                                        // while that dialog is still open.
                                        if (dialog.isShowing()) {
                                            dialog.showError(getString(R.string
                                                    .error_network_problem));
                                        }
                                    }
                                }
                            });
                } else {
                    // Full record already stored, so navigation is posted without any network
                    // request.
                    EventBus.getDefault().post(new MainActivity
                            .EventTransactToFullExhibitorFragment(exhibitor));
                }
            }
        });
        mExhibitorsMainLayout = result.findViewById(R.id.exhibitors_main_layout);

        mSearchView = result.findViewById(R.id.exhibitors_search);
        mActiveCommunity = result.findViewById(R.id.community_active);
        // Tapping the badge that shows the active community hides the search box and slides in the
        // community icons.
        mActiveCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommunities();
            }
        });

        // With section_community_enabled false, no community views are built, communitiesView
        // stays empty and the search box loses its margins.
        if (getResources().getBoolean(R.bool.section_community_enabled)) {
            mActiveCommunity.setVisibility(View.VISIBLE);
            result.findViewById(R.id.community_list_scrollview).setVisibility(View.VISIBLE);
            // The tutti_community view gets no tag here; communityClickListener treats a null tag
            // as the "all communities" choice.
            communitiesView.add(result.findViewById(R.id.tutti_community));
            LinearLayout communityList = result.findViewById(R.id.community_list);
            List<Community> communities = DatabaseManager.getInstance(getContext())
                    .getCommunities();
            for (Community community : communities) {
                // Communities whose isHasExhibitors is false get no icon, since choosing them
                // could only give an empty list.
                if (!community.isHasExhibitors()) {
                    continue;
                }
                AutoResizeTextView communityView = new AutoResizeTextView(getContext());
                // Each icon is 60 dp wide, converted to pixels for this screen's density, and
                // fills the strip's height.
                communityView.setLayoutParams(new LinearLayout.LayoutParams((int) ViewUtils
                        .dpToPx(getContext(), 60), LinearLayout.LayoutParams.MATCH_PARENT));
                communityView.setBackgroundResource(android.R.color.white);
                communityView.setGravity(Gravity.CENTER);
                // The tag carries the Community object that communityClickListener reads back to
                // set the active community.
                communityView.setTag(community);
                communityView.setCompoundDrawablesWithIntrinsicBounds(null, community.getIcon
                        (getContext()), null, null);
                communityList.addView(communityView);
                communitiesView.add(communityView);
            }
            // One shared listener serves the tutti view and every community icon; it tells them
            // apart only by their tags.
            for (View view : communitiesView) {
                view.setOnClickListener(communityClickListener);
            }
        } else {
            // The cast assumes the search view sits in a FrameLayout; zeroed margins let it take
            // the space the community badge would use.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSearchView
                    .getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            mSearchView.setLayoutParams(lp);
        }

        mCountryFilter = result.findViewById(R.id.country_filter);
        mRegionFilter = result.findViewById(R.id.region_filter);
        mProvinceFilter = result.findViewById(R.id.province_filter);

        // Region needs both has_exhibitor_region_province and has_exhibitor_region; province needs
        // only the first.
        mRegionFilter.setVisibility((getResources().getBoolean(R.bool
                .has_exhibitor_region_province) && getResources().getBoolean(R.bool
                .has_exhibitor_region)) ? View.VISIBLE : View.GONE);
        mProvinceFilter.setVisibility(getResources().getBoolean(R.bool
                .has_exhibitor_region_province) ? View.VISIBLE : View.GONE);
        TextView resetAllFilters = result.findViewById(R.id.reset_all_filters);

        // The country button fetches the nation list narrowed by the current community,
        // merchandise, hall and booth choices, under a dialog that neither back nor an outside tap
        // can close.
        mCountryFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(getActivity(),
                        getString(R.string.downloading_data),
                        getString(R.string.downloading_data_for_selected_filter),
                        CustomDialog.DIALOG_TYPE.LOADING);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                ViOroNetworkManager networkManager = ViOroNetworkManager.getInstance(getActivity());
                // Null stands for "no filter" in each argument; the last one joins hall and booth
                // codes, e.g. hall "A" and booth "12" give "A_12", and is sent only when both are
                // set.
                networkManager.getNationList(new ResultCallback<List<Nation>>() {
                    @Override
                    public void onSuccess(List<Nation> result) {
                        if (!isAdded()) return;
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), ListDialogActivity.class);
                        // The cast requires the callback's list to be an ArrayList of Parcelable
                        // items; ListDialogActivity gets it under "key_data" and returns the
                        // picked item under the same key.
                        intent.putParcelableArrayListExtra("key_data",
                                (ArrayList<? extends Parcelable>) result);
                        startActivityForResult(intent, KEY_REQUEST_NATION_FILTER);
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (!isAdded()) return;
                        // The dialog stays on screen with the error text, because
                        // setCancelable(false) blocks the usual ways to close it.
                        dialog.showError(getString(R.string.error_network_problem));
                    }
                }, (mCommunityActive == null) ? null : mCommunityActive.getFilterName(),
                        (getMerchIdForAPI() == null) ? null :
                                String.valueOf(getMerchIdForAPI()),
                        (pavilionActiveFilter == null) ? null : pavilionActiveFilter
                                .getCodicePadiglione(),
                        (standActiveFilter == null) ? null :
                                standActiveFilter
                                        .getCodiceStand(),
                        (pavilionActiveFilter != null && standActiveFilter != null) ?
                                pavilionActiveFilter.getCodicePadiglione() + "_" + standActiveFilter.getCodiceStand() : null);
            }
        });
        // The region list is narrowed like the nation list and also by the chosen nation's
        // getCodNazione.
        mRegionFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(getActivity(),
                        getString(R.string.downloading_data),
                        getString(R.string.downloading_data_for_selected_filter),
                        CustomDialog.DIALOG_TYPE.LOADING);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                ViOroNetworkManager networkManager = ViOroNetworkManager.getInstance(getActivity());
                networkManager.getRegionList(new ResultCallback<List<Region>>() {
                    @Override
                    public void onSuccess(List<Region> result) {
                        if (!isAdded()) return;
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), ListDialogActivity.class);
                        intent.putParcelableArrayListExtra("key_data",
                                (ArrayList<? extends Parcelable>) result);
                        startActivityForResult(intent, KEY_REQUEST_REGION_FILTER);
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (!isAdded()) return;
                        dialog.showError(getString(R.string.error_network_problem));
                    }
                }, (mCommunityActive == null) ? null : mCommunityActive.getFilterName(),
                        (getMerchIdForAPI() == null) ? null :
                                String.valueOf(getMerchIdForAPI()),
                        (nationActiveFilter == null) ? null : nationActiveFilter
                                .getCodNazione(),
                        (pavilionActiveFilter == null) ? null : pavilionActiveFilter
                                .getCodicePadiglione(),
                        (standActiveFilter == null) ? null :
                                standActiveFilter
                                        .getCodiceStand(),
                        (pavilionActiveFilter != null && standActiveFilter != null) ?
                                pavilionActiveFilter.getCodicePadiglione() + "_" + standActiveFilter.getCodiceStand() : null);
            }
        });
        // The province list adds the chosen nation code and region name to the narrowing used for
        // regions.
        mProvinceFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(getActivity(),
                        getString(R.string.downloading_data),
                        getString(R.string.downloading_data_for_selected_filter),
                        CustomDialog.DIALOG_TYPE.LOADING);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                ViOroNetworkManager networkManager = ViOroNetworkManager.getInstance(getActivity());
                networkManager.getProvinceList(new ResultCallback<List<Province>>() {
                    @Override
                    public void onSuccess(List<Province> result) {
                        if (!isAdded()) return;
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), ListDialogActivity.class);
                        intent.putParcelableArrayListExtra("key_data",
                                (ArrayList<? extends Parcelable>) result);
                        startActivityForResult(intent, KEY_REQUEST_PROVINCE_FILTER);
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (!isAdded()) return;
                        dialog.showError(getString(R.string.error_network_problem));
                    }
                }, (mCommunityActive == null) ? null : mCommunityActive.getFilterName(),
                        (getMerchIdForAPI() == null) ? null :
                                String.valueOf(getMerchIdForAPI()),
                        (nationActiveFilter == null) ? null : nationActiveFilter
                                .getCodNazione(), (regionActiveFilter == null) ? null :
                                regionActiveFilter.getRegione(), (pavilionActiveFilter == null) ?
                                null : pavilionActiveFilter
                                .getCodicePadiglione(),
                        (standActiveFilter == null) ? null :
                                standActiveFilter
                                        .getCodiceStand(),
                        (pavilionActiveFilter != null && standActiveFilter != null) ?
                                pavilionActiveFilter.getCodicePadiglione() + "_" + standActiveFilter.getCodiceStand() : null);
            }
        });
        // Clears every filter field, restores each button's default label, greys out and disables
        // the dependent buttons (region, province, booth, micro category), then refilters and
        // closes the panel.
        resetAllFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nationActiveFilter = null;
                regionActiveFilter = null;
                provinceActiveFilter = null;
                pavilionActiveFilter = null;
                standActiveFilter = null;
                // The TUTTI state and a null mCommunityActive are reset together, matching how
                // communityClickListener pairs them.
                mCommunityActiveFilter = CommunityUtils.TUTTI;
                mCommunityActive = null;
                // Brings the search box back in case the community icons were showing.
                showSearchView();
                mActiveCommunity.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.community_all, 0, 0);

                merchandiseActiveFilter = null;
                microMerchandiseActiveFilter = null;

                mCountryFilter.setText(getString(R.string.nation));
                // Region, province, booth and micro category stay disabled until their parent
                // filter is chosen again in onActivityResult.
                mRegionFilter.setTextColor(getResources().getColor(android.R.color.darker_gray));
                mRegionFilter.setText(getString(R.string.region_upper));
                mRegionFilter.setEnabled(false);
                mProvinceFilter.setTextColor(getResources().getColor(android.R.color.darker_gray));
                mProvinceFilter.setText(getString(R.string.province_upper));
                mProvinceFilter.setEnabled(false);

                mPavilionFilter.setText(getString(R.string.hall_upper));
                mStandListFilter.setTextColor(getResources().getColor(android.R.color.darker_gray));
                mStandListFilter.setText(getString(R.string.booth_upper));
                mStandListFilter.setEnabled(false);

                mMerchandiseFilter.setText(getString(R.string.merchandise_filter_upper));
                mMerchandiseMicroFilter.setTextColor(getResources().getColor(android.R.color
                        .darker_gray));
                mMerchandiseMicroFilter.setText(getString(R.string.merchandise_filter_micro));
                mMerchandiseMicroFilter.setEnabled(false);

                // Refiltering happens before the panel collapses; onFilter itself collapses the
                // panel only when touch is enabled.
                onFilter();
                mSlidingUpPanelLayout.setTouchEnabled(true);
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Every change of the query text reruns onFilter over the whole loaded list, so results
        // follow each keystroke.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                onFilter();
                return false;
            }
        });
        // The hall button sends nation, province and the joined hall_booth code, but no hall or
        // booth code of its own.
        mPavilionFilter = result.findViewById(R.id.hall_filter);
        mPavilionFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(getActivity(),
                        getString(R.string.downloading_data),
                        getString(R.string.downloading_data_for_selected_filter),
                        CustomDialog.DIALOG_TYPE.LOADING);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                ViOroNetworkManager networkManager = ViOroNetworkManager.getInstance(getActivity());
                networkManager.getPavilionList(new ResultCallback<List<Pavilion>>() {
                    @Override
                    public void onSuccess(List<Pavilion> result) {
                        if (!isAdded()) return;
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), ListDialogActivity.class);
                        intent.putParcelableArrayListExtra("key_data",
                                (ArrayList<? extends Parcelable>) result);
                        startActivityForResult(intent, KEY_REQUEST_PAVILION_FILTER);
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (!isAdded()) return;
                        dialog.showError(getString(R.string.error_network_problem));
                    }
                }, (mCommunityActive == null) ? null : mCommunityActive.getFilterName(),
                        (getMerchIdForAPI() == null) ? null :
                                String.valueOf(getMerchIdForAPI()),
                        (nationActiveFilter == null) ? null : nationActiveFilter
                                .getCodNazione(),
                        (provinceActiveFilter == null) ? null : provinceActiveFilter
                                .getSigla(),
                        (pavilionActiveFilter != null && standActiveFilter != null) ?
                                pavilionActiveFilter.getCodicePadiglione() + "_" + standActiveFilter.getCodiceStand() : null);
            }
        });
        // The booth list is narrowed by the chosen hall code along with nation and province.
        mStandListFilter = result.findViewById(R.id.booth_filter);
        mStandListFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(getActivity(),
                        getString(R.string.downloading_data),
                        getString(R.string.downloading_data_for_selected_filter),
                        CustomDialog.DIALOG_TYPE.LOADING);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                ViOroNetworkManager networkManager = ViOroNetworkManager.getInstance(getActivity());
                networkManager.getStandList(new ResultCallback<List<Stand>>() {
                    @Override
                    public void onSuccess(List<Stand> result) {
                        if (!isAdded()) return;
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), ListDialogActivity.class);
                        intent.putParcelableArrayListExtra("key_data",
                                (ArrayList<? extends Parcelable>) result);
                        startActivityForResult(intent, KEY_REQUEST_STAND_FILTER);
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (!isAdded()) return;
                        dialog.showError(getString(R.string.error_network_problem));
                    }
                }, (mCommunityActive == null) ? null : mCommunityActive.getFilterName(),
                        (getMerchIdForAPI() == null) ? null :
                                String.valueOf(getMerchIdForAPI()),
                        (nationActiveFilter == null) ? null : nationActiveFilter
                                .getCodNazione(),
                        (provinceActiveFilter == null) ? null : provinceActiveFilter
                                .getSigla(),
                        (pavilionActiveFilter == null) ? null : pavilionActiveFilter
                                .getCodicePadiglione(),
                        (pavilionActiveFilter != null && standActiveFilter != null) ?
                                pavilionActiveFilter.getCodicePadiglione() + "_" + standActiveFilter.getCodiceStand() : null);
            }
        });
        // The hall row and its two buttons are shown together or hidden together by
        // has_filter_by_hall.
        final View hallLayout = result.findViewById(R.id.hall_layout);
        hallLayout.setVisibility(getResources().getBoolean(R.bool.has_filter_by_hall) ? View
                .VISIBLE : View.GONE);
        mPavilionFilter.setVisibility(getResources().getBoolean(R.bool.has_filter_by_hall) ? View
                .VISIBLE : View.GONE);
        mStandListFilter.setVisibility(getResources().getBoolean(R.bool.has_filter_by_hall) ? View
                .VISIBLE : View.GONE);

        // The merchandise request sends no merchandise id, so the full category list for the other
        // filters is offered.
        mMerchandiseFilter = result.findViewById(R.id.merchandise_filter);
        mMerchandiseFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(getActivity(),
                        getString(R.string.downloading_data),
                        getString(R.string.downloading_data_for_selected_filter),
                        CustomDialog.DIALOG_TYPE.LOADING);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                ViOroNetworkManager networkManager = ViOroNetworkManager.getInstance(getActivity());
                networkManager.getMerchandiseList(new ResultCallback<List<Merchandise>>() {
                    @Override
                    public void onSuccess(List<Merchandise> result) {
                        if (!isAdded()) return;
                        dialog.dismiss();

                        // In micro/macro mode only macro entries belong on this button, so entries
                        // whose getLivello() is 2 are removed from the downloaded list in place;
                        // other levels stay.
                        if (getResources().getBoolean(R.bool.has_micro_macro_cat)) {
                            Iterator<Merchandise> iterator = result.iterator();
                            while (iterator.hasNext()) {
                                Merchandise merchandise = iterator.next();
                                if (merchandise.getLivello() == 2) {
                                    iterator.remove();
                                }
                            }
                        }

                        Intent intent = new Intent(getActivity(), ListDialogActivity.class);
                        intent.putParcelableArrayListExtra("key_data",
                                (ArrayList<? extends Parcelable>) result);
                        startActivityForResult(intent, KEY_REQUEST_MERCHANDISE_FILTER);
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (!isAdded()) return;
                        dialog.showError(getString(R.string.error_network_problem));
                    }
                }, (mCommunityActive == null) ? null : mCommunityActive.getFilterName(),
                        (nationActiveFilter == null) ? null : nationActiveFilter
                                .getCodNazione(),
                        (provinceActiveFilter == null) ? null : provinceActiveFilter
                                .getSigla(),
                        (pavilionActiveFilter == null) ? null : pavilionActiveFilter
                                .getCodicePadiglione(),
                        (standActiveFilter == null) ? null : standActiveFilter.getCodiceStand(),
                        (pavilionActiveFilter != null && standActiveFilter != null) ?
                                pavilionActiveFilter.getCodicePadiglione() + "_" + standActiveFilter.getCodiceStand() : null);
            }
        });
        mMerchandiseFilter.setVisibility(getResources().getBoolean(R.bool
                .has_filter_by_merchandise) ? View.VISIBLE
                : View.GONE);
        // The micro button appears only when merchandise filtering and the micro/macro split are
        // both enabled.
        mMerchandiseMicroFilter = result.findViewById(R.id.merchandise_filter_micro);
        mMerchandiseMicroFilter.setVisibility((getResources().getBoolean(R.bool
                .has_filter_by_merchandise) && getResources().getBoolean(R.bool
                .has_micro_macro_cat)) ? View.VISIBLE
                : View.GONE);
        mMerchandiseMicroFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialog = new CustomDialog(getActivity(),
                        getString(R.string.downloading_data),
                        getString(R.string.downloading_data_for_selected_filter),
                        CustomDialog.DIALOG_TYPE.LOADING);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                ViOroNetworkManager networkManager = ViOroNetworkManager.getInstance(getActivity());
                networkManager.getMerchandiseList(new ResultCallback<List<Merchandise>>() {
                    @Override
                    public void onSuccess(List<Merchandise> result) {
                        if (!isAdded()) return;
                        dialog.dismiss();

                        Intent intent = new Intent(getActivity(), ListDialogActivity.class);
                        // Example: with macro getId() 7, entries whose getFatherMercId is 7 go
                        // into microData and the rest are dropped.
                        List<Merchandise> microData = new ArrayList<>();
                        // Only entries whose father id equals the selected macro category's
                        // getId() are offered. Opened with a micro category, no macro is set and
                        // that category's own father id is used.
                        int fatherId = (merchandiseActiveFilter != null) ? merchandiseActiveFilter.getId()
                                : microMerchandiseActiveFilter.getFatherMercId();
                        for (Merchandise merchandise : result) {
                            if (merchandise.getFatherMercId() == fatherId) {
                                microData.add(merchandise);
                            }
                        }

                        intent.putParcelableArrayListExtra("key_data",
                                (ArrayList<? extends Parcelable>) microData);
                        startActivityForResult(intent, KEY_REQUEST_MERCHANDISE_MICRO_FILTER);
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (!isAdded()) return;
                        dialog.showError(getString(R.string.error_network_problem));
                    }
                }, (mCommunityActive == null) ? null : mCommunityActive.getFilterName(),
                        (nationActiveFilter == null) ? null : nationActiveFilter
                                .getCodNazione(),
                        (provinceActiveFilter == null) ? null : provinceActiveFilter
                                .getSigla(),
                        (pavilionActiveFilter == null) ? null : pavilionActiveFilter
                                .getCodicePadiglione(),
                        (standActiveFilter == null) ? null : standActiveFilter.getCodiceStand(),
                        (pavilionActiveFilter != null && standActiveFilter != null) ?
                                pavilionActiveFilter.getCodicePadiglione() + "_" + standActiveFilter.getCodiceStand() : null);
            }
        });

        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);

        // A merchandise argument preselects a category before the first load; onFilter picks it up
        // when onLoadFinished runs.
        if (getArguments() != null) {
            // The argument is a micro category here; its parent is looked up by getFatherMercId
            // only to label the macro button, while merchandiseActiveFilter stays null, so
            // onFilter narrows by the micro id alone.
            if (getResources().getBoolean(R.bool.has_micro_macro_cat)) {
                microMerchandiseActiveFilter = getArguments().getParcelable
                        (KEY_MERCHANDISE_FILTER);
                if (microMerchandiseActiveFilter != null) {
                    List<Merchandise> fathers = DatabaseManager.getInstance(getContext())
                            .getMerchandiseById(microMerchandiseActiveFilter.getFatherMercId());
                    if (fathers != null && !fathers.isEmpty()) {
                        mMerchandiseFilter.setText(fathers.get(0).getDescriz());
                        mMerchandiseMicroFilter.setTextColor(getResources().getColor(android.R
                                .color.black));
                        mMerchandiseMicroFilter.setEnabled(true);
                        mMerchandiseMicroFilter.setText(microMerchandiseActiveFilter.getDescriz());
                    } else {
                        // If the parent category is not in the database, the argument is discarded
                        // and no merchandise filter applies.
                        microMerchandiseActiveFilter = null;
                        merchandiseActiveFilter = null;
                    }
                }
            } else {
                // Without the micro/macro split the argument is used directly as the single
                // merchandise filter.
                merchandiseActiveFilter = getArguments().getParcelable(KEY_MERCHANDISE_FILTER);
                if (merchandiseActiveFilter != null) {
                    mMerchandiseFilter.setText(merchandiseActiveFilter.getDescriz());
                }
            }
        }

        return result;
    }

    /**
     * Swaps the search box for the community icons: the search box fades out in 100 ms while
     * sliding 600 px right over 200 ms, and each icon slides in from 600 px over 200 ms, starting
     * 40 ms after the one before. With five views the last starts at 160 ms and ends at 360 ms.
     */
    private void showCommunities() {
        AnimationSet animationSet = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(1, 0);
        // ABSOLUTE values are pixels, so the 600 px slide covers a different share of the width on
        // each screen density.
        Animation translate = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation
                .ABSOLUTE, 600, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        alpha.setDuration(100);
        translate.setDuration(200);
        animationSet.addAnimation(alpha);
        animationSet.addAnimation(translate);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // View animations move only the drawing, so the search box is set GONE at the end
                // to stay hidden and free its space.
                mSearchView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSearchView.startAnimation(animationSet);
        // The badge disappears at once, without animation.
        mActiveCommunity.setVisibility(View.GONE);
        int offset = 0;
        for (View view : communitiesView) {
            Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 600, Animation
                    .ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            animation.setStartOffset(offset);
            animation.setDuration(200);
            view.startAnimation(animation);
            offset += 40;
        }
    }

    /**
     * Reverse of showCommunities: the icons slide out while the search view slides back in from
     * 600 px. Its fade-in uses the second half of the 200 ms move (offset 100 ms, duration 100
     * ms). The search view, and the active-community badge when the community section is on,
     * become VISIBLE only when the set ends.
     */
    private void showSearchView() {
        AnimationSet animationSet = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(0, 1);
        Animation translate = new TranslateAnimation(Animation.ABSOLUTE, 600, Animation.ABSOLUTE,
                0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        alpha.setDuration(100);
        alpha.setStartOffset(100);
        translate.setDuration(200);
        animationSet.addAnimation(alpha);
        animationSet.addAnimation(translate);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSearchView.setVisibility(View.VISIBLE);
                // Reads the resources through the badge view, as the callback runs after the
                // animation and does not need the fragment's resources.
                mActiveCommunity.setVisibility(mActiveCommunity.getResources().getBoolean(R.bool
                        .section_community_enabled) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSearchView.startAnimation(animationSet);
        int offset = 0;
        for (View view : communitiesView) {
            Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 600, Animation
                    .ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            animation.setStartOffset(offset);
            animation.setDuration(200);
            view.startAnimation(animation);
            offset += 40;
            // The interpolator returns 1 - input, which runs the 600 to 0 move backwards: at input
            // 0 the icon sits at 0 and at input 1 it is 600 px right, so the icons slide out.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return Math.abs(input - 1);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In questo modo impedisco il focus sulla SearchView.
        mExhibitorsMainLayout.requestFocus();
    }

    /**
     * Builds the visible list from mTotalExhibitors in fixed steps: community, macro merchandise,
     * micro merchandise, hall, booth, province or else nation, then the search text. Each step
     * only removes rows, so their order does not change the result; it does nothing before the
     * first load.
     */
    private void onFilter() {
        if (mTotalExhibitors == null) return;
        List<ExhibitorSmall> result = new ArrayList<>(mTotalExhibitors.size());

        // TUTTI copies the full list so that the iterator removals below never change
        // mTotalExhibitors.
        if (mCommunityActiveFilter == CommunityUtils.TUTTI) {
            result = new ArrayList<>(mTotalExhibitors);
        } else {
            for (ExhibitorSmall exhibitorSmall : mTotalExhibitors) {
                // With a community selected, rows whose getCommunities is null are left out.
                if (exhibitorSmall.getCommunities() == null) continue;
                // Whole comma-separated tokens are compared, e.g. "A,B" matches the filter name
                // "B" but "AB" does not.
                List<String> comm = Arrays.asList(exhibitorSmall.getCommunities().split(","));
                // mCommunityActive is non-null here, as every shown place that sets SELECTED also
                // sets a community.
                if (comm.contains(mCommunityActive.getFilterName())) {
                    result.add(exhibitorSmall);
                }
            }
        }

        // Matches the category's getId() as a whole token of getMerchandiseList, e.g. id 7 keeps
        // "3,7,12" and drops "17".
        if (merchandiseActiveFilter != null) {
            Iterator<ExhibitorSmall> iterator = result.iterator();
            while (iterator.hasNext()) {
                ExhibitorSmall exhibitorSmall = iterator.next();
                List<String> exhibitorIds = Arrays.asList(exhibitorSmall.getMerchandiseList()
                        .split(","));
                if (!exhibitorIds.contains(String.valueOf(merchandiseActiveFilter.getId()))) {
                    iterator.remove();
                }
            }
        }

        // Runs after the macro step, so when both are set a row must list both ids.
        if (microMerchandiseActiveFilter != null) {
            Iterator<ExhibitorSmall> iterator = result.iterator();
            while (iterator.hasNext()) {
                ExhibitorSmall exhibitorSmall = iterator.next();
                List<String> exhibitorIds = Arrays.asList(exhibitorSmall.getMerchandiseList()
                        .split(","));
                if (!exhibitorIds.contains(String.valueOf(microMerchandiseActiveFilter.getId()))) {
                    iterator.remove();
                }
            }
        }

        // Stand tokens have the form hall_booth; a row stays if any token starts with the hall
        // code plus "_", e.g. hall "B" keeps "B_14" but not "AB_14".
        if (pavilionActiveFilter != null) {
            Iterator<ExhibitorSmall> iterator = result.iterator();
            while (iterator.hasNext()) {
                ExhibitorSmall exhibitorSmall = iterator.next();
                List<String> stands = Arrays.asList(exhibitorSmall.getStandList().split(","));
                // Splitting an empty string gives one empty token, which fails the prefix test, so
                // rows with no stands are removed through the loop.
                if (stands.isEmpty()) {
                    iterator.remove();
                } else {
                    boolean found = false;
                    for (String stand : stands) {
                        if (stand.startsWith(pavilionActiveFilter.getCodicePadiglione() + "_")) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        iterator.remove();
                    }
                }
            }
        }

        // Suffix test on "_" plus the booth code: booth "12" keeps "A_12" and "C_12" but not
        // "A_112"; the hall step narrows it to one hall when both are set.
        if (standActiveFilter != null) {
            Iterator<ExhibitorSmall> iterator = result.iterator();
            while (iterator.hasNext()) {
                ExhibitorSmall exhibitorSmall = iterator.next();
                if (TextUtils.isEmpty(exhibitorSmall.getStandList())) {
                    iterator.remove();
                } else {
                    List<String> stands = Arrays.asList(exhibitorSmall.getStandList().split(","));
                    boolean found = false;
                    for (String stand : stands) {
                        if (stand.endsWith("_" + standActiveFilter.getCodiceStand())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        iterator.remove();
                    }
                }
            }
        }

        // Province takes precedence over nation, and region is never matched here; it only narrows
        // the province choices offered. The row's value is upper-cased, e.g. "mi" matches sigla
        // "MI".
        if (provinceActiveFilter != null) {
            Iterator<ExhibitorSmall> iterator = result.iterator();
            while (iterator.hasNext()) {
                ExhibitorSmall next = iterator.next();
                if (TextUtils.isEmpty(next.getProvincia())) {
                    iterator.remove();
                    continue;
                }
                if (!next.getProvincia().toUpperCase(Locale.US).equals(provinceActiveFilter
                        .getSigla())) {
                    iterator.remove();
                }
            }
        } else if (nationActiveFilter != null) {
            Iterator<ExhibitorSmall> iterator = result.iterator();
            while (iterator.hasNext()) {
                ExhibitorSmall next = iterator.next();
                if (TextUtils.isEmpty(next.getStato())) {
                    iterator.remove();
                    continue;
                }
                if (!next.getStato().toUpperCase(Locale.US).equals(nationActiveFilter
                        .getCodNazione())) {
                    iterator.remove();
                }
            }
        }

        // Spaces are removed and case folded on both sides, e.g. query "ab c" becomes "ABC" and
        // matches the name "Xab Co", folded to "XABCO".
        String key = mSearchView.getQuery().toString().toUpperCase(Locale.US).replace(" ", "");
        if (!TextUtils.isEmpty(key)) {
            Iterator<ExhibitorSmall> iterator = result.iterator();
            while (iterator.hasNext()) {
                ExhibitorSmall next = iterator.next();
                String ragsoc = next.getRagSoc().toUpperCase(Locale.US).replace(" ", "");
                if (!ragsoc.contains(key)) {
                    iterator.remove();
                }
            }
        }
        // A new adapter is built each time, holding the community state it needs to choose each
        // row's icon.
        ExhibitorsAdapter adapter = new ExhibitorsAdapter(getActivity(), result,
                mCommunityActiveFilter, mCommunityActive);
        mExhibitorsList.setAdapter(adapter);
        // With no rows the empty layout replaces the list.
        if (result.size() == 0) {
            mEmptyListLayout.setVisibility(View.VISIBLE);
            mExhibitorsList.setVisibility(View.GONE);
        } else {
            mEmptyListLayout.setVisibility(View.GONE);
            mExhibitorsList.setVisibility(View.VISIBLE);
        }
        // A filter change closes an open panel so the results can be seen, unless touch on the
        // panel is disabled.
        if (mSlidingUpPanelLayout.isTouchEnabled()) {
            if (mSlidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState
                    .COLLAPSED) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CANCELED results are processed; any other result code returns without
        // changing a filter.
        if (resultCode != Activity.RESULT_CANCELED) return;
        switch (requestCode) {
            case KEY_REQUEST_NATION_FILTER:
                // With no data intent the filter and labels are left unchanged.
                if (data != null) {
                    Nation nation = data.getParcelableExtra("key_data");
                    nationActiveFilter = nation;
                    mCountryFilter.setText(nation.getNomeNazione());
                    // Region or province picking opens only for the nation code "IT" and only when
                    // has_exhibitor_region_province is true; any other nation disables both.
                    if (nation.getCodNazione().toUpperCase(Locale.US).equals("IT") &&
                            getResources().getBoolean(R.bool.has_exhibitor_region_province)) {
                        // With regions, the region button opens and province waits for a region;
                        // without them, province opens directly. Either way both previous choices
                        // are cleared.
                        if (getResources().getBoolean(R.bool.has_exhibitor_region)) {
                            mRegionFilter.setTextColor(getResources().getColor(android.R.color
                                    .black));
                            mRegionFilter.setEnabled(true);
                            mRegionFilter.setText(getString(R.string.region_upper));
                            regionActiveFilter = null;
                            mProvinceFilter.setTextColor(getResources().getColor(android.R.color
                                    .darker_gray));
                            mProvinceFilter.setText(getString(R.string.province_upper));
                            mProvinceFilter.setEnabled(false);
                            provinceActiveFilter = null;
                        } else {
                            mRegionFilter.setTextColor(getResources().getColor(android.R.color
                                    .darker_gray));
                            mRegionFilter.setText(getString(R.string.region_upper));
                            mRegionFilter.setEnabled(false);
                            regionActiveFilter = null;
                            mProvinceFilter.setTextColor(getResources().getColor(android.R.color
                                    .black));
                            mProvinceFilter.setEnabled(true);
                            mProvinceFilter.setText(getString(R.string.province_upper));
                            provinceActiveFilter = null;
                        }
                        mSlidingUpPanelLayout.setTouchEnabled(true);
                    } else {
                        mRegionFilter.setTextColor(getResources().getColor(android.R.color
                                .darker_gray));
                        mRegionFilter.setText(getString(R.string.region_upper));
                        mRegionFilter.setEnabled(false);
                        mProvinceFilter.setTextColor(getResources().getColor(android.R.color
                                .darker_gray));
                        mProvinceFilter.setText(getString(R.string.province_upper));
                        mProvinceFilter.setEnabled(false);
                        provinceActiveFilter = null;
                        mSlidingUpPanelLayout.setTouchEnabled(true);
                    }
                    onFilter();
                }
                break;
            // A new region enables the province button and clears the earlier province, which
            // could belong to another region.
            case KEY_REQUEST_REGION_FILTER:
                if (data != null) {
                    Region region = data.getParcelableExtra("key_data");
                    regionActiveFilter = region;
                    mRegionFilter.setText(region.getRegione());
                    mProvinceFilter.setTextColor(getResources().getColor(android.R.color.black));
                    mProvinceFilter.setEnabled(true);
                    mProvinceFilter.setText(getString(R.string.province_upper));
                    provinceActiveFilter = null;
                    mSlidingUpPanelLayout.setTouchEnabled(true);
                    onFilter();
                }
                break;
            // The province replaces the nation in onFilter's location step.
            case KEY_REQUEST_PROVINCE_FILTER:
                if (data != null) {
                    Province province = data.getParcelableExtra("key_data");
                    provinceActiveFilter = province;
                    mProvinceFilter.setText(province.getProvincia());
                    mSlidingUpPanelLayout.setTouchEnabled(true);
                    onFilter();
                }
                break;
            // A hall choice enables the booth button; a booth chosen before is kept.
            case KEY_REQUEST_PAVILION_FILTER:
                if (data != null) {
                    Pavilion pavilion = data.getParcelableExtra("key_data");
                    pavilionActiveFilter = pavilion;
                    mPavilionFilter.setText(pavilion.getNomePadiglione());
                    mStandListFilter.setTextColor(getResources().getColor(android.R.color.black));
                    mStandListFilter.setEnabled(true);
                    mSlidingUpPanelLayout.setTouchEnabled(true);
                    onFilter();
                }
                break;
            case KEY_REQUEST_STAND_FILTER:
                if (data != null) {
                    Stand stand = data.getParcelableExtra("key_data");
                    standActiveFilter = stand;
                    mStandListFilter.setText(stand.getNomeStand());
                    mSlidingUpPanelLayout.setTouchEnabled(true);
                    onFilter();
                }
                break;
            // In micro/macro mode a new macro category clears the micro choice and resets its
            // label, since the old micro may belong to another parent.
            case KEY_REQUEST_MERCHANDISE_FILTER:
                if (data != null) {
                    if (getResources().getBoolean(R.bool.has_micro_macro_cat)) {
                        Merchandise merchandise = data.getParcelableExtra("key_data");
                        merchandiseActiveFilter = merchandise;
                        mMerchandiseFilter.setText(merchandise.getDescriz());
                        mMerchandiseMicroFilter.setTextColor(getResources().getColor(android.R
                                .color.black));
                        mMerchandiseMicroFilter.setEnabled(true);
                        mMerchandiseMicroFilter.setText(
                                getResources().getString(R.string.merchandise_filter_micro));
                        microMerchandiseActiveFilter = null;
                        mSlidingUpPanelLayout.setTouchEnabled(true);
                    } else {
                        Merchandise merchandise = data.getParcelableExtra("key_data");
                        merchandiseActiveFilter = merchandise;
                        mMerchandiseFilter.setText(merchandise.getDescriz());
                        mMerchandiseMicroFilter.setTextColor(getResources().getColor(android.R
                                .color.black));
                        mMerchandiseMicroFilter.setEnabled(true);
                        mSlidingUpPanelLayout.setTouchEnabled(true);
                    }
                    onFilter();
                }
                break;
            // The micro choice is applied together with any macro choice already set.
            case KEY_REQUEST_MERCHANDISE_MICRO_FILTER:
                if (data != null) {
                    Merchandise merchandise = data.getParcelableExtra("key_data");
                    microMerchandiseActiveFilter = merchandise;
                    mMerchandiseMicroFilter.setText(merchandise.getDescriz());
                    mSlidingUpPanelLayout.setTouchEnabled(true);
                    onFilter();
                }
                break;
        }
    }

    private TextView mCountryFilter;
    private TextView mRegionFilter;
    private TextView mProvinceFilter;
    private TextView mPavilionFilter;
    private TextView mStandListFilter;
    private TextView mMerchandiseFilter;
    private TextView mMerchandiseMicroFilter;
    private SearchView mSearchView;
    private TextView mActiveCommunity;
    private ListView mExhibitorsList;
    private View mExhibitorsMainLayout;
    /**
     * Shown by onFilter in place of the list when no rows pass the filters.
     */
    @BindView(R.id.empty_layout)
    View mEmptyListLayout;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    /**
     * Full list from the loader, sorted in place by onLoadFinished; null until the first load,
     * which makes onFilter return early.
     */
    private List<ExhibitorSmall> mTotalExhibitors;
    /**
     * The active filter fields; null means that filter is off. The filter buttons read them to
     * narrow their network requests and onFilter reads them to narrow the list.
     */
    private Nation nationActiveFilter;
    private Region regionActiveFilter;
    private Province provinceActiveFilter;
    private Pavilion pavilionActiveFilter;
    private Stand standActiveFilter;
    private Merchandise merchandiseActiveFilter;
    private Merchandise microMerchandiseActiveFilter;
    /**
     * TUTTI goes with a null mCommunityActive and SELECTED with a non-null one; every shown
     * assignment sets both together.
     */
    private CommunityUtils mCommunityActiveFilter = CommunityUtils.TUTTI;
    private Community mCommunityActive = null;

    /**
     * Picking an icon hides the icons, updates the community state and badge, and refilters.
     */
    private View.OnClickListener communityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSearchView();
            AutoResizeTextView communityView = (AutoResizeTextView) v;
            // A null tag marks the tutti view, which returns to the "all communities" state and
            // its icon.
            if (communityView.getTag() == null) {
                mCommunityActiveFilter = CommunityUtils.TUTTI;
                mCommunityActive = null;
                mActiveCommunity.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.community_all, 0, 0);
            } else {
                mCommunityActiveFilter = CommunityUtils.SELECTED;
                Community community = (Community) communityView.getTag();
                mCommunityActive = community;
                mActiveCommunity.setCompoundDrawablesWithIntrinsicBounds(null, community.getIcon
                        (getContext()), null, null);
            }
            onFilter();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tracking
        if (isAdded()) {
            Tracker tracker = ((ViOroApplication) getActivity().getApplication())
                    .getDefaultTracker();
            // Build and send an Event.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Espositore")
                    .setAction("Lista espositori")
                    .build());

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Espositore / Lista espositori");

            FirebaseAnalytics firebaseTracker = ((ViOroApplication) getActivity().getApplication())
                    .getFirebaseTracker();
            firebaseTracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

        // Set before the first load so the first onFilter already uses the community.
        if (getArguments() != null) {
            Community community = getArguments().getParcelable(KEY_COMMUNITY_FILTER);
            if (community != null) {
                mCommunityActiveFilter = CommunityUtils.SELECTED;
                mCommunityActive = community;
                mActiveCommunity.setCompoundDrawablesWithIntrinsicBounds(null, community.getIcon
                        (getContext()), null, null);
            }
        }
        // Loader id 1002 is reused in saveExhibitors, so that call finds this same loader;
        // forceLoad shows the stored rows at once, before any download finishes.
        getLoaderManager().initLoader(1002, null, this).forceLoad();
        // -1 marks that the list was never downloaded.
        final long lastRefresh = UserDataManager.getLastExhibitorsRefresh(getActivity());
        final long now = System.currentTimeMillis();
        // The wait dialog is built on every call but shown only on a first run, when there are no
        // stored rows to show.
        mDialog = new CustomDialog(getActivity(), getString(R.string.waiting), getString(R.string
                .downloading_exhibitors_data),
                CustomDialog.DIALOG_TYPE.INFO);
        if (lastRefresh == -1) {
            // Se non ho mai scaricato gli espositori allora mostro un loader.
            mDialog.show();
        }

        // Ogni 10 min faccio il refresh.
        if (now - lastRefresh > REFRESH_MINIMUM_INTERVAL || lastRefresh == -1) {
            // Example: a refresh 5 minutes ago gives 300000, below 600000, so no request; 11
            // minutes gives 660000 and a download starts.
            ViOroNetworkManager networkManager = ViOroNetworkManager.getInstance(getActivity());
            networkManager.getExhibitorList(new ResultCallback<List<ExhibitorSmall>>() {
                @Override
                public void onSuccess(List<ExhibitorSmall> result) {
                    if (!isAdded()) return;
                    // The stored time is the moment the request began, not when it finished.
                    UserDataManager.saveLastExhibitorsRefresh(now, getActivity());
                    saveExhibitors(result);
                }

                @Override
                public void onError(int errorCode) {
                    if (!isAdded()) return;
                    // Only the first-run wait dialog reports a failure; a later background refresh
                    // fails without showing anything.
                    if (mDialog.isShowing()) {
                        mDialog.showError(getString(R.string.error_network_problem));
                    }
                }
            });
        }
    }

    /**
     * Downloads full records one at a time: each success stores the record and calls itself with
     * pos + 1, and the chain ends when pos equals the list size. For three items the calls run pos
     * 0, 1, 2 and stop at 3; a failure retries the same pos every 10 s without limit.
     */
    private void downloadAllExhibitorFull(final List<ExhibitorSmall> exhibitorSmalls, final
    int pos) {
        if (pos == exhibitorSmalls.size()) return;
        // The log shows 1-based positions, e.g. pos 0 of 3 is "1/3".
        Log.d(TAG, "Downloading ehixibitor " + (pos + 1) + "/" + exhibitorSmalls.size());
        ViOroNetworkManager networkManager = ViOroNetworkManager.getInstance(getActivity());
        networkManager.getExhibitorInfo(exhibitorSmalls.get(pos).getCodiceCatalogo(), new
                ResultCallback<ExhibitorFull>() {
                    @Override
                    public void onSuccess(ExhibitorFull result) {
                        if (!ExhibitorsFragment.this.isAdded()) return;
                        DatabaseManager.getInstance(getActivity()).addExhibitorFull(result);
                        Log.d(TAG, "Downloaded ehixibitor " + (pos + 1) +
                                "/" + exhibitorSmalls.size());
                        downloadAllExhibitorFull(exhibitorSmalls, pos + 1);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Retry the same exhibitor after 10 seconds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadAllExhibitorFull(exhibitorSmalls, pos);
                            }
                        }, 10000);
                    }
                });
    }

    /**
     * The database rewrite runs off the main thread, then the loader reloads on the main thread so
     * the new rows reach onLoadFinished and onFilter.
     */
    private void saveExhibitors(final List<ExhibitorSmall> data) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Delete the old data and write the new one.
                DatabaseManager.getInstance(getActivity()).rewriteAllExhibitorSmall(data);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (!ExhibitorsFragment.this.isAdded()) return;
                // Skipped once the fragment is detached, since its loader manager can no longer be
                // used.
                getLoaderManager().initLoader(1002, null, ExhibitorsFragment.this).forceLoad();
            }
        };
        task.execute();
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.exhibitors_upper);
    }

    @Override
    public Loader<List<ExhibitorSmall>> onCreateLoader(int id, Bundle args) {
        // A new ExhibitorsAsyncLoader per loader id delivers the stored ExhibitorSmall rows to
        // onLoadFinished.
        return new ExhibitorsAsyncLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<ExhibitorSmall>> loader, List<ExhibitorSmall> data) {
        // The field and the argument are the same list object, so sorting below also sorts
        // mTotalExhibitors.
        mTotalExhibitors = data;
        // An empty result keeps the first-run dialog open until the download is saved and the
        // reload brings rows.
        if (!data.isEmpty()) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        Collections.sort(data, new Comparator<ExhibitorSmall>() {
            @Override
            public int compare(ExhibitorSmall lhs, ExhibitorSmall rhs) {
                // String.compareTo is case-sensitive, so upper-case names come first, e.g. "Zeta"
                // before "alfa".
                return lhs.getRagSoc().compareTo(rhs.getRagSoc());
            }
        });
        onFilter();
    }

    @Override
    public void onLoaderReset(Loader<List<ExhibitorSmall>> loader) {
    }

    /**
     * Returns true when the press is handled here: while panel touch is disabled the press is
     * consumed, and an expanded panel is collapsed. Otherwise false lets the activity act.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (!mSlidingUpPanelLayout.isTouchEnabled()) {
            return true;
        }
        if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }
        return false;
    }

    /**
     * Returns getMercId, not the getId that onFilter matches: the micro choice in micro/macro
     * mode, else the single merchandise choice, or null when none is set. The filter buttons send
     * it as a string.
     */
    public Integer getMerchIdForAPI() {
        if (getResources().getBoolean(R.bool.has_micro_macro_cat)) {
            return (microMerchandiseActiveFilter != null) ?
                    microMerchandiseActiveFilter.getMercId() : null;
        } else {
            return (merchandiseActiveFilter != null) ? merchandiseActiveFilter.getMercId() : null;
        }
    }

    /**
     * Binds the filtered rows to adapter_exhibitors views, adding each row's community icon and
     * VIP mark.
     */
    private static class ExhibitorsAdapter extends BaseAdapter {

        private Context mContext;
        private List<ExhibitorSmall> mExhibitors;
        private CommunityUtils mActiveFilter;
        private Community mActiveCommunity;

        public ExhibitorsAdapter(Context context, List<ExhibitorSmall> exhibitors,
                                 CommunityUtils activeFilter, Community activeCommunity) {
            this.mContext = context;
            this.mExhibitors = exhibitors;
            this.mActiveFilter = activeFilter;
            this.mActiveCommunity = activeCommunity;
        }

        @Override
        public int getCount() {
            return mExhibitors.size();
        }

        @Override
        public Object getItem(int position) {
            return mExhibitors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so it changes whenever the filtered list changes.
            return position;
        }

        /**
         * Replaces the row list that getCount, getItem and getView read.
         */
        public void setExhibitors(List<ExhibitorSmall> exhibitors) {
            this.mExhibitors = exhibitors;
        }

        /**
         * Recycles views through ViewHolder: a new view is inflated and its children looked up
         * once, then reused views give the holder back from their tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                result = LayoutInflater.from(mContext).inflate(R.layout.adapter_exhibitors, parent,
                        false);
                holder.name = result.findViewById(R.id.exhibitor_name);
                holder.address = result
                        .findViewById(R.id.exhibitor_address);
                holder.community = result.findViewById(R.id.exhibitor_community);
                holder.highlighted = result.findViewById(R.id.exhibitor_highlighted);

                // Visibility is set when the view is created and again on each bind below.
                holder.community.setVisibility(mContext.getResources().getBoolean(R.bool
                        .section_community_enabled) ? View.VISIBLE : View.GONE);

                result.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ExhibitorSmall exhibitor = mExhibitors.get(position);
            holder.name.setText(exhibitor.getRagSoc());
            // Full form is "<address> - <city> (<state>)"; without the region/province setting
            // only getStato is shown.
            if (result.getContext().getResources().getBoolean(R.bool.has_exhibitor_region_province)) {
                holder.address.setText(
                        exhibitor.getIndirizzo() + " - " + exhibitor.getCitta() + " (" +
                                exhibitor.getStato() + ")");
            } else {
                holder.address.setText(
                        exhibitor.getStato());
            }
            holder.highlighted.setVisibility(exhibitor.isVip() ? View.VISIBLE : View.GONE);
            // The drawable is found by the name "logo_vip_" plus getVip() in a fixed package;
            // Resources.getIdentifier returns 0 when no such drawable exists.
            if (exhibitor.isVip()) {
                holder.highlighted.setImageResource(mContext.getResources()
                        .getIdentifier("logo_vip_" + exhibitor.getVip(), "drawable",
                                "it.iegexpo.sig"));
            }

            // Transition names need API 21; prefixing the position makes them unique per row, e.g.
            // row 3 gets "3" plus the shared string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.name.setTransitionName(position + mContext.getString(R.string
                        .transition_to_exhibitor_full_name));
                holder.address.setTransitionName(position + mContext.getString(R.string
                        .transition_to_exhibitor_full_address));
            }
            if (result.getContext().getResources().getBoolean(R.bool.section_community_enabled)) {
                holder.community.setVisibility(View.VISIBLE);

                Community community = null;
                // In the all-communities state a row shows the icon of the first community in its
                // list; with a community selected every row shows that community's icon.
                if (mActiveFilter == CommunityUtils.TUTTI) {
                    if (exhibitor.getCommunities() != null) {
                        List<String> communitiesList = Arrays.asList(exhibitor.getCommunities()
                                .split(","));
                        community = DatabaseManager.getInstance(mContext).getCommunity
                                (communitiesList.get(0));
                    }
                } else {
                    community = mActiveCommunity;
                }

                if (community != null) {
                    holder.community.setBackground(community.getIcon(mContext));
                } else {
                    // Rows with no community, or whose first community is not found, show the
                    // generic all-communities icon.
                    holder.community.setBackgroundResource(R.drawable.community_all);
                }
            } else {
                holder.community.setVisibility(View.GONE);
            }

            return result;
        }

        /**
         * Child views of one row, kept in the row view's tag so recycled rows skip findViewById.
         */
        static class ViewHolder {
            TextView name;
            TextView address;
            View community;
            ImageView highlighted;
        }
    }

}
