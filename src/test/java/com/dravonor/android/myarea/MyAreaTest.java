/*
 * Tests My area for each user type. openMyArea logs a user in, calls startApp with the launch
 * extra that opens My area, and checks that MyAreaMainFragment is shown. entries encodes which of
 * the four entries are visible as a string of V and -. Tests then tap entries and read the
 * resulting ListView screens, dialogs, stored preferences and database.
 */
package com.dravonor.android.myarea;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.view.*;
import android.widget.ListView;
import androidx.viewpager.widget.*;
import com.afollestad.materialdialogs.*;
import com.dravonor.android.*;
import com.dravonor.android.R;
import com.dravonor.android.database.*;
import com.dravonor.android.database.bean.*;
import com.dravonor.android.myarea.appointment_certification.*;
import com.dravonor.android.myarea.appointments.*;
import com.dravonor.android.myarea.checkin.*;
import com.dravonor.android.myarea.exhibitors.*;
import com.dravonor.android.myarea.ticket.*;
import com.dravonor.android.preferences.*;
import com.google.gson.*;
import com.google.zxing.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAreaTest extends ScreenTestBase {

    /** Logs the user in and starts the app with the launch extra that opens My area. */
    private void openMyArea(String user) {
        logIn(user);
        startApp(new Intent(mApp, MainActivity.class).putExtra(MainActivity.KEY_TRANSACT_TO_MY_AREA, true));
        idle();
        assertTrue(shown() instanceof MyAreaMainFragment);
    }

    /**
     * The order is my exhibitors, check-ins, appointments, certify. For example, "VV--" means only
     * the first two entries are visible.
     */
    private String entries() {
        String out = "";
        // String concatenation over four fixed ids always gives a four-character result.
        for (int id : new int[]{R.id.my_exhibitor, R.id.my_checkins, R.id.my_appointments, R.id.certify_appointment}) {
            out += mActivity.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-";
        }
        return out;
    }

    private ListView openEntry(int id, Class<?> screen) {
        mActivity.findViewById(id).performClick();
        idle();
        assertEquals(screen, shown().getClass());
        return (ListView) shown().getView();
    }

    private String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    @Test
    public void eachUserTypeSeesTheEntriesItIsAllowed() {
        openMyArea("anna");
        assertEquals("VV--", entries());
        openMyArea("bruno");
        // The three users differ only in which entries they may see, and the third is the only one
        // who can certify.
        assertEquals("VVV-", entries());
        openMyArea("carla");
        assertEquals("-VVV", entries());
    }

    @Test
    public void ticketsComeFromTheServerAndOpenTheirDetails() {
        openMyArea("bruno");
        ViewPager pager = mActivity.findViewById(R.id.ticket_view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        // The pager is laid out so its first ticket child exists to be tapped.
        layOut(pager, 300);
        pager.getChildAt(0).performClick();
        idle();
        assertTrue(shown() instanceof TicketDetailsFragment);
    }

    @Test
    public void theEntriesListAppointmentsCheckinsAndPreferredExhibitors() {
        openMyArea("bruno");
        ListView appointments = openEntry(R.id.my_appointments, MyAppointmentsFragment.class);
        // Two appointments come from the server, and the first one's detail shows its note.
        waitFor(() -> appointments.getCount() == 2);
        appointments.performItemClick(null, 0, 0);
        idle();
        assertTrue(shown() instanceof MyAppointmentDetailFragment);
        assertEquals("New ring collection", text(shown().getView(), R.id.appointment_note));

        openMyArea("anna");
        DatabaseManager db = DatabaseManager.getInstance(mApp);
        // A preferred record is inserted directly into the database, so My exhibitors lists it by
        // name.
        db.addExhibitorFull(new Gson().fromJson("{codice_catalogo: 1001, rag_soc: 'Aurora', preferito: true}", ExhibitorFull.class));
        post(new MainActivity.EventTransactToEventsFragment());
        // Opening the events screen for this user yields one checked event. The check-in list then
        // shows event 202's title.
        waitFor(() -> db.getCheckedEvents().size() == 1);
        mActivity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(db.getEvent(202).getTitolo(), openEntry(R.id.my_checkins, MyCheckinFragment.class).getItemAtPosition(0));
        mActivity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals("Aurora", openEntry(R.id.my_exhibitor, MyExhibitorsFragment.class).getItemAtPosition(0));
    }

    @Test
    public void logoutClearsTheUserAndShowsHome() {
        openMyArea("anna");
        // Tickets must be stored first, so the later empty check proves that logout removed them.
        waitFor(() -> !DatabaseManager.getInstance(mApp).getAllMyTickets().isEmpty());
        mActivity.findViewById(R.id.logout).performClick();
        idle();
        assertFalse(UserDataManager.isLogged(mApp));
        assertTrue(DatabaseManager.getInstance(mApp).getAllMyTickets().isEmpty());
        assertTrue(shown() instanceof MainFragment);
        // Logout also clears the back stack, leaving only the home fragment.
        assertEquals(0, mActivity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void certificationAsksForTheCameraThenCertifiesTheScannedCode() {
        openMyArea("carla");
        mActivity.findViewById(R.id.certify_appointment).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        // Denying the camera permission shows the explanation dialog's message instead of starting
        // the scanner.
        mActivity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(mApp.getString(R.string.permission_camera_certify_appointment_denied), dialogText(android.R.id.message));

        // With the permission granted, the tap asks for a name, saves it, and starts the scanner.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        mActivity.findViewById(R.id.certify_appointment).performClick();
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText("Carla Verdi");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Carla Verdi", UserDataManager.getSellerNameSurname(mApp));
        Intent scan = shadowOf(mActivity).getNextStartedActivity();
        AppointmentCertificationActivity scanner = Robolectric.buildActivity(AppointmentCertificationActivity.class, scan).setup().get();
        // A scanned QR code makes the scanner finish with RESULT_OK.
        scanner.handleResult(new Result("APP-0001", null, null, BarcodeFormat.QR_CODE));
        waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Returning that result to mActivity shows the success dialog.
        shadowOf(mActivity).receiveResult(scan, Activity.RESULT_OK, null);
        idle();
        assertEquals(mApp.getString(R.string.certify_appointment_success), dialogText(R.id.info_dialog_message));
    }
}
