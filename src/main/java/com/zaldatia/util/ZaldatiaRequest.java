/*
 * Wraps each server script in one method. Each method builds its fields with form(), picks an
 * Answer, and post() enqueues the call. The call's result goes through read() or failure(), and
 * deliver() posts any non-null event. The singleton's one OkHttpClient serves every call.
 * syncOfflineActivities reads the queued rows from the database, uses the shared offlineInFlight
 * set to keep a row from being sent twice, and counts the answers so the activity summary is asked
 * for once, after the last one arrives.
 */
package com.zaldatia.util;

import android.content.Context;
import android.util.Log;

import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YActivityOffline;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.obj.YErrorMessageResponse;
import com.zaldatia.obj.YOnlineLocation;
import com.zaldatia.obj.YPasswordForgotResponse;
import com.zaldatia.obj.YReceiptUploadResponse;
import com.zaldatia.obj.YUserData;
import com.zaldatia.obj.YVoucherResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls the app's server. Each call is a form POST to {@code <base><script>.php} with a "ts" field
 * (seconds) and its arguments; it runs on OkHttp's threads, hands the Response to the
 * ZaldatiaDataWorker method that exists for it and posts the result on the EventBus. Otto refuses
 * null, so a failed call posts an object with a non-zero errorMessage where a handler shows an
 * error, and nothing where the handlers only refresh.
 */
public class ZaldatiaRequest {

    private static final String TAG = ZaldatiaRequest.class.getSimpleName();

    private static final String DEFAULT_BASE_URL = "https://www.app.example/mobile/proxy/2.2.4/";

    private static ZaldatiaRequest instance = null;

    private final OkHttpClient client = new OkHttpClient();

    /** offlineids of the queued activities that are being sent right now */
    private final Set<Integer> offlineInFlight = new HashSet<Integer>();

    private ZaldatiaRequest() {}

    /**
     * Synchronized so threads that ask at the same time get the same instance.
     */
    public static synchronized ZaldatiaRequest getInstance() {
        if (instance == null)
            instance = new ZaldatiaRequest();
        return instance;
    }

    /**
     * The server's base URL, ending with "/"; the system property zaldatia.server.url overrides it.
     */
    public static String getBaseUrl() {
        String url = System.getProperty("zaldatia.server.url", DEFAULT_BASE_URL);
        // A property value ending in "api" is returned as "api/", so script names can be appended
        // directly.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * What one call does with its answer: read() turns the Response into the event to post (null
     * posts nothing), failure() gives the event for a failed call or an unreadable answer.
     */
    private abstract static class Answer {
        /** true when the worker reads the body later on its own thread */
        boolean keepOpen = false;

        /**
         * Runs on an OkHttp thread; an exception thrown here turns the call into failure() and
         * closes the response.
         */
        abstract Object read(Response response) throws Exception;

        Object failure() {
            // By default a failed call posts nothing.
            return null;
        }
    }

    /**
     * Neither a success nor a failure posts anything.
     */
    private static Answer ignore() {
        return new Answer() {
            Object read(Response response) {
                return null;
            }
        };
    }

    private static FormBody.Builder form(Object... namesAndValues) {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments are name/value pairs; a pair with a null value is left out, and a trailing
        // name without a value is ignored. For example, form("offset", 0, "lat", null) sends only
        // offset=0.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null)
                form.add((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
        }
        return form;
    }

    private void post(final String script, long ts, FormBody.Builder form, final Answer answer) {
        // "ts" is added last, so every call carries it: the caller's timestamp where one is
        // passed, the current time otherwise.
        form.add("ts", String.valueOf(ts));
        // Script "getConfig" is sent to the base URL followed by "getConfig.php".
        Request request = new Request.Builder().url(getBaseUrl() + script + ".php").post(form.build()).build();
        // enqueue returns at once; both callbacks run later on OkHttp's threads, never on the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, script + " failed -> " + e.getMessage());
                deliver(answer.failure());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object event;
                // With keepOpen and a successful read the response is not closed here, so closing
                // it falls to the worker that reads it.
                boolean close = !answer.keepOpen;
                try {
                    event = answer.read(response);
                } catch (Exception e) {
                    Log.d(TAG, script + " answer not readable -> " + e.getMessage());
                    event = answer.failure();
                    // After an exception the worker won't read the body, so the response is closed
                    // even with keepOpen.
                    close = true;
                } finally {
                    if (close)
                        response.close();
                }
                // Posting happens after the response is closed or handed over, whether the event
                // came from read or failure.
                deliver(event);
            }
        });
    }

    private static void deliver(Object event) {
        if (event != null)
            EventBus.getInstance().post(event);
    }

    private static <T> T readJson(Response response, Class<T> type) throws IOException {
        // Reads the body through the shared mapper, so unknown keys are skipped; these answers
        // keep keepOpen false, so post closes the response afterwards.
        return JsonObjectMapper.getInstance().readValue(response.body().byteStream(), type);
    }

    private static YUserData userDataFailure() {
        YUserData ud = new YUserData();
        // A non-zero errorMessage is what handlers check to tell a failed call from a real answer.
        ud.setErrorMessage(1);
        return ud;
    }

    /** every login, registration and account save: the worker stores and returns the user */
    private Answer userDataAnswer(final Context context) {
        return new Answer() {
            Object read(Response response) {
                return ZaldatiaDataWorker.getInstance().updateUserData(context, response);
            }

            Object failure() {
                return userDataFailure();
            }
        };
    }

    private Answer errorMessageAnswer(final String tag) {
        return new Answer() {
            Object read(Response response) throws Exception {
                YErrorMessageResponse emr = readJson(response, YErrorMessageResponse.class);
                if (tag != null)
                    emr.setTag(tag);
                return emr;
            }

            Object failure() {
                YErrorMessageResponse emr = new YErrorMessageResponse();
                emr.setErrorMessage(1);
                if (tag != null)
                    emr.setTag(tag);
                return emr;
            }
        };
    }

    public void getConfig(final Context context) {
        post("getConfig", Helper.getTimestamp(), form(), new Answer() {
            Object read(Response response) {
                // The worker stores the config; nothing is posted, whether the call succeeds or
                // fails.
                ZaldatiaDataWorker.getInstance().updateConfig(context, response);
                return null;
            }
        });
    }

    public void getPromotionList(final Context context) {
        Answer answer = new Answer() {
            Object read(Response response) {
                ZaldatiaDataWorker.getInstance().updatePromotions(context, response);
                return null;
            }
        };
        // The worker reads the body later on its own thread, so post must not close the response.
        answer.keepOpen = true;
        post("getPromotionList", Helper.getTimestamp(), form(), answer);
    }

    public void getRewards(final Context context, int offset, String lat, String lon) {
        Answer answer = new Answer() {
            Object read(Response response) {
                ZaldatiaDataWorker.getInstance().updateRewardData(context, response);
                return null;
            }
        };
        answer.keepOpen = true;
        // Null lat or lon are left out of the form; offset is always sent.
        post("getRewards", Helper.getTimestamp(), form("offset", offset, "lat", lat, "lon", lon), answer);
    }

    public void getLookbookFeed(final Context context) {
        Answer answer = new Answer() {
            Object read(Response response) {
                ZaldatiaDataWorker.getInstance().updateLookbookFeed(context, response);
                return null;
            }
        };
        answer.keepOpen = true;
        post("getLookbookFeed", Helper.getTimestamp(), form(), answer);
    }

    public void getLocationList(final Context context, int offset, int limit, final String lat, final String lon, int userId) {
        post("getLocationList", Helper.getTimestamp(),
                form("offset", offset, "limit", limit, "lat", lat, "lon", lon, "userId", userId), new Answer() {
            Object read(Response response) {
                // A null or non-numeric lat or lon makes parsing throw, which post turns into
                // failure, so Boolean.FALSE is posted.
                return ZaldatiaDataWorker.getInstance().updateLocationData(context, response,
                        Double.parseDouble(lat), Double.parseDouble(lon));
            }

            Object failure() {
                // Handlers get FALSE instead of a location result when the call fails.
                return Boolean.FALSE;
            }
        });
    }

    public void getUserDataForLogin(Context context, String email, String password) {
        post("getUserDataForLogin", Helper.getTimestamp(), form("email", email, "password", password),
                userDataAnswer(context));
    }

    public void getUserDataForRegisterData(Context context, String email, String password, String invitationCode, boolean newsletter) {
        // The boolean is sent as 1 or 0.
        post("getUserDataForRegisterData", Helper.getTimestamp(), form("email", email, "password", password,
                "invitationCode", invitationCode, "newsletter", newsletter ? 1 : 0), userDataAnswer(context));
    }

    public void getUserDataForFacebookLogin(Context context, String email, String password, String firstName, String lastName,
                                            String gender, String fbUserId, String fbAccessToken, String fbExpirationDate,
                                            int newsletter, String invitationCode) {
        post("getUserDataForFacebookLogin", Helper.getTimestamp(), form("email", email, "password", password,
                "firstName", firstName, "lastName", lastName, "gender", gender, "fbUserId", fbUserId,
                "fbAccessToken", fbAccessToken, "fbExpirationDate", fbExpirationDate, "newsletter", newsletter,
                "invitationCode", invitationCode), userDataAnswer(context));
    }

    public void getUserDataForMigrationLogin(Context context, int userId, String token) {
        post("getUserDataForMigrationLogin", Helper.getTimestamp(), form("userId", userId, "token", token),
                userDataAnswer(context));
    }

    /** email and password null = unchanged */
    public void saveUserData(Context context, int userId, String token, String email, String password, String firstName,
                             String lastName, String street, String streetNumber, String zip, String city, String country,
                             String birthday, String gender, String phone, int newsletter, int notifications) {
        post("saveUserData", Helper.getTimestamp(), form("userId", userId, "token", token, "email", email,
                "password", password, "firstName", firstName, "lastName", lastName, "street", street,
                "streetNumber", streetNumber, "zip", zip, "city", city, "country", country, "birthday", birthday,
                "gender", gender, "phoneNumber", phone, "newsletter", newsletter, "notifications", notifications),
                userDataAnswer(context));
    }

    public void getActivities(final Context context, long ts, int userId, String token, int offset) {
        // Uses the caller's timestamp; a failed call posts nothing.
        post("getActivities", ts, form("userId", userId, "token", token, "offset", offset), new Answer() {
            Object read(Response response) {
                return ZaldatiaDataWorker.getInstance().updateActivitiesData(context, response);
            }
        });
    }

    /** MainActivity holds the summary for the screens shown next; the screens asking for it get it posted */
    public void getActivitySummary(final Context context, long ts, int userId, String token) {
        post("getActivitySummary", ts, form("userId", userId, "token", token), new Answer() {
            Object read(Response response) {
                final YActivitySummary summary = ZaldatiaDataWorker.getInstance().updateActivitySummary(context, response);
                // read runs on an OkHttp thread, so the activity's setter is moved to the UI
                // thread; a null summary neither reaches MainActivity nor is posted.
                if (summary != null && context instanceof MainActivity) {
                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            ((MainActivity) context).setUserActivitySummary(summary);
                        }
                    });
                }
                return summary;
            }
        });
    }

    public void getNextOnlineLocation(final Context context, int userId, String token, String lat, String lon, int accuracy) {
        post("getNextOnlineLocation", Helper.getTimestamp(), form("userId", userId, "token", token, "lat", lat,
                "lon", lon, "accuracy", accuracy), new Answer() {
            Object read(Response response) {
                YOnlineLocation ol = ZaldatiaDataWorker.getInstance().updateOnlineLocation(context, response);
                // When the worker gives null, the error object is posted, so the waiting screen
                // still gets an answer.
                return ol != null ? ol : failure();
            }

            Object failure() {
                YOnlineLocation ol = new YOnlineLocation();
                ol.setErrorMessage(1);
                return ol;
            }
        });
    }

    public void redeemReward(Context context, long ts, int userId, String token, int rewardId, String rewardName, String lat, String lon) {
        post("redeemReward", ts, form("userId", userId, "token", token, "rewardId", rewardId,
                "rewardName", rewardName, "lat", lat, "lon", lon), errorMessageAnswer(null));
    }

    public void redeemReward(Context context, long ts, int userId, String token, int rewardId, String rewardName, String lat, String lon,
                             int pickupLocationId) {
        // Same as the overload above, with the pickup location added to the form.
        post("redeemReward", ts, form("userId", userId, "token", token, "rewardId", rewardId,
                "rewardName", rewardName, "lat", lat, "lon", lon, "pickupLocationId", pickupLocationId),
                errorMessageAnswer(null));
    }

    public void redeemVoucher(Context context, long ts, int userId, String token, int voucherId, String lat, String lon, int accuracy) {
        post("redeemVoucher", ts, form("userId", userId, "token", token, "voucherId", voucherId, "lat", lat,
                "lon", lon, "accuracy", accuracy), new Answer() {
            Object read(Response response) throws Exception {
                return readJson(response, YVoucherResponse.class);
            }

            Object failure() {
                YVoucherResponse vr = new YVoucherResponse();
                vr.setErrorMessage(1);
                return vr;
            }
        });
    }

    public void uploadReceipt(Context context, long ts, int partnerId, int locationId, int userId, String token, String lat,
                              String lon, int accuracy, String receipt) {
        post("uploadReceipt", ts, form("partnerId", partnerId, "locationId", locationId, "userId", userId,
                "token", token, "lat", lat, "lon", lon, "accuracy", accuracy, "receipt", receipt), new Answer() {
            Object read(Response response) throws Exception {
                return readJson(response, YReceiptUploadResponse.class);
            }

            Object failure() {
                YReceiptUploadResponse rur = new YReceiptUploadResponse();
                rur.setErrorMessage(1);
                return rur;
            }
        });
    }

    public void handlePasswortForgot(Context context, String email) {
        post("handlePasswortForgot", Helper.getTimestamp(), form("email", email), new Answer() {
            Object read(Response response) throws Exception {
                return readJson(response, YPasswordForgotResponse.class);
            }

            Object failure() {
                YPasswordForgotResponse pfr = new YPasswordForgotResponse();
                pfr.setErrorMessage(1);
                return pfr;
            }
        });
    }

    /** the posted answer carries the tag "info6", the only one the feedback screen acts on */
    public void mailFeedback(Context context, long ts, int userId, String token, String email, String subject, String message,
                             String osVersion) {
        post("mailFeedback", ts, form("userId", userId, "token", token, "email", email, "subject", subject,
                "message", message, "osVersion", osVersion), errorMessageAnswer("info6"));
    }

    public void updatePushNotificationToken(Context context, int userId, String userToken, String pushToken) {
        // Sent without waiting on the result: nothing is posted either way.
        post("updatePushNotificationToken", Helper.getTimestamp(), form("userId", userId, "token", userToken,
                "pushToken", pushToken), ignore());
    }

    public void sendBeaconBatteryPercent(Context context, int beaconId, int percent) {
        post("sendBeaconBatteryPercent", Helper.getTimestamp(), form("beaconId", beaconId, "percent", percent), ignore());
    }

    /**
     * Sends each queued offline activity of the stored user; each answer goes through
     * tranferOfflineActivitiesData and the Integer it returns is posted. Nothing happens without a
     * user, and a row already on its way is not sent again. Once all have answered, the activity
     * summary is asked for when the server stored any of them.
     */
    public void syncOfflineActivities(final Context context) {
        final YUserData user;
        ArrayList<YActivityOffline> activities;
        DBControl db = DBControl.getInstance(context);
        // The database is closed in the finally block, also on the early returns and on
        // exceptions.
        db.open();
        try {
            user = db.getUserData();
            // A user id of -1 or a missing or empty token means no stored user, so nothing is
            // sent.
            if (user.getUserId() == -1 || user.getToken() == null || user.getToken().isEmpty())
                return;
            // Rows are read oldest first and enqueued in that order, but their answers can come
            // back in any order.
            activities = db.getActivitiesOffline("ASC");
        } catch (Exception e) {
            Log.d(TAG, "syncOfflineActivities failed -> " + e.getMessage());
            return;
        } finally {
            db.close();
        }

        final ArrayList<YActivityOffline> sending = new ArrayList<YActivityOffline>();
        synchronized (offlineInFlight) {
            for (YActivityOffline oa : activities) {
                // add returns false for an id already in the set, so a second sync while rows 4
                // and 5 are still waiting sends only a new row 6.
                if (offlineInFlight.add(oa.getOfflineid()))
                    sending.add(oa);
            }
        }
        // Starts at the number actually sent; with none sent nothing is enqueued and no summary is
        // asked for.
        final AtomicInteger unanswered = new AtomicInteger(sending.size());
        final AtomicBoolean stored = new AtomicBoolean(false);
        for (final YActivityOffline oa : sending) {
            post("transferOfflineActivity", Helper.getTimestamp(), form("userId", user.getUserId(),
                    "token", user.getToken(), "type", oa.getType(), "partnerId", oa.getPartnerid(),
                    "locationId", oa.getLocationid(), "beaconId", oa.getBeaconid(), "productId", oa.getProductid(),
                    "productEan", oa.getProductEan(), "lookbookId", oa.getLookbookid(), "provider", oa.getProvider(),
                    "zaldatia", oa.getZaldatia(), "rssi", oa.getCurrentRSSI(), "lat", oa.getLatitude(),
                    "lon", oa.getLongitude(), "accuracy", oa.getGpsAccuracy(), "activityTs", oa.getTimestamp()),
                    new Answer() {
                Object read(Response response) {
                    int activityId = ZaldatiaDataWorker.getInstance().tranferOfflineActivitiesData(context, response, oa);
                    // Only a positive activity id from the worker counts as stored.
                    done(activityId > 0);
                    return Integer.valueOf(activityId);
                }

                Object failure() {
                    // A failed transfer still counts as answered, so the summary check isn't
                    // blocked by one bad call.
                    done(false);
                    return Integer.valueOf(-1);
                }

                /** read throwing ends in failure instead, so each answer comes here once */
                void done(boolean storedThis) {
                    synchronized (offlineInFlight) {
                        // Removing the id lets a later sync send this row again if it is still
                        // queued.
                        offlineInFlight.remove(oa.getOfflineid());
                    }
                    if (storedThis)
                        stored.set(true);
                    // decrementAndGet lets exactly one answer, the last to arrive, see zero. With
                    // 3 sent, 2 stored and 1 failed, the summary is asked for once; with none
                    // stored, it isn't asked for.
                    if (unanswered.decrementAndGet() == 0 && stored.get())
                        getActivitySummary(context, Helper.getTimestamp(), user.getUserId(), user.getToken());
                }
            });
        }
    }
}
