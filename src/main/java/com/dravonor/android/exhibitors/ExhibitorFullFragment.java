/*
 * Shows the full detail screen of one exhibitor, identified by the catalogue code in the fragment
 * arguments. onActivityCreated first binds whatever ExhibitorFull the local database holds, then
 * asks the network for a fresh copy, stores it and binds again. setExhibitorInfo does all of the
 * binding: it fills or hides each section (logo, socials, community, address, gallery, video,
 * stands, texts, contacts, merchandise, related exhibitors, brands, preferred toggle) and is
 * written to run many times on the same views. It also runs again after each preferred toggle
 * succeeds. The nested classes supply the paging UI for the picture gallery (two pictures per
 * page) and for the per-language description texts.
 */
package com.dravonor.android.exhibitors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.koushikdutta.ion.Ion;
import com.omnys.recyclerview.utils.ClickableViewHolderV2;
import com.omnys.recyclerview.utils.decorators.LinearInsetDecoration;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.ViOroApplication;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Community;
import com.dravonor.android.database.bean.ExhibitorFull;
import com.dravonor.android.database.bean.ExhibitorPicture;
import com.dravonor.android.database.bean.ExhibitorSmall;
import com.dravonor.android.database.bean.ExhibitorSocial;
import com.dravonor.android.database.bean.ExhibitorText;
import com.dravonor.android.database.bean.ExhibitorVideo;
import com.dravonor.android.database.bean.Fair;
import com.dravonor.android.database.bean.Merchandise;
import com.dravonor.android.database.bean.Stand;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;
import com.dravonor.android.preferences.UserDataManager;
import com.dravonor.android.utils.ViewUtils;
import com.dravonor.android.views.FontTextView;
import com.dravonor.android.views.WrappingContentViewPager;
import com.dravonor.android.views.dialog.CustomDialog;
import com.dravonor.android.views.dialog.InfoDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also listens to the app bar's scroll offset so that the header buttons fade out as the bar
 * collapses. mExhibitor keeps the last bound exhibitor so the options menu can decide whether to
 * offer sharing.
 */
public class ExhibitorFullFragment extends CustomActionBarFragment implements AppBarLayout.OnOffsetChangedListener {

    private static final String TAG = ExhibitorFullFragment.class.getSimpleName();

    public static final String KEY_EXHIBITOR_ID = "exhibitor_id";
    public static final String KEY_EXHIBITOR_COD_CATALOGO = "exhibitor_cod";

    /**
     * Upper bound on the stand rows built when an exhibitor has more than one stand; any stand
     * after the first ten is not listed.
     */
    private static final int MAX_DISPLAYABLE_STANDS = 10;
    /**
     * Logo width in dp; it is converted to pixels with convertDpToPixel and passed to Ion as the
     * resize width.
     */
    private static final int LOGO_MAX_WIDTH = 100;

    private static final String YOUTUBE_PATTERN_REGEX = "((?<=([vV])/)|(?<=be/)|(?<=([?&])v=)|(?<=embed/))([\\w-]++)";

    private TextView mExhibitorName;
    private ImageView mExhibitorLogo;

    private TextView mExhibitorAddress;
    private ViewGroup mCommunityLayout;
    private ImageView mCommunityLogo;
    private TextView mCommunityName;

    private TextView mExhibitorSingleStand;
    @BindView(R.id.button_show_on_map)
    View mButtonShowOnMap;
    private ViewGroup mExhibitorStandsListLayout;
    private View mExhibitorStandLayout;

    private View mGalleryLayout;
    private ViewPager mGalleryPager;

    private LinearLayout mExhibitorVideoLayout;
    private VimeoPlayerView mExhibitorVimeoPlayer;
    private YouTubePlayerView mExhibitorYoutubePlayer;

    /**
     * Request code for the fullscreen Vimeo activity; onActivityResult only acts on results
     * carrying this code.
     */
    private static final int VIMEO_REQUEST_CODE = 1234;

    private View mAddPreferred;
    private ImageView mPreferredIcon;
    private TextView mPreferredTextView;

    private View mTextLayout;
    private WrappingContentViewPager mTextPager;
    private TextView mPhoneAndOtherInfos;

    private LinearLayout mExhibitorBrandsLayout;
    private TextView mExhibitorBrandsTextview;

    private ImageView trendvisionIconButton;

    private View mMerchandiseLayout;
    private ViewGroup mMerchandiseListLayout;

    private ViewGroup mRepresentLayout;
    private ViewGroup mRepresentListLayout;
    private ViewGroup mRepresentedLayout;
    private ViewGroup mRepresentedListLayout;

    /**
     * Last exhibitor passed to setExhibitorInfo. It is null until the first bind, and the share
     * menu checks for that.
     */
    private ExhibitorFull mExhibitor;

    @BindView(R.id.social_list)
    RecyclerView mSocialList;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.head_buttons_layout)
    View mHeadButtonsLayout;
    @BindView(R.id.text_tab_layout)
    TabLayout mTextTabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_exhibitor_full, container, false);
        // ButterKnife fills the @BindView fields here. mAppBarLayout and mTextTabLayout are used a
        // few lines below, so this call must stay before them.
        ButterKnife.bind(this, rootView);

        mExhibitorName = rootView.findViewById(R.id.exhibitor_name);
        mExhibitorLogo = rootView.findViewById(R.id.exhibitor_logo);

        mExhibitorAddress = rootView.findViewById(R.id.exhibitor_full_address);
        mExhibitorSingleStand = rootView.findViewById(R.id.exhibitor_stand);
        mExhibitorStandLayout = rootView.findViewById(R.id.exhibitor_stands_layout);
        mExhibitorStandsListLayout = rootView.findViewById(R.id.exhibitor_stand_list_layout);
        mGalleryLayout = rootView.findViewById(R.id.gallery_layout);
        mGalleryPager = rootView.findViewById(R.id.gallery_view_pager);
        mPreferredIcon = rootView.findViewById(R.id.exhibitor_preferred_image);
        mPreferredTextView = rootView.findViewById(R.id.exhibitor_preferred_text);

        mTextLayout = rootView.findViewById(R.id.exhibitor_texts_layout);
        mTextPager = rootView.findViewById(R.id.text_view_pager);
        mPhoneAndOtherInfos = rootView.findViewById(R.id.phone_and_other_infos);

        mMerchandiseLayout = rootView.findViewById(R.id.exhibitor_merchandise_layout);
        mMerchandiseListLayout = rootView.findViewById(R.id.exhibitor_merchandise_list_layout);
        mRepresentLayout = rootView.findViewById(R.id.rappresenta_layout);
        mRepresentListLayout = rootView.findViewById(R.id.rappresenta_list_layout);
        mRepresentedLayout = rootView.findViewById(R.id.rappresentato_layout);
        mRepresentedListLayout = rootView.findViewById(R.id.rappresentato_list_layout);

        mExhibitorBrandsLayout = rootView.findViewById(R.id.exhibitor_brands_layout);
        mExhibitorBrandsTextview = rootView.findViewById(R.id.exhibitor_brands_textview);

        trendvisionIconButton=rootView.findViewById(R.id.trendvision_icon_button);

        mCommunityLayout = rootView.findViewById(R.id.exhibitor_community_layout);
        mCommunityName = rootView.findViewById(R.id.exhibitor_community_name);
        mCommunityLogo = rootView.findViewById(R.id.exhibitor_community_logo);

        mExhibitorVideoLayout =rootView.findViewById(R.id.video_layout);
        mExhibitorVimeoPlayer = rootView.findViewById(R.id.vimeo_player_view);
        mExhibitorYoutubePlayer = rootView.findViewById(R.id.youtube_player_view);

        View addAppointment = rootView.findViewById(R.id.add_appointment);
        // Whether the appointment button is shown at all depends on a resource flag, not on the
        // user.
        addAppointment.setVisibility(getResources().getBoolean(R.bool.section_appointments_enabled) ? View.VISIBLE : View.GONE);
        addAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new appointment can only be started by a logged-in user whose type is 2 or 3.
                // Everyone else, logged in or not, gets the same info dialog.
                if (UserDataManager.isLogged(getActivity())) {
                    int userType = UserDataManager.getUserType(getActivity());
                    if (userType == 3 || userType==2 ) {
                        Intent intent = new Intent(getActivity(), NewAppointmentActivity.class);
                        // The catalogue code is read as an int and the exhibitor id as a String,
                        // both from the fragment arguments. They are forwarded to
                        // NewAppointmentActivity under its own keys.
                        int codCatalogoEspositore = getArguments().getInt(KEY_EXHIBITOR_COD_CATALOGO);
                        String codiceEspositore = getArguments().getString(KEY_EXHIBITOR_ID);
                        intent.putExtra("key_exhibitor_cod_catalogo", codCatalogoEspositore);
                        intent.putExtra("key_exhibitor_id", codiceEspositore);
                        startActivity(intent);
                    } else {
                        new InfoDialog(getActivity(), R.drawable.myarea_appuntamenti_white, getString(R.string.appointment_request_only_pre_registered)).show();
                    }
                } else {
                    new InfoDialog(getActivity(), R.drawable.myarea_appuntamenti_white, getString(R.string.appointment_request_only_pre_registered)).show();
                }
            }
        });
        mAddPreferred = rootView.findViewById(R.id.add_preferred);

        // Registers this fragment so onOffsetChanged runs on every app bar scroll step.
        mAppBarLayout.addOnOffsetChangedListener(this);

        // Links the language tabs to the text pager, so tab titles come from
        // ExhibitorTextPagerAdapter.getPageTitle once setExhibitorInfo sets an adapter.
        mTextTabLayout.setupWithViewPager(mTextPager);

        // Without this, onCreateOptionsMenu would not be called and the share entry could never
        // appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Analytics are sent only while the fragment is attached, because the trackers are reached
        // through the activity's application.
        if(isAdded()) {
            ((ViOroApplication)getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Espositore")
                    .setAction("Dettaglio espositore")
                    .setLabel("codiceCatalogo=" + getArguments().getInt(KEY_EXHIBITOR_COD_CATALOGO)).build());

            Bundle traceBundle = new Bundle();
            traceBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "codiceCatalogo=" + getArguments().getInt(KEY_EXHIBITOR_COD_CATALOGO));
            traceBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Espositore / Dettaglio espositore");
            ((ViOroApplication) getActivity().getApplication()).getFirebaseTracker().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, traceBundle);
        }

        final int codExibCatalogo = getArguments().getInt(KEY_EXHIBITOR_COD_CATALOGO);
        // The cached copy is shown first so the screen has content before the network answers. If
        // nothing is cached, only an error is logged and the sections keep their layout defaults
        // until the network result arrives.
        ExhibitorFull exhib = DatabaseManager.getInstance(getActivity()).getExhibitorFull(codExibCatalogo);
        if(exhib == null) {
            Log.e(TAG, "Exhibitor Full for " + codExibCatalogo + " is null");
        } else {
            setExhibitorInfo(exhib);
        }
        // The network copy is always requested, even when a cached one was shown. On success it
        // replaces the stored row and the screen is rebound with it. On error nothing changes, so
        // the cached data, if any, stays on screen.
        ViOroNetworkManager.getInstance(getActivity()).getExhibitorInfo(codExibCatalogo, new ResultCallback<ExhibitorFull>() {
            @Override
            public void onSuccess(ExhibitorFull result) {
                // The callback can arrive after the fragment has been detached; the isAdded check
                // avoids touching the activity or views then.
                if(isAdded()) {
                    DatabaseManager.getInstance(getActivity()).addExhibitorFull(result);
                    setExhibitorInfo(result);
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The share item is inflated only when the feature flag is on and the bound exhibitor has
        // a non-empty share URL. setExhibitorInfo calls invalidateOptionsMenu after setting
        // mExhibitor, so this check runs again once data arrives.
        if (getResources().getBoolean(R.bool.has_exhibitor_share) && mExhibitor != null
                && !TextUtils.isEmpty(mExhibitor.getShareUrl())) {
            inflater.inflate(R.menu.menu_exhibitor_full_fragment, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share_social:
                // The same share-URL check is repeated here, so a stale menu item does nothing if
                // the URL is missing.
                if (mExhibitor != null
                        && !TextUtils.isEmpty(mExhibitor.getShareUrl())) {
                    Intent intent = new Intent(getActivity(), ShareExhibitorActivity.class);
                    // The share activity gets the int catalogue code under "key_exhibitor_id"
                    // together with the share URL.
                    intent.putExtra("key_exhibitor_id", getArguments().getInt(KEY_EXHIBITOR_COD_CATALOGO));
                    intent.putExtra("key_exhibitor_share_url", mExhibitor.getShareUrl());
                    startActivity(intent);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Copies the fullscreen player's state back into the inline player: it seeks to the
        // position where fullscreen playback stopped, then resumes or pauses to match. Any other
        // player state leaves the inline player as the seek left it.
        if (resultCode == Activity.RESULT_OK && requestCode == VIMEO_REQUEST_CODE) {
            float videoPlayAt = data.getFloatExtra(VimeoPlayerActivity.RESULT_STATE_VIDEO_PLAY_AT, 0F);
            mExhibitorVimeoPlayer.seekTo(videoPlayAt);

            // The state arrives as an enum constant name string and is turned back into
            // PlayerState with valueOf.
            PlayerState state = PlayerState.valueOf(data.getStringExtra(VimeoPlayerActivity.RESULT_STATE_PLAYER_STATE));
            if(state.equals(PlayerState.PLAYING)) {
                mExhibitorVimeoPlayer.play();
            } else if(state.equals(PlayerState.PAUSED)) {
                mExhibitorVimeoPlayer.pause();
            }
        }
    }

    /**
     * Binds every section of the screen from exhibitor. It runs once for the cached copy, once for
     * the network copy and again after each preferred toggle. Each branch therefore either fills a
     * view or explicitly hides it, and dynamic lists are cleared before being rebuilt, so a second
     * call does not leave stale content.
     */
    private void setExhibitorInfo(final ExhibitorFull exhibitor) {
        // Assigned first so that the menu rebuild triggered further down sees the new exhibitor.
        mExhibitor = exhibitor;

        // With multi-fair login, the preferred button also depends on the exhibitor's community.
        // The first code of its comma-separated communities must appear in the community list of
        // the fair matching the user's sigla, the user type must not be 3, and the section flag
        // must be on.
        if(getResources().getBoolean(R.bool.has_multifair_login) && UserDataManager.isLogged(getContext())) {
            Fair currentFair = DatabaseManager.getInstance(getContext()).getFair(UserDataManager.getUserSigla(getContext()));

            // If the fair is not found, the visibility of mAddPreferred is left as it was.
            if (currentFair == null) {
                Log.wtf(TAG, "Unable to find current fair with sigla " + UserDataManager.getUserSigla(getContext()));
            } else {
                int userType = UserDataManager.getUserType(getActivity());
                // Only the first community code counts. For example, "A,B" checks just "A" against
                // the fair's list.
                boolean mustDisplayAddPreferred = userType != 3 && mExhibitor.getCommunities() != null && currentFair.getCommunityList().contains(mExhibitor.getCommunities().split(",")[0])
                        && getResources().getBoolean(R.bool.section_myarea_exhibitors_enabled);

                mAddPreferred.setVisibility(mustDisplayAddPreferred ? View.VISIBLE : View.GONE);
            }
        } else {
            // Without multi-fair login, a logged-in user of type 3 never sees the button. Everyone
            // else, including users who are not logged in, sees it when the section flag is on;
            // the click handler below checks login again.
            if(UserDataManager.isLogged(getContext())) {
                int userType = UserDataManager.getUserType(getActivity());
                mAddPreferred.setVisibility(userType != 3 && getResources().getBoolean(R.bool.section_myarea_exhibitors_enabled) ? View.VISIBLE : View.GONE);
            } else {
                mAddPreferred.setVisibility(getResources().getBoolean(R.bool.section_myarea_exhibitors_enabled) ? View.VISIBLE : View.GONE);
            }
        }

        if(getResources().getBoolean(R.bool.has_exhibitor_share) && !TextUtils.isEmpty(exhibitor.getShareUrl())) {
            getActivity().invalidateOptionsMenu();
        }
        mExhibitorName.setText(exhibitor.getRagSoc());

        if(!TextUtils.isEmpty(exhibitor.getLogoPicture())) {
            // With LOGO_MAX_WIDTH = 100 on a 320 dpi screen this gives 200 px, which Ion uses as
            // the resize width.
            int logoWidth = (int) convertDpToPixel(LOGO_MAX_WIDTH);
            mExhibitorLogo.setVisibility(View.VISIBLE);
            String logoUrl = exhibitor.getLogoPicture();
            Ion.with(mExhibitorLogo).resizeWidth(logoWidth).load(logoUrl);
        } else {
            // INVISIBLE rather than GONE keeps the logo's space in the layout when there is no
            // picture.
            mExhibitorLogo.setVisibility(View.INVISIBLE);
        }

        if (exhibitor.getSocials() != null && exhibitor.getSocials().size() > 0) {
            mSocialList.setVisibility(View.VISIBLE);
            // A new layout manager is set on every bind, laying the social icons out in one
            // horizontal row.
            mSocialList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Added once: the screen is bound again from the network and after a preferred toggle.
            if (mSocialList.getItemDecorationCount() == 0) {
                mSocialList.addItemDecoration(new LinearInsetDecoration.Builder(getContext())
                        .setHorizontalSpacing(R.dimen.exhibitor_full_social_separator_size)
                        .setVerticalSpacing(R.dimen.zero)
                        .build()
                );
            }
            // Each bind builds a fresh adapter, and each tapped social entry is opened with an
            // ACTION_VIEW intent on its URL.
            ExhibitorFullSocialAdapter adapter = new ExhibitorFullSocialAdapter(new ClickableViewHolderV2.SimpleClickViewHolderInterface<ExhibitorSocial>() {

                @Override
                public void onItemClick(@NonNull ExhibitorSocial data) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(data.getUrl()));
                    startActivity(webIntent);
                }
            });
            mSocialList.setAdapter(adapter);
            adapter.setSocials(exhibitor.getSocials());
        } else {
            mSocialList.setVisibility(View.GONE);
        }

        if(getContext().getResources().getBoolean(R.bool.section_community_enabled)) {
            Community exhibitorCommunity = null;
            if (exhibitor.getCommunities() != null) {
                // Like the preferred check, only the first code of the comma-separated community
                // list is looked up.
                String communityCode = Arrays.asList(exhibitor.getCommunities().split(",")).get(0);
                exhibitorCommunity = DatabaseManager.getInstance(getContext()).getCommunity(communityCode);
            }

            if (exhibitorCommunity != null) {
                mCommunityLayout.setVisibility(View.VISIBLE);
                mCommunityLogo.setImageDrawable(exhibitorCommunity.getIcon(getContext()));

                Resources res = getContext().getResources();
                // The community name is stored as a string resource name and resolved at runtime
                // by name. An unknown name gives 0 from getIdentifier.
                int nameResId = res.getIdentifier(exhibitorCommunity.getNameRes(), "string", "it.iegexpo.sig");
                mCommunityName.setText(nameResId);
            } else {
                mCommunityLayout.setVisibility(View.GONE);
            }
        } else {
            mCommunityLayout.setVisibility(View.GONE);
        }

        // A resource flag chooses between the full "address - city (state)" line and the state
        // alone.
        if(getContext().getResources().getBoolean(R.bool.has_exhibitor_region_province)) {
            mExhibitorAddress.setText(exhibitor.getIndirizzo() + " - " + exhibitor.getCitta() + " (" + exhibitor.getStato() + ")");
        } else {
            mExhibitorAddress.setText(exhibitor.getStato());
        }

        if (exhibitor.getExhibitorPictureList() != null
                && exhibitor.getExhibitorPictureList().size() > 0) {
            mGalleryLayout.setVisibility(View.VISIBLE);
            // Copied into an ArrayList because the pager adapter puts the list into a Bundle as a
            // parcelable array list.
            ArrayList<ExhibitorPicture> pics = new ArrayList<>(exhibitor.getExhibitorPictureList());
            // Uses the child fragment manager because the gallery pages are fragments nested
            // inside this one.
            mGalleryPager.setAdapter(new GalleryPagerAdapter(getChildFragmentManager(), pics));
        } else {
            mGalleryLayout.setVisibility(View.GONE);
        }

        if (exhibitor.getExhibitorVideoList() != null
                && exhibitor.getExhibitorVideoList().size() > 0) {
            ArrayList<ExhibitorVideo> videos = new ArrayList<>(exhibitor.getExhibitorVideoList());
            mExhibitorVideoLayout.setVisibility(View.VISIBLE);
            //display only first video

            ExhibitorVideo exhibitorVideo = videos.get(0);

            // The provider name is compared in lower case, so "Vimeo" and "VIMEO" both take the
            // first branch. Any provider other than vimeo or youtube hides the whole video
            // section.
            switch (exhibitorVideo.getProvider().toLowerCase()) {
                case "vimeo":
                    mExhibitorVimeoPlayer.setVisibility(View.VISIBLE);
                    mExhibitorYoutubePlayer.setVisibility(View.GONE);

                    // The fullscreen button opens VimeoPlayerActivity for a result. When it
                    // returns, onActivityResult puts the inline player back in the same position
                    // and play state.
                    mExhibitorVimeoPlayer.setFullscreenVisibility(true);
                    mExhibitorVimeoPlayer.setFullscreenClickListener(v -> {
                        Intent vimeoVideoIntent = VimeoPlayerActivity.createIntent(getContext(),mExhibitorVimeoPlayer);
                        startActivityForResult(vimeoVideoIntent, VIMEO_REQUEST_CODE);
                    });

                    // the Vimeo video id is the last path segment of the url
                    String[] splitURL = exhibitorVideo.getUrl().split("/");
                    // For a URL ending ".../123456", splitting on "/" leaves "123456" as the last
                    // element, which is parsed to the int 123456.
                    int videoId = Integer.parseInt(splitURL[splitURL.length-1]);
                    // Added as a lifecycle observer so the player follows the fragment's lifecycle
                    // before initialize loads the video.
                    getLifecycle().addObserver(mExhibitorVimeoPlayer);
                    mExhibitorVimeoPlayer.initialize(videoId);

                    break;
                case "youtube":
                    mExhibitorVimeoPlayer.setVisibility(View.GONE);
                    mExhibitorYoutubePlayer.setVisibility(View.VISIBLE);

                    Pattern compiledPattern = Pattern.compile(YOUTUBE_PATTERN_REGEX);

                    Matcher matcher = compiledPattern.matcher(exhibitorVideo.getUrl());

                    List<String> allMatches = new ArrayList<>();
                    int matchStart = 0;

                    // Each find restarts one character after the previous match start, so matches
                    // that overlap are also collected. Only the first one is used below, which is
                    // the earliest match position in the URL.
                    while (matcher.find(matchStart)) {
                        allMatches.add(matcher.group());
                        matchStart = matcher.start() + 1;
                    }
                    // A url in a form the pattern does not cover shows no video.
                    if (allMatches.isEmpty()) {
                        mExhibitorVideoLayout.setVisibility(View.GONE);
                        break;
                    }
                    String youtubeId = allMatches.get(0);
                    getLifecycle().addObserver(mExhibitorYoutubePlayer);
                    // The id is loaded only once the player reports ready, since loadVideo needs a
                    // ready YouTubePlayer instance.
                    mExhibitorYoutubePlayer.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                        @Override
                        public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                            super.onReady(youTubePlayer);
                            youTubePlayer.loadVideo(youtubeId, 0);
                        }
                    });
                    break;
                default:
                    mExhibitorVideoLayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            mExhibitorVideoLayout.setVisibility(View.GONE);
        }

        // The VIP icon is shown only for VIP exhibitors. Its drawable is looked up by a name built
        // from a fixed prefix plus the exhibitor's getVip value.
        trendvisionIconButton.setVisibility(exhibitor.isVip() ? View.VISIBLE : View.GONE);
        if(exhibitor.isVip()) {
            Resources res = getResources();
            int resId = res.getIdentifier("logo_vip_detail_" + exhibitor.getVip(), "drawable", "it.iegexpo.sig");
            trendvisionIconButton.setImageResource(resId);
        }
        // Stands come from the local database rather than from the ExhibitorFull object itself.
        List<Stand> stands = DatabaseManager.getInstance(getActivity()).getStandsForExhibitor(exhibitor);
        if(!stands.isEmpty()) {
            // The list container is cleared on every bind, so rebinding does not duplicate stand
            // rows.
            mExhibitorStandsListLayout.removeAllViews();
            // Since the list is non-empty here, this branch means exactly one stand. It is shown
            // as a single line, and the map button appears only when the map section is enabled.
            if (stands.size() <= 1) {
                mExhibitorStandLayout.setVisibility(View.GONE);
                mExhibitorSingleStand.setVisibility(View.VISIBLE);
                final Stand stand = stands.get(0);
                if (stand != null) {
                    mExhibitorSingleStand.setText(String.format("PAD %s - Stand %s",
                            stand.getNomePadiglione(), stand.getNomeStand()));

                    mButtonShowOnMap.setVisibility(getResources().getBoolean(R.bool.section_map_enabled) ? View.VISIBLE : View.GONE);
                    mButtonShowOnMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openStandMap(stand);
                        }
                    });
                } else {
                    mButtonShowOnMap.setVisibility(View.GONE);
                }
            } else {
                // Two or more stands: the single-stand line and its map button are hidden and
                // their click handler cleared, so nothing from an earlier bind stays active.
                mExhibitorSingleStand.setText("");
                mExhibitorSingleStand.setVisibility(View.GONE);
                mButtonShowOnMap.setVisibility(View.GONE);
                mButtonShowOnMap.setOnClickListener(null);
                mExhibitorStandLayout.setVisibility(View.VISIBLE);
                // Caps the loop at MAX_DISPLAYABLE_STANDS. For example, 14 stands give 10 rows and
                // 3 stands give 3.
                int listSize = stands.size() <= MAX_DISPLAYABLE_STANDS ? stands.size() : MAX_DISPLAYABLE_STANDS;
                for (int i = 0; i < listSize; i++) {
                    final Stand stand = stands.get(i);
                    // Null entries and stands whose pavilion code is "19" get no row, so fewer
                    // rows than listSize can be built.
                    if (stand != null && !stand.getCodicePadiglione().equals("19")) {
                        LinearLayout standInfoLayout = new LinearLayout(getActivity());
                        // Padding of 8 dp horizontally and 12 dp vertically, converted to pixels
                        // for the current screen.
                        standInfoLayout.setPadding((int) ViewUtils.dpToPx(getActivity(), 8),
                                (int) ViewUtils.dpToPx(getActivity(), 12),
                                (int) ViewUtils.dpToPx(getActivity(), 8),
                                (int) ViewUtils.dpToPx(getActivity(), 12));

                        standInfoLayout.setBackgroundResource(R.drawable.white_background_clickable);

                        standInfoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //open to map
                                openStandMap(stand);
                            }
                        });

                        TextView standName = new FontTextView(getActivity());
                        standName.setText(String.format("PAD %s / Stand %s",
                                stand.getNomePadiglione(), stand.getNomeStand()));
                        standName.setTextSize(16);
                        // Width 0 with weight 1 lets the stand name take all space the map label
                        // does not use.
                        LinearLayout.LayoutParams standLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        standLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        standInfoLayout.addView(standName, standLayoutParams);

                        final TextView showOnMapText = new FontTextView(getActivity());
                        showOnMapText.setText(R.string.action_show_on_map_lc);
                        // Adds the underline flag to the existing paint flags instead of replacing
                        // them.
                        int mapLabelFlags = showOnMapText.getPaintFlags();
                        mapLabelFlags |= Paint.UNDERLINE_TEXT_FLAG;
                        showOnMapText.setPaintFlags(mapLabelFlags);
                        showOnMapText.setTextColor(getResources().getColor(R.color.main_color));
                        LinearLayout.LayoutParams mapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mapLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        standInfoLayout.addView(showOnMapText, mapLayoutParams);

                        mExhibitorStandsListLayout.addView(standInfoLayout,
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        } else {
            mExhibitorStandLayout.setVisibility(View.GONE);
        }

        if(exhibitor.hasText()) {
            mTextLayout.setVisibility(View.VISIBLE);
            // Sorted on a copy, so the exhibitor's own text list keeps its order.
            List<ExhibitorText> texts = new ArrayList<>(exhibitor.getText());

            final String deviceLang = Locale.getDefault().getLanguage();
            // Orders tabs by device language. On an "it" device the IT text comes first. On an
            // "en" device EN comes first, then IT. On any device, EN is then placed ahead of the
            // other languages. Pairs of other languages compare as equal, and Collections.sort is
            // stable, so they keep their original order. For example, on "en" the list [DE, IT,
            // EN] becomes [EN, IT, DE].
            Collections.sort(texts, new Comparator<ExhibitorText>() {
                @Override
                public int compare(ExhibitorText lhs, ExhibitorText rhs) {
                    if(deviceLang.equals("it")) {
                        if (lhs.getSiglaLingua().equals("IT")) {
                            return -1;
                        } else if (rhs.getSiglaLingua().equals("IT")) {
                            return 1;
                        }
                    }
                    if(deviceLang.equals("en")) {
                        if (lhs.getSiglaLingua().equals("EN")) {
                            return -1;
                        } else if (rhs.getSiglaLingua().equals("EN")) {
                            return 1;
                        } else if (lhs.getSiglaLingua().equals("IT")) {
                            return -1;
                        } else if (rhs.getSiglaLingua().equals("IT")) {
                            return 1;
                        }
                    }
                    if (lhs.getSiglaLingua().equals("EN")) {
                        return -1;
                    } else if (rhs.getSiglaLingua().equals("EN")) {
                        return 1;
                    }
                    return 0;
                }
            });
            // Keeps up to three pages on each side of the current one alive.
            mTextPager.setOffscreenPageLimit(3);
            // A new adapter is built on every bind, from the sorted copy.
            mTextPager.setAdapter(new ExhibitorTextPagerAdapter(getActivity(), getChildFragmentManager(), texts));

        } else {
            mTextLayout.setVisibility(View.GONE);
        }

        // Cleared first because the contact block is built by appending to the view's current
        // text; without this, each rebind would append the contacts again.
        mPhoneAndOtherInfos.setText("");
        // A phone number made only of spaces counts as empty because of the trim. Null is mapped
        // to null, which isEmpty treats as empty.
        if (!TextUtils.isEmpty(exhibitor.getTelefonoA() == null ? null : exhibitor.getTelefonoA().trim())) {
            if (!TextUtils.isEmpty(exhibitor.getPrefissoA())) {
                mPhoneAndOtherInfos.setText(getString(R.string.phone_arg, exhibitor.getPrefissoA(), exhibitor.getTelefonoA()));
            } else {
                mPhoneAndOtherInfos.setText(getString(R.string.phone_arg_no_prefix, exhibitor.getTelefonoA()));
            }
        }

        if (!TextUtils.isEmpty(exhibitor.getTelefonoB() == null ? null : exhibitor.getTelefonoB().trim())) {
            if (!TextUtils.isEmpty(exhibitor.getPrefissoB())) {
                // Entries are joined with "<br/>" as HTML markup. The whole string is parsed only
                // once, at the end, so until then the view holds raw markup text.
                mPhoneAndOtherInfos.setText(mPhoneAndOtherInfos.getText() + "<br/>" + getString(R.string.phone_arg, exhibitor.getPrefissoB(), exhibitor.getTelefonoB()));
            } else {
                mPhoneAndOtherInfos.setText(mPhoneAndOtherInfos.getText() + "<br/>" + getString(R.string.phone_arg_no_prefix, exhibitor.getTelefonoB()));
            }
        }

        if (!TextUtils.isEmpty(exhibitor.getFax() == null ? null : exhibitor.getFax().trim())) {
            if (!TextUtils.isEmpty(exhibitor.getPrefissoFax())) {
                mPhoneAndOtherInfos.setText(mPhoneAndOtherInfos.getText() + "<br/>" + getString(R.string.fax_arg, exhibitor.getPrefissoFax(), exhibitor.getFax()));
            } else {
                mPhoneAndOtherInfos.setText(mPhoneAndOtherInfos.getText() + "<br/>" + getString(R.string.fax_arg_no_prefix, exhibitor.getFax()));
            }
        }

        if (!TextUtils.isEmpty(exhibitor.getEmail())) {
            // Two breaks put the email and web lines in a separate paragraph below the phone
            // numbers and fax.
            mPhoneAndOtherInfos.setText(mPhoneAndOtherInfos.getText() + "<br/><br/>" + getString(R.string.mailto_placeholder, exhibitor.getEmail()));
        }

        if (!TextUtils.isEmpty(exhibitor.getWww())) {
            mPhoneAndOtherInfos.setText(mPhoneAndOtherInfos.getText() + "<br/>" + getString(R.string.www_placeholder, exhibitor.getWww()));
        }

        // Turns the accumulated markup into styled text. With the LinkMovementMethod set next, any
        // links in the formatted strings respond to taps.
        mPhoneAndOtherInfos.setText(Html.fromHtml(mPhoneAndOtherInfos.getText().toString()));
        mPhoneAndOtherInfos.setMovementMethod(LinkMovementMethod.getInstance());

        if(exhibitor.getMerchandiseFullList()!= null && !exhibitor.getMerchandiseFullList().isEmpty()) {
            mMerchandiseLayout.setVisibility(View.VISIBLE);
            // Cleared before rebuilding so repeated binds do not duplicate entries.
            mMerchandiseListLayout.removeAllViews();

            for(final Merchandise m: exhibitor.getMerchandiseFullList()) {
                TextView merchTextView = new FontTextView(getActivity());
                merchTextView.setText(m.getDescriz());
                merchTextView.setTextSize(12);
                merchTextView.setPadding(10,10,10,10);
                merchTextView.setBackgroundResource(R.drawable.white_background_clickable);

                merchTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a merchandise entry posts an event carrying the Merchandise and
                        // a null second argument for MainActivity to handle.
                        EventBus.getDefault().post(new MainActivity.EventTransactToExhibitorsFragment(m, null));
                    }
                });
                mMerchandiseListLayout.addView(merchTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } else {
            mMerchandiseLayout.setVisibility(View.GONE);
        }

        // Lists getRappresentati in mRepresentLayout. The block below lists getRappresentanti in
        // mRepresentedLayout with the same row-building code.
        if(exhibitor.getRappresentati() != null && !exhibitor.getRappresentati().isEmpty()) {
            mRepresentLayout.setVisibility(View.VISIBLE);
            mRepresentListLayout.removeAllViews();

            for(final ExhibitorSmall small: exhibitor.getRappresentati()) {
                TextView representTextView = new FontTextView(getActivity());
                representTextView.setText(small.getRagSoc());
                representTextView.setTextSize(12);
                representTextView.setPadding(10,10,10,10);
                representTextView.setBackgroundResource(R.drawable.white_background_clickable);

                representTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the full record is already stored, the detail event is posted at
                        // once. Otherwise it is downloaded, stored and then posted, with a dialog
                        // shown while waiting.
                        if(DatabaseManager.getInstance(getActivity()).isExhibitorFullInDb(small.getCodiceCatalogo())) {
                            EventBus.getDefault().post(new MainActivity.EventTransactToFullExhibitorFragment(small));
                        } else {
                            final CustomDialog loadingDialog = new CustomDialog(getActivity(),
                                    getString(R.string.waiting), getString(R.string.downloading_exhibitor_full_data),
                                    CustomDialog.DIALOG_TYPE.INFO);
                            loadingDialog.show();

                            ViOroNetworkManager.getInstance(getActivity()).getExhibitorInfo(small.getCodiceCatalogo(), new ResultCallback<ExhibitorFull>() {
                                @Override
                                public void onSuccess(ExhibitorFull result) {
                                    if(isAdded()) {
                                        loadingDialog.dismiss();

                                        DatabaseManager.getInstance(getActivity()).addExhibitorFull(result);
                                        EventBus.getDefault().post(new MainActivity.EventTransactToFullExhibitorFragment(small));
                                    }
                                }

                                @Override
                                public void onError(int errorCode) {
                                    // On failure the waiting dialog switches to an error message,
                                    // but only if it is still on screen and the fragment still
                                    // attached.
                                    if (isAdded() && loadingDialog.isShowing()) {
                                        loadingDialog.showError(getString(R.string.error_network_problem));
                                    }
                                }
                            });
                        }
                    }
                });
                mRepresentListLayout.addView(representTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } else {
            mRepresentLayout.setVisibility(View.GONE);
        }

        if(exhibitor.getRappresentanti() != null && !exhibitor.getRappresentanti().isEmpty()) {
            mRepresentedLayout.setVisibility(View.VISIBLE);
            mRepresentedListLayout.removeAllViews();

            for(final ExhibitorSmall small: exhibitor.getRappresentanti()) {
                TextView representTextView = new FontTextView(getActivity());
                representTextView.setText(small.getRagSoc());
                representTextView.setTextSize(12);
                representTextView.setPadding(10,10,10,10);
                representTextView.setBackgroundResource(R.drawable.white_background_clickable);

                representTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same flow as the other related-exhibitor list: navigate directly when
                        // the full record is stored, otherwise download it first behind a waiting
                        // dialog.
                        if(DatabaseManager.getInstance(getActivity()).isExhibitorFullInDb(small.getCodiceCatalogo())) {
                            EventBus.getDefault().post(new MainActivity.EventTransactToFullExhibitorFragment(small));
                        } else {
                            final CustomDialog loadingDialog = new CustomDialog(getActivity(),
                                    getString(R.string.waiting), getString(R.string.downloading_exhibitor_full_data),
                                    CustomDialog.DIALOG_TYPE.INFO);
                            loadingDialog.show();

                            ViOroNetworkManager.getInstance(getActivity()).getExhibitorInfo(small.getCodiceCatalogo(), new ResultCallback<ExhibitorFull>() {
                                @Override
                                public void onSuccess(ExhibitorFull result) {
                                    if(isAdded()) {
                                        loadingDialog.dismiss();
                                        DatabaseManager.getInstance(getActivity()).addExhibitorFull(result);
                                        EventBus.getDefault().post(new MainActivity.EventTransactToFullExhibitorFragment(small));
                                    }
                                }

                                @Override
                                public void onError(int errorCode) {
                                    if (isAdded() && loadingDialog.isShowing()) {
                                        loadingDialog.showError(getString(R.string.error_network_problem));
                                    }
                                }
                            });
                        }
                    }
                });
                mRepresentedListLayout.addView(representTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } else {
            mRepresentedLayout.setVisibility(View.GONE);
        }

        // Brands are shown only when the string is neither null nor empty.
        if (exhibitor.getBrands() != null && !"".equals(exhibitor.getBrands())) {
            mExhibitorBrandsLayout.setVisibility(View.VISIBLE);
            mExhibitorBrandsTextview.setText(exhibitor.getBrands());
        } else {
            mExhibitorBrandsLayout.setVisibility(View.GONE);
        }

        // The click handler depends on the current preferred flag. Each successful toggle flips
        // the flag, stores it in the database and calls setExhibitorInfo again, which installs the
        // opposite handler.
        if(exhibitor.isPreferito()) {
            mPreferredIcon.setImageResource(R.drawable.espositori_header_remove_preferred);
            mPreferredTextView.setText(getString(R.string.remove_preferred_exhibitor));
            mAddPreferred.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a preferred exhibitor shows no waiting dialog and does not check
                    // login. Icon and label change only after the server confirms.
                    ViOroNetworkManager.getInstance(getActivity()).deletePreferred(exhibitor.getCodiceCatalogo(), new ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            if(isAdded()) {
                                mPreferredIcon.setImageResource(R.drawable.espositori_header_add_preferito);
                                mPreferredTextView.setText(getString(R.string.add_preferred_exhibitor));
                                exhibitor.setPreferito(false);
                                DatabaseManager.getInstance(getActivity()).setExhibitorPreferred(false, exhibitor.getCodiceCatalogo());
                                // Rebinding from the same object rebuilds every section, not just
                                // the button.
                                setExhibitorInfo(exhibitor);
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            if(isAdded()) {
                                InfoDialog errorDialog = new InfoDialog(getActivity(), R.drawable.x_mark, getActivity().getString(R.string.error_network_problem));
                                errorDialog.show();
                            }
                        }
                    });
                }
            });
        } else {
            mAddPreferred.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding needs a logged-in user. Otherwise an error dialog is shown and no
                    // request is made.
                    if (UserDataManager.isLogged(getActivity())) {
                        final CustomDialog loadingDialog = new CustomDialog(getActivity(), getString(R.string.waiting),
                                getString(R.string.updating_data), CustomDialog.DIALOG_TYPE.LOADING);
                        loadingDialog.show();

                        ViOroNetworkManager.getInstance(getActivity()).addPreferedExhibitor(exhibitor.getCodiceCatalogo(), new ResultCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                // The add is tracked in both analytics systems only after the
                                // server confirms it.
                                if (isAdded()) {
                                    ((ViOroApplication) getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
                                            .setCategory("Espositore")
                                            .setAction("Aggiungi tra i preferiti")
                                            .setLabel("codiceCatalogo=" + exhibitor.getCodiceCatalogo()).build());
                                    Bundle traceBundle = new Bundle();
                                    traceBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "codiceCatalogo=" + exhibitor.getCodiceCatalogo());
                                    traceBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Espositore / Aggiungi tra i preferiti");
                                    ((ViOroApplication) getActivity().getApplication()).getFirebaseTracker().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, traceBundle);
                                    loadingDialog.dismiss();
                                    mPreferredIcon.setImageResource(R.drawable.espositori_header_remove_preferred);
                                    mPreferredTextView.setText(getString(R.string.remove_preferred_exhibitor));

                                    exhibitor.setPreferito(true);
                                    DatabaseManager.getInstance(getActivity()).setExhibitorPreferred(true, exhibitor.getCodiceCatalogo());
                                    setExhibitorInfo(exhibitor);
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                if (isAdded()) {
                                    loadingDialog.dismiss();
                                    InfoDialog errorDialog = new InfoDialog(getActivity(), R.drawable.x_mark, getActivity().getString(R.string.error_network_problem));
                                    errorDialog.show();
                                }
                            }
                        });
                    } else {
                        InfoDialog errorDialog = new InfoDialog(getActivity(), R.drawable.x_mark, getActivity().getString(R.string.action_error_not_logged_message));
                        errorDialog.show();
                    }
                }
            });
        }

    }

    /**
     * Does nothing when the map section is disabled. Otherwise it posts the stand and its pavilion
     * code so MainActivity can open the pavilion map.
     */
    private void openStandMap(Stand stand) {
        if(getResources().getBoolean(R.bool.section_map_enabled)) {
            EventBus.getDefault().post(new MainActivity.EventTransactToPavillion(stand.getCodicePadiglione(), stand));
        }
    }

    /**
     * Converts dp to pixels using the system display metrics, not the activity's. For example, 100
     * dp at 480 dpi is 100 × 480 / 160 = 300 px.
     */
    public static float convertDpToPixel(float dp){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * One gallery page showing up to two pictures. It gets the whole picture list plus its page
     * index and shows the pictures at positions 2·index and 2·index+1.
     */
    public static class GalleryFragment extends Fragment {
        public static final String KEY_TOTAL_IMAGES = "key_total_image";
        public static final String KEY_INDEX_IMAGE = "key_index_image";

        private ImageView mFirstImage;
        private ImageView mSecondImage;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_exhib_full_gallery, container, false);
            mFirstImage = view.findViewById(R.id.first_picture);
            mSecondImage = view.findViewById(R.id.second_picture);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The picture list and page index are read from the arguments set by
            // GalleryPagerAdapter.getItem.
            final ArrayList<ExhibitorPicture> images = getArguments().getParcelableArrayList(KEY_TOTAL_IMAGES);
            final int index = getArguments().getInt(KEY_INDEX_IMAGE);

            // Position 2·index always exists because the page count rounds up. For example, with 5
            // pictures page 2 shows position 4.
            String imgUrl = images.get(2*index).getUrl();
            Ion.with(mFirstImage).load(imgUrl);

            mFirstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the full list and the picture's absolute position, so the full-image
                    // screen can start from the tapped picture.
                    EventBus.getDefault().post(new MainActivity.EventTransactToFullImageFragment(images, 2*index));
                }
            });

            // Guards the second slot on the last page of an odd-sized list. With 5 pictures, page
            // 2 checks 5 < 5 and leaves the second image empty.
            if (2*index+1 < images.size()) {
                String secondImgUrl = images.get(2*index+1).getUrl();
                Ion.with(mSecondImage).load(secondImgUrl);
                mSecondImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new MainActivity.EventTransactToFullImageFragment(images, 2 * index + 1));
                    }
                });
            }
        }
    }

    /**
     * State pager adapter for the gallery. Every page receives the same full list, and pages pick
     * their pictures by index.
     */
    public static class GalleryPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<ExhibitorPicture> mExhibitorPictureList;

        public GalleryPagerAdapter(FragmentManager fm, ArrayList<ExhibitorPicture> exhibitorPictureList) {
            super(fm);
            mExhibitorPictureList = exhibitorPictureList;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(GalleryFragment.KEY_TOTAL_IMAGES, mExhibitorPictureList);
            bundle.putInt(GalleryFragment.KEY_INDEX_IMAGE, position);
            GalleryFragment frag = new GalleryFragment();
            frag.setArguments(bundle);
            return frag;
        }

        // two pictures per page
        @Override
        public int getCount() {
            // Rounds up to two pictures per page. For example, 5 pictures give 5/2 + 5%2 = 2 + 1 =
            // 3 pages, 4 give 2, and 0 give 0.
            return (mExhibitorPictureList.size()/2 + mExhibitorPictureList.size()%2);
        }
    }

    /**
     * One description page. It renders the HTML text from its arguments in a TextView.
     */
    public static class ExhibitorTextFragment extends Fragment {
        public static final String KEY_LANGUAGE_TITLE = "key_language_title";
        public static final String KEY_TEXT = "key_text";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_exhib_full_text, container, false);
            TextView textView = view.findViewById(R.id.full_text);

            textView.setText(Html.fromHtml(getArguments().getString(KEY_TEXT)));
            return view;
        }
    }

    /**
     * Pager adapter for the language texts. Each page gets the text body and a localized language
     * title, and tab titles are computed the same way in getPageTitle.
     */
    public static class ExhibitorTextPagerAdapter extends FragmentPagerAdapter {
        private Context mContext;
        private List<ExhibitorText> mTexts;

        public ExhibitorTextPagerAdapter(Context c, FragmentManager fm, List<ExhibitorText> texts) {
            super(fm);
            mContext = c;
            mTexts = texts;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            ExhibitorText text = mTexts.get(position);
            args.putString(ExhibitorTextFragment.KEY_LANGUAGE_TITLE, getTitle(text.getSiglaLingua()));
            args.putString(ExhibitorTextFragment.KEY_TEXT, text.getTesto());
            ExhibitorTextFragment textFragment = new ExhibitorTextFragment();
            textFragment.setArguments(args);
            return textFragment;
        }

        /**
         * Maps a language code, compared in upper case with Locale.US, to a localized label. IT,
         * DE, FR and ES have their own labels, and every other code, EN included, falls back to
         * the English label.
         */
        private String getTitle(String siglaLingua) {
            if(siglaLingua.toUpperCase(Locale.US).equals("IT")) {
                return mContext.getString(R.string.italian);
            } else if(siglaLingua.toUpperCase(Locale.US).equals("DE")) {
                return mContext.getString(R.string.german_upper);
            } else if(siglaLingua.toUpperCase(Locale.US).equals("FR")) {
                return mContext.getString(R.string.french_upper);
            } else if(siglaLingua.toUpperCase(Locale.US).equals("ES")) {
                return mContext.getString(R.string.spanish_upper);
            } else {
                return mContext.getString(R.string.english_upper);
            }
        }

        @Override
        public int getCount() {
            return mTexts.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitle(mTexts.get(position).getSiglaLingua());
        }
    }

    /**
     * Fades the header buttons over the first 20 dp of collapse. At density 3 that is 60 px, so an
     * offset of -30 gives offset 0.5 and alpha 0.5. Any offset beyond 60 px is clamped to 1,
     * giving alpha 0.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset listener can fire while the fragment is detached, and getContext would then
        // be null.
        if(isAdded()) {
            float fadeDistance = ViewUtils.dpToPx(getContext(), 20); // in pixels
            float offset = Math.max(0, Math.min(1f, Math.abs(verticalOffset) / fadeDistance));
            float alpha = 1 - offset;
            mHeadButtonsLayout.setAlpha(alpha);
        }
    }

    @Override
    public String getActionBarTitle() {
        return "";
    }

}
