/*
 * Fills the appointment detail layout from the local database, using the id stored under
 * key_appointment in the arguments. The lookup runs on each view creation, so the page shows what
 * is stored at that moment and makes no server call.
 */
package com.dravonor.android.myarea.appointments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravonor.android.CustomActionBarFragment;
import com.dravonor.android.R;
import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.Appointment;

import java.text.DateFormat;

/**
 * The stored appointment whose id is "key_appointment".
 */
public class MyAppointmentDetailFragment extends CustomActionBarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myarea_appointment_detail, container, false);
        // Bundle.getInt returns 0 when the key is absent, so callers must set key_appointment.
        Appointment appointment = DatabaseManager.getInstance(getContext()).getAppointment(getArguments().getInt("key_appointment"));
        ((TextView) view.findViewById(R.id.appointment_exhibitor)).setText(appointment.getEspositore());
        ((TextView) view.findViewById(R.id.appointment_date)).setText(
                DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT).format(appointment.getData()));
        ((TextView) view.findViewById(R.id.appointment_note)).setText(appointment.getNote());
        return view;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.myarea_appointments_title);
    }
}
