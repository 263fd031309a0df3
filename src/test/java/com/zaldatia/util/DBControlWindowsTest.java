package com.zaldatia.util;

import android.database.sqlite.SQLiteDatabase;

import com.zaldatia.obj.YActivity;
import com.zaldatia.obj.YActivityOffline;
import com.zaldatia.obj.YLocation;
import com.zaldatia.obj.YProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The day windows that decide whether a check-in, a product scan or a receipt still earns points;
 * queued (offline) and synced activities both count.
 */
@RunWith(RobolectricTestRunner.class)
public class DBControlWindowsTest {

    private DBControl db;

    @Before
    public void setUp() throws Exception {
        db = DbTestSupport.openFreshDb(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Noon of the day that lies the given number of days back, in seconds.
     */
    private static int noonDaysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -days);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return (int) (cal.getTimeInMillis() / 1000);
    }

    private void queue(String type, int locationId, int productId, int timestamp) {
        YActivityOffline ao = new YActivityOffline();
        ao.setType(type);
        ao.setLocationid(locationId);
        ao.setProductid(productId);
        ao.setTimestamp(timestamp);
        db.addActivityOffline(ao);
    }

    private void synced(int activityId, String type, int locationId, int productId, int timestamp) {
        YActivity a = new YActivity();
        a.setActivityId(activityId);
        a.setActivityType(type);
        a.setLocationId(locationId);
        a.setProductId(productId);
        a.setTimestamp(timestamp);
        db.addActivity(a);
    }

    private static YProduct product(int locationId, int productId) {
        YProduct p = new YProduct();
        p.setLocationId(locationId);
        p.setProductId(productId);
        return p;
    }

    private void addShop(int locationId, int distance) {
        YLocation l = new YLocation();
        l.setLocationId(locationId);
        l.setZaldatiaForCheckIn(5);
        l.setDistance(distance);
        db.addLocation(l);
    }

    // checkinFrequence n covers today and the n-1 days before
    @Test
    public void checkinWindow() {
        queue("checkin", 1, -1, noonDaysAgo(0));
        assertTrue(db.existCheckinForLocationToday(1));
        assertFalse(db.existCheckinForLocationToday(2));

        synced(11, "checkinQR", 2, -1, noonDaysAgo(2));
        assertFalse(db.existCheckinForLocationToday(2, 2));
        assertTrue(db.existCheckinForLocationToday(2, 3));

        synced(12, "productscan", 3, 7, noonDaysAgo(0));
        assertFalse(db.existCheckinForLocationToday(3));

        // the dashboard's next shop is the nearest one not yet checked in at
        addShop(1, 10);
        addShop(3, 30);
        addShop(4, 20);
        assertEquals(4, db.getNextLocationWithCheckIn().getLocationId());
    }

    // scanFrequency n covers today and the n days before; the shop-wide check looks at today only
    @Test
    public void scanWindow() {
        queue("productscan", 1, 7, noonDaysAgo(1));
        assertFalse(db.existScanForProductInLocationToday(product(1, 7)));
        assertTrue(db.existScanForProductInLocationToday(product(1, 7), 1));
        assertFalse(db.existScanForProductInLocationToday(product(1, 8), 1));
        assertFalse(db.existScanForProductInLocationToday(product(2, 7), 1));

        YLocation shop = new YLocation();
        shop.setLocationId(1);
        assertFalse(db.existProductScanInLocationToday(shop));
        synced(21, "productscan", 1, 8, noonDaysAgo(0));
        assertTrue(db.existProductScanInLocationToday(shop));
        assertTrue(db.existScanForProductInLocationToday(product(1, 8)));
    }

    // a version 2 database kept only its offline queue; the upgrade creates the other tables
    // with their new columns and still adds the queue's new columns
    @Test
    public void upgradeFromVersion2KeepsTheQueueWorking() throws Exception {
        db.close();
        RuntimeEnvironment.getApplication().deleteDatabase("zaldatia");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("zaldatia"), null);
        old.execSQL("CREATE TABLE YActivityOffline (offlineid INTEGER PRIMARY KEY, type TEXT NOT NULL,"
                + "partnerid INTEGER NOT NULL, locationid INTEGER NOT NULL, beaconid INTEGER NOT NULL,"
                + "productid INTEGER NOT NULL, productName TEXT NOT NULL, locationName TEXT NOT NULL,"
                + "logoIndex INTEGER NOT NULL, zaldatia INTEGER NOT NULL, currentRSSI INTEGER NOT NULL,"
                + "longitude TEXT NOT NULL, latitude TEXT NOT NULL, productEan TEXT NOT NULL,"
                + "gpsAccuracy INTEGER NOT NULL, timestamp INTEGER NOT NULL)");
        old.setVersion(2);
        old.close();
        db = DbTestSupport.openFreshDb(RuntimeEnvironment.getApplication());

        queue("checkin", 1, -1, noonDaysAgo(0));
        assertTrue(db.existCheckinForLocationToday(1));
    }

    // one receipt a shop a day, stamped with Helper.getTimestamp()
    @Test
    public void receiptWindow() {
        assertFalse(db.existReceiptUploadForLocationToday(1));
        db.insertReceiptUpload(1);
        assertTrue(db.existReceiptUploadForLocationToday(1));
        assertFalse(db.existReceiptUploadForLocationToday(2));
    }
}
