/*
 * Lists the user's appointments as exhibitor and date lines, first from the local database and
 * again after the server answers. showStoredAppointments rebuilds mAppointments and the adapter
 * rows together, so a tapped row's position indexes the same appointment. The tap posts that
 * appointment's id for MainActivity to open the detail screen.
 */
package com.dravonor.android.myarea.appointments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.MainActivity;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Appointment;
import com.dravonor.android.network.ResultCallback;
import com.dravonor.android.network.ViOroNetworkManager;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.util.List;

/**
 * The user's appointments: the stored ones at once, then the server's, stored and shown again.
 */
public class MyAppointmentsFragment extends CustomActionBarFragment {

    private ArrayAdapter<String> mAdapter;
    /**
     * Kept in the same order as the adapter rows, and replaced on every showStoredAppointments
     * call.
     */
    private List<Appointment> mAppointments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> EventBus.getDefault().post(
                new MainActivity.EventTransactToAppointmentDetailFragment(mAppointments.get(position).getId())));
        // Runs before the request, once the adapter exists, so stored data is on screen while the
        // server call is pending.
        showStoredAppointments();
        ViOroNetworkManager.getInstance(getContext()).getMyAppointments(new ResultCallback<List<Appointment>>() {
            @Override
            public void onSuccess(List<Appointment> result) {
                // The answer can arrive after the fragment has been removed, when getContext() may
                // be null; in that case nothing is stored or shown.
                if (!isAdded()) return;
                DatabaseManager.getInstance(getContext()).addAppointments(result);
                // The server list is stored first and the screen then rereads the database, rather
                // than showing the raw answer.
                showStoredAppointments();
            }

            @Override
            public void onError(int errorCode) {
                // The stored appointments stay on screen.
            }
        });
        return list;
    }

    private void showStoredAppointments() {
        mAppointments = DatabaseManager.getInstance(getContext()).getAppointments();
        mAdapter.clear();
        for (Appointment appointment : mAppointments) {
            mAdapter.add(appointment.getEspositore() + "\n"
                    + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(appointment.getData()));
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.myarea_appointments_title);
    }
}
