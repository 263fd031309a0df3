/*
 * Stores the app's local data in SQLite: config, locations with their products, beacons, campaigns
 * and lookbooks, rewards, user data and activity logs. One shared instance from getInstance holds
 * a helper and one SQLiteDatabase in static fields, and open and close keep a reference count
 * around them. Data methods call checkIsOpen and then take one of two paths. Writes build
 * ContentValues and pick update or insert after an exist check on the row's key. Reads run a raw
 * query and copy cursor columns by position into model objects. Removing locations cascades into
 * dependent tables, and the checkin, scan, lookbook, bonus and receipt checks compare stored
 * timestamps against Calendar day windows.
 */
package com.zaldatia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldatia.obj.YActivity;
import com.zaldatia.obj.YActivityOffline;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.obj.YBeacon;
import com.zaldatia.obj.YCampaign;
import com.zaldatia.obj.YConfig;
import com.zaldatia.obj.YLocation;
import com.zaldatia.obj.YLookbook;
import com.zaldatia.obj.YLookbookItem;
import com.zaldatia.obj.YOnlineLocation;
import com.zaldatia.obj.YProduct;
import com.zaldatia.obj.YPromotion;
import com.zaldatia.obj.YReward;
import com.zaldatia.obj.YRewardPickupLocation;
import com.zaldatia.obj.YUserData;
import com.zaldatia.obj.YUserVars;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Singleton whose state lives in static fields, so every caller shares the same database handle
 * and connection count whichever Context it passed. The private constructor leaves getInstance as
 * the only way to obtain it.
 */
public class DBControl {
    /**
     * Created once by getInstance; every later call returns this same object.
     */
    private static DBControl instance;
    /**
     * Built from the Context of the first getInstance call only. It supplies the database in open
     * and is closed by close once the reference count reaches zero.
     */
    private static DBHelper dbHelper;
    /**
     * Shared handle used by every query. It stays null until the first open, so open has to be
     * called before any data method, because checkIsOpen dereferences it.
     */
    private static SQLiteDatabase db;
    private static String TAG = DBControl.class.getSimpleName();
    //DB connection handling start
    private static int mConnectionCount;
    /**
     * Lock used only by generateID. It is kept apart from the class lock taken by the synchronized
     * open, close and getInstance, so ID generation never waits on connection handling.
     */
    private static final Object sync_id = new Object();

    private DBControl() {
    }

    /**
     * Lazily creates the singleton and its helper and resets the connection count, on the first
     * call only. Because the method is synchronized on the class, two threads calling it at once
     * still get one instance. The Context passed on later calls is ignored.
     */
    public synchronized static DBControl getInstance(Context context) throws SQLException {
        if(instance==null) {
            instance=new DBControl();
            dbHelper=new DBHelper(context);
            mConnectionCount=0;
        }
        return instance;
    }

    /**
     * Counts one more user of the connection. Only the step from 0 to 1 fetches the writable
     * database, so nested opens share one handle, and each open has to be paired with a close.
     * Example: open, then open again gives a count of 2 with a single getWritableDatabase call.
     */
    public synchronized void open() throws SQLException {
        mConnectionCount++;
        if (mConnectionCount == 1) {
            db = dbHelper.getWritableDatabase();
        }
    }
    //Tabelle YConfig
    public void addConfig(YConfig c) {
        // YConfig is kept as a single row. When a row already exists, the update with an empty
        // where clause and no arguments rewrites every row; otherwise the values are inserted.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("supportEmail", c.getSupportEmail());
        values.put("startBonus", c.getStartBonus());
        values.put("startBonusText", c.getStartBonusText());
        values.put("dailyBonus", c.getDailyBonus());
        values.put("friendInviteZaldatia", c.getFriendInviteZaldatia());
        values.put("maxDistanceToLocation", c.getMaxDistanceToLocation());
        values.put("refreshDistance", c.getRefreshDistance());
        values.put("receiptWidth", c.getReceiptWidth());
        values.put("receiptHeight", c.getReceiptHeight());
        // Counted before the write. getConfigCount returns 0 on a query error, which sends this
        // call down the insert branch.
        if (getConfigCount() > 0) {
            db.update("YConfig", values, "", new String[]{});
        } else {
            db.insert("YConfig", "", values);
        }
    }

    /**
     * Returns the first YConfig row. When the table is empty, the result is a YConfig left at its
     * defaults, so callers never get null. Columns are read by index, supportEmail at 0 through
     * receiptHeight at 8, which assumes the table declares them in that order.
     */
    public YConfig getConfig() {
        checkIsOpen();
        YConfig c = new YConfig();
        Cursor r = null;
        try {
            r = db.rawQuery("SELECT * FROM YConfig", null);
            if (r != null) {
                if (r.moveToFirst()) {
                    c.setSupportEmail(r.getString(0));
                    c.setStartBonus(r.getInt(1));
                    c.setStartBonusText(r.getString(2));
                    c.setDailyBonus(r.getInt(3));
                    c.setFriendInviteZaldatia(r.getInt(4));
                    c.setMaxDistanceToLocation(r.getInt(5));
                    c.setRefreshDistance(r.getInt(6));
                    c.setReceiptWidth(r.getInt(7));
                    c.setReceiptHeight(r.getInt(8));
                }
            }
        } catch (Exception ex) {
            // On an error while copying columns, the object is returned as filled so far, so some
            // fields may be set and the rest left at defaults.
            return c;
        } finally {
            if (r != null && !r.isClosed()) {
                r.close();
            }
        }
        return c;

    }

    /**
     * Counts rows by fetching all of them and asking the cursor for its size, and returns 0 if the
     * query throws. addConfig relies on this number to choose update over insert.
     */
    public int getConfigCount() {
        checkIsOpen();
        Cursor r = null;
        int count = 0;
        try {
            r = db.rawQuery("SELECT * FROM YConfig", null);
            if (r != null) {
                count = r.getCount();
            }
        } catch (Exception ex) {
            return count;
        } finally {
            if (r != null && !r.isClosed()) {
                r.close();
            }
        }
        return count;
    }

    /**
     * The empty where clause matches every row, so the whole config is cleared.
     */
    public void removeConfig() {
        checkIsOpen();
        db.delete("YConfig", "", null);
    }

    //Tabelle YLocation
    public boolean addLocation(YLocation l) {
        // Upserts by locationid. Returns true when an existing row was updated and false when a
        // new row was inserted, which lets callers tell a refresh from a new location. A null
        // additionalText is stored as an empty string.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("locationid", l.getLocationId());
        values.put("partnerid", l.getPartnerId());
        values.put("zaldatiaForCheckIn", l.getZaldatiaForCheckIn());
        values.put("locationName", l.getLocationName());
        values.put("street", l.getStreet());
        values.put("zip", l.getZip());
        values.put("city", l.getCity());
        values.put("additionalText", l.getAdditionalText() == null ? "" : l.getAdditionalText());
        values.put("longitude", l.getLongitude());
        values.put("latitude", l.getLatitude());
        values.put("shopHours", l.getShopHours());
        values.put("logoIndex", l.getLogoIndex());
        values.put("distance", l.getDistance());
        values.put("checkinFrequence", l.getCheckinFrequence());
        values.put("receiptUpload", l.getReceiptUpload());
        values.put("link", l.getLink());
        if (existLocation(l.getLocationId())) {
            db.update("YLocation", values, "locationid=?", new String[]{l.getLocationId() + ""});
            return true;
        } else {
            db.insert("YLocation", "", values);
            return false;
        }
    }

    /**
     * Writes the same columns as addLocation but always as an update by locationid. When no row
     * has that id, nothing is written, whereas addLocation would insert.
     */
    public void updateLocation(YLocation l) {
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("locationid", l.getLocationId());
        values.put("partnerid", l.getPartnerId());
        values.put("zaldatiaForCheckIn", l.getZaldatiaForCheckIn());
        values.put("locationName", l.getLocationName());
        values.put("street", l.getStreet());
        values.put("zip", l.getZip());
        values.put("city", l.getCity());
        values.put("additionalText", l.getAdditionalText() == null ? "" : l.getAdditionalText());
        values.put("longitude", l.getLongitude());
        values.put("latitude", l.getLatitude());
        values.put("shopHours", l.getShopHours());
        values.put("logoIndex", l.getLogoIndex());
        values.put("distance", l.getDistance());
        values.put("checkinFrequence", l.getCheckinFrequence());
        values.put("receiptUpload", l.getReceiptUpload());
        values.put("link", l.getLink());
        db.update("YLocation", values, "locationid=?", new String[]{l.getLocationId() + ""});
    }

    /**
     * Rewrites only the distance column of one location and leaves the rest of the row as it is.
     * Distance drives the ascending order in getLocations, getLocationCursor, getNextLocation and
     * getNextLocationWithCheckIn.
     */
    public void updateLocationDistance(YLocation l) {
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("distance", l.getDistance());
        db.update("YLocation", values, "locationid=?", new String[]{l.getLocationId() + ""});
    }

    /**
     * Returns at most limit locations, nearest first by stored distance. The int is appended to
     * the query as is, so in SQLite a limit of 0 yields an empty list and a negative limit means
     * no limit. If reading throws, the rows copied so far are returned.
     */
    public ArrayList<YLocation> getLocations(int limit) {
        checkIsOpen();
        ArrayList<YLocation> result = new ArrayList<YLocation>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YLocation order by distance ASC limit " + limit, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YLocation l = new YLocation();
                    // Columns are read by position, so this mapping assumes the YLocation column
                    // order: locationid 0, partnerid 1, zaldatiaForCheckIn 2, text fields 3 to 10,
                    // logoIndex 11, distance 12, checkinFrequence 13, receiptUpload 14, link 15.
                    // The same mapping appears in every YLocation reader here, and all of them
                    // have to change together.
                    l.setLocationId(cur.getInt(0));
                    l.setPartnerId(cur.getInt(1));
                    l.setZaldatiaForCheckIn(cur.getInt(2));
                    l.setLocationName(cur.getString(3));
                    l.setStreet(cur.getString(4));
                    l.setZip(cur.getString(5));
                    l.setCity(cur.getString(6));
                    l.setAdditionalText(cur.getString(7));
                    l.setLongitude(cur.getString(8));
                    l.setLatitude(cur.getString(9));
                    l.setShopHours(cur.getString(10));
                    l.setLogoIndex(cur.getInt(11));
                    l.setDistance(cur.getInt(12));
                    l.setCheckinFrequence(cur.getInt(13));
                    l.setReceiptUpload(cur.getInt(14));
                    l.setLink(cur.getString(15));
                    result.add(l);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Same row mapping as getLocations but with no ordering and no limit, so rows come back in
     * whatever order SQLite returns them.
     */
    public ArrayList<YLocation> getAllLocations() {
        checkIsOpen();
        ArrayList<YLocation> result = new ArrayList<YLocation>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YLocation", null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YLocation l = new YLocation();
                    l.setLocationId(cur.getInt(0));
                    l.setPartnerId(cur.getInt(1));
                    l.setZaldatiaForCheckIn(cur.getInt(2));
                    l.setLocationName(cur.getString(3));
                    l.setStreet(cur.getString(4));
                    l.setZip(cur.getString(5));
                    l.setCity(cur.getString(6));
                    l.setAdditionalText(cur.getString(7));
                    l.setLongitude(cur.getString(8));
                    l.setLatitude(cur.getString(9));
                    l.setShopHours(cur.getString(10));
                    l.setLogoIndex(cur.getInt(11));
                    l.setDistance(cur.getInt(12));
                    l.setCheckinFrequence(cur.getInt(13));
                    l.setReceiptUpload(cur.getInt(14));
                    l.setLink(cur.getString(15));
                    result.add(l);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Number of stored locations, or 0 on a query error. The ORDER BY has no effect on the count.
     */
    public int getLocationCount() {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT * FROM YLocation order by locationName", null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
            return count;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count;
    }

    /**
     * Returns a live cursor ordered by distance. The caller owns it and has to close it, since
     * nothing here does.
     */
    public Cursor getLocationCursor() {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YLocation order by distance ASC", null);
    }

    /**
     * True when at least one row has this locationid. A query error is swallowed and reads as
     * false, which would make addLocation insert rather than update.
     */
    public boolean existLocation(int locationid) {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT locationid FROM YLocation WHERE locationid=" + locationid, null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count > 0 ? true : false;
    }

    /**
     * Loads one location by id and uses only the first matching row. Returns null when the id is
     * absent or the query fails.
     */
    public YLocation getLocation(int locationid) {
        checkIsOpen();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YLocation WHERE locationid=" + locationid, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    YLocation l = new YLocation();
                    l.setLocationId(cur.getInt(0));
                    l.setPartnerId(cur.getInt(1));
                    l.setZaldatiaForCheckIn(cur.getInt(2));
                    l.setLocationName(cur.getString(3));
                    l.setStreet(cur.getString(4));
                    l.setZip(cur.getString(5));
                    l.setCity(cur.getString(6));
                    l.setAdditionalText(cur.getString(7));
                    l.setLongitude(cur.getString(8));
                    l.setLatitude(cur.getString(9));
                    l.setShopHours(cur.getString(10));
                    l.setLogoIndex(cur.getInt(11));
                    l.setDistance(cur.getInt(12));
                    l.setCheckinFrequence(cur.getInt(13));
                    l.setReceiptUpload(cur.getInt(14));
                    l.setLink(cur.getString(15));
                    return l;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Walks the 30 nearest locations that award zaldatia for a checkin and returns the first one
     * with no checkin inside its own frequency window. Returns null when all 30 already have one,
     * even if a farther location would qualify. A query error also gives null.
     */
    public YLocation getNextLocationWithCheckIn() {
        checkIsOpen();
        Cursor cur = null;
        try {
            // Only locations with a positive zaldatiaForCheckIn among the 30 nearest are
            // considered. Each candidate costs up to two more queries inside
            // existCheckinForLocationToday.
            cur = db.rawQuery("SELECT * FROM YLocation where zaldatiaForCheckIn>0 order by distance ASC limit 30", null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    // Column 13 is checkinFrequence, so the window length comes from each row. For
                    // example, a value of 7 covers today and the six days before.
                    if (!existCheckinForLocationToday(cur.getInt(0), cur.getInt(13))) {
                        YLocation l = new YLocation();
                        l.setLocationId(cur.getInt(0));
                        l.setPartnerId(cur.getInt(1));
                        l.setZaldatiaForCheckIn(cur.getInt(2));
                        l.setLocationName(cur.getString(3));
                        l.setStreet(cur.getString(4));
                        l.setZip(cur.getString(5));
                        l.setCity(cur.getString(6));
                        l.setAdditionalText(cur.getString(7));
                        l.setLongitude(cur.getString(8));
                        l.setLatitude(cur.getString(9));
                        l.setShopHours(cur.getString(10));
                        l.setLogoIndex(cur.getInt(11));
                        l.setDistance(cur.getInt(12));
                        l.setCheckinFrequence(cur.getInt(13));
                        l.setReceiptUpload(cur.getInt(14));
                        l.setLink(cur.getString(15));
                        return l;
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Nearest location by stored distance. Returns null when the table is empty or the query
     * fails.
     */
    public YLocation getNextLocation() {
        checkIsOpen();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YLocation order by distance ASC limit 1", null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    YLocation l = new YLocation();
                    l.setLocationId(cur.getInt(0));
                    l.setPartnerId(cur.getInt(1));
                    l.setZaldatiaForCheckIn(cur.getInt(2));
                    l.setLocationName(cur.getString(3));
                    l.setStreet(cur.getString(4));
                    l.setZip(cur.getString(5));
                    l.setCity(cur.getString(6));
                    l.setAdditionalText(cur.getString(7));
                    l.setLongitude(cur.getString(8));
                    l.setLatitude(cur.getString(9));
                    l.setShopHours(cur.getString(10));
                    l.setLogoIndex(cur.getInt(11));
                    l.setDistance(cur.getInt(12));
                    l.setCheckinFrequence(cur.getInt(13));
                    l.setReceiptUpload(cur.getInt(14));
                    l.setLink(cur.getString(15));
                    return l;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Deletes the location, then its products, beacons, campaigns, and lookbooks with their items,
     * all keyed by the same locationid. Reward pickup locations and activity rows that carry the
     * id are left in place.
     */
    public void removeLocation(int locationid) {
        checkIsOpen();
        db.delete("YLocation", "locationid=?", new String[]{locationid + ""});
        removeProductsForLocation(locationid);
        removeBeaconsForLocation(locationid);
        removeCampaignsForLocation(locationid);
        removeLookbooksForLocation(locationid);
    }

    /**
     * Clears all locations together with their products, beacons and campaigns. Lookbooks and
     * items are removed only where locationid is not -1, so the feed lookbooks stored under -1
     * survive.
     */
    public void removeLocations() {
        checkIsOpen();
        db.delete("YLocation", "", null);
        removeProducts();
        removeBeacons();
        removeCampaigns();
        removeLookbooksWithoutFeed();
    }

    //Tabelle YProduct
    public void addProduct(YProduct p) {
        // Upserts on the pair productid and locationid, so the same product id can exist once per
        // location. A null description is stored as an empty string.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("productid", p.getProductId());
        values.put("locationid", p.getLocationId());
        values.put("name", p.getProductName());
        values.put("description", p.getProductDescription() == null ? "" : p.getProductDescription());
        values.put("zaldatiaForScan", p.getZaldatiaForScan());
        values.put("scanType", p.getProductScanType());
        values.put("sortIndex", p.getProductSortIndex());
        values.put("eans", p.getProductEans());
        values.put("scanFrequency", p.getScanFrequency());
        if (existProduct(p.getLocationId(), p.getProductId())) {
            db.update("YProduct", values, "productid=? and locationid=?", new String[]{p.getProductId() + "", p.getLocationId() + ""});
        } else {
            db.insert("YProduct", "", values);
        }

    }

    /**
     * Products of one location ordered by sortIndex. Assumed column order: productid 0, locationid
     * 1, name 2, description 3, zaldatiaForScan 4, scanType 5, sortIndex 6, eans 7, scanFrequency
     * 8. If reading fails, the list holds the rows read so far.
     */
    public ArrayList<YProduct> getProducts(int locationid) {
        checkIsOpen();
        ArrayList<YProduct> result = new ArrayList<YProduct>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YProduct WHERE locationid=" + locationid + " order by sortIndex ASC", null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YProduct p = new YProduct();
                    p.setProductId(cur.getInt(0));
                    p.setLocationId(cur.getInt(1));
                    p.setProductName(cur.getString(2));
                    p.setProductDescription(cur.getString(3));
                    p.setZaldatiaForScan(cur.getInt(4));
                    p.setProductScanType(cur.getString(5));
                    p.setProductSortIndex(cur.getInt(6));
                    p.setProductEans(cur.getString(7));
                    p.setScanFrequency(cur.getInt(8));
                    result.add(p);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Row count for one location, or 0 on a query error.
     */
    public int getProductForLocationCount(int locationid) {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT * FROM YProduct WHERE locationid=" + locationid, null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
            return count;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count;
    }

    /**
     * Same rows and order as getProducts. The caller has to close the returned cursor.
     */
    public Cursor getProductCursor(int locationid) {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YProduct WHERE locationid=" + locationid + " order by sortIndex ASC", null);
    }

    /**
     * Takes locationid first and productid second, and the query has to match both. A query error
     * reads as false.
     */
    public boolean existProduct(int locationid, int productid) {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT productid FROM YProduct WHERE productid=" + productid + " and locationid=" + locationid, null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count > 0 ? true : false;
    }

    /**
     * Returns the product for the location and product pair, or null when it is absent or the
     * query fails.
     */
    public YProduct getProduct(int locationid, int productid) {
        checkIsOpen();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YProduct WHERE locationid=" + locationid + " and productid=" + productid, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    YProduct p = new YProduct();
                    p.setProductId(cur.getInt(0));
                    p.setLocationId(cur.getInt(1));
                    p.setProductName(cur.getString(2));
                    p.setProductDescription(cur.getString(3));
                    p.setZaldatiaForScan(cur.getInt(4));
                    p.setProductScanType(cur.getString(5));
                    p.setProductSortIndex(cur.getInt(6));
                    p.setProductEans(cur.getString(7));
                    p.setScanFrequency(cur.getInt(8));
                    return p;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Deletes every product of one location; removeLocation calls this after deleting the location
     * row.
     */
    public void removeProductsForLocation(int locationid) {
        checkIsOpen();
        db.delete("YProduct", "locationid=?", new String[]{locationid + ""});
    }

    /**
     * Deletes every product; removeLocations calls this.
     */
    public void removeProducts() {
        checkIsOpen();
        db.delete("YProduct", "", null);
    }

    //Tabelle YBeacon
    public void addBeacon(YBeacon b) {
        // Upserts on beaconid and locationid. existBeacon takes locationid first, so the arguments
        // are passed in that order.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("beaconid", b.getBeaconId());
        values.put("partnerid", b.getPartnerId());
        values.put("locationid", b.getLocationId());
        values.put("beaconType", b.getBeaconType());
        values.put("maxRSSi", b.getMaxRssi());
        values.put("longitude", b.getLongitude());
        values.put("latitude", b.getLatitude());
        values.put("beaconMessage", b.getBeaconMessage());
        values.put("delayedMessage", b.getDelayedMessage());
        values.put("delayTime", b.getDelayTime());
        if (existBeacon(b.getLocationId(), b.getBeaconId())) {
            db.update("YBeacon", values, "beaconid=? and locationid=?", new String[]{b.getBeaconId() + "", b.getLocationId() + ""});
        } else {
            db.insert("YBeacon", "", values);
        }
    }

    /**
     * Beacons of one location in SQLite's natural order. Assumed column order: beaconid 0,
     * partnerid 1, locationid 2, beaconType 3, maxRSSi 4, longitude 5, latitude 6, beaconMessage
     * 7, delayedMessage 8, delayTime 9.
     */
    public ArrayList<YBeacon> getBeacons(int locationid) {
        checkIsOpen();
        ArrayList<YBeacon> result = new ArrayList<YBeacon>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YBeacon WHERE locationid=" + locationid, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YBeacon b = new YBeacon();
                    b.setBeaconId(cur.getInt(0));
                    b.setPartnerId(cur.getInt(1));
                    b.setLocationId(cur.getInt(2));
                    b.setBeaconType(cur.getInt(3));
                    b.setMaxRssi(cur.getInt(4));
                    b.setLongitude(cur.getString(5));
                    b.setLatitude(cur.getString(6));
                    b.setBeaconMessage(cur.getString(7));
                    b.setDelayedMessage(cur.getString(8));
                    b.setDelayTime(cur.getInt(9));
                    result.add(b);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    public int getBeaconForLocationCount(int locationid) {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT * FROM YBeacon WHERE locationid=" + locationid, null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
            return count;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count;
    }

    /**
     * Same rows as getBeacons but ordered by beaconid. The caller closes the cursor.
     */
    public Cursor getBeaconCursor(int locationid) {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YBeacon WHERE locationid=" + locationid + " order by beaconid ASC", null);
    }

    public boolean existBeacon(int locationid, int beaconid) {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT beaconid FROM YBeacon WHERE beaconid=" + beaconid + " and locationid=" + locationid, null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count > 0 ? true : false;
    }

    /**
     * Looks up by beaconid alone. If the same beacon id is stored under several locations, the
     * first row SQLite returns wins. Returns null when the id is absent.
     */
    public YBeacon getBeacon(int beaconid) {
        checkIsOpen();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YBeacon WHERE beaconid=" + beaconid, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    YBeacon b = new YBeacon();
                    b.setBeaconId(cur.getInt(0));
                    b.setPartnerId(cur.getInt(1));
                    b.setLocationId(cur.getInt(2));
                    b.setBeaconType(cur.getInt(3));
                    b.setMaxRssi(cur.getInt(4));
                    b.setLongitude(cur.getString(5));
                    b.setLatitude(cur.getString(6));
                    b.setBeaconMessage(cur.getString(7));
                    b.setDelayedMessage(cur.getString(8));
                    b.setDelayTime(cur.getInt(9));
                    return b;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return null;
    }

    public void removeBeaconsForLocation(int locationid) {
        checkIsOpen();
        db.delete("YBeacon", "locationid=?", new String[]{locationid + ""});
    }

    public void removeBeacons() {
        checkIsOpen();
        db.delete("YBeacon", "", null);
    }

    //Tabelle YCampaign
    public void addCampaign(YCampaign c) {
        // Upserts on locationid and weekday, not on campaignid. A campaign with a new id for a
        // weekday that already has one overwrites that row, campaignid included. Through this
        // method a location therefore keeps at most one campaign row per weekday.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("campaignid", c.getCampaignId());
        values.put("locationid", c.getLocationId());
        values.put("weekday", c.getWeekday());
        values.put("begin", c.getBegin());
        values.put("end", c.getEnd());
        values.put("zaldatiaForCampaignDay", c.getZaldatiaForCampaignDay());
        if (existCampaignOnWeekday(c.getLocationId(), c.getWeekday())) {
            db.update("YCampaign", values, "locationid=? and weekday=?", new String[]{c.getLocationId() + "", c.getWeekday() + ""});
        } else {
            db.insert("YCampaign", "", values);
        }

    }

    /**
     * Campaigns of one location, weekday ascending. Assumed column order: campaignid 0, locationid
     * 1, weekday 2, begin 3, end 4, zaldatiaForCampaignDay 5.
     */
    public ArrayList<YCampaign> getCampaigns(int locationid) {
        checkIsOpen();
        ArrayList<YCampaign> result = new ArrayList<YCampaign>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YCampaign WHERE locationid=" + locationid + " order by weekday ASC", null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YCampaign c = new YCampaign();
                    c.setCampaignId(cur.getInt(0));
                    c.setLocationId(cur.getInt(1));
                    c.setWeekday(cur.getInt(2));
                    c.setBegin(cur.getString(3));
                    c.setEnd(cur.getString(4));
                    c.setZaldatiaForCampaignDay(cur.getInt(5));
                    result.add(c);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    public Cursor getCampaignCursor(int locationid) {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YCampaign WHERE locationid=" + locationid + " order by weekday ASC", null);
    }

    /**
     * True if the location already has a campaign on this weekday, which decides update versus
     * insert in addCampaign. A query error reads as false.
     */
    public boolean existCampaignOnWeekday(int locationid, int weekday) {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT campaignid FROM YCampaign WHERE locationid=" + locationid + " and weekday=" + weekday, null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count > 0 ? true : false;
    }

    /**
     * Campaign for one location and weekday, or null when none exists.
     */
    public YCampaign getCampaign(int locationid, int weekday) {
        checkIsOpen();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YCampaign WHERE locationid=" + locationid + " and weekday=" + weekday, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    YCampaign c = new YCampaign();
                    c.setCampaignId(cur.getInt(0));
                    c.setLocationId(cur.getInt(1));
                    c.setWeekday(cur.getInt(2));
                    c.setBegin(cur.getString(3));
                    c.setEnd(cur.getString(4));
                    c.setZaldatiaForCampaignDay(cur.getInt(5));
                    return c;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return null;
    }

    public void removeCampaignsForLocation(int locationid) {
        checkIsOpen();
        db.delete("YCampaign", "locationid=?", new String[]{locationid + ""});
    }

    public void removeCampaigns() {
        checkIsOpen();
        db.delete("YCampaign", "", null);
    }

    //Tabelle YLookbook
    public void addLookbook(YLookbook l) {
        // Upserts on lookbookid and locationid. A locationid of -1 marks a feed lookbook:
        // removeLookbooksWithoutFeed and removeLocations keep it, and removeLookbooksForFeed
        // deletes it.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("lookbookid", l.getLookbookId());
        values.put("locationid", l.getLocationId());
        values.put("title", l.getLookbookTitle());
        values.put("zaldatiaForLookbook", l.getZaldatiaForLookbook());
        values.put("frequency", l.getLookFrequency());
        values.put("sortIndex", l.getSortIndex());
        values.put("coverIndex", l.getCoverIndex());
        values.put("partnerid", l.getPartnerId());
        if (existLookbook(l.getLookbookId(), l.getLocationId())) {
            db.update("YLookbook", values, "lookbookid=? and locationid=?", new String[]{l.getLookbookId() + "", l.getLocationId() + ""});
        } else {
            db.insert("YLookbook", "", values);
        }

    }

    /**
     * Lookbooks of one location by sortIndex, without their items. Assumed column order:
     * lookbookid 0, locationid 1, title 2, zaldatiaForLookbook 3, frequency 4, sortIndex 5,
     * coverIndex 6, partnerid 7.
     */
    public ArrayList<YLookbook> getLookbooks(int locationid) {
        checkIsOpen();
        ArrayList<YLookbook> result = new ArrayList<YLookbook>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YLookbook WHERE locationid=" + locationid + " order by sortIndex ASC", null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YLookbook l = new YLookbook();
                    l.setLookbookId(cur.getInt(0));
                    l.setLocationId(cur.getInt(1));
                    l.setLookbookTitle(cur.getString(2));
                    l.setZaldatiaForLookbook(cur.getInt(3));
                    l.setLookFrequency(cur.getInt(4));
                    l.setSortIndex(cur.getInt(5));
                    l.setCoverIndex(cur.getInt(6));
                    l.setPartnerId(cur.getInt(7));
                    result.add(l);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Same as getLookbooks but fills in each lookbook's items with one more query per row while
     * the outer cursor stays open. For n lookbooks that makes n+1 queries.
     */
    public ArrayList<YLookbook> getLookbooksWithItems(int locationid) {
        checkIsOpen();
        ArrayList<YLookbook> result = new ArrayList<YLookbook>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YLookbook WHERE locationid=" + locationid + " order by sortIndex ASC", null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YLookbook l = new YLookbook();
                    l.setLookbookId(cur.getInt(0));
                    l.setLocationId(cur.getInt(1));
                    l.setLookbookTitle(cur.getString(2));
                    l.setZaldatiaForLookbook(cur.getInt(3));
                    l.setLookFrequency(cur.getInt(4));
                    l.setSortIndex(cur.getInt(5));
                    l.setCoverIndex(cur.getInt(6));
                    l.setPartnerId(cur.getInt(7));
                    // Column 0 is the lookbookid, and the locationid comes from the argument, so
                    // items are found only when stored under that same location.
                    l.setItems(getLookbookItems(cur.getInt(0), locationid));
                    result.add(l);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Counts the lookbooks of one location, or 0 on a query error.
     */
    public int getLookbookCount(int locationid) {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT lookbookid FROM YLookbook WHERE locationid=" + locationid, null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
            return count;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count;
    }

    /**
     * True when a lookbookview for this lookbook is logged in either activity table inside the
     * window. The window runs from 00:00:01 on the day frequency days back to 23:59:59 today, in
     * the default time zone. Timestamps are compared as epoch seconds with strict inequalities.
     * Example: frequency 0 checks today only, and frequency 2 checks today and the two days
     * before.
     */
    public boolean existLookbookViewTodayWithFrequence(YLookbook lookbook) {
        checkIsOpen();
        int count = 0;
        Calendar cal = Calendar.getInstance(Locale.GERMANY);
        // Stepping back, fixing the time, then stepping forward by the same amount lands on today
        // again, so the end is the close of the current day. Calendar.add carries across month and
        // year boundaries.
        cal.add(Calendar.DAY_OF_YEAR, -lookbook.getLookFrequency());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        long from = cal.getTimeInMillis() / 1000;
        cal.add(Calendar.DAY_OF_YEAR, +lookbook.getLookFrequency());
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long to = cal.getTimeInMillis() / 1000;

        // YActivityOffline is checked first, and YActivity is queried only when that finds
        // nothing. The two tables name the type column differently: type versus activityType.
        Cursor cur = db.rawQuery("SELECT * FROM YActivityOffline WHERE timestamp>" + from + " and timestamp<" + to + " and lookbookid=" + lookbook.getLookbookId() + " and type='lookbookview'", null);
        count = cur.getCount();
        if (count > 0) {
            cur.close();
            return true;
        } else {
            cur.close();
            cur = db.rawQuery("SELECT * FROM YActivity WHERE timestamp>" + from + " and timestamp<" + to + " and lookbookid=" + lookbook.getLookbookId() + " and activityType='lookbookview'", null);
            count = cur.getCount();
            cur.close();
            if (count > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rows and order as getLookbooks. The caller has to close the cursor.
     */
    public Cursor getLookbookCursor(int locationid) {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YLookbook WHERE locationid=" + locationid + " order by sortIndex ASC", null);
    }

    /**
     * Takes lookbookid then locationid, the reverse of the product and beacon checks. A query
     * error reads as false.
     */
    public boolean existLookbook(int lookbookid, int locationid) {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT lookbookid FROM YLookbook WHERE lookbookid=" + lookbookid + " and locationid=" + locationid, null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count > 0 ? true : false;
    }

    /**
     * Lookbook by id and location without its items, or null.
     */
    public YLookbook getLookbook(int lookbookid, int locationid) {
        checkIsOpen();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YLookbook WHERE lookbookid=" + lookbookid + " and locationid=" + locationid, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    YLookbook l = new YLookbook();
                    l.setLookbookId(cur.getInt(0));
                    l.setLocationId(cur.getInt(1));
                    l.setLookbookTitle(cur.getString(2));
                    l.setZaldatiaForLookbook(cur.getInt(3));
                    l.setLookFrequency(cur.getInt(4));
                    l.setSortIndex(cur.getInt(5));
                    l.setCoverIndex(cur.getInt(6));
                    l.setPartnerId(cur.getInt(7));
                    return l;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Picks the feed lookbook, the one stored under locationid -1, with the lowest sortIndex.
     * Returns null when there is none.
     */
    public YLookbook getNextLookbookForFeedWithItems() {
        checkIsOpen();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YLookbook WHERE locationid=-1 order by sortIndex limit 1", null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    YLookbook l = new YLookbook();
                    l.setLookbookId(cur.getInt(0));
                    l.setLocationId(cur.getInt(1));
                    l.setLookbookTitle(cur.getString(2));
                    l.setZaldatiaForLookbook(cur.getInt(3));
                    l.setLookFrequency(cur.getInt(4));
                    l.setSortIndex(cur.getInt(5));
                    l.setCoverIndex(cur.getInt(6));
                    l.setPartnerId(cur.getInt(7));
                    // Items are read under locationid -1 as well, matching their lookbook.
                    l.setItems(getLookbookItems(cur.getInt(0), -1));
                    return l;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Deletes the lookbooks of one location, then every item of that location, with items matched
     * by locationid alone.
     */
    public void removeLookbooksForLocation(int locationid) {
        checkIsOpen();
        db.delete("YLookbook", "locationid=?", new String[]{locationid + ""});
        removeLookbookItemsForLocation(locationid);
    }

    /**
     * Deletes every lookbook and item whose locationid is not -1; feed rows stay.
     */
    public void removeLookbooksWithoutFeed() {
        checkIsOpen();
        db.delete("YLookbook", "locationid!=?", new String[]{"-1"});
        removeLookbookItemsWithoutFeed();
    }

    /**
     * Counterpart of removeLookbooksWithoutFeed that deletes only the lookbooks and items stored
     * under -1.
     */
    public void removeLookbooksForFeed() {
        checkIsOpen();
        db.delete("YLookbook", "locationid=?", new String[]{"-1"});
        removeLookbookItemsForLocation(-1);
    }

    //Tabelle YLookbookItem
    public void addLookbookItem(YLookbookItem l) {
        // Upserts on itemid, lookbookid and locationid together, so one item id can appear in
        // several lookbooks and locations.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("itemid", l.getItemId());
        values.put("lookbookid", l.getLookbookId());
        values.put("partnerid", l.getPartnerId());
        values.put("locationid", l.getLocationId());
        values.put("link", l.getLink());
        values.put("title", l.getTitle());
        values.put("brand", l.getBrand());
        values.put("description", l.getDescription());
        values.put("price", l.getPrice());
        values.put("discountPrice", l.getDiscountPrice());
        values.put("sortIndex", l.getSortIndex());
        if (existLookbookItem(l.getItemId(), l.getLookbookId(), l.getLocationId())) {
            db.update("YLookbookItem", values, "itemid=? and lookbookid=? and locationid=?", new String[]{l.getItemId() + "", l.getLookbookId() + "", l.getLocationId() + ""});
        } else {
            db.insert("YLookbookItem", "", values);
        }

    }

    /**
     * Items of one lookbook in one location by sortIndex, with both ids required to match. Assumed
     * column order: itemid 0, lookbookid 1, partnerid 2, locationid 3, link 4, title 5, brand 6,
     * description 7, price 8, discountPrice 9, sortIndex 10. Prices are read as strings.
     */
    public ArrayList<YLookbookItem> getLookbookItems(int lookbookid, int locationid) {
        checkIsOpen();
        ArrayList<YLookbookItem> result = new ArrayList<YLookbookItem>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YLookbookItem WHERE lookbookid=" + lookbookid + " and locationid=" + locationid + " order by sortIndex ASC", null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YLookbookItem l = new YLookbookItem();
                    l.setItemId(cur.getInt(0));
                    l.setLookbookId(cur.getInt(1));
                    l.setPartnerId(cur.getInt(2));
                    l.setLocationId(cur.getInt(3));
                    l.setLink(cur.getString(4));
                    l.setTitle(cur.getString(5));
                    l.setBrand(cur.getString(6));
                    l.setDescription(cur.getString(7));
                    l.setPrice(cur.getString(8));
                    l.setDiscountPrice(cur.getString(9));
                    l.setSortIndex(cur.getInt(10));
                    result.add(l);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    public boolean existLookbookItem(int itemid, int lookbookid, int locationid) {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT itemid FROM YLookbookItem WHERE itemid=" + itemid + " and lookbookid=" + lookbookid + " and locationid=" + locationid, null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count > 0 ? true : false;
    }

    /**
     * Every item of a location regardless of lookbook. The caller closes the cursor.
     */
    public Cursor getLookbookItemCursor(int locationid) {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YLookbookItem WHERE locationid=" + locationid + " order by sortIndex ASC", null);
    }

    public void removeLookbookItemsForLocation(int locationid) {
        checkIsOpen();
        db.delete("YLookbookItem", "locationid=?", new String[]{locationid + ""});
    }

    public void removeLookbookItemsWithoutFeed() {
        checkIsOpen();
        db.delete("YLookbookItem", "locationid!=?", new String[]{"-1"});
    }


    //Tabelle YReward
    public void addReward(YReward r) {
        // Upserts by rewardid. A null description is stored as an empty string.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("rewardid", r.getRewardId());
        values.put("signature", r.getRewardSignature());
        values.put("name", r.getRewardName());
        values.put("description", r.getRewardDescription() == null ? "" : r.getRewardDescription());
        values.put("brand", r.getRewardBrand());
        values.put("imagePath", r.getImagePath());
        values.put("imagePathBig", r.getImageBigPath());
        values.put("zaldatiaForReward", r.getZaldatiaForReward());
        values.put("pickup", r.getPickUp());
        values.put("position", r.getPosition());
        if (existReward(r.getRewardId())) {
            db.update("YReward", values, "rewardid=?", new String[]{r.getRewardId() + ""});
        } else {
            db.insert("YReward", "", values);
        }
    }

    /**
     * All rewards ordered by position. Assumed column order: rewardid 0, signature 1, name 2,
     * description 3, brand 4, imagePath 5, imagePathBig 6, zaldatiaForReward 7, pickup 8, position
     * 9.
     */
    public ArrayList<YReward> getRewards() {
        checkIsOpen();
        ArrayList<YReward> result = new ArrayList<YReward>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YReward order by position ASC", null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YReward r = new YReward();
                    r.setRewardId(cur.getInt(0));
                    r.setRewardSignature(cur.getString(1));
                    r.setRewardName(cur.getString(2));
                    r.setRewardDescription(cur.getString(3));
                    r.setRewardBrand(cur.getString(4));
                    r.setImagePath(cur.getString(5));
                    r.setImageBigPath(cur.getString(6));
                    r.setZaldatiaForReward(cur.getInt(7));
                    r.setPickUp(cur.getInt(8));
                    r.setPosition(cur.getInt(9));
                    result.add(r);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Single reward by id, reading columns 0 to 8. Returns null when the id is absent or the query
     * fails.
     */
    public YReward getReward(int rewardid) {
        checkIsOpen();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YReward WHERE rewardid=" + rewardid, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    YReward r = new YReward();
                    r.setRewardId(cur.getInt(0));
                    r.setRewardSignature(cur.getString(1));
                    r.setRewardName(cur.getString(2));
                    r.setRewardDescription(cur.getString(3));
                    r.setRewardBrand(cur.getString(4));
                    r.setImagePath(cur.getString(5));
                    r.setImageBigPath(cur.getString(6));
                    r.setZaldatiaForReward(cur.getInt(7));
                    r.setPickUp(cur.getInt(8));
                    return r;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Cheapest reward costing strictly more than the given zaldatia. Example: with rewards at 300,
     * 600 and 800, an argument of 500 gives the 600 reward, and 600 gives the 800 reward. Returns
     * null when nothing costs more.
     */
    public YReward getNextRewardForZaldatia(int availableZaldatia) {
        checkIsOpen();
        Cursor cur = null;
        try {
            // The strict greater-than, the ascending order and limit 1 together select one reward.
            // When several rewards share the lowest qualifying price, SQLite decides which row
            // comes first.
            cur = db.rawQuery("SELECT * FROM YReward WHERE zaldatiaForReward>" + availableZaldatia + " order by zaldatiaForReward ASC limit 1",
                    null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    YReward r = new YReward();
                    r.setRewardId(cur.getInt(0));
                    r.setRewardSignature(cur.getString(1));
                    r.setRewardName(cur.getString(2));
                    r.setRewardDescription(cur.getString(3));
                    r.setRewardBrand(cur.getString(4));
                    r.setImagePath(cur.getString(5));
                    r.setImageBigPath(cur.getString(6));
                    r.setZaldatiaForReward(cur.getInt(7));
                    r.setPickUp(cur.getInt(8));
                    return r;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Counts rewards, or 0 on a query error. The ordering does not affect the number.
     */
    public int getRewardCount() {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT * FROM YReward order by name", null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
            return count;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count;
    }

    public Cursor getRewardCursor() {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YReward", null);
    }

    public boolean existReward(int rewardid) {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT rewardid FROM YReward WHERE rewardid=" + rewardid, null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count > 0 ? true : false;
    }


    /**
     * Clears the rewards and then every pickup location, since pickup rows are keyed by rewardid.
     */
    public void removeRewards() {
        checkIsOpen();
        db.delete("YReward", "", null);
        removeRewardPickupLocations();
    }

    //Tabelle YRewardPickupLocation
    public void addRewardPickupLocation(YRewardPickupLocation l) {
        // Upserts on rewardid and locationid, so one shop can be a pickup point for several
        // rewards. A null additionalText becomes an empty string.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("rewardid", l.getRewardId());
        values.put("locationid", l.getLocationId());
        values.put("partnerid", l.getPartnerId());
        values.put("locationName", l.getLocationName());
        values.put("street", l.getStreet());
        values.put("zip", l.getZip());
        values.put("city", l.getCity());
        values.put("additionalText", l.getAdditionalText() == null ? "" : l.getAdditionalText());
        values.put("shopHours", l.getShopHours());
        values.put("logoIndex", l.getLogoIndex());
        if (existRewardPickupLocation(l.getRewardId(), l.getLocationId())) {
            db.update("YRewardPickupLocation", values, "rewardid=? and locationid=?", new String[]{l.getRewardId() + "", l.getLocationId() + ""});
        } else {
            db.insert("YRewardPickupLocation", "", values);
        }
    }

    /**
     * Pickup locations of one reward. Assumed column order: rewardid 0, locationid 1, partnerid 2,
     * locationName 3, street 4, zip 5, city 6, additionalText 7, shopHours 8, logoIndex 9.
     */
    public ArrayList<YRewardPickupLocation> getRewardPickupLocations(int rewardid) {
        checkIsOpen();
        ArrayList<YRewardPickupLocation> result = new ArrayList<YRewardPickupLocation>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YRewardPickupLocation where rewardid=" + rewardid, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YRewardPickupLocation l = new YRewardPickupLocation();
                    l.setRewardId(cur.getInt(0));
                    l.setLocationId(cur.getInt(1));
                    l.setPartnerId(cur.getInt(2));
                    l.setLocationName(cur.getString(3));
                    l.setStreet(cur.getString(4));
                    l.setZip(cur.getString(5));
                    l.setCity(cur.getString(6));
                    l.setAdditionalText(cur.getString(7));
                    l.setShopHours(cur.getString(8));
                    l.setLogoIndex(cur.getInt(9));
                    result.add(l);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    public Cursor getRewardPickupLocationCursor() {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YRewardPickupLocation", null);
    }

    public boolean existRewardPickupLocation(int rewardid, int locationid) {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT rewardid FROM YRewardPickupLocation WHERE rewardid=" + rewardid + " and locationid=" + locationid, null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count > 0 ? true : false;
    }

    public void removeRewardPickupLocations() {
        checkIsOpen();
        db.delete("YRewardPickupLocation", "", null);
    }

    //Tabelle YUserData
    public void addUserData(YUserData ud) {
        // YUserData is kept as one row. If any row exists, the empty where clause overwrites every
        // row; otherwise the values are inserted.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("userid", ud.getUserId());
        values.put("email", ud.getEmail());
        values.put("firstName", ud.getFirstName());
        values.put("lastName", ud.getLastName());
        values.put("street", ud.getStreet());
        values.put("streetNumber", ud.getStreetNumber());
        values.put("city", ud.getCity());
        values.put("zip", ud.getZip());
        values.put("country", ud.getCountry());
        values.put("phoneNumber", ud.getPhoneNumber());
        values.put("birthday", ud.getBirthday());
        values.put("gender", ud.getGender());
        values.put("invitationCode", ud.getInvitationCode());
        values.put("token", ud.getToken());
        values.put("loginType", ud.getLoginType());
        values.put("notificationEnabled", ud.getNotificationEnabled());
        values.put("newsletterEnabled", ud.getNewsletterEnabled());
        values.put("emailVerified", ud.getEmailVerified());
        values.put("admin", ud.getAdmin());
        if (getUserDataCount() > 0) {
            db.update("YUserData", values, "", new String[]{});
        } else {
            db.insert("YUserData", "", values);
        }
    }

    /**
     * Returns the first user row, or an empty YUserData when none exists. There is no try block
     * here, so a query failure propagates to the caller. Columns are read from userid at 0 through
     * admin at 18.
     */
    public YUserData getUserData() {
        checkIsOpen();
        YUserData ud = new YUserData();
        Cursor cur = db.rawQuery("SELECT * FROM YUserData", null);
        if (cur.moveToFirst()) {
            ud.setUserId(cur.getInt(0));
            ud.setEmail(cur.getString(1));
            ud.setFirstName(cur.getString(2));
            ud.setLastName(cur.getString(3));
            ud.setStreet(cur.getString(4));
            ud.setStreetNumber(cur.getString(5));
            ud.setCity(cur.getString(6));
            ud.setZip(cur.getString(7));
            ud.setCountry(cur.getString(8));
            ud.setPhoneNumber(cur.getString(9));
            ud.setBirthday(cur.getString(10));
            ud.setGender(cur.getString(11));
            ud.setInvitationCode(cur.getString(12));
            ud.setToken(cur.getString(13));
            ud.setLoginType(cur.getString(14));
            ud.setNotificationEnabled(cur.getInt(15));
            ud.setNewsletterEnabled(cur.getInt(16));
            ud.setEmailVerified(cur.getInt(17));
            ud.setAdmin(cur.getInt(18));
        }
        cur.close();
        return ud;
    }

    /**
     * True when at least one user row exists. A query error reads as false.
     */
    public boolean existUserData() {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT * FROM YUserData", null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count > 0 ? true : false;
    }

    /**
     * -1 means there is nothing to save, so no write happens. Any other value overwrites
     * emailVerified on every YUserData row. checkIsOpen runs only in the writing branch.
     */
    public void saveUserEmailVerified(int emailVerified) {
        if (emailVerified != -1) {
            checkIsOpen();
            ContentValues values = new ContentValues();
            values.put("emailVerified", emailVerified);
            db.update("YUserData", values, "", new String[]{});
        }
    }

    /**
     * Row count of YUserData; addUserData uses it to choose update over insert.
     */
    public int getUserDataCount() {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT * FROM YUserData", null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
            return count;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count;
    }

    public Cursor getUserDataCursor() {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YUserData", null);
    }

    /**
     * Deletes every user row. It goes straight to db, so the connection has to be open already.
     */
    public void deleteUserData() {
        db.delete("YUserData", "", null);
    }

    //Tabelle YActivity
    public void addActivity(YActivity a) {
        // Always inserts and never upserts, so adding the same activity twice stores two rows. The
        // activityid is taken from the object as given.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("activityid", a.getActivityId());
        values.put("activityType", a.getActivityType());
        values.put("locationName", a.getLocationName());
        values.put("locationid", a.getLocationId());
        values.put("partnerid", a.getPartnerId());
        values.put("productid", a.getProductId());
        values.put("productName", a.getProductName());
        values.put("lookbookid", a.getLookbookId());
        values.put("lookbookTitle", a.getLookbookTitle());
        values.put("provider", a.getProvider());
        values.put("logoIndex", a.getLogoIndex());
        values.put("receiptId", a.getReceiptId());
        values.put("rewardId", a.getRewardId());
        values.put("rewardName", a.getRewardName());
        values.put("imageUrl", a.getImageUrl());
        values.put("zaldatia", a.getZaldatia());
        values.put("timestamp", a.getTimestamp());
        values.put("hold", a.getHold());
        db.insert("YActivity", "", values);
    }

    /**
     * The 250 most recent activities.
     */
    public ArrayList<YActivity> getActivities() {
        return this.getActivities(250);
    }

    /**
     * Newest first by timestamp, capped at limit. Columns are read in table order: logoIndex 7,
     * receiptId 8, rewardId 9, rewardName 10, imageUrl 11, zaldatia 12, timestamp 13, hold 14,
     * lookbookid 15, lookbookTitle 16, provider 17. That order differs from the put order in
     * addActivity, which does not matter for ContentValues.
     */
    public ArrayList<YActivity> getActivities(int limit) {
        checkIsOpen();
        ArrayList<YActivity> result = new ArrayList<YActivity>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YActivity ORDER BY timestamp DESC limit " + limit, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YActivity a = new YActivity();
                    a.setActivityId(cur.getInt(0));
                    a.setActivityType(cur.getString(1));
                    a.setLocationName(cur.getString(2));
                    a.setLocationId(cur.getInt(3));
                    a.setPartnerId(cur.getInt(4));
                    a.setProductId(cur.getInt(5));
                    a.setProductName(cur.getString(6));
                    a.setLogoIndex(cur.getInt(7));
                    a.setReceiptId(cur.getInt(8));
                    a.setRewardId(cur.getInt(9));
                    a.setRewardName(cur.getString(10));
                    a.setImageUrl(cur.getString(11));
                    a.setZaldatia(cur.getInt(12));
                    a.setTimestamp(cur.getInt(13));
                    a.setHold(cur.getInt(14));
                    a.setLookbookId(cur.getInt(15));
                    a.setLookbookTitle(cur.getString(16));
                    a.setProvider(cur.getString(17));
                    result.add(a);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Single activity by activityid, or null when it is absent or the query fails.
     */
    public YActivity getActivity(int activityid) {
        checkIsOpen();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YActivity WHERE activityid=" + activityid, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    YActivity a = new YActivity();
                    a.setActivityId(cur.getInt(0));
                    a.setActivityType(cur.getString(1));
                    a.setLocationName(cur.getString(2));
                    a.setLocationId(cur.getInt(3));
                    a.setPartnerId(cur.getInt(4));
                    a.setProductId(cur.getInt(5));
                    a.setProductName(cur.getString(6));
                    a.setLogoIndex(cur.getInt(7));
                    a.setReceiptId(cur.getInt(8));
                    a.setRewardId(cur.getInt(9));
                    a.setRewardName(cur.getString(10));
                    a.setImageUrl(cur.getString(11));
                    a.setZaldatia(cur.getInt(12));
                    a.setTimestamp(cur.getInt(13));
                    a.setHold(cur.getInt(14));
                    a.setLookbookId(cur.getInt(15));
                    a.setLookbookTitle(cur.getString(16));
                    a.setProvider(cur.getString(17));
                    return a;
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Counts every activity row. existDailyBonusToday returns true when this count is 0.
     */
    public int getActivityCount() {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT * FROM YActivity", null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
            return count;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count;
    }

    /**
     * The caller owns and closes this unordered cursor.
     */
    public Cursor getActivityCursor() {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YActivity", null);
    }

    public void removeActivities() {
        checkIsOpen();
        db.delete("YActivity", "", null);
    }

    //Tabelle YActivitySummary
    public void addActivitySummary(YActivitySummary as) {
        // Keeps YActivitySummary as a single row that is updated in place once it exists. Any
        // exception from counting or writing is caught and logged with its message, so the caller
        // gets no signal that a save failed.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("currentZaldatia", as.getCurrentZaldatia());
        values.put("currentZaldatiaIntern", as.getCurrentZaldatiaIntern());
        values.put("currentCheckins", as.getCurrentCheckins());
        values.put("currentProductScans", as.getCurrentProductScans());
        values.put("currentBon", as.getCurrentBon());
        values.put("currentRecommendation", as.getCurrentRecommendation());
        values.put("currentBonusCashed", as.getCurrentBonusCashed());
        values.put("currentZaldatiaOnHold", as.getCurrentZaldatiaOnHold());
		try {
            // The count is queried twice, once for the log line and once for the decision, and
            // each call runs its own query.
            Log.d(TAG, "getActivitySummaryCount() ->" + getActivitySummaryCount());
            if (getActivitySummaryCount() > 0) {
                db.update("YActivitySummary", values, "", new String[]{});
            } else {
                db.insert("YActivitySummary", "", values);
            }
        }
		catch (Exception ex)
    	{
    		Log.d(TAG, "addActivitySummary error -> "+ex.getMessage());
    	}
    }

    /**
     * Returns the summary row, or a summary at its defaults when none exists. Query errors
     * propagate. Columns are read from currentZaldatia at 0 through currentZaldatiaOnHold at 7.
     */
    public YActivitySummary getActivitySummary() {
        checkIsOpen();
        YActivitySummary as = new YActivitySummary();
        Cursor cur = db.rawQuery("SELECT * FROM YActivitySummary", null);
        if (cur.moveToFirst()) {
            as.setCurrentZaldatia(cur.getInt(0));
            as.setCurrentZaldatiaIntern(cur.getInt(1));
            as.setCurrentCheckins(cur.getInt(2));
            as.setCurrentProductScans(cur.getInt(3));
            as.setCurrentBon(cur.getInt(4));
            as.setCurrentRecommendation(cur.getInt(5));
            as.setCurrentBonusCashed(cur.getInt(6));
            as.setCurrentZaldatiaOnHold(cur.getInt(7));
        }
        cur.close();
        return as;
    }

    public int getActivitySummaryCount() {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT * FROM YActivitySummary", null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
            return count;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count;
    }

    public Cursor getActivitySummaryCursor() {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YActivitySummary", null);
    }

    public void removeActivitySummary() {
        checkIsOpen();
        db.delete("YActivitySummary", "", null);
    }

    //Tabelle YActivityOffline
    public void addActivityOffline(YActivityOffline ao) {
        // Always inserts, and offlineid is not supplied here. getActivityOffline reads it back at
        // column 0, and deleteActivityOffline deletes by it.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("type", ao.getType());
        values.put("partnerid", ao.getPartnerid());
        values.put("locationid", ao.getLocationid());
        values.put("beaconid", ao.getBeaconid());
        values.put("productid", ao.getProductid());
        values.put("productName", ao.getProductName());
        values.put("lookbookid", ao.getLookbookid());
        values.put("lookbookTitle", ao.getLookbookTitle());
        values.put("provider", ao.getProvider());
        values.put("locationName", ao.getLocationName());
        values.put("logoIndex", ao.getLogoIndex());
        values.put("zaldatia", ao.getZaldatia());
        values.put("currentRSSI", ao.getCurrentRSSI());
        values.put("longitude", ao.getLongitude());
        values.put("latitude", ao.getLatitude());
        values.put("productEan", ao.getProductEan());
        values.put("gpsAccuracy", ao.getGpsAccuracy());
        values.put("timestamp", ao.getTimestamp());
        db.insert("YActivityOffline", "", values);
    }

    /**
     * Returns the row with this offlineid, or an empty YActivityOffline when none matches, never
     * null. Column order: offlineid 0, type 1, partnerid 2, locationid 3, beaconid 4, productid 5,
     * productName 6, locationName 7, logoIndex 8, zaldatia 9, currentRSSI 10, longitude 11,
     * latitude 12, productEan 13, gpsAccuracy 14, timestamp 15, lookbookid 16, lookbookTitle 17,
     * provider 18.
     */
    public YActivityOffline getActivityOffline(int offlineid) {
        checkIsOpen();
        YActivityOffline ao = new YActivityOffline();
        Cursor cur = db.rawQuery("SELECT * FROM YActivityOffline where offlineid=" + offlineid, null);
        if (cur.moveToFirst()) {
            ao.setOfflineid(cur.getInt(0));
            ao.setType(cur.getString(1));
            ao.setPartnerid(cur.getInt(2));
            ao.setLocationid(cur.getInt(3));
            ao.setBeaconid(cur.getInt(4));
            ao.setProductid(cur.getInt(5));
            ao.setProductName(cur.getString(6));
            ao.setLocationName(cur.getString(7));
            ao.setLogoIndex(cur.getInt(8));
            ao.setZaldatia(cur.getInt(9));
            ao.setCurrentRSSI(cur.getInt(10));
            ao.setLongitude(cur.getString(11));
            ao.setLatitude(cur.getString(12));
            ao.setProductEan(cur.getString(13));
            ao.setGpsAccuracy(cur.getInt(14));
            ao.setTimestamp(cur.getInt(15));
            ao.setLookbookId(cur.getInt(16));
            ao.setLookbookTitle(cur.getString(17));
            ao.setProvider(cur.getString(18));
        }
        cur.close();
        return ao;
    }

    /**
     * Newest first by default.
     */
    public ArrayList<YActivityOffline> getActivitiesOffline() {
        return this.getActivitiesOffline("DESC");
    }

    /**
     * Any argument other than ASC in any letter case, null included, sorts newest first. If
     * reading fails, the rows read so far are returned.
     */
    public ArrayList<YActivityOffline> getActivitiesOffline(String ascDesc) {
        checkIsOpen();
        ArrayList<YActivityOffline> result = new ArrayList<YActivityOffline>();
        // only a fixed sort direction goes into the query
        String direction = "ASC".equalsIgnoreCase(ascDesc) ? "ASC" : "DESC";
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YActivityOffline ORDER BY timestamp " + direction, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YActivityOffline a = new YActivityOffline();
                    a.setOfflineid(cur.getInt(0));
                    a.setType(cur.getString(1));
                    a.setPartnerid(cur.getInt(2));
                    a.setLocationid(cur.getInt(3));
                    a.setBeaconid(cur.getInt(4));
                    a.setProductid(cur.getInt(5));
                    a.setProductName(cur.getString(6));
                    a.setLocationName(cur.getString(7));
                    a.setLogoIndex(cur.getInt(8));
                    a.setZaldatia(cur.getInt(9));
                    a.setCurrentRSSI(cur.getInt(10));
                    a.setLongitude(cur.getString(11));
                    a.setLatitude(cur.getString(12));
                    a.setProductEan(cur.getString(13));
                    a.setGpsAccuracy(cur.getInt(14));
                    a.setTimestamp(cur.getInt(15));
                    a.setLookbookId(cur.getInt(16));
                    a.setLookbookTitle(cur.getString(17));
                    a.setProvider(cur.getString(18));
                    result.add(a);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Row count of YActivityOffline, or 0 on a query error.
     */
    public int getActivityOfflineCount() {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT * FROM YActivityOffline", null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
            return count;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count;
    }

    public Cursor getActivityOfflineCursor() {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YActivityOffline", null);
    }

    /**
     * Deletes the single row with this offlineid and leaves the others untouched.
     */
    public void deleteActivityOffline(int offlineid) {
        checkIsOpen();
        db.delete("YActivityOffline", "offlineid=?", new String[]{offlineid + ""});
    }

    //Tabelle YPromotion
    public void addPromotion(YPromotion p) {
        // Always inserts, so the same promotion added twice shows up twice. removePromotions
        // clears the table.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("imageUrl", p.getImageUrl());
        values.put("webLink", p.getWebLink());
        values.put("pos", p.getPos());
        db.insert("YPromotion", "", values);
    }

    /**
     * Promotions by pos ascending. Assumed column order: imageUrl 0, webLink 1, pos 2.
     */
    public ArrayList<YPromotion> getPromotions() {
        checkIsOpen();
        ArrayList<YPromotion> result = new ArrayList<YPromotion>();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YPromotion order by pos ASC", null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    YPromotion p = new YPromotion();
                    p.setImageUrl(cur.getString(0));
                    p.setWebLink(cur.getString(1));
                    p.setPos(cur.getInt(2));
                    result.add(p);
                }
            }
        } catch (Exception ex) {
            return result;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return result;
    }

    public int getPromotionCount() {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT * FROM YPromotion", null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
            return count;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count;
    }

    public Cursor getPromotionCursor() {
        checkIsOpen();
        return db.rawQuery("SELECT * FROM YPromotion order by pos", null);
    }

    public void removePromotions() {
        checkIsOpen();
        db.delete("YPromotion", "", null);
    }

    //Tabelle YUserVars
    public void setUserVars(YUserVars uv) {
        // Single-row table: every row is updated when one exists, otherwise a row is inserted.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("favoriteRewardid", uv.getFavoriteRewardId());
        values.put("transferredToserver", uv.getTransferredToServer());
        if (existUserVars()) {
            db.update("YUserVars", values, "", new String[]{});
        } else {
            db.insert("YUserVars", "", values);
        }
    }

    /**
     * Returns the first row, or a YUserVars at its defaults when the table is empty or the query
     * fails. Column order: favoriteRewardid 0, transferredToserver 1.
     */
    public YUserVars getUserVars() {
        checkIsOpen();
        YUserVars uv = new YUserVars();
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YUserVars", null);
            if (cur != null) {
                if (cur.getCount() > 0) {
                    if (cur.moveToFirst()) {
                        uv.setFavoriteRewardId(cur.getInt(0));
                        uv.setTransferredToServer(cur.getInt(1));
                    }
                }
            }
        } catch (Exception ex) {
            return uv;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return uv;
    }

    public boolean existUserVars() {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT * FROM YUserVars", null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count > 0 ? true : false;
    }

    public void removeUserVars() {
        checkIsOpen();
        db.delete("YUserVars", "", null);
    }

    //Tabelle YOnlineLocation
    public void addOnlineLocation(YOnlineLocation ol) {
        // Always inserts. When several rows are present, getOnlineLocation returns only the first
        // one SQLite yields.
        checkIsOpen();
        ContentValues values = new ContentValues();
        values.put("locationid", ol.getLocationId());
        values.put("partnerid", ol.getPartnerId());
        values.put("zaldatiaForVisit", ol.getZaldatiaForVisit());
        values.put("locationName", ol.getLocationName());
        values.put("logoIndex", ol.getLogoIndex());
        values.put("imageIndex", ol.getImageIndex());
        values.put("imageLink", ol.getImageLink());
        db.insert("YOnlineLocation", "", values);
    }

    /**
     * Returns null, not an empty object, when the table is empty or the query fails. Column order:
     * locationid 0, partnerid 1, zaldatiaForVisit 2, locationName 3, logoIndex 4, imageIndex 5,
     * imageLink 6.
     */
    public YOnlineLocation getOnlineLocation() {
        checkIsOpen();
        YOnlineLocation ol = null;
        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YOnlineLocation limit 1", null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    ol = new YOnlineLocation();
                    ol.setLocationId(cur.getInt(0));
                    ol.setPartnerId(cur.getInt(1));
                    ol.setZaldatiaForVisit(cur.getInt(2));
                    ol.setLocationName(cur.getString(3));
                    ol.setLogoIndex(cur.getInt(4));
                    ol.setImageIndex(cur.getInt(5));
                    ol.setImageLink(cur.getString(6));
                }
            }
        } catch (Exception ex) {
            return ol;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return ol;
    }

    public int getOnlineLocationCount() {
        checkIsOpen();
        Cursor cur = null;
        int count = 0;
        try {
            cur = db.rawQuery("SELECT * FROM YOnlineLocation", null);
            if (cur != null) {
                count = cur.getCount();
            }
        } catch (Exception ex) {
            return count;
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return count;
    }

    public void removeOnlineLocation() {
        checkIsOpen();
        db.delete("YOnlineLocation", "", null);
    }

    /**
     * The default frequency of 1 covers today only.
     */
    public boolean existCheckinForLocationToday(int locationid) {
        return existCheckinForLocationToday(locationid, 1);
    }

    /**
     * True when a checkin or checkinQR for the location falls between 00:00:01 on the day
     * checkinFrequence-1 days back and 23:59:59 today, default time zone, epoch seconds, strict
     * bounds. Example: 1 checks today, 3 checks today and the two days before. With 0 the start
     * lands on tomorrow while the end stays today, so nothing matches and the result is false.
     */
    public boolean existCheckinForLocationToday(int locationid, int checkinFrequence) {
        checkIsOpen();
        int count = 0;
        Calendar cal = Calendar.getInstance(Locale.GERMANY);
        // Moving back and then forward by the same offset returns to today before the end time is
        // set.
        cal.add(Calendar.DAY_OF_YEAR, -(checkinFrequence - 1));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        long from = cal.getTimeInMillis() / 1000;
        cal.add(Calendar.DAY_OF_YEAR, +(checkinFrequence - 1));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long to = cal.getTimeInMillis() / 1000;

        // YActivityOffline is checked first, and YActivity is queried only when it has no match,
        // using its activityType column for the same two values.
        Cursor cur = db.rawQuery("SELECT * FROM YActivityOffline WHERE timestamp>" + from + " and timestamp<" + to + " and locationid=" + locationid + " and (type='checkin' or type='checkinQR')", null);
        count = cur.getCount();
        if (count > 0) {
            cur.close();
            return true;
        } else {
            cur.close();
            cur = db.rawQuery("SELECT * FROM YActivity WHERE timestamp>" + from + " and timestamp<" + to + " and locationid=" + locationid + " and (activityType='checkin' or activityType='checkinQR')", null);
            count = cur.getCount();
            cur.close();
            if (count > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * The default of 0 covers today only. This check counts back scanFrequency days, one more than
     * the checkin check counts back for the same number.
     */
    public boolean existScanForProductInLocationToday(YProduct product) {
        return existScanForProductInLocationToday(product, 0);
    }

    /**
     * True when this product at this location has a productscan between 00:00:01 scanFrequency
     * days back and 23:59:59 today. Example: 0 checks today, 1 checks yesterday and today.
     */
    public boolean existScanForProductInLocationToday(YProduct product, int scanFrequency) {
        checkIsOpen();
        int count = 0;
        Calendar cal = Calendar.getInstance(Locale.GERMANY);
        cal.add(Calendar.DAY_OF_YEAR, -scanFrequency);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        long from = cal.getTimeInMillis() / 1000;
        cal.add(Calendar.DAY_OF_YEAR, +scanFrequency);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long to = cal.getTimeInMillis() / 1000;

        Cursor cur = db.rawQuery("SELECT * FROM YActivityOffline WHERE timestamp>" + from + " and timestamp<" + to + " and locationid=" + product.getLocationId() + " and productid=" + product.getProductId() + " and type='productscan'", null);
        count = cur.getCount();
        if (count > 0) {
            cur.close();
            return true;
        } else {
            cur.close();
            cur = db.rawQuery("SELECT * FROM YActivity WHERE timestamp>" + from + " and timestamp<" + to + " and locationid=" + product.getLocationId() + "  and productid=" + product.getProductId() + " and activityType='productscan'", null);
            count = cur.getCount();
            cur.close();
            if (count > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Like the product scan check, but for any product at the location and always limited to the
     * current day.
     */
    public boolean existProductScanInLocationToday(YLocation location) {
        checkIsOpen();
        int count = 0;
        Calendar cal = Calendar.getInstance(Locale.GERMANY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        long from = cal.getTimeInMillis() / 1000;
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long to = cal.getTimeInMillis() / 1000;

        Cursor cur = db.rawQuery("SELECT * FROM YActivityOffline WHERE timestamp>" + from + " and timestamp<" + to + " and locationid=" + location.getLocationId() + " and type='productscan'", null);
        count = cur.getCount();
        if (count > 0) {
            cur.close();
            return true;
        } else {
            cur.close();
            cur = db.rawQuery("SELECT * FROM YActivity WHERE timestamp>" + from + " and timestamp<" + to + " and locationid=" + location.getLocationId() + " and activityType='productscan'", null);
            count = cur.getCount();
            cur.close();
            if (count > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when YActivityOffline has a dailybonus today, when YActivity has no rows at
     * all, or when YActivity holds a dailybonus or a startbonus today. It returns false only when
     * activities exist and none of these match.
     */
    public boolean existDailyBonusToday() {
        checkIsOpen();
        int savedBonus = 0;
        Calendar cal = Calendar.getInstance(Locale.GERMANY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        long from = cal.getTimeInMillis() / 1000;
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long to = cal.getTimeInMillis() / 1000;


        Cursor cur = db.rawQuery("SELECT * FROM YActivityOffline WHERE timestamp>" + from + " and timestamp<" + to + " and type='dailybonus'", null);
        savedBonus = cur.getCount();
        if (savedBonus > 0) {
            cur.close();
            return true;
        } else if (getActivityCount() == 0) {
            cur.close();
            return true;
        } else {
            cur.close();
            cur = db.rawQuery("SELECT * FROM YActivity WHERE timestamp>" + from + " and timestamp<" + to + " and activityType='dailybonus'", null);
            if (cur.getCount() > 0) {
                cur.close();
                return true;
            } else {
                cur.close();
                // A startbonus logged today counts the same as a dailybonus.
                cur = db.rawQuery("SELECT * FROM YActivity WHERE timestamp>" + from + " and timestamp<" + to + " and activityType='startbonus'", null);
                savedBonus = cur.getCount();
                cur.close();
                if (savedBonus > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    //Tabelle YReceiptUpload
    public boolean existReceiptUploadForLocationToday(int locationid) {
        // True when YReceiptUpload has a row for the location stamped inside today, between
        // 00:00:01 and 23:59:59 exclusive. The stored timestamp has to be in epoch seconds to fall
        // in that range. Query errors read as false.
        checkIsOpen();
        Calendar cal = Calendar.getInstance(Locale.GERMANY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        long from = cal.getTimeInMillis() / 1000;
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long to = cal.getTimeInMillis() / 1000;

        Cursor cur = null;
        try {
            cur = db.rawQuery("SELECT * FROM YReceiptUpload WHERE timestamp>" + from + " and timestamp<" + to + " and locationid=" + locationid, null);
            if (cur != null) {
                if (cur.getCount() > 0) {
                    // Returning here still runs the finally block, which closes the cursor.
                    return true;
                }
            }
        } catch (Exception ex) {

        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return false;
    }

    /**
     * Keeps one row per location by deleting earlier uploads for it before inserting the new
     * timestamp, so the existence check only ever sees the latest upload. The locationid is put as
     * a string.
     */
    public void insertReceiptUpload(int locationid) {
        checkIsOpen();
        db.delete("YReceiptUpload", "locationid=?", new String[]{locationid + ""});
        ContentValues values = new ContentValues();
        values.put("timestamp", Helper.getTimestamp());
        values.put("locationid", "" + locationid);
        db.insert("YReceiptUpload", "", values);
    }

    /**
     * Clears user data, locations with their products, beacons, campaigns and non-feed lookbooks,
     * rewards with their pickup locations, both activity tables and the promotions. YConfig,
     * YActivitySummary, YUserVars, YOnlineLocation, YReceiptUpload and the feed lookbooks under -1
     * are not touched.
     */
    public void emptyAllTables() {
        checkIsOpen();
        db.delete("YUserData", "", null);
        removeLocations();
        removeRewards();
        removeActivities();
        db.delete("YActivityOffline", "", null);
        removePromotions();
    }

    /**
     * Reference-counted close that also logs the caller's label and the new count. The count never
     * drops below 0, and once it is 0 the helper is closed, even if it was already closed.
     * Example: from a count of 2, close leaves 1 and the database stays open; a second close gives
     * 0 and closes it.
     */
    public synchronized void close(String from) {
        if (mConnectionCount > 0) {
            mConnectionCount--;
        }
        Log.d(TAG, "close() from " + from + " -> " + mConnectionCount);
        if (mConnectionCount == 0) {
            dbHelper.close();
        }
    }

    /**
     * Same counting as close(String), without the log line.
     */
    public synchronized void close() {
        if (mConnectionCount > 0) {
            mConnectionCount--;
        }
        if (mConnectionCount == 0) {
            dbHelper.close();
        }
    }

    /**
     * Reopens when the handle reports closed. Going through open bumps the count, and a new handle
     * is fetched only when the count goes from 0 to 1.
     */
    private void checkIsOpen() {
        if (!db.isOpen()) {
            Log.d(TAG, "checkIsOpen() false -> so open up again!");
            open();
        }
    }

    /**
     * Last value handed out by generateID, seeded with the time the class was loaded.
     */
    private static long lastTimeStamp = System.currentTimeMillis();

    /**
     * Returns millisecond-based IDs that strictly increase within the process: if the clock has
     * not moved past the last ID, last+1 is used instead. Example: with last at 1000 and two calls
     * in millisecond 1000, the results are 1001 and 1002. The clock is read before the lock is
     * taken, and the comparison inside the lock keeps the order.
     */
    public static long generateID() {
        long now = System.currentTimeMillis();
        synchronized (sync_id) {
            if (now <= lastTimeStamp) {
                now = lastTimeStamp + 1;
            }
            lastTimeStamp = now;
            return now;
        }
    }


}
