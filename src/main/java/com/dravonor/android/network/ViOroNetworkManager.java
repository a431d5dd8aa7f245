/*
 * Turns each API call into an HTTP request on a shared thread pool and hands the decoded answer to
 * a ResultCallback on the main thread. The public methods only choose a method, a path, and a JSON
 * body or query. get, post and request add the API base URL, and call does the work. It reads the
 * user from UserDataManager on the caller's thread, then connects, writes the body as JSON, reads
 * the status and decodes a 2xx body with Gson into the requested type. getInstance hands out one
 * shared instance and swaps its context for the application context on each call.
 */
package com.dravonor.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravonor.android.R;
import com.dravonor.android.database.bean.Appointment;
import com.dravonor.android.database.bean.Beacon;
import com.dravonor.android.database.bean.Event;
import com.dravonor.android.database.bean.EventChampion;
import com.dravonor.android.database.bean.ExhibitorFull;
import com.dravonor.android.database.bean.ExhibitorSmall;
import com.dravonor.android.database.bean.Info;
import com.dravonor.android.database.bean.Merchandise;
import com.dravonor.android.database.bean.Nation;
import com.dravonor.android.database.bean.Pavilion;
import com.dravonor.android.database.bean.Province;
import com.dravonor.android.database.bean.Region;
import com.dravonor.android.database.bean.Stand;
import com.dravonor.android.database.bean.Ticket;
import com.dravonor.android.database.bean.User;
import com.dravonor.android.preferences.UserDataManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend and the social feed over HTTP: each call runs on a background thread and its result
 * is posted to the main thread. Errors: -999 when the server cannot be reached, else the HTTP
 * status. The logged user's token travels with every call as "Authorization: Bearer".
 */
public class ViOroNetworkManager {
    /** ISO 8601, the date format of both sides. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";
    /**
     * Lies outside the HTTP status range, so onError callers can tell a failed connection from any
     * server status.
     */
    public static final int NO_CONNECTION = -999;

    private static ViOroNetworkManager sInstance;

    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent calls do not
     * wait on each other.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * The same Gson encodes bodies and decodes answers, so dates go out and come back in
     * DATE_FORMAT. Gson instances are thread-safe, so the worker threads can share it.
     */
    private final Gson mGson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    /**
     * Read by request and getInstagramPosts for the base URLs and by call for the logged user.
     */
    private Context mContext;

    /**
     * synchronized, so two threads asking at once cannot create two instances.
     */
    public static synchronized ViOroNetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ViOroNetworkManager();
        }
        // The latest application context: the one whose preferences hold the logged user.
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /**
     * The anonymous TypeToken subclass keeps the generic ArrayList<Beacon> type at runtime, so
     * Gson builds Beacon elements rather than maps; the other list calls use the same pattern.
     */
    public void getAllBeacons(ResultCallback<List<Beacon>> cb) {
        get("beacons", new TypeToken<ArrayList<Beacon>>() {}.getType(), cb);
    }

    public void getInstagramPosts(String streamId, int page, final ResultCallback<JuicerIoResult.JuicerPosts> cb) {
        // Unlike the other calls, this builds an absolute URL on the social feed base and decodes
        // the JuicerIoResult wrapper. Example: stream id s and page 2 give the base plus
        // "feeds/s?page=2". Errors pass through unchanged, and on success only the inner posts
        // page reaches the caller.
        String url = mContext.getString(R.string.social_feed_base_url) + "feeds/" + streamId + "?page=" + page;
        call("GET", url, null, JuicerIoResult.class, new ResultCallback<JuicerIoResult>() {
            @Override
            public void onSuccess(JuicerIoResult result) {
                cb.onSuccess(result.getPosts());
            }

            @Override
            public void onError(int errorCode) {
                cb.onError(errorCode);
            }
        });
    }

    public void getMyTickets(ResultCallback<List<Ticket>> cb) {
        get("tickets", new TypeToken<ArrayList<Ticket>>() {}.getType(), cb);
    }

    public void loginWithFacebook(String facebookAccessToken, ResultCallback<User> cb) {
        post("login/facebook", body("access_token", facebookAccessToken), User.class, cb);
    }

    /** The filter names of the fairs the user is registered in. */
    public void checkUserExists(String username, ResultCallback<List<String>> cb) {
        get(query("users/fairs", "username", username), new TypeToken<ArrayList<String>>() {}.getType(), cb);
    }

    public void login(String username, String password, String filter, ResultCallback<User> cb) {
        post("login", body("username", username, "password", password, "filter", filter), User.class, cb);
    }

    public void resetUserPassword(String username, String filter, ResultCallback<Void> cb) {
        // A null type means that on success the callback gets null and no response body is read.
        post("users/password-reset", body("username", username, "filter", filter), null, cb);
    }

    /** The event with its champions; checked for the logged user's check-ins. */
    public void getEventDetails(int eventId, ResultCallback<Event> cb) {
        get("events/" + eventId, Event.class, cb);
    }

    public void removeCheckin(int codiceEvento, ResultCallback<Object> cb) {
        // removeCheckin and addCheckin use the same path and differ only in DELETE versus POST;
        // neither sends a body.
        request("DELETE", "events/" + codiceEvento + "/checkin", null, null, cb);
    }

    public void addCheckin(int codiceEvento, ResultCallback<Object> cb) {
        post("events/" + codiceEvento + "/checkin", null, null, cb);
    }

    public void getEventsList(ResultCallback<List<Event>> cb) {
        get("events", new TypeToken<ArrayList<Event>>() {}.getType(), cb);
    }

    public void getEventChampionDetails(int id, ResultCallback<EventChampion> cb) {
        get("champions/" + id, EventChampion.class, cb);
    }

    public void getExhibitorInfo(int codiceCatalogo, ResultCallback<ExhibitorFull> cb) {
        get("exhibitors/" + codiceCatalogo, ExhibitorFull.class, cb);
    }

    public void deletePreferred(int codiceCatalogo, ResultCallback<Object> cb) {
        // The same pairing as the check-in calls: DELETE removes and POST adds on the preferred
        // path.
        request("DELETE", "exhibitors/" + codiceCatalogo + "/preferred", null, null, cb);
    }

    public void addPreferedExhibitor(int codiceCatalogo, ResultCallback<Object> cb) {
        post("exhibitors/" + codiceCatalogo + "/preferred", null, null, cb);
    }

    // The filter options: each null argument is no constraint.

    public void getNationList(ResultCallback<List<Nation>> cb, String community, String merchId,
                              String hall, String booth, String hallBooth) {
        get(query("filters/nations", "community", community, "merchId", merchId, "hall", hall,
                "booth", booth, "hallBooth", hallBooth), new TypeToken<ArrayList<Nation>>() {}.getType(), cb);
    }

    /**
     * Example: community "c" with every other filter null gives filters/regions?community=c.
     */
    public void getRegionList(ResultCallback<List<Region>> cb, String community, String merchId,
                              String nation, String hall, String booth, String hallBooth) {
        get(query("filters/regions", "community", community, "merchId", merchId, "nation", nation,
                "hall", hall, "booth", booth, "hallBooth", hallBooth), new TypeToken<ArrayList<Region>>() {}.getType(), cb);
    }

    public void getProvinceList(ResultCallback<List<Province>> cb, String community, String merchId,
                                String nation, String region, String hall, String booth, String hallBooth) {
        get(query("filters/provinces", "community", community, "merchId", merchId, "nation", nation,
                "region", region, "hall", hall, "booth", booth, "hallBooth", hallBooth),
                new TypeToken<ArrayList<Province>>() {}.getType(), cb);
    }

    public void getPavilionList(ResultCallback<List<Pavilion>> cb, String community, String merchId,
                                String nation, String province, String hallBooth) {
        get(query("filters/pavilions", "community", community, "merchId", merchId, "nation", nation,
                "province", province, "hallBooth", hallBooth), new TypeToken<ArrayList<Pavilion>>() {}.getType(), cb);
    }

    public void getStandList(ResultCallback<List<Stand>> cb, String community, String merchId,
                             String nation, String province, String hall, String hallBooth) {
        get(query("filters/stands", "community", community, "merchId", merchId, "nation", nation,
                "province", province, "hall", hall, "hallBooth", hallBooth), new TypeToken<ArrayList<Stand>>() {}.getType(), cb);
    }

    public void getMerchandiseList(ResultCallback<List<Merchandise>> cb, String community, String nation,
                                   String province, String hall, String booth, String hallBooth) {
        get(query("filters/merchandise", "community", community, "nation", nation, "province", province,
                "hall", hall, "booth", booth, "hallBooth", hallBooth), new TypeToken<ArrayList<Merchandise>>() {}.getType(), cb);
    }

    public void getExhibitorList(ResultCallback<List<ExhibitorSmall>> cb) {
        get("exhibitors", new TypeToken<ArrayList<ExhibitorSmall>>() {}.getType(), cb);
    }

    public void getInfos(ResultCallback<List<Info>> cb) {
        get("infos", new TypeToken<ArrayList<Info>>() {}.getType(), cb);
    }

    /** The logged user's appointments (for an exhibitor: those asked of its company). */
    public void getMyAppointments(ResultCallback<List<Appointment>> cb) {
        get("appointments", new TypeToken<ArrayList<Appointment>>() {}.getType(), cb);
    }

    public void requestAppointment(int codiceCatalogo, String message, ResultCallback<Object> cb) {
        // body() takes only strings, so the catalogue code is put in afterwards and goes out as a
        // JSON number, while message goes out as a string.
        Map<String, Object> body = body("message", message);
        body.put("codice_catalogo", codiceCatalogo);
        post("appointments", body, null, cb);
    }

    public void certifyAppointment(String code, String sellerName, ResultCallback<Object> cb) {
        post("appointments/certify", body("code", code, "seller_name", sellerName), null, cb);
    }

    public void changePassword(String oldPassword, String newPassword, ResultCallback<Object> cb) {
        post("users/password", body("old_password", oldPassword, "new_password", newPassword), null, cb);
    }

    // ---- plumbing

    private static Map<String, Object> body(String... keyValues) {
        Map<String, Object> body = new HashMap<>();
        // Arguments must come in key, value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException at keyValues[i + 1]. A repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put(keyValues[i], keyValues[i + 1]);
        }
        return body;
    }

    /** path?key=value&… with the non-null values. */
    private static String query(String path, String... keyValues) {
        // Example: query("users/fairs", "username", "a b") gives users/fairs?username=a+b, since
        // URLEncoder turns a space into '+'. If every value is null, the bare path comes back.
        StringBuilder url = new StringBuilder(path);
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                // The first pair added gets '?' and every later one '&'. Because the check looks
                // for '?' in the growing string, a path that already has a query is continued with
                // '&'.
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
            }
        }
        return url.toString();
    }

    private <T> void get(String path, Type type, ResultCallback<T> cb) {
        request("GET", path, null, type, cb);
    }

    private <T> void post(String path, Object body, Type type, ResultCallback<T> cb) {
        request("POST", path, body, type, cb);
    }

    private <T> void request(String method, String path, Object body, Type type, ResultCallback<T> cb) {
        // Paths are appended to the api_base_url string as they are, with nothing inserted between
        // the two.
        call(method, mContext.getString(R.string.api_base_url) + path, body, type, cb);
    }

    /** Runs the request in the background; a null type gives a null result. */
    private <T> void call(final String method, final String url, final Object body, final Type type,
                          final ResultCallback<T> cb) {
        // The token is read when the request is queued, so the one stored at call time is used. A
        // null user or token sends no Authorization header.
        User user = UserDataManager.getUser(mContext);
        final String token = user == null ? null : user.getToken();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                T result = null;
                try {
                    // A malformed URL, or any failed connect, write or read, throws IOException
                    // and ends as NO_CONNECTION, even when a status had already been read.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    if (token != null) {
                        connection.setRequestProperty("Authorization", "Bearer " + token);
                    }
                    if (body != null) {
                        // Only post() passes a body, so only POST requests reach this branch.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // getResponseCode sends the request if it has not been sent yet, and blocks
                    // until the status line arrives.
                    status = connection.getResponseCode();
                    // status / 100 == 2 holds exactly for 200 to 299: 204 gives 2 and 404 gives 4.
                    // Error bodies are never read, so onError gets only the code.
                    if (status / 100 == 2 && type != null) {
                        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                            result = mGson.fromJson(in, type);
                        }
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    status = NO_CONNECTION;
                }
                // These final copies are needed by the inner Runnable, because status and result
                // are reassigned above.
                final int code = status;
                final T value = result;
                // A Handler on the main looper runs the callback on the UI thread, where the
                // callers' views can be touched.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // This is the same 2xx test as above. NO_CONNECTION gives -999 / 100 = -9,
                        // so it always lands in onError.
                        if (code / 100 == 2) {
                            cb.onSuccess(value);
                        } else {
                            cb.onError(code);
                        }
                    }
                });
            }
        });
    }
}
