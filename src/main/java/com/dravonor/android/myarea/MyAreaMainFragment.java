/*
 * Builds the personal-area screen: menu entries are shown or hidden from resource flags and the
 * stored user type, and their clicks post EventBus events so the host activity does the
 * navigation. A ticket pager is filled first from the local database, then refreshed by a network
 * call that writes into the database and re-reads it. Logout clears stored user values and
 * personal database data before telling the host. Appointment certification goes through a
 * generated permission dispatcher for the camera, then a seller-name dialog, then a certification
 * activity started for a result that is handled in onActivityResult.
 */
package com.dravonor.android.myarea;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Fair;
import com.dravonor.android.database.bean.Ticket;
import com.dravonor.android.myarea.appointment_certification.AppointmentCertificationActivity;
import com.dravonor.android.myarea.eventbus.EventTransactToMyAppointments;
import com.dravonor.android.myarea.eventbus.EventTransactToMyCheckin;
import com.dravonor.android.myarea.eventbus.EventTransactToMyExhibitors;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;
import com.dravonor.android.preferences.UserDataManager;
import com.dravonor.android.views.dialog.InfoDialog;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Objects;

import me.relex.circleindicator.CircleIndicator;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;

/**
 * Implements the adapter's click listener so a tapped ticket page is reported back here and
 * forwarded to the host.
 */
public class MyAreaMainFragment extends CustomActionBarFragment implements TicketViewPagerAdapter.TicketClickListener {

    private static final String TAG = "MyAreaMainFragment";
    /**
     * Request code for the certification activity; onActivityResult reacts only to this code and
     * passes every other code to super.
     */
    private static final int REQ_CONFIRM_APPOINTMENT = 1001;

    @BindView(R.id.my_exhibitor)
    TextView mMyExhibitors;
    @BindView(R.id.my_checkins)
    TextView mMyCheckins;
    @BindView(R.id.change_password)
    TextView mChangePassword;
    @BindView(R.id.ticket_view_pager)
    ViewPager mTicketViewPager;
    @BindView(R.id.ticket_indicator)
    CircleIndicator mTicketIndicator;
    @BindView(R.id.text_fair_name)
    TextView mTextFairName;
    @BindView(R.id.certify_appointment)
    View mCertifyAppointment;

    /**
     * Fed through setTicketList from loadTicketsFromDb; the circle indicator observes it for the
     * page count.
     */
    private TicketViewPagerAdapter mTicketAdapter;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView, so the bound views are not used
     * after the view is gone.
     */
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_area_main, container, false);
        // Binding must happen before any of the @BindView fields below are read, or they would
        // still be null.
        unbinder = ButterKnife.bind(this, view);
        // Read once here for the exhibitor and appointment entries; the certification check
        // further down reads the user type again.
        int userType = UserDataManager.getUserType(getActivity());
        view.findViewById(R.id.my_exhibitor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyExhibitors();
            }
        });
        // Both conditions are needed: with user type 3 the entry is hidden even when the
        // exhibitors flag is true.
        mMyExhibitors.setVisibility(userType != 3 && getResources().getBoolean(R.bool.section_myarea_exhibitors_enabled) ? View.VISIBLE : View.GONE);
        mMyCheckins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyCheckins();
            }
        });
        // Shown only when both the events flag and the check-in flag are true.
        mMyCheckins.setVisibility(getResources().getBoolean(R.bool.section_events_enabled) && getResources().getBoolean(R.bool.section_myarea_checkin_enabled) ? View.VISIBLE : View.GONE);
        View myAppointmentsView = view.findViewById(R.id.my_appointments);
        // Shown only for user types 2 and 3, and only when the appointments flag is on.
        myAppointmentsView.setVisibility(getResources().getBoolean(R.bool.section_appointments_enabled) && (userType == 3 || userType == 2) ? View.VISIBLE : View.GONE);
        myAppointmentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyAppointments();
            }
        });
        mChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAreaChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        // The change-password entry gets a listener above but is always hidden here.
        mChangePassword.setVisibility(View.GONE);
        mTicketAdapter = new TicketViewPagerAdapter(this);
        mTicketViewPager.setAdapter(mTicketAdapter);
        mTicketIndicator.setViewPager(mTicketViewPager);
        // The indicator listens to the adapter so its dots follow the page count whenever
        // setTicketList changes the data.
        mTicketAdapter.registerDataSetObserver(mTicketIndicator.getDataSetObserver());
        // All three must hold: the certification flag, user type 3 and the exhibitor type string
        // "seller".
        mCertifyAppointment.setVisibility(getResources().getBoolean(R.bool.has_appointment_certification)
                && UserDataManager.getUserType(getContext()) == 3
                && "seller".equals(UserDataManager.getUserExhibitorType(getContext())) ?
                View.VISIBLE : View.GONE);
        mCertifyAppointment.setOnClickListener(v -> {
            // The dispatcher checks the camera permission and then calls
            // onCertifyAppointmentClicked, the rationale handler or the denied handler.
            MyAreaMainFragmentPermissionsDispatcher.onCertifyAppointmentClickedWithCheck(MyAreaMainFragment.this);
        });
        // Runs last, after the pager, adapter and fair-name view are ready for it to fill.
        loadData();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to the dispatcher so a pending camera request can finish or
        // fall into the denied handler.
        MyAreaMainFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result for this request code shows nothing and does not reach super.
        if (requestCode == REQ_CONFIRM_APPOINTMENT) {
            if (resultCode == Activity.RESULT_OK) {
                new InfoDialog(getActivity(), R.drawable.ic_check_bold_white_48dp, getString(R.string.certify_appointment_success), Color.parseColor("#4b9e64")).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Cached tickets are shown at once; the network refresh later redraws them from the database.
     */
    private void loadData() {
        if (getResources().getBoolean(R.bool.section_myticket_enabled)) {
            loadTicketsFromDb();
            updateTicketsFromNetwork();
        }
        loadFairName();
    }

    private void loadTicketsFromDb() {
        // Skips the work when the fragment is not attached, as the database needs a context.
        if (isAdded()) {
            DatabaseManager databaseManager = DatabaseManager.getInstance(getContext());
            List<Ticket> tickets = databaseManager.getAllMyTickets();
            // With an empty list the pager and indicator are hidden, but the adapter is not
            // updated and keeps any earlier list.
            if (tickets.size() > 0) {
                mTicketViewPager.setVisibility(View.VISIBLE);
                mTicketIndicator.setVisibility(View.VISIBLE);
                mTicketAdapter.setTicketList(tickets);
            } else {
                mTicketViewPager.setVisibility(View.GONE);
                mTicketIndicator.setVisibility(View.GONE);
            }
        }
    }

    private void updateTicketsFromNetwork() {
        if (isAdded()) {
            ViOroNetworkManager networkManager = ViOroNetworkManager.getInstance(getContext());
            networkManager.getMyTickets(new ResultCallback<List<Ticket>>() {
                @Override
                public void onSuccess(List<Ticket> result) {
                    // The reply can arrive after the fragment was detached, so attachment is
                    // checked again before touching the database or views.
                    if (isAdded()) {
                        DatabaseManager databaseManager = DatabaseManager.getInstance(getContext());
                        // The fetched tickets are stored first and the pager is then rebuilt from
                        // the database, so it shows what the database returns rather than the raw
                        // reply.
                        databaseManager.addTicket(result);
                        loadTicketsFromDb();
                    }
                }

                @Override
                public void onError(int errorCode) {

                }
            });
        }
    }

    /**
     * Starts hidden and becomes visible only when multi-fair login is on and a fair matches the
     * stored code.
     */
    private void loadFairName() {
        mTextFairName.setVisibility(View.GONE);
        if (getResources().getBoolean(R.bool.has_multifair_login)) {
            if (getContext() == null) return;
            String userSigla = UserDataManager.getUserSigla(getContext());
            Fair currentFair = null;
            // Every fair is checked, so when several share the same filter name the last one wins.
            for (Fair fair : DatabaseManager.getInstance(getContext()).getFairs()) {
                if (fair.getFilterName().equals(userSigla))
                    currentFair = fair;
            }
            if (currentFair != null) {
                mTextFairName.setVisibility(View.VISIBLE);
                // The fair's name resource is found by its string name through getIdentifier,
                // looked up in a fixed package name.
                mTextFairName.setText(getString(R.string.current_fair_placeholder,
                        getContext().getString(getContext().getResources().getIdentifier(currentFair.getNameRes(), "string", "it.iegexpo.sig"))));
            }
        }
    }

    private void showMyAppointments() {
        EventBus.getDefault().post(new EventTransactToMyAppointments());
    }

    private void showMyCheckins() {
        EventBus.getDefault().post(new EventTransactToMyCheckin());
    }

    private void showMyExhibitors() {
        EventBus.getDefault().post(new EventTransactToMyExhibitors());
    }

    /**
     * Ends the Facebook session only for users whose stored source is "facebook"; stored values
     * and personal data are cleared before the two events are posted, so the host already sees a
     * logged-out state.
     */
    private void logout() {
        if ("facebook".equals(UserDataManager.getUserSource(getActivity()))) {
            LoginManager.getInstance().logOut();
        }
        UserDataManager.deleteAllValues(getActivity());
        DatabaseManager.getInstance(getActivity()).deleteAllPersonalData();
        EventBus.getDefault().post(new MainActivity.EventTransactToMainFragment());
        EventBus.getDefault().post(new MainActivity.EventLogout());
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.my_area_upper);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onTicketClick(Ticket ticket) {
        // Hands the tapped ticket to the host in an event, which shows the ticket detail screen.
        EventBus.getDefault().post(new MainActivity.EventTransactToTicketDetailsFragment(ticket));
    }

    /**
     * Reached only after the camera permission is granted; the dialog is pre-filled with the
     * stored seller name, or empty when none is stored.
     */
    @NeedsPermission({Manifest.permission.CAMERA})
    public void onCertifyAppointmentClicked() {
        String sellerName = UserDataManager.getSellerNameSurname(getContext());
        if (sellerName == null) sellerName = "";
        new MaterialDialog.Builder(Objects.requireNonNull(getContext()))
                .title(R.string.certify_appointment_seller_name_popup_title)
                .content(R.string.certify_appointment_seller_name_popup_description)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE)
                .input(null, sellerName, false, (materialDialog, input) -> {
                    // The entered name is saved before the certification screen opens, so the next
                    // dialog is pre-filled with it.
                    UserDataManager.setSellerNameSurname(getContext(), input.toString());
                    moveToAppointmentCertification(input.toString());
                })
                .positiveText(R.string.certify_appointment_seller_name_popup_positive)
                .negativeText(R.string.certify_appointment_seller_name_popup_cancel)
                .show();
    }

    @OnShowRationale({Manifest.permission.CAMERA})
    void showRationaleForCamera(final PermissionRequest request) {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.permission_camera_certify_appointment_rationale)
                .setPositiveButton(R.string.button_allow, (dialog, button) -> request.proceed())
                .setNegativeButton(R.string.button_deny, (dialog, button) -> request.cancel())
                .show();
    }

    @OnPermissionDenied({Manifest.permission.CAMERA})
    void showDeniedForCamera() {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.permission_camera_certify_appointment_denied)
                .setPositiveButton(R.string.button_allow, (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                    intent.setData(uri);
                    requireActivity().startActivity(intent);
                })
                .setNegativeButton(R.string.button_deny, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    private void moveToAppointmentCertification(String sellerName) {
        // Started for a result so onActivityResult can show the success dialog for
        // REQ_CONFIRM_APPOINTMENT.
        startActivityForResult(AppointmentCertificationActivity.getIntent(getContext(), sellerName), REQ_CONFIRM_APPOINTMENT);
    }
}
