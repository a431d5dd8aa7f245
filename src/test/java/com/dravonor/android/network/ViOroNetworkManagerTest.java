/*
 * Tests ViOroNetworkManager against a local StandInServer, which setUp restarts before every test
 * so each one starts from the server's data file. Each request goes through call(), which passes a
 * ResultCallback into the manager and then runs the Robolectric main looper, with real sleeps,
 * until onSuccess or onError marks the answer done. ok() then requires error code 0 and returns
 * the result, while error() returns the code alone. Tests that need an account call logIn first,
 * and later calls in the same test act as that user: the preferred-exhibitor, check-in and ticket
 * tests get 401 before it and success after.
 */
package com.dravonor.android.network;

import android.content.Context;
import android.os.Looper;

import com.dravonor.android.database.DatabaseManager;
import com.dravonor.android.database.bean.*;
import com.dravonor.android.network.services.InfoDownloadIntentService;
import com.dravonor.android.preferences.UserDataManager;
import com.dravonor.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViOroNetworkManagerTest {
    private Context mContext;
    private ViOroNetworkManager mNet;

    /** What a call delivered: its result, or its error code (0 for none). */
    private static class Answer<T> {
        T result;
        int error;
        /**
         * Either callback sets this flag, so the wait ends on success and on error alike. On
         * success, error stays at its default of 0, which is why ok() treats 0 as "no error".
         */
        boolean done;
    }

    @Before
    public void setUp() {
        StandInServer.stop(); // each test starts from the data file
        StandInServer.start();
        mContext = RuntimeEnvironment.getApplication();
        mNet = ViOroNetworkManager.getInstance(mContext);
    }

    /** Runs the call and waits (max 5 s) for its answer, which must arrive on the main thread. */
    private <T> Answer<T> call(Consumer<ResultCallback<T>> call) {
        final Answer<T> answer = new Answer<>();
        call.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                // If the callback runs on any other thread, this throws before done is set, so the
                // wait runs out and the "no answer" check fails the test.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                answer.result = result;
                answer.done = true;
            }

            @Override
            public void onError(int errorCode) {
                // Unlike onSuccess, an error is not checked for the main thread.
                answer.error = errorCode;
                answer.done = true;
            }
        });
        // await returns quietly when it times out, so the next line is what turns a missing answer
        // into a failure.
        await(() -> answer.done);
        assertTrue("no answer", answer.done);
        return answer;
    }

    private static void await(BooleanSupplier condition) {
        // 250 rounds of about 20 ms each allow roughly 5 s, plus the time each idle() takes,
        // before giving up.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            // Runs the tasks posted to the main looper, where a callback posted from the manager's
            // worker thread is delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20); // real time: the answer comes from another thread
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The result may be null, as with the Void answer of resetUserPassword, so callers that need a
     * value check it themselves.
     */
    private <T> T ok(Consumer<ResultCallback<T>> c) {
        Answer<T> answer = call(c);
        assertEquals("error code", 0, answer.error);
        return answer.result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int error(Consumer<ResultCallback> c) {
        return call((Consumer) c).error;
    }

    /**
     * Maps the items in order, so comparing against Arrays.asList checks both the order and the
     * members. Any list that is not an ArrayList fails the test here.
     */
    private static <T> List<String> names(List<T> list, Function<T, String> name) {
        assertTrue("callers cast lists to ArrayList", list instanceof ArrayList);
        List<String> out = new ArrayList<>();
        for (T item : list) out.add(name.apply(item));
        return out;
    }

    /**
     * The logged-in User comes back from the server and is stored with the password set on it.
     * Later requests in the test are then made as this user.
     */
    private void logIn(String email, String password, String fair) {
        User user = ok(cb -> mNet.login(email, password, fair, cb));
        user.setPassword(password);
        UserDataManager.saveUser(user, mContext);
    }

    /**
     * A wrong password and a fair the account is not registered for both give the same 401. The
     * Facebook login finds the account by its id and gives 401 for an unknown id.
     */
    @Test
    public void loginChecksPasswordAndFair() {
        User user = ok(cb -> mNet.login("carla@example.com", "carla123", "SIG", cb));
        assertEquals("carla@example.com", user.getEmail());
        assertEquals(3, user.getTipoUtente());
        assertEquals("seller", user.getTipoEspositore());
        assertEquals("SIG", user.getSigla());
        assertNotNull(user.getToken());

        assertEquals(401, error(cb -> mNet.login("carla@example.com", "wrong", "SIG", cb)));
        assertEquals(401, error(cb -> mNet.login("carla@example.com", "carla123", "SIG2", cb)));

        assertEquals("anna@example.com", this.<User>ok(cb -> mNet.loginWithFacebook("fb-anna", cb)).getEmail());
        assertEquals(401, error(cb -> mNet.loginWithFacebook("fb-nobody", cb)));
    }

    @Test
    public void withoutServerEveryCallGivesNoConnection() {
        StandInServer.stop();
        try {
            // Both a login and a feed request report -999, so the no-connection code does not
            // depend on the endpoint. The finally block restarts the server even when an assertion
            // fails.
            assertEquals(-999, error(cb -> mNet.login("anna@example.com", "anna123", "SIG", cb)));
            assertEquals(-999, error(cb -> mNet.getInstagramPosts("fairfeed", 1, cb)));
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void checkUserExistsGivesFairFilterNamesAndPasswordResetChecksTheFair() {
        // Each account's fairs come back in order, as fair codes. An unknown address gives 404,
        // and so does a reset for a fair the account lacks (anna has only SIG).
        assertEquals(Arrays.asList("SIG", "SIG2"), this.<List<String>>ok(cb -> mNet.checkUserExists("bruno@example.com", cb)));
        assertEquals(Arrays.asList("SIG"), this.<List<String>>ok(cb -> mNet.checkUserExists("anna@example.com", cb)));
        assertEquals(404, error(cb -> mNet.checkUserExists("nobody@example.com", cb)));

        assertNull(this.<Void>ok(cb -> mNet.resetUserPassword("bruno@example.com", "SIG2", cb)));
        assertEquals(404, error(cb -> mNet.resetUserPassword("anna@example.com", "SIG2", cb)));
    }

    @Test
    public void filterOptionsNarrowByEachConstraint() {
        // The callback comes first and each constraint after it is nullable, with null meaning no
        // constraint. For example, all nations give IT, DE, FR, while "TECH" alone drops IT.
        assertEquals(Arrays.asList("IT", "DE", "FR"), names(this.<List<Nation>>ok(cb -> mNet.getNationList(cb, null, null, null, null, null)), Nation::getCodNazione));
        assertEquals(Arrays.asList("DE", "FR"), names(this.<List<Nation>>ok(cb -> mNet.getNationList(cb, "TECH", null, null, null, null)), Nation::getCodNazione));
        assertEquals(Arrays.asList("DE"), names(this.<List<Nation>>ok(cb -> mNet.getNationList(cb, null, null, null, "1", null)), Nation::getCodNazione));
        // The last argument has the same pavilion_stand form that the stand checks below build,
        // such as "1_12".
        assertEquals(Arrays.asList("IT"), names(this.<List<Nation>>ok(cb -> mNet.getNationList(cb, null, "103", "19", "2", "19_2")), Nation::getCodNazione));

        assertEquals(Arrays.asList("Veneto", "Lombardia", "Toscana"), names(this.<List<Region>>ok(cb -> mNet.getRegionList(cb, null, null, "IT", null, null, null)), Region::getRegione));
        assertEquals(Arrays.asList("Veneto", "Toscana"), names(this.<List<Region>>ok(cb -> mNet.getRegionList(cb, null, "102", "IT", null, null, null)), Region::getRegione));

        assertEquals(Arrays.asList("VI", "VR", "MI", "AR"), names(this.<List<Province>>ok(cb -> mNet.getProvinceList(cb, null, null, null, null, null, null, null)), Province::getSigla));
        assertEquals(Arrays.asList("VI", "VR"), names(this.<List<Province>>ok(cb -> mNet.getProvinceList(cb, null, null, "IT", "Veneto", null, null, null)), Province::getSigla));
        assertEquals(Arrays.asList("VI"), names(this.<List<Province>>ok(cb -> mNet.getProvinceList(cb, "FASHION", null, "IT", "Veneto", null, null, null)), Province::getSigla));

        assertEquals(Arrays.asList("1", "3", "5", "7", "19"), names(this.<List<Pavilion>>ok(cb -> mNet.getPavilionList(cb, null, null, null, null, null)), Pavilion::getCodicePadiglione));
        assertEquals(Arrays.asList("1", "3"), names(this.<List<Pavilion>>ok(cb -> mNet.getPavilionList(cb, null, null, "IT", "VI", null)), Pavilion::getCodicePadiglione));
        assertEquals(Arrays.asList("7", "19"), names(this.<List<Pavilion>>ok(cb -> mNet.getPavilionList(cb, "TECH", "106", null, null, null)), Pavilion::getCodicePadiglione));

        // A stand is named here by its pavilion code and stand code joined with "_", so the filter
        // for pavilion "1" gives stands 12 and 20 of that pavilion.
        assertEquals(Arrays.asList("1_12", "1_20"), names(this.<List<Stand>>ok(cb -> mNet.getStandList(cb, null, null, null, null, "1", null)), s -> s.getCodicePadiglione() + "_" + s.getCodiceStand()));
        assertEquals(Arrays.asList("3_4"), names(this.<List<Stand>>ok(cb -> mNet.getStandList(cb, "GOLD", null, "IT", "VR", "3", null)), s -> s.getCodicePadiglione() + "_" + s.getCodiceStand()));

        // With no constraint, seven merchandise entries come back; the filtered lists below are
        // compared by description and in order.
        assertEquals(7, this.<List<Merchandise>>ok(cb -> mNet.getMerchandiseList(cb, null, null, null, null, null, null)).size());
        assertEquals(Arrays.asList("Jewellery", "Rings", "Watches", "Chronographs"),
                names(this.<List<Merchandise>>ok(cb -> mNet.getMerchandiseList(cb, null, "IT", null, null, "12", null)), Merchandise::getDescriz));
        assertEquals(Arrays.asList("Jewellery", "Rings"),
                names(this.<List<Merchandise>>ok(cb -> mNet.getMerchandiseList(cb, "GOLD", null, null, "1", "12", "1_12")), Merchandise::getDescriz));
    }

    @Test
    public void exhibitorsComeWholeAndPreferredIsKeptPerUser() {
        // The exhibitor list is used only for its count, while getExhibitorInfo must return the
        // nested texts, videos and links in full and in order.
        assertEquals(8, this.<List<ExhibitorSmall>>ok(mNet::getExhibitorList).size());
        ExhibitorFull aurora = ok(cb -> mNet.getExhibitorInfo(1001, cb));
        assertEquals(Arrays.asList("IT", "EN", "DE"), names(aurora.getText(), t -> t.getSiglaLingua()));
        assertEquals(Arrays.asList("youtube", "vimeo"), names(aurora.getExhibitorVideoList(), v -> v.getProvider()));
        assertEquals(Arrays.asList("Elba Gold"), names(aurora.getRappresentati(), e -> e.getRagSoc()));
        // Exhibitor 1005 lists Aurora Gioielli among its representatives, while Aurora (1001)
        // lists Elba Gold among those it represents, so both sides of the link are checked.
        assertEquals(Arrays.asList("Aurora Gioielli"), names(this.<ExhibitorFull>ok(cb -> mNet.getExhibitorInfo(1005, cb)).getRappresentanti(), e -> e.getRagSoc()));
        assertEquals(404, error(cb -> mNet.getExhibitorInfo(9999, cb)));

        // Without a logged-in user, marking a preferred exhibitor gives 401. After logIn,
        // isPreferito on the details follows that user's add and delete.
        assertEquals(401, error(cb -> mNet.addPreferedExhibitor(1002, cb)));
        logIn("bruno@example.com", "bruno123", "SIG");
        this.<Object>ok(cb -> mNet.addPreferedExhibitor(1002, cb));
        assertTrue(this.<ExhibitorFull>ok(cb -> mNet.getExhibitorInfo(1002, cb)).isPreferito());
        this.<Object>ok(cb -> mNet.deletePreferred(1002, cb));
        assertFalse(this.<ExhibitorFull>ok(cb -> mNet.getExhibitorInfo(1002, cb)).isPreferito());
    }

    @Test
    public void eventsWithChampionsAndCheckinsPerUser() throws Exception {
        List<Event> events = ok(mNet::getEventsList);
        assertEquals(6, events.size());
        // The expected date is parsed with the manager's own DATE_FORMAT, so the check agrees with
        // whatever parsing the manager uses rather than with a fixed epoch value.
        assertEquals(new java.text.SimpleDateFormat(ViOroNetworkManager.DATE_FORMAT).parse("2026-01-17T10:00:00+01:00"),
                events.get(0).getDataInizio());
        // Champion ids are turned into strings so that names() can compare them in order.
        assertEquals(Arrays.asList("301", "302"), names(this.<Event>ok(cb -> mNet.getEventDetails(201, cb)).getChampions(), c -> "" + c.getId()));
        assertEquals("Lena Schmidt", this.<EventChampion>ok(cb -> mNet.getEventChampionDetails(303, cb)).getNome());

        // Check-ins need a user (401 before logIn), and isChecked on the event details follows
        // that user's add and remove.
        assertEquals(401, error(cb -> mNet.addCheckin(201, cb)));
        logIn("anna@example.com", "anna123", "SIG");
        this.<Object>ok(cb -> mNet.addCheckin(201, cb));
        assertTrue(this.<Event>ok(cb -> mNet.getEventDetails(201, cb)).isChecked());
        this.<Object>ok(cb -> mNet.removeCheckin(201, cb));
        assertFalse(this.<Event>ok(cb -> mNet.getEventDetails(201, cb)).isChecked());
    }

    @Test
    public void ticketsAndAppointmentsBelongToTheLoggedUser() {
        // Tickets need a user: 401 before login, then the two tickets of bruno on fair SIG2.
        assertEquals(401, error(mNet::getMyTickets));
        logIn("bruno@example.com", "bruno123", "SIG2");
        assertEquals(Arrays.asList("T-0002", "T-0003"), names(this.<List<Ticket>>ok(mNet::getMyTickets), Ticket::getCodice));
        int before = this.<List<Appointment>>ok(mNet::getMyAppointments).size();
        // A new appointment request is appended at the end of the user's list, with the
        // exhibitor's name and a date filled in.
        this.<Object>ok(cb -> mNet.requestAppointment(1004, "Price list please", cb));
        List<Appointment> after = ok(mNet::getMyAppointments);
        assertEquals(before + 1, after.size());
        assertEquals("Delta Machines", after.get(after.size() - 1).getEspositore());
        assertNotNull(after.get(after.size() - 1).getData());
        // Bruno gets 403 when certifying APP-0001, while Carla, logged in below, may certify it;
        // APP-0002 gives her 404.
        assertEquals(403, error(cb -> mNet.certifyAppointment("APP-0001", "Bruno", cb)));

        logIn("carla@example.com", "carla123", "SIG");
        // After switching user, the appointment list shows those asked of Carla's company and none
        // of Bruno's requests.
        List<String> asked = names(this.<List<Appointment>>ok(mNet::getMyAppointments), Appointment::getEspositore);
        assertTrue(asked.contains("Aurora Gioielli") && !asked.contains("Delta Machines")); // those asked of her company
        this.<Object>ok(cb -> mNet.certifyAppointment("APP-0001", "Carla Verdi", cb));
        assertEquals(404, error(cb -> mNet.certifyAppointment("APP-0002", "Carla Verdi", cb)));
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() {
        logIn("dario@example.com", "dario123", "SIG2");
        // A wrong current password gives 403. The login with the new password then proves the
        // server stored the change, and the last call sets the password back.
        assertEquals(403, error(cb -> mNet.changePassword("wrong", "dario456", cb)));
        this.<Object>ok(cb -> mNet.changePassword("dario123", "dario456", cb));
        this.<User>ok(cb -> mNet.login("dario@example.com", "dario456", "SIG2", cb));
        this.<Object>ok(cb -> mNet.changePassword("dario456", "dario123", cb));
    }

    @Test
    public void beaconsAndPostsPagedFromOne() {
        // The third beacon's geo data must name pavilion "19".
        assertEquals("19", this.<List<Beacon>>ok(mNet::getAllBeacons).get(2).getBeaconGeo().getCodicePadiglione());
        // Pages are numbered from 1, and a full page holds getLimitValue() posts. Page 3 holding
        // posts 11 and 12 fits a limit of 5: posts 1–5, then 6–10, then 11–12.
        JuicerIoResult.JuicerPosts first = ok(cb -> mNet.getInstagramPosts("fairfeed", 1, cb));
        assertEquals(1, first.getCurrentPage());
        assertEquals(first.getLimitValue(), first.getPosts().size());
        JuicerIoResult.JuicerPosts last = ok(cb -> mNet.getInstagramPosts("fairfeed", 3, cb));
        assertEquals(3, last.getCurrentPage());
        assertEquals(Arrays.asList("http://localhost:18080/p/11", "http://localhost:18080/p/12"), names(last.getPosts(), p -> p.getPostUrl()));
        assertEquals(404, error(cb -> mNet.getInstagramPosts("nofeed", 1, cb)));
    }

    /**
     * EventBus of this package finds onEvent handlers by name, so this method stays public.
     */
    public static class InfoListener {
        boolean updated;

        public void onEvent(InfoDownloadIntentService.EventInfoUpdated e) {
            // updated is set only when the event is delivered on the main thread, so a delivery on
            // another thread leaves await running until it times out.
            updated = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Test
    public void infoServiceStoresTheInfosAndTellsOnTheMainThread() {
        InfoListener listener = new InfoListener();
        EventBus.getDefault().register(listener);
        try {
            // Starts the service with flags 0 and start id 1. The work finishes asynchronously, so
            // await runs the main looper until the listener has seen the event.
            Robolectric.buildService(InfoDownloadIntentService.class).create().startCommand(0, 1);
            await(() -> listener.updated);
            assertTrue(listener.updated);
        } finally {
            // Unregistering in finally keeps this listener off the shared default bus for later
            // tests, even when the wait fails.
            EventBus.getDefault().unregister(listener);
        }
        // Once the event has arrived, the database must hold the five infos, at least one with a
        // menu URL, and the refresh time must have been saved.
        List<Info> infos = DatabaseManager.getInstance(mContext).getInfo();
        assertEquals(5, infos.size());
        assertTrue(infos.stream().anyMatch(i -> i.getMenuUrl() != null));
        assertTrue(UserDataManager.getLastInfosRefresh(mContext) > 0);
    }
}
