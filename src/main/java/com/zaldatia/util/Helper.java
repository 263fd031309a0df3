/*
 * Gathers stateless static helpers; the class can't be instantiated. Messages are built on the UI
 * thread and shown as Croutons, image URLs are built from ZaldatiaRequest's base URL, and time
 * helpers read the device clock in its default time zone. The tracking methods only write debug
 * log lines.
 */
package com.zaldatia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Small static helpers shared by the screens: messages, analytics log lines, image URLs,
 * formatting and device state.
 */
public class Helper {

    private final static String TAG = Helper.class.getSimpleName();

    /**
     * Two-letter German day names, index 0 for Sunday.
     */
    private final static String[] SHORT_DAYS = {"So", "Mo", "Di", "Mi", "Do", "Fr", "Sa"};

    private Helper() {
    }

    // Messages

    public static void showMessage(Activity activity, String message) {
        // "norm" is neither "warn" nor a URL, so this shows the plain info style.
        showMessage(activity, message, "norm");
    }

    /**
     * kind "warn" shows an alert, "norm" a normal message; an image URL (a location logo) shows
     * the message beside that image.
     */
    public static void showMessage(final Activity activity, final String message, final String kind) {
        // Views may only be built on the UI thread, so callers on worker threads, such as network
        // callbacks, can use this too.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A kind starting with "http" is treated as an image URL; a null kind falls
                // through to the info style.
                if (kind != null && kind.startsWith("http")) {
                    float density = activity.getResources().getDisplayMetrics().density;
                    // 8 dp in pixels; at density 2.0 this is 16 px.
                    int padding = Math.round(8 * density);
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    layout.setBackgroundColor(Style.holoBlueLight);
                    layout.setPadding(padding, padding, padding, padding);
                    ImageView image = new ImageView(activity);
                    int size = Math.round(48 * density);
                    layout.addView(image, new LinearLayout.LayoutParams(size, size));
                    TextView text = new TextView(activity);
                    text.setText(message);
                    text.setTextColor(Color.WHITE);
                    text.setPadding(padding, 0, 0, 0);
                    // Width 0 with weight 1 gives the text all the width left beside the 48 dp
                    // image.
                    layout.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                    // Picasso loads in the background, so the message appears at once and the
                    // image fills in when it arrives.
                    Picasso.with(activity).load(kind).into(image);
                    Crouton.make(activity, layout).show();
                } else {
                    // Any kind other than "warn" shows the info style.
                    Crouton.makeText(activity, message, "warn".equals(kind) ? Style.ALERT : Style.INFO).show();
                }
            }
        });
    }

    // Analytics: logged only, nothing is sent

    public static void trackView(Context context, String screen) {
        Log.d(TAG, "trackView -> " + screen);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        Log.d(TAG, "trackEvent -> " + category + " / " + action + " / " + label);
    }

    public static void trackAdjustEvent(String token) {
        Log.d(TAG, "trackAdjustEvent -> " + token);
    }

    // Server

    /**
     * Sends the queued offline activities of the stored user.
     */
    public static void syncOfflineActivitiesWithServer(Context context) {
        ZaldatiaRequest.getInstance().syncOfflineActivities(context);
    }

    public static String getLocationImagePath(int partnerId, int logoIndex) {
        // Partner 12 with logo 3 gives the base URL followed by "img/location/12_3.png"; the other
        // paths below follow the same pattern with their own folder.
        return ZaldatiaRequest.getBaseUrl() + "img/location/" + partnerId + "_" + logoIndex + ".png";
    }

    public static String getProductImagePath(int partnerId, int productId) {
        return ZaldatiaRequest.getBaseUrl() + "img/product/" + partnerId + "_" + productId + ".png";
    }

    public static String getOnlineLocationImagePath(int partnerId, int imageIndex) {
        return ZaldatiaRequest.getBaseUrl() + "img/onlinelocation/" + partnerId + "_" + imageIndex + ".png";
    }

    public static String getOnlineLocationLogoPath(int partnerId, int logoIndex) {
        return ZaldatiaRequest.getBaseUrl() + "img/onlinelocation_logo/" + partnerId + "_" + logoIndex + ".png";
    }

    public static String getLookbookCoverPath(int partnerId, int coverIndex) {
        return ZaldatiaRequest.getBaseUrl() + "img/lookbook/" + partnerId + "_" + coverIndex + ".png";
    }

    // Time

    /**
     * Unix time in seconds.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getTimeStringNow() {
        // A new formatter on each call, because SimpleDateFormat can't be shared across threads.
        return new SimpleDateFormat("HH:mm:ss", Locale.GERMANY).format(new Date());
    }

    public static String getDateForShortTimestamp(int seconds) {
        // Multiplying by 1000L makes the product a long; in int arithmetic 1,500,000,000 seconds
        // times 1000 would overflow.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(new Date(seconds * 1000L));
    }

    /**
     * 0 = Sunday ... 6 = Saturday.
     */
    public static String getShortDayString(int weekday) {
        // Any weekday outside 0..6 throws ArrayIndexOutOfBoundsException; Calendar.DAY_OF_WEEK
        // runs from 1 for Sunday, so it must be lowered by one first.
        return SHORT_DAYS[weekday];
    }

    /**
     * True when the time of day now lies between begin and end ("HH:mm" or "HH:mm:ss"), both
     * included; an end before the begin runs past midnight.
     */
    public static boolean isNowInTimeframe(String begin, String end) {
        Calendar now = Calendar.getInstance();
        // Seconds since midnight; 14:05:30 gives 50730.
        int current = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        int from = secondsOfDay(begin);
        int to = secondsOfDay(end);
        // Begin "22:00" and end "02:00" give from 79200 and to 7200; at 23:00 (82800) the first
        // test holds, and at 12:00 neither does. Equal begin and end match only that one second.
        if (to < from) {
            return current >= from || current <= to;
        }
        return current >= from && current <= to;
    }

    private static int secondsOfDay(String time) {
        // Parts beyond the third are ignored and a part that isn't a number throws
        // NumberFormatException.
        String[] parts = time.trim().split(":");
        int seconds = 0;
        for (int i = 0; i < 3; i++) {
            // Missing seconds count as zero: "8:30" runs 8, then 8*60+30=510, then 510*60+0=30600.
            seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
        }
        return seconds;
    }

    // Formatting

    /**
     * Kilometres with one decimal and a German comma, e.g. 1500 -> "1,5".
     */
    public static String getKmForMeters(int meters) {
        // Negative distances keep their sign; 1234 gives "1,2".
        return String.format(Locale.GERMANY, "%.1f", meters / 1000.0);
    }

    public static int getDigitCount(int number) {
        // Widening to long first lets Integer.MIN_VALUE become 2147483648 and count 10 digits; the
        // minus sign is never counted, and 0 counts as one digit.
        return String.valueOf(Math.abs((long) number)).length();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns each byte into 0..255, so it prints as exactly two hex
                // digits, e.g. -1 as "ff"; the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // Views and device

    public static float convertDpToPixel(float dp) {
        // Uses the system's display density rather than a context's; 16 dp at density 2.0 is 32
        // px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * No font file ships with the app: the platform's default.
     */
    public static Typeface getRegularTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    /**
     * The arrow turned by the bearing from "from" to (lat, lon) and scaled.
     */
    public static Bitmap rotateCompassNeedle(Location from, double lat, double lon, Bitmap arrow, float scale) {
        // A copy of the start, so the target keeps the start's provider and differs only in
        // latitude and longitude.
        Location to = new Location(from);
        to.setLatitude(lat);
        to.setLongitude(lon);
        Matrix matrix = new Matrix();
        // bearingTo gives degrees east of true north, and postRotate turns clockwise by that many
        // degrees; the scale is applied after the turn.
        matrix.postRotate(from.bearingTo(to));
        matrix.postScale(scale, scale);
        // The returned bitmap holds the turned bounds, so for angles that aren't multiples of 90
        // it is larger than the scaled arrow; filtering smooths the edges.
        return Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), matrix, true);
    }

    /**
     * The image is visible at once and fades in.
     */
    public static void fadeInAndShowImage(ImageView image) {
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        image.setVisibility(View.VISIBLE);
        image.startAnimation(fadeIn);
    }

    /**
     * The image is GONE at once; the fade-out plays over it.
     */
    public static void fadeOutAndHideImage(ImageView image) {
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(300);
        image.startAnimation(fadeOut);
        image.setVisibility(View.GONE);
    }

    public static Intent newEmailIntent(Context context, String to, String subject, String body, String cc) {
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(to)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (cc != null) {
            // EXTRA_CC expects an array, so the one address is wrapped; a null cc adds no field.
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        return intent;
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Asking about the app's own package name is expected to succeed, so failure is turned
            // into an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isLocationServiceActive(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or the network provider being enabled counts as active.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
