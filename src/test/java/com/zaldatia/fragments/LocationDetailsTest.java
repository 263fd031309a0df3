package com.zaldatia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.beacons.BeaconController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.util.Calendar;

import evmedor.zaldatia.beacons.BeaconType;

import static com.zaldatia.fragments.LocationRun.AT_BOOKSHOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationDetailsTest {

    private static final int[] DAY_IDS = {R.id.location_shophours_sunday, R.id.location_shophours_monday,
            R.id.location_shophours_tuesday, R.id.location_shophours_wednesday, R.id.location_shophours_thursday,
            R.id.location_shophours_friday, R.id.location_shophours_saturday};

    /**
     * A list row opens the shop's details: address, hours with today's row bold, the info pager
     * with its pages, the campaigns, two product and one lookbook tile; the route button opens
     * the walking directions from the last fix to the shop.
     */
    @Test
    public void detailsShowTheShopAndItsRoute() {
        AppRun run = LocationRun.startAt(AT_BOOKSHOP);
        MainActivity a = run.activity();
        LocationRun.openList(a);
        LocationRun.openDetails(a, "Modehaus Jungfernstieg");

        assertEquals("LocDetails", a.getCurrentFragment());
        assertEquals("Jungfernstieg 30", ((TextView) a.findViewById(R.id.location_address1)).getText().toString());
        assertEquals("20354 Hamburg", ((TextView) a.findViewById(R.id.location_address2)).getText().toString());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int day = 1; day < 7; day++) {
            TextView hours = (TextView) a.findViewById(DAY_IDS[day]);
            assertEquals(day == today, hours.getTypeface() != null && hours.getTypeface().getStyle() == Typeface.BOLD);
        }
        assertTrue(LocationRun.shows(a, "10:00-18:00 "));
        // short info, hours, extra text, the like box (a facebook link) and the campaigns
        assertEquals(5, ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(5, ((ViewGroup) a.findViewById(R.id.indicator)).getChildCount());
        assertEquals("16:00-20:00", ((TextView) a.findViewById(R.id.location_campaign_time)).getText().toString());
        assertEquals(2, ((GridLayout) a.findViewById(R.id.productGrid)).getChildCount());
        assertEquals(1, ((GridLayout) a.findViewById(R.id.lookbook_list)).getChildCount());
        assertTrue(LocationRun.shows(a, "Wollschal"));
        assertTrue(LocationRun.shows(a, "616 m"));

        a.findViewById(R.id.location_details_maps).performClick();
        Intent route = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals(Uri.parse("http://maps.google.de/maps?saddr=53.5509,10.0005&daddr=53.5530,9.9919"
                + "(Modehaus+Jungfernstieg)&om=0&dirflg=w"), route.getData());
        run.finish();
    }

    /**
     * The shop's QR code checks the user in: "checkinQR" with the shop's points, the bubble, the
     * tick; reopened the same day the shop offers no second check-in.
     */
    @Test
    public void qrCheckInOncePerDay() {
        AppRun run = LocationRun.startAt(AT_BOOKSHOP);
        MainActivity a = run.activity();
        LocationRun.openList(a);
        LocationRun.openDetails(a, "Buchhandlung Mönckebergstraße");

        a.findViewById(R.id.txtCheckIn).performClick();
        AppRun.answerScan(a, "https://www.app.example/checkin?id=13", "QR_CODE");
        assertTrue(LocationRun.shows(a, "+10"));
        assertTrue(LocationRun.shows(a, R.string.location_checkindone));

        a.findViewById(R.id.iv_actionbar_back).performClick();
        LocationRun.frames(a, 500);
        LocationRun.openDetails(a, "Buchhandlung Mönckebergstraße");
        assertTrue(LocationRun.shows(a, R.string.location_checkindone));
        a.findViewById(R.id.txtCheckIn).performClick();
        AppRun.settle(500);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        run.finish();
    }

    /** Another shop's code and a shop too far away each show their message and record nothing. */
    @Test
    public void qrCheckInRefusesAnotherShopsCodeAndADistantShop() {
        AppRun run = LocationRun.startAt(AT_BOOKSHOP);
        MainActivity a = run.activity();
        LocationRun.openList(a);
        LocationRun.openDetails(a, "Buchhandlung Mönckebergstraße");
        a.findViewById(R.id.txtCheckIn).performClick();
        AppRun.answerScan(a, "https://www.app.example/checkin?id=11", "QR_CODE");
        assertTrue(LocationRun.shows(a, R.string.qr_scan_failure));
        assertTrue(LocationRun.shows(a, R.string.location_hascheckin));

        a.findViewById(R.id.iv_actionbar_back).performClick();
        LocationRun.frames(a, 500);
        LocationRun.openDetails(a, "Kaffeerösterei am Rathaus");
        a.findViewById(R.id.txtCheckIn).performClick();
        AppRun.answerScan(a, "https://www.app.example/checkin?id=11", "QR_CODE");
        assertTrue(LocationRun.shows(a, R.string.qr_scan_distance_failure));
        assertTrue(LocationRun.shows(a, R.string.location_hascheckin));
        run.finish();
    }

    /**
     * A beacon check-in, made on the Bluetooth thread while the shop's details are open, shows
     * the tick there and the receipt button that a check-in unlocks.
     */
    @Test
    public void beaconCheckInUpdatesTheOpenDetails() throws Exception {
        AppRun run = LocationRun.startAt(AT_BOOKSHOP);
        MainActivity a = run.activity();
        AppRun.register(a);
        LocationRun.openList(a);
        LocationRun.openDetails(a, "Buchhandlung Mönckebergstraße");
        assertFalse(a.findViewById(R.id.location_upload_receipt).isShown());

        // while the messages of the start and the registration still show, the Bluetooth stack
        // reports the shop's beacon close by on its own thread
        Thread bluetooth = new Thread(() -> BeaconController.getInstance()
                .didApproachBeacon(BeaconType.BLUETOOTH_SMART, 103, -50, "off"));
        bluetooth.start();
        bluetooth.join();
        assertTrue(LocationRun.shows(a, R.string.location_checkindone));
        assertTrue(a.findViewById(R.id.location_upload_receipt).isShown());
        run.finish();
    }

    /**
     * After a check-in the receipt button opens the camera; the photo is sent scaled down and
     * the button turns grey: a second upload that day only shows why not.
     */
    @Test
    public void receiptUploadOncePerShopAndDay() throws Exception {
        AppRun run = LocationRun.startAt(AT_BOOKSHOP);
        MainActivity a = run.activity();
        AppRun.register(a);
        LocationRun.openList(a);
        LocationRun.openDetails(a, "Buchhandlung Mönckebergstraße");
        a.findViewById(R.id.txtCheckIn).performClick();
        AppRun.answerScan(a, "https://www.app.example/checkin?id=13", "QR_CODE");

        // as on a device, the public Pictures folder lies in the external storage that the
        // FileProvider's paths name
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        TextView receipt = (TextView) a.findViewById(R.id.location_upload_receipt);
        receipt.performClick();
        ShadowActivity.IntentForResult photo = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        LocationDetailsFragment details = (LocationDetailsFragment) a.getFragmentManager().findFragmentByTag("LocMap")
                .getChildFragmentManager().findFragmentByTag("LocDetails");
        try (FileOutputStream out = new FileOutputStream(details.mCurrentReceiptPath)) {
            Bitmap.createBitmap(1800, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(photo.intent, Activity.RESULT_OK, null);
        assertTrue(LocationRun.shows(a, R.string.upload_receipt_success));
        assertEquals(a.getString(R.string.location_upload_receipt_uploaded), receipt.getText().toString());

        receipt.performClick();
        assertTrue(LocationRun.shows(a, R.string.location_upload_receipt_uploaded_message));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        run.finish();
    }
}
