/*
 * Keeps the app's local data in one SQLite database, vioro.db, reached through the single instance
 * that getInstance returns. Each bean is written as its Gson JSON in a json column, with only the
 * columns it is filtered, keyed or sorted by stored beside it. The shared query helper parses rows
 * back, and for events and full exhibitors a stored checked or preferito column overrides the flag
 * in the JSON, so those user flags survive refreshes of the records. Lists that arrive whole
 * replace their table inside a transaction, while events, champions, full exhibitors and
 * merchandise are upserted by key. Communities, fairs and pavilions are parsed from res/raw on
 * every call and are never stored in tables.
 */
package com.dravonor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravonor.android.R;
import com.dravonor.android.database.bean.Appointment;
import com.dravonor.android.database.bean.Beacon;
import com.dravonor.android.database.bean.Community;
import com.dravonor.android.database.bean.Event;
import com.dravonor.android.database.bean.EventAlarm;
import com.dravonor.android.database.bean.EventChampion;
import com.dravonor.android.database.bean.ExhibitorFull;
import com.dravonor.android.database.bean.ExhibitorSmall;
import com.dravonor.android.database.bean.Fair;
import com.dravonor.android.database.bean.Info;
import com.dravonor.android.database.bean.Merchandise;
import com.dravonor.android.database.bean.Pavilion;
import com.dravonor.android.database.bean.PavilionGroup;
import com.dravonor.android.database.bean.Stand;
import com.dravonor.android.database.bean.Ticket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * The app's SQLite store. Each bean is kept as its Gson JSON text next to the few columns it is
 * queried by. Communities, fairs and pavilions are static data read from res/raw.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    /**
     * The one instance. It is replaced only when requested with a different application context.
     */
    private static DatabaseManager sInstance;

    /**
     * The application context, used to open raw resources; getInstance passes it in.
     */
    private final Context mContext;
    /**
     * Every read and write shares this instance, so Date fields are parsed back with the same
     * pattern they were stored with. Rows written with a different pattern would no longer parse.
     */
    private final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    /**
     * Synchronized so that concurrent callers never build two helpers. Callers may pass any
     * context, because only its application context is compared and kept; an activity passed in is
     * never held.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DatabaseManager(app);
        }
        return sInstance;
    }

    private DatabaseManager(Context context) {
        // Schema version 1. onCreate builds the tables only when the database file does not exist
        // yet.
        super(context, "vioro.db", null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables with a primary key are written by key with replace-on-conflict; tables holding
        // only json are rewritten whole. event.checked and exhibitor_full.preferito hold the
        // user's flags apart from the JSON.
        db.execSQL("CREATE TABLE event (codice_evento INTEGER PRIMARY KEY, tipo INTEGER, checked INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE event_champion (id INTEGER PRIMARY KEY, codice_evento INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE event_alarm (titolo TEXT, trigger_at INTEGER)");
        db.execSQL("CREATE TABLE beacon (json TEXT)");
        db.execSQL("CREATE TABLE ticket (json TEXT)");
        db.execSQL("CREATE TABLE exhibitor_small (codice_catalogo INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE exhibitor_full (codice_catalogo INTEGER PRIMARY KEY, preferito INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE merchandise (id INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE info (json TEXT)");
        db.execSQL("CREATE TABLE appointment (id INTEGER PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- static data in res/raw

    public List<Community> getCommunities() {
        // Sorted by each community's position. The file is parsed anew on every call, so each
        // caller gets its own list.
        List<Community> communities = readRaw(R.raw.communities, new TypeToken<List<Community>>() {});
        communities.sort(Comparator.comparingInt(Community::getPosition));
        return communities;
    }

    /** The community whose filter name equals the code in either case, or null. */
    public Community getCommunity(String communityCode) {
        // Scans in position order, so the first match wins.
        for (Community community : getCommunities()) {
            if (community.getFilterName().equalsIgnoreCase(communityCode)) {
                return community;
            }
        }
        return null;
    }

    public List<Fair> getFairs() {
        return readRaw(R.raw.fairs, new TypeToken<List<Fair>>() {});
    }

    public Fair getFair(String sigla) {
        // Unlike getCommunity, this match is case-sensitive. Returns null when no fair matches.
        for (Fair fair : getFairs()) {
            if (fair.getFilterName().equals(sigla)) {
                return fair;
            }
        }
        return null;
    }

    public List<PavilionGroup> getPavilionGroupList() {
        return readRaw(R.raw.pavilions, new TypeToken<List<PavilionGroup>>() {});
    }

    public Pavilion getPavilion(int codicePadiglione) {
        // Scans every pavilion of every group and parses its code as an integer, so "07" matches 7
        // and a non-numeric code throws NumberFormatException.
        for (PavilionGroup group : getPavilionGroupList()) {
            for (Pavilion pavilion : group.getPadiglioni()) {
                if (Integer.parseInt(pavilion.getCodicePadiglione()) == codicePadiglione) {
                    return pavilion;
                }
            }
        }
        return null;
    }

    private <T> List<T> readRaw(int rawRes, TypeToken<List<T>> type) {
        // Reads the whole resource as UTF-8 JSON. The TypeToken carries the element type, which
        // type erasure would otherwise lose.
        return mGson.fromJson(new InputStreamReader(mContext.getResources().openRawResource(rawRes),
                StandardCharsets.UTF_8), type.getType());
    }

    // ---- alarms, beacons, tickets, infos, appointments

    public List<EventAlarm> getAllEventAlarms() {
        List<EventAlarm> alarms = new ArrayList<>();
        // try-with-resources closes the cursor even when reading throws.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT titolo, trigger_at FROM event_alarm", null)) {
            while (c.moveToNext()) {
                alarms.add(new EventAlarm(c.getString(0), c.getLong(1)));
            }
        }
        return alarms;
    }

    public void addEventAlarm(EventAlarm alarm) {
        // The table has no key, so adding the same alarm twice stores two rows.
        getWritableDatabase().execSQL("INSERT INTO event_alarm (titolo, trigger_at) VALUES (?, ?)",
                new Object[]{alarm.getTitolo(), alarm.getTriggerAt()});
    }

    /** Removes the stored alarms equal in title and trigger time to the given one. */
    public void removeEventAlarm(EventAlarm alarm) {
        // Every matching row is deleted, so duplicates from addEventAlarm go together. The time is
        // bound as text, and SQLite converts it to a number when comparing it with the INTEGER
        // column.
        getWritableDatabase().delete("event_alarm", "titolo = ? AND trigger_at = ?",
                new String[]{alarm.getTitolo(), String.valueOf(alarm.getTriggerAt())});
    }

    public void addBeacons(List<Beacon> beacons) {
        // Replaces every stored beacon. EstimoteService reads this list on each ranging pass.
        rewriteAll("beacon", beacons);
    }

    public List<Beacon> getBeacons() {
        return query(Beacon.class, "SELECT json FROM beacon");
    }

    public void addTicket(List<Ticket> tickets) {
        rewriteAll("ticket", tickets);
    }

    public List<Ticket> getAllMyTickets() {
        return query(Ticket.class, "SELECT json FROM ticket");
    }

    public void rewriteAllInfo(List<Info> infos) {
        rewriteAll("info", infos);
    }

    /** The infos in the order they were stored. */
    public List<Info> getInfo() {
        // rowid keeps the insertion order of the last rewriteAllInfo, and that is the order the
        // Around lists show.
        return query(Info.class, "SELECT json FROM info ORDER BY rowid");
    }

    public void addAppointments(List<Appointment> appointments) {
        SQLiteDatabase db = getWritableDatabase();
        // Same replace-all as rewriteAll, but this also fills the id column that getAppointment
        // looks up.
        db.beginTransaction();
        try {
            db.delete("appointment", null, null);
            for (Appointment appointment : appointments) {
                ContentValues values = new ContentValues();
                values.put("id", appointment.getId());
                values.put("json", mGson.toJson(appointment));
                db.insert("appointment", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Appointment> getAppointments() {
        return query(Appointment.class, "SELECT json FROM appointment ORDER BY rowid");
    }

    public Appointment getAppointment(int id) {
        // Returns null when no row has that id.
        return first(query(Appointment.class, "SELECT json FROM appointment WHERE id = ?", id));
    }

    // ---- events

    public void addAllEvents(List<Event> events) {
        // The addEvent writes run on this same connection and join this transaction, so the batch
        // is saved whole or rolled back whole, and it avoids one commit per event.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Event event : events) {
                addEvent(event);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the event, keeping a check-in already stored, and its champions apart, linked to it.
     */
    public void addEvent(Event event) {
        SQLiteDatabase db = getWritableDatabase();
        // A check-in already stored for this code wins over the incoming JSON, so a refresh never
        // unchecks it. Example: the stored row has checked = 1 and the new event has isChecked
        // false, so checked stays true.
        boolean checked = event.isChecked() || !query(Event.class,
                "SELECT json, checked FROM event WHERE codice_evento = ? AND checked = 1", event.getCodiceEvento()).isEmpty();
        ContentValues values = new ContentValues();
        values.put("codice_evento", event.getCodiceEvento());
        values.put("tipo", event.getTipo());
        // The boolean is stored as 1 or 0, which are the values the checked = 1 queries look for.
        values.put("checked", checked);
        values.put("json", mGson.toJson(event));
        // On a codice_evento conflict the old row is deleted and this one is inserted, so the
        // event gets a new rowid.
        db.insertWithOnConflict("event", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Champions are keyed by their own id and tied to the event by codice_evento. A champion
        // no longer listed in the event stays stored.
        if (event.getChampions() != null) {
            for (EventChampion champion : event.getChampions()) {
                ContentValues championValues = new ContentValues();
                championValues.put("id", champion.getId());
                championValues.put("codice_evento", event.getCodiceEvento());
                championValues.put("json", mGson.toJson(champion));
                db.insertWithOnConflict("event_champion", null, championValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    public List<Event> getAllEvents() {
        // Selecting checked as the second column lets query set each event's flag from the table.
        return query(Event.class, "SELECT json, checked FROM event ORDER BY codice_evento");
    }

    public List<Event> getEventsByType(int type) {
        return query(Event.class, "SELECT json, checked FROM event WHERE tipo = ? ORDER BY codice_evento", type);
    }

    public List<Event> getCheckedEvents() {
        return query(Event.class, "SELECT json, checked FROM event WHERE checked = 1 ORDER BY codice_evento");
    }

    public Event getEvent(int eventId) {
        // Returns null when the code is not stored.
        return first(query(Event.class, "SELECT json, checked FROM event WHERE codice_evento = ?", eventId));
    }

    public void setEventAsChecked(Event event, boolean checked) {
        // Changes only the column and leaves the JSON untouched. A code that is not stored changes
        // nothing.
        getWritableDatabase().execSQL("UPDATE event SET checked = ? WHERE codice_evento = ?",
                new Object[]{checked ? 1 : 0, event.getCodiceEvento()});
    }

    /** Updates a stored champion with its full record; one not stored yet belongs to no event. */
    public void addEventChampion(EventChampion champion) {
        ContentValues values = new ContentValues();
        values.put("json", mGson.toJson(champion));
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed, and zero means the id is new. The insert then
        // leaves codice_evento null, so getChampionsInEvent never lists that champion.
        if (db.update("event_champion", values, "id = ?", new String[]{String.valueOf(champion.getId())}) == 0) {
            values.put("id", champion.getId());
            db.insert("event_champion", null, values);
        }
    }

    public List<EventChampion> getChampionsInEvent(int eventId) {
        return query(EventChampion.class, "SELECT json FROM event_champion WHERE codice_evento = ? ORDER BY rowid", eventId);
    }

    public EventChampion getEventChampion(int id) {
        return first(query(EventChampion.class, "SELECT json FROM event_champion WHERE id = ?", id));
    }

    /** The distinct event categories, sorted. */
    public List<String> getEventsCategories() {
        // TreeSet drops duplicates and sorts in case-sensitive String order. Null categories are
        // skipped.
        TreeSet<String> categories = new TreeSet<>();
        for (Event event : getAllEvents()) {
            if (event.getCategoria() != null) categories.add(event.getCategoria());
        }
        return new ArrayList<>(categories);
    }

    /** The distinct days events start on, each at the start of its day, sorted. */
    public List<Date> getEventsDays() {
        // Each start time is cut to midnight in the device's default time zone, so events on the
        // same day collapse to one Date. Example: events starting at 09:30 and 15:00 on one day
        // give a single entry at 00:00 of that day.
        TreeSet<Date> days = new TreeSet<>();
        for (Event event : getAllEvents()) {
            if (event.getDataInizio() == null) continue;
            Calendar day = Calendar.getInstance();
            day.setTime(event.getDataInizio());
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            days.add(day.getTime());
        }
        return new ArrayList<>(days);
    }

    /** The distinct event places, sorted. */
    public List<String> getEventsHalls() {
        TreeSet<String> halls = new TreeSet<>();
        for (Event event : getAllEvents()) {
            if (event.getLuogo() != null) halls.add(event.getLuogo());
        }
        return new ArrayList<>(halls);
    }

    // ---- exhibitors

    /** Deletes the old rows and writes the new ones. Called off the main thread. */
    public void rewriteAllExhibitorSmall(List<ExhibitorSmall> data) {
        // If an insert throws, endTransaction rolls back and the old rows stay.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("exhibitor_small", null, null);
            for (ExhibitorSmall exhibitor : data) {
                ContentValues values = new ContentValues();
                values.put("codice_catalogo", exhibitor.getCodiceCatalogo());
                values.put("json", mGson.toJson(exhibitor));
                db.insert("exhibitor_small", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<ExhibitorSmall> getAllExhibitorSmall() {
        return query(ExhibitorSmall.class, "SELECT json FROM exhibitor_small ORDER BY rowid");
    }

    /** Stores the exhibitor, keeping a preferred flag already stored, and its merchandise. */
    public void addExhibitorFull(ExhibitorFull exhibitor) {
        SQLiteDatabase db = getWritableDatabase();
        // Same rule as addEvent: a stored preferred flag survives refreshes of the exhibitor.
        boolean preferito = exhibitor.isPreferito() || !query(ExhibitorFull.class,
                "SELECT json, preferito FROM exhibitor_full WHERE codice_catalogo = ? AND preferito = 1",
                exhibitor.getCodiceCatalogo()).isEmpty();
        ContentValues values = new ContentValues();
        values.put("codice_catalogo", exhibitor.getCodiceCatalogo());
        values.put("preferito", preferito);
        values.put("json", mGson.toJson(exhibitor));
        db.insertWithOnConflict("exhibitor_full", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Merchandise is keyed by its own id only, with no link to the exhibitor, so an item
        // listed by two exhibitors is stored as one row.
        if (exhibitor.getMerchandiseFullList() != null) {
            for (Merchandise merchandise : exhibitor.getMerchandiseFullList()) {
                ContentValues merchValues = new ContentValues();
                merchValues.put("id", merchandise.getId());
                merchValues.put("json", mGson.toJson(merchandise));
                db.insertWithOnConflict("merchandise", null, merchValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    public ExhibitorFull getExhibitorFull(int codiceCatalogo) {
        return first(query(ExhibitorFull.class,
                "SELECT json, preferito FROM exhibitor_full WHERE codice_catalogo = ?", codiceCatalogo));
    }

    public boolean isExhibitorFullInDb(int codiceCatalogo) {
        // Loads and parses the whole row just to test whether it exists.
        return getExhibitorFull(codiceCatalogo) != null;
    }

    public void setExhibitorPreferred(boolean preferred, int codiceCatalogo) {
        // Changes only the column that the queries read the flag from. An exhibitor that is not
        // stored is left unchanged.
        getWritableDatabase().execSQL("UPDATE exhibitor_full SET preferito = ? WHERE codice_catalogo = ?",
                new Object[]{preferred ? 1 : 0, codiceCatalogo});
    }

    public List<ExhibitorFull> getPreferredExhibitors() {
        return query(ExhibitorFull.class,
                "SELECT json, preferito FROM exhibitor_full WHERE preferito = 1 ORDER BY rowid");
    }

    /** The stands of the exhibitor's record. */
    public List<Stand> getStandsForExhibitor(ExhibitorFull exhibitor) {
        // Reads nothing from the database. The stands come from the record itself, and a null list
        // becomes an empty one.
        return exhibitor.getStands() == null ? new ArrayList<>() : exhibitor.getStands();
    }

    /** The stored merchandise with that id (the parent of a micro category). */
    public List<Merchandise> getMerchandiseById(int fatherMercId) {
        // Returns a list, but id is the primary key, so it holds zero or one item.
        return query(Merchandise.class, "SELECT json FROM merchandise WHERE id = ?", fatherMercId);
    }

    /** Clears tickets, check-ins, preferred flags, appointments and alarms. */
    public void deleteAllPersonalData() {
        // No transaction, so each statement commits on its own. Event and exhibitor rows stay;
        // only their flags go back to 0.
        SQLiteDatabase db = getWritableDatabase();
        db.delete("ticket", null, null);
        db.delete("appointment", null, null);
        db.delete("event_alarm", null, null);
        db.execSQL("UPDATE event SET checked = 0");
        db.execSQL("UPDATE exhibitor_full SET preferito = 0");
    }

    // ---- helpers

    private void rewriteAll(String table, List<?> beans) {
        // The delete and all inserts commit together. If any insert throws, endTransaction
        // restores the old rows.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            for (Object bean : beans) {
                ContentValues values = new ContentValues();
                values.put("json", mGson.toJson(bean));
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs the query and parses column 0 as JSON. A second column, when selected, is the stored
     * checked (events) or preferito (exhibitors) flag and overrides the JSON's.
     */
    private <T> List<T> query(Class<T> type, String sql, Object... args) {
        // Every argument is bound as text through String.valueOf. SQLite's INTEGER column affinity
        // turns it back into a number when comparing.
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            selectionArgs[i] = String.valueOf(args[i]);
        }
        List<T> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, selectionArgs)) {
            while (c.moveToNext()) {
                // Every query passed here must select the json as column 0.
                T bean = mGson.fromJson(c.getString(0), type);
                // The flag is read only for these two types, so their queries must select it as
                // column 1. For any other type a second column is ignored.
                if (bean instanceof Event) {
                    ((Event) bean).setChecked(c.getInt(1) == 1);
                } else if (bean instanceof ExhibitorFull) {
                    ((ExhibitorFull) bean).setPreferito(c.getInt(1) == 1);
                }
                result.add(bean);
            }
        }
        return result;
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
