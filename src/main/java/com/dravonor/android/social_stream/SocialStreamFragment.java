/*
 * Shows a paged feed of social posts in a RecyclerView, fetched through ViOroNetworkManager, and
 * switches between loading, list and error layouts. initUi wires the adapter, starts the first
 * load, and hooks up pull-to-refresh and a scroll listener. Both feed into loadStream, whose
 * callback stores the latest page, appends its posts and calls onItemsLoadComplete to stop the
 * spinner and clear the loading flag. A menu item opens an image picker, and tapping a post opens
 * its URL.
 */
package com.dravonor.android.social_stream;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.vansuita.pickimage.PickImageDialog;
import com.vansuita.pickimage.PickSetup;
import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.R;
import com.dravonor.android.ViOroApplication;
import com.dravonor.android.database.bean.JuicerIoPost;
import com.dravonor.android.network.JuicerIoResult;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;

public class SocialStreamFragment extends CustomActionBarFragment implements SocialStreamAdapter.OnPostClick {

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.main_layout)
    View mMainLayout;
    @BindView(R.id.loading_layout)
    View mLoadingLayout;
    @BindView(R.id.error_layout)
    View mErrorLayout;
    @BindView(R.id.instagram_post_list)
    RecyclerView mPostList;

    /**
     * Latest successful page, or null before the first success; the scroll listener reads its
     * size, limit and page number to decide whether to request the next page.
     */
    private JuicerIoResult.JuicerPosts mLastResult = null;
    private SocialStreamAdapter mAdapter;
    /**
     * Set when a request starts and cleared by either callback, so scrolling cannot fire a second
     * page request while one is pending.
     */
    private boolean mIsLoadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_stream, container, false);
        // Binding must come before initUi, which dereferences the bound views.
        ButterKnife.bind(this, view);
        initUi();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ViOroApplication)getActivity().getApplication())
                .getDefaultTracker()
                .send(new HitBuilders.EventBuilder()
                        .setCategory("Social Stream")
                        .setAction("Lista post")
                        .build());

        // Firebase tracking
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "Social Stream / Lista post");
        ((ViOroApplication)getActivity().getApplication())
                .getFirebaseTracker()
                .logEvent("select_content", bundle);
    }

    private void initUi() {

        // The cast assumes the list's layout manager, set outside this method, is a
        // LinearLayoutManager; it is captured final for the scroll listener.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mPostList.getLayoutManager();
        mAdapter = new SocialStreamAdapter(this);
        mPostList.setAdapter(mAdapter);

        // Runs after setAdapter because reloadStream resets mAdapter.
        reloadStream();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadStream();
            }
        });

        mPostList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(mLastResult != null) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // A full page suggests more exist: with a limit of 20 and 20 posts returned, 5
                    // visible rows starting at index 15 of 20 items give 20 >= 20, so currentPage
                    // + 1 is requested; a page of 12 posts stops paging. A negative first index,
                    // returned when nothing is laid out, is excluded.
                    if (!mIsLoadingMore
                            && mLastResult.getPosts().size() == mLastResult.getLimitValue()
                            && (visibleItemCount + firstVisibleItem) >= totalItemCount
                            && firstVisibleItem >= 0) {
                        loadMoreItems(mLastResult.getCurrentPage() + 1);
                    }
                }
            }
        });
    }

    private void reloadStream() {
        // Clearing first makes page 1 replace the list instead of appending to it.
        mAdapter.reset();
        loadStream(1);
    }

    private void loadMoreItems(int pageToLoad) {
        loadStream(pageToLoad);
    }

    private synchronized void loadStream(int page) {
        mSwipeRefreshLayout.setRefreshing(true);
        // Only the first page hides the list behind the loading layout; later pages keep the list
        // visible and show just the refresh spinner.
        if(page == 1) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mPostList.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.GONE);
        }
        mIsLoadingMore = true;

        ViOroNetworkManager.getInstance(getContext()).getInstagramPosts(getContext().getString(R.string.social_stream_id), page, new ResultCallback<JuicerIoResult.JuicerPosts>() {
            @Override
            public void onSuccess(JuicerIoResult.JuicerPosts result) {
                mLastResult = result;
                mLoadingLayout.setVisibility(View.GONE);
                mPostList.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
                // Posts are appended, so pages accumulate in load order; page 1 lands in an
                // adapter already reset by reloadStream.
                mAdapter.addPosts(result.getPosts());
                onItemsLoadComplete();
            }

            @Override
            public void onError(int errorCode) {
                mLoadingLayout.setVisibility(View.GONE);
                mPostList.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                onItemsLoadComplete();
            }
        });
    }

    /**
     * Called from both callback branches so the spinner and loading flag are reset whatever the
     * outcome.
     */
    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
        mIsLoadingMore = false;
    }

    @OnClick(R.id.retry_button)
    void onRetryButtonClick() {
        reloadStream();
    }

    @Override
    public String getActionBarTitle() {
        return getContext().getString(R.string.social_stream_hashtag);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_social_stream_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.post_on_instragram) {
            PickSetup setup = new PickSetup();
            setup.setAuthority("it.iegexpo.sig.provider");

            PickImageDialog.on(getFragmentManager(), setup);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostClick(JuicerIoPost post) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The post URL is parsed as-is and handed to whatever activity handles ACTION_VIEW for it.
        i.setData(Uri.parse(post.getPostUrl()));
        startActivity(i);
    }
}
