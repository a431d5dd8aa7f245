/*
 * Shows the info section: a list of section buttons read from the local database, a privacy-policy
 * link and the app version. When the view is created, loadData fills the menu, and each button
 * posts an event carrying its list position so the host can open the matching detail screen.
 * onActivityCreated logs a screen event to two analytics trackers and starts
 * InfoDownloadIntentService if the last refresh is unknown or stale. While the fragment is
 * started, an EventInfoUpdated from that service rebuilds the menu from the database.
 */
package com.dravonor.android.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravonor.android.BuildConfig;
import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.ViOroApplication;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Info;
import com.dravonor.android.network.services.InfoDownloadIntentService;
import com.dravonor.android.preferences.UserDataManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class InfoMainFragment extends CustomActionBarFragment {

    final static private String TAG = InfoMainFragment.class.getSimpleName();

    // Minimum time between two info refreshes (one hour)
    private static final long REFRESH_MINIMUM_INTERVAL = 3600000L;

    @BindView(R.id.info_menu)
    LinearLayout mInfoMenu;

    @BindView(R.id.app_version)
    TextView mAppVersion;

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_info_main, container, false);
        // The legal text is found by id by hand because it is not a ButterKnife-bound field.
        TextView legalInfo = rootView.findViewById(R.id.legal_info);
        legalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.privacy_policy_link)));
                startActivity(intent);
            }
        });

        // Turns any HTML markup in the layout's text into styled spans by reading the text back
        // and setting the converted result.
        legalInfo.setText(Html.fromHtml(legalInfo.getText().toString()));
        // Must run before mAppVersion is used on the next line, since binding is what assigns the
        // annotated fields.
        unbinder = ButterKnife.bind(this, rootView);
        mAppVersion.setText(getString(R.string.app_version_placeholder, BuildConfig.VERSION_NAME));


        loadData();
        return rootView;
    }

    /**
     * Clears and rebuilds the menu, so repeated calls after an update never duplicate buttons. It
     * relies on mInfoMenu being bound, which holds between onCreateView and onDestroyView.
     */
    private void loadData() {
        DatabaseManager databaseManager = DatabaseManager.getInstance(getContext());
        List<Info> infos = databaseManager.getInfo();
        mInfoMenu.removeAllViews();

        for(int i = 0; i < infos.size(); i++) {
            final Info info = infos.get(i);
            // The ContextThemeWrapper applies the MenuButton_Info style as a theme, so each
            // runtime-created TextView looks like a menu button.
            TextView textView = new TextView(new ContextThemeWrapper(getContext(), R.style.MenuButton_Info), null, 0);
            textView.setText(info.getSezione());
            mInfoMenu.addView(textView);
            // Copies the loop index into a final local so the listener can capture it. The event
            // carries only this position, so the receiver must read the list in the same order.
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new MainActivity.EventTransactToInfoDetailFragment(finalI));
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Tracker t = ((ViOroApplication) getActivity().getApplication()).getDefaultTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Info")
                .setAction("Info utili")
                .build());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Info / Info utili");
        FirebaseAnalytics firebaseAnalytics =
                ((ViOroApplication) getActivity().getApplication()).getFirebaseTracker();
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        long timeNow = System.currentTimeMillis();

        long timeLastRefresh = UserDataManager.getLastInfosRefresh(getContext());

        // A stored value of -1 forces a download. Otherwise the elapsed time must exceed one hour:
        // for example, a refresh 30 minutes ago gives 1,800,000 ms, which is not greater than
        // 3,600,000, so no download starts.
        if (timeLastRefresh == -1 || (timeNow - timeLastRefresh) > REFRESH_MINIMUM_INTERVAL) {
            Intent intent = new Intent(getContext(), InfoDownloadIntentService.class);
            getActivity().startService(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps event delivery inside the window
        // where the view, and so mInfoMenu, is bound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.info_title_upper);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Called by EventBus by method name and parameter type. It reloads the menu from the database
     * that the download service has just updated.
     */
    public void onEvent(InfoDownloadIntentService.EventInfoUpdated event) {
        loadData();
    }
}
