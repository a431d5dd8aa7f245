/*
 * Exercises DatabaseManager on the Robolectric application. It reads the communities, fairs and
 * pavilions present at first start, and writes and reads events, champions, alarms, exhibitors,
 * tickets and appointments. Beans are built from JSON by Gson, with single quotes swapped for
 * double quotes so the literals stay short. Several tests check that user-owned marks, an event's
 * check-in and an exhibitor's preferred flag, survive a later re-add of the same record. Another
 * checks that deleteAllPersonalData removes only the user's rows and keeps the shared records.
 */
package com.dravonor.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravonor.android.database.bean.Appointment;
import com.dravonor.android.database.bean.Community;
import com.dravonor.android.database.bean.Event;
import com.dravonor.android.database.bean.EventAlarm;
import com.dravonor.android.database.bean.EventChampion;
import com.dravonor.android.database.bean.ExhibitorFull;
import com.dravonor.android.database.bean.ExhibitorSmall;
import com.dravonor.android.database.bean.Ticket;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private static final Gson GSON = new Gson();
    private DatabaseManager db;

    @Before
    public void setUp() {
        db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static <T> T bean(String json, Class<T> type) {
        // Gson needs double quotes, so every single quote becomes one; no value in these literals
        // may therefore hold a quote of its own.
        return GSON.fromJson(json.replace('\'', '"'), type);
    }

    private static Event event(int id, String place, String category, Date start) {
        // Start dates go out as ISO 8601 with a zone offset (XXX gives e.g. +01:00), taken in the
        // JVM's default zone.
        String iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(start);
        // Each event is titled E plus its id and carries two champions, id*10 and id*10+1; event 1
        // therefore has champions 10 and 11, which the champion test relies on.
        return bean("{'codice_evento':" + id + ",'titolo':'E" + id + "','luogo':'" + place + "','categoria':'"
                + category + "','data_inizio':'" + iso + "','champions':[{'id':" + (id * 10) + "},{'id':" + (id * 10 + 1) + "}]}", Event.class);
    }

    private static Date at(int day, int hour) {
        // Every date falls in January 2025 at minute 30 of the given hour, so no event sits
        // exactly on midnight.
        return new GregorianCalendar(2025, Calendar.JANUARY, day, hour, 30).getTime();
    }

    private static ExhibitorFull exhibitor(int code) {
        // Each exhibitor carries two merchandise entries: a level-1 parent with id 7 described as
        // Chains, and a level-2 child, id 8, whose father_merc_id points at 7.
        return bean("{'codice_catalogo':" + code + ",'rag_soc':'X" + code
                + "','merchandise':[{'id':7,'livello':1,'descriz':'Chains'},{'id':8,'father_merc_id':7,'livello':2}]}", ExhibitorFull.class);
    }

    @Test
    public void communitiesComeInPositionOrder() {
        List<Community> communities = db.getCommunities();
        // Only a lower bound on the count is checked; each community's position must equal its
        // list index, so positions run 0, 1, 2 with no gap.
        assertTrue(communities.size() >= 3);
        for (int i = 0; i < communities.size(); i++) {
            assertEquals(i, communities.get(i).getPosition());
        }
    }

    @Test
    public void communityIsFoundByFilterNameInEitherCaseAndUnknownIsNull() {
        String filterName = db.getCommunities().get(1).getFilterName();
        // Lower-case and upper-case lookups must both return the stored name, so the match ignores
        // case.
        assertEquals(filterName, db.getCommunity(filterName.toLowerCase(Locale.US)).getFilterName());
        assertEquals(filterName, db.getCommunity(filterName.toUpperCase(Locale.US)).getFilterName());
        assertNull(db.getCommunity("NO_SUCH_COMMUNITY"));
    }

    @Test
    public void fairsAndPavilionsAreThereAtFirstStart() {
        assertEquals("SIG2", db.getFair("SIG2").getFilterName());
        assertNull(db.getFair("NOPE"));
        assertFalse(db.getPavilionGroupList().get(0).getPadiglioni().isEmpty());
        // A pavilion is looked up by a number, but its code comes back as a string.
        assertEquals("19", db.getPavilion(19).getCodicePadiglione());
    }

    @Test
    public void removeEventAlarmMatchesTitleAndTriggerTime() {
        db.addEventAlarm(new EventAlarm("A", 1000));
        db.addEventAlarm(new EventAlarm("A", 2000));
        db.addEventAlarm(new EventAlarm("B", 1000));

        // Only the row matching both title A and time 1000 is removed; A at 2000 shares only the
        // title and B at 1000 only the time, so both stay.
        db.removeEventAlarm(new EventAlarm("A", 1000));

        List<EventAlarm> left = db.getAllEventAlarms();
        assertEquals(2, left.size());
        // The fresh EventAlarm objects are compared through equals, so this relies on EventAlarm
        // equality by title and time.
        assertTrue(left.containsAll(Arrays.asList(new EventAlarm("A", 2000), new EventAlarm("B", 1000))));
    }

    @Test
    public void eventsDaysAreDistinctSortedStartsOfDay() {
        // Events go in out of order, with two on the 20th; the result must be one midnight per
        // day, sorted, so the 20th comes before the 21st.
        db.addAllEvents(Arrays.asList(event(1, "H", "C", at(21, 15)), event(2, "H", "C", at(20, 10)),
                event(3, "H", "C", at(20, 18))));

        List<Date> days = db.getEventsDays();

        assertEquals(Arrays.asList(new GregorianCalendar(2025, Calendar.JANUARY, 20).getTime(),
                new GregorianCalendar(2025, Calendar.JANUARY, 21).getTime()), days);
    }

    @Test
    public void eventsHallsAndCategoriesAreTheDistinctValues() {
        db.addAllEvents(Arrays.asList(event(1, "Hall 1", "Talk", at(20, 10)), event(2, "Hall 1", "Workshop", at(20, 11)),
                event(3, "hall 1", "Talk", at(20, 12))));

        // Halls are distinct by exact text, so Hall 1 and hall 1 both appear, while the two Talk
        // events give one category.
        assertEquals(Arrays.asList("Hall 1", "hall 1"), db.getEventsHalls());
        assertEquals(Arrays.asList("Talk", "Workshop"), db.getEventsCategories());
    }

    @Test
    public void championsAreStoredApartLinkedToTheirEvent() {
        db.addEvent(event(1, "H", "C", at(20, 10)));
        db.addEvent(event(2, "H", "C", at(20, 11)));
        // Adding the events stores champions 10, 11, 20 and 21 by id only; this separate add gives
        // champion 10 its full name.
        db.addEventChampion(bean("{'id':10,'nome':'Full record'}", EventChampion.class));

        List<EventChampion> champions = db.getChampionsInEvent(1);

        // Only event 1's two champions come back, 10 before 11, and the stored full record is the
        // one returned.
        assertEquals(2, champions.size());
        assertEquals(10, champions.get(0).getId());
        assertEquals("Full record", champions.get(0).getNome());
        assertEquals(11, champions.get(1).getId());
        assertEquals("Full record", db.getEventChampion(10).getNome());
    }

    @Test
    public void checkInIsStoredAndSurvivesARefreshFromTheServer() {
        Event event = event(1, "H", "C", at(20, 10));
        db.addEvent(event);

        db.setEventAsChecked(event, true);
        // A fresh bean of the same event arrives without the flag, as a server refresh would, and
        // the stored check-in must stay.
        db.addAllEvents(Collections.singletonList(event(1, "H", "C", at(20, 10))));

        assertTrue(db.getEvent(1).isChecked());
        assertEquals(1, db.getCheckedEvents().size());
        db.setEventAsChecked(event, false);
        assertFalse(db.getEvent(1).isChecked());
    }

    @Test
    public void rewriteAllExhibitorSmallReplacesAllRows() throws Exception {
        List<ExhibitorSmall> first = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            first.add(bean("{'codice_catalogo':" + i + "}", ExhibitorSmall.class));
        }
        // Three rows go in first; after the one-row rewrite only code 4 remains, so old rows are
        // dropped, not merged.
        db.rewriteAllExhibitorSmall(first);
        // The app calls it off the main thread.
        Thread worker = new Thread(() -> db.rewriteAllExhibitorSmall(
                Collections.singletonList(bean("{'codice_catalogo':4,'rag_soc':'New'}", ExhibitorSmall.class))));
        worker.start();
        // join waits for the worker, so the read below sees its write.
        worker.join();

        List<ExhibitorSmall> stored = db.getAllExhibitorSmall();
        assertEquals(1, stored.size());
        assertEquals(4, stored.get(0).getCodiceCatalogo());
    }

    @Test
    public void isExhibitorFullInDbAgreesWithGetExhibitorFull() {
        // Both calls must agree for an absent code before the add, for the added code 5, and for
        // the absent code 6.
        assertFalse(db.isExhibitorFullInDb(5));
        assertNull(db.getExhibitorFull(5));

        db.addExhibitorFull(exhibitor(5));

        assertTrue(db.isExhibitorFullInDb(5));
        assertEquals("X5", db.getExhibitorFull(5).getRagSoc());
        assertFalse(db.isExhibitorFullInDb(6));
    }

    @Test
    public void preferredFlagIsSetByCodeAndKeptOverARefresh() {
        db.addExhibitorFull(exhibitor(5));
        db.addExhibitorFull(exhibitor(6));

        db.setExhibitorPreferred(true, 5);
        // Re-adding exhibitor 5 works like a refresh, and the preferred flag set by code must
        // remain.
        db.addExhibitorFull(exhibitor(5));

        assertTrue(db.getExhibitorFull(5).isPreferito());
        assertFalse(db.getExhibitorFull(6).isPreferito());
        assertEquals(5, db.getPreferredExhibitors().get(0).getCodiceCatalogo());
        db.setExhibitorPreferred(false, 5);
        assertTrue(db.getPreferredExhibitors().isEmpty());
    }

    @Test
    public void merchandiseParentIsFoundFromAStoredExhibitor() {
        db.addExhibitorFull(exhibitor(5));

        // Id 7 is the parent entry carried by exhibitor 5, so it is found through a stored
        // exhibitor; id 99 matches nothing and gives an empty list.
        assertEquals("Chains", db.getMerchandiseById(7).get(0).getDescriz());
        assertTrue(db.getMerchandiseById(99).isEmpty());
    }

    @Test
    public void deleteAllPersonalDataClearsOnlyWhatBelongsToTheUser() {
        Event event = event(1, "H", "C", at(20, 10));
        db.addEvent(event);
        db.setEventAsChecked(event, true);
        db.addExhibitorFull(exhibitor(5));
        db.setExhibitorPreferred(true, 5);
        // One record of each user-owned kind is written: a ticket, an appointment and an alarm,
        // next to the check-in and the preferred mark above.
        db.addTicket(Collections.singletonList(bean("{'codice':'T1'}", Ticket.class)));
        db.addAppointments(Collections.singletonList(bean("{'id':3}", Appointment.class)));
        db.addEventAlarm(new EventAlarm("E1", 1000));

        db.deleteAllPersonalData();

        assertTrue(db.getAllMyTickets().isEmpty());
        assertTrue(db.getCheckedEvents().isEmpty());
        assertTrue(db.getPreferredExhibitors().isEmpty());
        assertTrue(db.getAppointments().isEmpty());
        assertTrue(db.getAllEventAlarms().isEmpty());
        // The event and the exhibitor are shared data and stay after the wipe; only the user's
        // marks on them go.
        assertNotNull(db.getEvent(1));
        assertTrue(db.isExhibitorFullInDb(5));
    }
}
