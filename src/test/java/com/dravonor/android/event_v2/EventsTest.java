/*
 * Tests for the events area built on AppTest. openList posts the event that shows the events
 * screen, optionally with a category, and waits until the list's item ids equal the expected ones.
 * pick resets the filters, opens one filter picker and chooses an entry by index, and its result
 * is compared with that picker's entries. Other tests cover the detail screen: sharing, champions,
 * and check-in with its alarm, replay and notification. The rest, with no activity, feeds Event
 * beans to EventsV2ListAdapter to check its filter rules and date text.
 */
package com.dravonor.android.event_v2;

import android.app.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravonor.android.*;
import com.dravonor.android.database.bean.*;
import com.dravonor.android.event.EventNoticeBroadcast;
import com.dravonor.android.event_v2.detail.share.ShareEventV2Activity;
import com.dravonor.android.exhibitors.AppTest;
import com.dravonor.android.views.ListDialogActivityV2;
import com.dravonor.server.StandInServer;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Events: list, filters, detail, check-in and its alarm. */
public class EventsTest extends AppTest {
    static List<Long> ids(RecyclerView.Adapter<?> adapter) {
        // Reads getItemId at every position, so two lists compare as ids in display order.
        return each(adapter.getItemCount(), adapter::getItemId);
    }

    Fragment openList(String category, Long... expected) {
        Fragment list = ((Fragment) open(new MainActivity.EventTransactToEventsFragment(category)))
                .getChildFragmentManager().findFragmentById(R.id.events_container);
        // Polls until the ids equal the expected ones exactly and in order; with none given, it
        // waits for an empty list.
        waitFor(() -> ids(list).equals(asList(expected)));
        return list;
    }

    static List<Long> ids(Fragment list) {
        return ids(((RecyclerView) view(list, R.id.events_list)).getAdapter());
    }

    List<String> pick(Fragment list, int filter, int index) {
        idle();
        // Resetting before each pick stops filters from stacking, so each result reflects that one
        // choice.
        click(list, R.id.reset_filters_btn);
        idle();
        click(list, filter);
        return choose(ListDialogActivityV2.class, index);
    }

    Fragment openDetail(int code) {
        return openUntil(new MainActivity.EventTransactToEventDetailFragment(bean(Event.class, "{'codice_evento':" + code + "}")), R.id.event_title);
    }

    EventsV2ListAdapter adapter(String events) {
        // A no-op click listener and a null last argument let filtering and binding run without
        // any screen.
        EventsV2ListAdapter adapter = new EventsV2ListAdapter(mApp, e -> { }, null);
        adapter.setEventList(bean(new TypeToken<List<Event>>() {}.getType(), events));
        return adapter;
    }

    @Test
    public void listOfTheTypeErrorOnlyWhenNoneStored() throws Exception {
        StandInServer.stop();
        open(new MainActivity.EventTransactToEventsFragment());
        // With the server down and nothing stored, opening the list shows the network error
        // dialog, which is kept to compare at the end.
        waitDialog(R.string.error_network_problem);
        Dialog error = ShadowDialog.getLatestDialog();
        StandInServer.start();
        openList(null, 201L, 202L, 203L, 204L);
        assertTrue(hasText(mActivity.findViewById(R.id.action_bar_title), mApp.getString(R.string.events_upper)));
        StandInServer.stop();
        // With the server down again, the events stored by the previous load still fill the list.
        openList(null, 201L, 202L, 203L, 204L);
        Thread.sleep(500);
        idle();
        // After 500 ms and an idle, the latest dialog is still the first one, so this second
        // failure showed no new error.
        assertSame(error, ShadowDialog.getLatestDialog());
    }

    @Test
    public void categoryOpeningPickersSearchReset() {
        // The category given on opening already narrows the list to 202.
        Fragment list = openList("Talk", 202L);
        // Index 1 of the fair picker is Tech Fair, which leaves only 204.
        assertEquals(asList("Gold Fair", "Tech Fair"), pick(list, R.id.fair_filter, 1));
        assertEquals(asList(204L), ids(list));
        pick(list, R.id.category_filter, 1); // Fashion show
        assertEquals(asList(201L), ids(list));
        // Index 1 of the day picker is 18/01/2026, which keeps 203 and 204.
        assertEquals(asList("17/01/2026", "18/01/2026", "19/01/2026"), pick(list, R.id.day_filter, 1));
        assertEquals(asList(203L, 204L), ids(list));
        pick(list, R.id.hall_filter, 3); // Hall 7
        assertEquals(asList(204L), ids(list));
        click(list, R.id.reset_filters_btn);
        SearchView search = view(list, R.id.events_search);
        search.setQuery("TRENDS", false);
        assertEquals(asList(202L), ids(list));
        search.setQuery("none", false);
        // A query matching no event shows the empty layout.
        assertEquals(asList(true), shown(list, R.id.empty_layout));
    }

    @Test
    public void detailSharesAndOpensAChampion() {
        Fragment f = openDetail(201);
        assertEquals(asList("Catwalk of gold", "FASHION SHOW"), texts(f, R.id.event_title, R.id.event_category));
        assertEquals(asList(true, true), shown(f, R.id.event_show_logo, R.id.event_descr));
        // The shared date uses the pattern dd/MM/yyyy HH:mm in the default zone, applied to the
        // stored start.
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(db().getEvent(201).getDataInizio());
        assertEquals("Catwalk of gold\n" + date + "\nHall 1", share(ShareEventV2Activity.class));
        StandInServer.stop(); // the stored champion
        ((RecyclerView) view(f, R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(asList("Marco Blu", "Stylist."), texts(top(), R.id.event_champion_name, R.id.event_champion_description));
    }

    @Test
    public void checkInAlarmTwoHoursBeforeAndReplay() throws Exception {
        Fragment f = openDetail(203);
        click(f, R.id.add_checkin);
        // With no logged user, check-in only shows the not-logged dialog; logIn then saves user
        // bruno.
        waitDialog(R.string.action_error_not_logged_message);
        logIn("bruno");
        click(f, R.id.add_checkin);
        waitFor(() -> db().getEvent(203).isChecked());
        // The alarm is set two hours before the start: 2 * 3600 * 1000 = 7,200,000 ms earlier.
        long alarmAt = db().getEvent(203).getDataInizio().getTime() - 2 * 3600 * 1000;
        ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        assertEquals(alarmAt, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(asList(new EventAlarm("Goldsmith workshop", alarmAt)), db().getAllEventAlarms());
        Fragment second = openDetail(204); // each event has its own alarm
        click(second, R.id.add_checkin);
        waitFor(() -> db().getEvent(204).isChecked());
        // Checking 204 too leaves two scheduled alarms, one per event.
        assertEquals(2, alarms.getScheduledAlarms().size());
        click(second, R.id.add_checkin);
        waitFor(() -> !db().getEvent(204).isChecked());
        // Unchecking 204 cancels only its own alarm, so the next one is still 203's.
        assertEquals(alarmAt, alarms.peekNextScheduledAlarm().triggerAtTime);
        Fragment first = back();
        Thread.sleep(500); // its own answer first
        idle();
        click(first, R.id.add_checkin);
        waitFor(() -> !db().getEvent(203).isChecked());
        // Unchecking 203 leaves neither a scheduled alarm nor a stored alarm row.
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(db().getAllEventAlarms().isEmpty());
        long future = System.currentTimeMillis() + 3600000; // a later start sets the coming ones
        // Past is future minus 3,600,001 ms, i.e. 1 ms before the moment future was taken, so it
        // is already over; Future and Later are still to come.
        db().addEventAlarm(new EventAlarm("Past", future - 3600001));
        db().addEventAlarm(new EventAlarm("Future", future));
        db().addEventAlarm(new EventAlarm("Later", future + 1));
        closeApp();
        // Restarting the app is what schedules the stored alarms here; only the two coming ones
        // are set, the earliest at future.
        open(new Object());
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        assertEquals(future, set.get(0).triggerAtTime);
        // Feeding the first alarm's saved intent to EventNoticeBroadcast must post a notification
        // titled Future.
        new EventNoticeBroadcast().onReceive(mApp, shadowOf(set.get(0).operation).getSavedIntent());
        List<Notification> shown = shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals("Future", shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TITLE));
    }

    /** Unknown yet, share and check-in do nothing; an error after leaving is no fault. */
    @Test
    public void detailBeforeItsEventIsKnownAndAfterItIsLeft() throws Exception {
        // The user logs in first, so only the unknown event stops share and check-in.
        logIn("bruno");
        StandInServer.stop();
        Fragment f = open(new MainActivity.EventTransactToEventDetailFragment(bean(Event.class, "{'codice_evento':201}")));
        waitDialog(R.string.error_network_problem);
        shadowOf(mActivity).clickMenuItem(R.id.share_social);
        click(f, R.id.add_checkin);
        FragmentManager fm = mActivity.getSupportFragmentManager();
        // executePendingTransactions pushes detail 202 at once, so the pop below removes it before
        // its failed load can answer.
        EventBus.getDefault().post(new MainActivity.EventTransactToEventDetailFragment(bean(Event.class, "{'codice_evento':202}")));
        fm.executePendingTransactions();
        fm.popBackStackImmediate(); // left before the error comes
        Thread.sleep(500);
        idle();
        // After the late error, the first detail screen must still be on top.
        assertSame(f, top());
    }

    /** Day window [day, day + 1] with both ends; category without spaces and case, none passes; hall exact; fair. */
    @Test
    public void doFilterRules() {
        // Four events around midnight of 18 January, +01:00: 1 at the 18th 00:00, 2 at the 19th
        // 00:00, 3 at the 19th 00:01 with no category, and 4 at the 17th 23:59.
        EventsV2ListAdapter a = adapter("[{'codice_evento':1,'data_inizio':'2026-01-18T00:00:00+01:00','categoria_tag':'Live Show','luogo':'H','sigla':'S'},"
                + "{'codice_evento':2,'data_inizio':'2026-01-19T00:00:00+01:00','categoria_tag':'LIVESHOW 2','luogo':'h','sigla':'S2'},"
                + "{'codice_evento':3,'data_inizio':'2026-01-19T00:01:00+01:00','luogo':'H '},"
                + "{'codice_evento':4,'data_inizio':'2026-01-17T23:59:00+01:00','categoria_tag':'Talk','luogo':'H','sigla':'S'}]");
        // Selecting the 18th keeps 1 and 2 on the two window edges; 4 falls one minute before the
        // window and 3 one minute after.
        assertEquals(asList(1L, 2L), filtered(a, () -> a.setSelectedDate(bean(Date.class, "'2026-01-18T00:00:00+01:00'"))));
        // live show matches Live Show and LIVESHOW 2 once spaces and case are ignored, and event 3
        // with no category passes too.
        assertEquals(asList(1L, 2L, 3L), filtered(a, () -> a.setSelectedCategory("live show")));
        // Hall H keeps only exact matches, so h and H with a trailing space are excluded.
        assertEquals(asList(1L, 4L), filtered(a, () -> a.setSelectedHall("H")));
        // Fair S keeps 1 and 4; event 2's S2 does not count as S.
        assertEquals(asList(1L, 4L), filtered(a, () -> a.setSelectedFair("S")));
    }

    static List<Long> filtered(EventsV2ListAdapter a, Runnable rule) {
        // Each rule starts from reset filters, so only that single rule applies.
        a.resetFilters();
        rule.run();
        a.doFilter();
        return ids(a);
    }

    /** Year shown when the years differ or are not this one; one day ends with the hour only. */
    @Test
    public void dateTextBranches() {
        // Cases as start then end: same day this year gives the day text, then ' / ' and the hour;
        // same day last year adds the year. Two days this year join two day texts with ' - '; two
        // days last year show the year on the start only; 31 Dec last year to 1 Jan this year show
        // it on both.
        int y = Calendar.getInstance().get(Calendar.YEAR);
        String day = "EEEE dd MMMM - HH:mm", year = "EEEE dd MMMM yyyy - HH:mm";
        dateText(y, 0, 10, day, " / ", y, 0, 10, "HH:mm");
        dateText(y - 1, 0, 10, year, " / ", y - 1, 0, 10, "HH:mm");
        dateText(y, 0, 10, day, " - ", y, 0, 11, day);
        dateText(y - 1, 0, 10, year, " - ", y - 1, 0, 11, day);
        dateText(y - 1, 11, 31, year, " - ", y, 0, 1, year);
    }

    void dateText(int y1, int m1, int d1, String p1, String separator, int y2, int m2, int d2, String p2) {
        // Start is 10:00 and end is 12:00 on the given dates, so a one-day case ends in ' /
        // 12:00'.
        Date start = new GregorianCalendar(y1, m1, d1, 10, 0).getTime(), end = new GregorianCalendar(y2, m2, d2, 12, 0).getTime();
        EventsV2ListAdapter a = adapter("[{'data_inizio':" + GSON.toJson(start) + ",'data_fine':" + GSON.toJson(end) + "}]");
        // A detached FrameLayout serves as the parent; binding position 0 runs the adapter's date
        // formatting into mEventDate.
        EventsV2ListAdapter.ViewHolder holder = a.onCreateViewHolder(new FrameLayout(mApp), 0);
        a.onBindViewHolder(holder, 0);
        // The expected text uses the same default locale and zone as the adapter's output, so the
        // check does not depend on where the test runs.
        assertEquals(new SimpleDateFormat(p1).format(start) + separator + new SimpleDateFormat(p2).format(end),
                holder.mEventDate.getText().toString());
    }
}
