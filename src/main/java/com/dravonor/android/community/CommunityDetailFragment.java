/*
 * Shows every community from the database in a swipeable pager, one SingleCommunityIconFragment
 * per page, and lets each page move the pager or open other screens through the default EventBus.
 * The outer fragment builds the pager from DatabaseManager.getCommunities() and may jump to the
 * page index passed in its KEY_COMMUNITY argument. The adapter hands each page its Community and
 * whether to show its left and right arrows. Arrow taps post private move events that the outer
 * fragment handles only between onStart and onStop. The exhibitors button and the event-filter
 * labels post MainActivity navigation events, and all text, colours and links come from resource
 * names stored on each Community.
 */
package com.dravonor.android.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravonor.android.BuildConfig;
import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Community;
import com.dravonor.android.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommunityDetailFragment extends CustomActionBarFragment {

    public static final String KEY_COMMUNITY = "key_community";
    private static final String TAG = "CommunityDetailFragment";
    /**
     * Set in onCreateView and used by onActivityCreated and both move handlers, so those rely on
     * the view having been created first.
     */
    private ViewPager mViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_details_pager, container, false);

        // The list order fixes the page order: page i shows communityList.get(i), and the
        // KEY_COMMUNITY argument and the move events are all read as indexes into this list.
        List<Community> communityList = DatabaseManager.getInstance(getContext()).getCommunities();

        mViewPager = view.findViewById(R.id.view_pager);

        mViewPager.setAdapter(new CommunityDetailPagerAdapter(getChildFragmentManager(), communityList));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mViewPager exists. The argument is a page index, not an id,
        // and getInt returns 0 when the key is absent, so such a Bundle opens the first page.
        if (getArguments() != null) {
            int communityToMoveTo = getArguments().getInt(CommunityDetailFragment.KEY_COMMUNITY);
            mViewPager.setCurrentItem(communityToMoveTo);
        }
    }

    public CommunityDetailFragment() {
    }


    @Override public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the move events posted by the pages
        // are acted on only while this fragment is started, and the bus drops its reference to a
        // stopped fragment.
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.community);
    }


    /**
     * Called by EventBus when a page's left arrow is tapped. The arrow is hidden on page 0, and
     * ViewPager clamps an index of -1 to 0, so the pager stays in range.
     */
    public void onEvent(OnMoveLeftEvent e){
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }


    /**
     * Called for the right arrow, which is hidden on the last page; ViewPager clamps an index past
     * the end to the last page.
     */
    public void onEvent(OnMoveRightEvent e){
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }


    /**
     * getCount and getItem both read the list given at construction, so its size must not change
     * while the pager shows it unless the adapter is notified.
     */
    private static class CommunityDetailPagerAdapter extends FragmentStatePagerAdapter{
        private List<Community> mCommunityList;

        public CommunityDetailPagerAdapter(FragmentManager fm, List<Community> communityList) {
            super(fm);
            mCommunityList = communityList;
        }

        @Override
        public Fragment getItem(int position) {
            // The page's data goes into its arguments rather than fields, so
            // FragmentStatePagerAdapter can recreate the page from its saved state.
            Bundle bundle = new Bundle();
            bundle.putParcelable(SingleCommunityIconFragment.COMMUNITY_KEY, mCommunityList.get(position));
            // With three communities, position 0 gets left false and right true, position 1 gets
            // both true, and position 2 gets left true and right false. A single community gets
            // both false.
            bundle.putBoolean(SingleCommunityIconFragment.LEFT_ARROW_KEY, position != 0);
            bundle.putBoolean(SingleCommunityIconFragment.RIGHT_ARROW_KEY, position != mCommunityList.size() - 1);

            SingleCommunityIconFragment fragment = new SingleCommunityIconFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mCommunityList.size();
        }
    }

    /**
     * Marker events that carry no data. They are private to this class, so only the pages defined
     * here post them and only the handlers above receive them.
     */
    private static class OnMoveLeftEvent {}
    private static class OnMoveRightEvent{}


    /**
     * Page showing one community. Views are looked up and click listeners attached in
     * onCreateView, while content is filled in onActivityCreated from the same COMMUNITY_KEY
     * argument, so both steps need the Bundle set by the adapter.
     */
    public static class SingleCommunityIconFragment extends Fragment{

        public static final String COMMUNITY_KEY = "community_key";
        public static final String LEFT_ARROW_KEY = "LEFT_ARROW_KEY";
        public static final String RIGHT_ARROW_KEY = "RIGHT_ARROW_KEY";

        private View mLeftArrow;
        private ImageView mIconDrawable;
        private TextView mCommTitle;
        private TextView mCommSubtitle;
        private View mRightArrow;
        private TextView mText;
        private Button mExternalLinkButton;
        private View mEventCategoriesDivider;
        private View mEventCategoriesHeader;
        private LinearLayout mEventCategoriesLayout;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_single_community, container, false);
            // Declared final so the exhibitors click listener can capture it.
            final Community community = getArguments().getParcelable(COMMUNITY_KEY);

            mLeftArrow = view.findViewById(R.id.left_arrow);
            mLeftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new OnMoveLeftEvent());
                }
            });

            mIconDrawable = view.findViewById(R.id.community_drawable);

            mCommTitle = view.findViewById(R.id.community_title);
            mCommSubtitle = view.findViewById(R.id.commuinty_subtitle);
            mRightArrow = view.findViewById(R.id.right_arrow);
            mRightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new OnMoveRightEvent());
                }
            });

            mText = view.findViewById(R.id.commuinty_text);
            Button exhibitorsButton = view.findViewById(R.id.exhibitors_of_this_community);
            // GONE rather than INVISIBLE, so the layout closes the gap when the community has no
            // exhibitors.
            exhibitorsButton.setVisibility( community.isHasExhibitors() ? View.VISIBLE : View.GONE  ) ;
            exhibitorsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks MainActivity to open the exhibitors screen for this community; the
                    // first constructor argument is passed as null.
                    EventBus.getDefault().post(new MainActivity.EventTransactToExhibitorsFragment(null, community));
                }
            });

            mExternalLinkButton = view.findViewById(R.id.external_link_button);

            mEventCategoriesDivider = view.findViewById(R.id.event_categories_divider);
            mEventCategoriesHeader= view.findViewById(R.id.event_categories_header);
            mEventCategoriesLayout = view.findViewById(R.id.event_categories_layout);

            return view;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Community community = getArguments().getParcelable(COMMUNITY_KEY);

            // A hidden arrow takes no taps, so the move handlers are reached only from pages that
            // have a neighbour on that side; INVISIBLE keeps the arrow's space in the layout.
            mLeftArrow.setVisibility( getArguments().getBoolean(LEFT_ARROW_KEY) ? View.VISIBLE: View.INVISIBLE);
            mRightArrow.setVisibility(getArguments().getBoolean(RIGHT_ARROW_KEY)? View.VISIBLE: View.INVISIBLE);

            // Community stores resource names, not ids. getIdentifier resolves each name in the
            // application's package and returns 0 when no resource of that name and type exists.
            mCommTitle.setText( getResources().getIdentifier( community.getNameRes(), "string", BuildConfig.APPLICATION_ID ));


            mCommTitle.setTextColor(getResources().getColor(getResources().getIdentifier(community.getColorRes(), "color", BuildConfig.APPLICATION_ID )));


            // A bool resource decides whether subtitles appear. When it is false, the subtitle is
            // GONE and its resource name is never resolved.
            if(getResources().getBoolean(R.bool.section_community_detail_show_subtitle)) {
                mCommSubtitle.setText(getResources().getIdentifier(community.getSubtitleRes(), "string", BuildConfig.APPLICATION_ID));
                mCommSubtitle.setVisibility(View.VISIBLE);
            }
            else{
                mCommSubtitle.setVisibility(View.GONE);
            }


            mIconDrawable.setImageDrawable(community.getBigIcon(getContext()));

            mText.setText( getResources().getIdentifier( community.getDescriptionRes(), "string", BuildConfig.APPLICATION_ID ));

            if(community.isHasExternalLink()) {
                mExternalLinkButton.setVisibility(View.VISIBLE);
                mExternalLinkButton.setText(getResources().getIdentifier(community.getExternalLinkTitleRes(), "string", BuildConfig.APPLICATION_ID));

               // The URL is resolved once, when the page is filled, and the listener captures it.
               final String externalLinkUrl = getResources().getString( getResources().getIdentifier( community.getExternalLinkDestRes(), "string", BuildConfig.APPLICATION_ID ) );
                mExternalLinkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap can arrive after the fragment is detached, and startActivity needs
                        // an attached host, so such a tap is ignored.
                        if(!isAdded())
                            return;
                        Intent intent = new Intent( Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(externalLinkUrl));
                        startActivity(intent);
                    }
                });
            }
            else{
                mExternalLinkButton.setVisibility(View.GONE);
            }

            // A null filter list and an empty one are treated alike: the whole categories section,
            // meaning the divider, the header and the layout, is hidden.
            if(community.getEventFilters() != null && community.getEventFilters().size() > 0){
                for(Community.EventFilter aFilter : community.getEventFilters()){
                    // Each filter gets one centred 14sp label with ViewUtils.dpToPx(16) margins
                    // above and below. The filter is stored as the view's tag so the shared
                    // listener can tell which label was tapped.
                    TextView filter = new TextView( getContext() );
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, (int) ViewUtils.dpToPx(getContext(),16), 0, (int) ViewUtils.dpToPx(getContext(),16));
                    params.gravity = Gravity.CENTER;
                    filter.setLayoutParams(params);
                    filter.setText(getResources().getIdentifier(aFilter.getNameRes(), "string", BuildConfig.APPLICATION_ID));
                    filter.setGravity(Gravity.CENTER);
                    filter.setTextSize(14);
                    filter.setTag(aFilter);
                    mEventCategoriesLayout.addView(filter);
                    filter.setOnClickListener(eventFilterClickListener);
                }
            }
            else{
                mEventCategoriesDivider.setVisibility(View.GONE);
                mEventCategoriesHeader.setVisibility(View.GONE);
                mEventCategoriesLayout.setVisibility(View.GONE);
            }
        }


        /**
         * Shared by every filter label. It reads the filter back from the tapped view's tag,
         * resolves the filter's resource name to a string and posts that string in an
         * EventTransactToEventsFragment.
         */
        private View.OnClickListener eventFilterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Community.EventFilter filter = (Community.EventFilter) v.getTag();
                int filterRes = getResources().getIdentifier(filter.getFilterRes(), "string", BuildConfig.APPLICATION_ID);
                String categoryFilter = getString(filterRes);
                EventBus.getDefault().post(new MainActivity.EventTransactToEventsFragment(categoryFilter));
            }
        };
    }

}
