/*
 * Lists every community from the database in a grid and reports taps so MainActivity can open the
 * detail pager. onCreateView binds views with ButterKnife and calls initUi, which sets the column
 * count from an integer resource and attaches a CommunityListAdapter. onActivityCreated logs the
 * screen to both analytics trackers. A row tap passes from the holder's SimpleClickListener to the
 * adapter and then to this fragment's onItemClick, which posts the community's position on the
 * default EventBus. The binding made in onCreateView is released in onDestroyView.
 */
package com.dravonor.android.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.omnys.recyclerview.utils.ClickableViewHolderV2;
import com.dravonor.android.BuildConfig;
import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.ViOroApplication;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Community;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommunityFragment extends CustomActionBarFragment implements ClickableViewHolderV2.SimpleClickViewHolderInterface<Community>{
    private static final String TAG = "CommunityFragment";


    /**
     * ButterKnife.bind fills this field in onCreateView; it is not usable before that or after
     * unbind.
     */
    @BindView(R.id.community_list) RecyclerView mCommunityList;

    Unbinder unbinder;

    public CommunityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        // Must run before initUi, which uses mCommunityList.
        unbinder = ButterKnife.bind(this, view);

        initUi();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((ViOroApplication) getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Info")
                .setAction("Community")
                .build());


        Bundle params= new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Info / Community");

        ((ViOroApplication) getActivity().getApplication()).getFirebaseTracker().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }


    private void initUi() {
        // The column count comes from an integer resource, so it can differ between resource
        // configurations.
        int columns = getResources().getInteger(R.integer.community_list_columns);
        mCommunityList.setLayoutManager(new GridLayoutManager(getContext(), columns));


        // This is the same query the detail pager uses, so both screens list the communities in
        // the same order.
        List<Community> communities = DatabaseManager.getInstance(getContext()).getCommunities();


        CommunityListAdapter communityListAdapter = new CommunityListAdapter( communities, this);

        mCommunityList.setAdapter(communityListAdapter);
    }


    @Override
    public String getActionBarTitle() {
        return getString(R.string.community);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override public void onItemClick(Community data) {
        // The community's stored position is sent rather than its adapter row.
        // CommunityDetailFragment treats its KEY_COMMUNITY argument as an index into
        // getCommunities().
        EventBus.getDefault().post(new MainActivity.EventTransactToCommunityDetailFragment(data.getPosition()));
    }


    /**
     * The adapter is its own click target: each holder's SimpleClickListener reports to the
     * adapter, which forwards to the listener given at construction, here the fragment.
     */
    protected class CommunityListAdapter extends RecyclerView.Adapter<CommunityListAdapter.ViewHolder> implements ClickableViewHolderV2.SimpleClickViewHolderInterface<Community>{

        private List<Community> mCommunityList;
        private ClickableViewHolderV2.SimpleClickViewHolderInterface<Community>mClickListener;

        public CommunityListAdapter(List<Community> communityList, ClickableViewHolderV2.SimpleClickViewHolderInterface<Community> clickListener) {
            mCommunityList = communityList;
            mClickListener = clickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.adapter_community_list, parent, false);
            return new ViewHolder(view, new ClickableViewHolderV2.SimpleClickListener<Community>(this));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            Community data = mCommunityList.get(position);
            holder.bind(data);
            holder.mCommunityIcon.setImageDrawable( data.getBigIcon(getContext()) );

            // Holders are recycled, so visibility is set in both branches; otherwise a reused row
            // could keep the state set for an earlier item.
            if( getResources().getBoolean(R.bool.section_community_list_show_name)) {
                holder.mCommunityName.setText(getResources().getIdentifier(data.getNameRes(), "string", BuildConfig.APPLICATION_ID));
                holder.mCommunityName.setVisibility(View.VISIBLE);
            }
            else{
                holder.mCommunityName.setVisibility(View.GONE);
            }

            if(getResources().getBoolean(R.bool.section_community_list_show_subtitle)) {
                holder.mCommunitySubtitle.setText(getResources().getIdentifier(data.getSubtitleRes(), "string", BuildConfig.APPLICATION_ID));
                holder.mCommunitySubtitle.setVisibility(View.VISIBLE);
            }
            else{
                holder.mCommunitySubtitle.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return mCommunityList.size();
        }

        @Override
        public void onItemClick(Community data) {
            // Forwards the tapped community unchanged to the listener given at construction.
            mClickListener.onItemClick(data);
        }


        protected class ViewHolder extends ClickableViewHolderV2<Community>{

            @BindView(R.id.community_icon) ImageView mCommunityIcon;
            @BindView(R.id.community_name) TextView mCommunityName;
            @BindView(R.id.community_subtitle) TextView mCommunitySubtitle;

            public ViewHolder(View itemView, ClickViewHolderInterface<Community> listener) {
                super(itemView, listener);
                // Binding after super fills the three @BindView fields from this row's view.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
