/*
 * Defines the app's local SQLite schema and keeps it current across schema versions. The
 * constructor opens a writable database at once, and the Android open helper then calls onCreate
 * for a new file or onUpgrade when the stored version is below DB_VERSION. Both paths run
 * createTables, whose CREATE TABLE IF NOT EXISTS statements already hold every column that later
 * versions add, so onUpgrade only has to add columns to tables that existed before. The two static
 * checks ask a DBControl for its location count and compare it with zero.
 */
package com.zaldatia.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes the helper run onUpgrade. Each new version needs its own case in
	 * the upgrade switch, and its columns must also be added to createTables so that new installs
	 * get the same schema.
	 */
	public final static int DB_VERSION = 6;

	// database tables
	public final static String DB_TABLE_CONFIG = "YConfig";
	public final static String DB_TABLE_LOCATIONS = "YLocation";
	public final static String DB_TABLE_PRODUCT = "YProduct";
	public final static String DB_TABLE_BEACON = "YBeacon";
	public final static String DB_TABLE_CAMPAIGN = "YCampaign";
	public final static String DB_TABLE_LOOKBOOK = "YLookbook";
	public final static String DB_TABLE_LOOKBOOK_ITEM = "YLookbookItem";
	public final static String DB_TABLE_REWARD = "YReward";
	public final static String DB_TABLE_REWARD_PICKUP_LOCATIONS = "YRewardPickupLocation";
	public final static String DB_TABLE_USERDATA = "YUserData";
	public final static String DB_TABLE_ACTIVITY = "YActivity";
	public final static String DB_TABLE_ACTIVITY_SUMMARY = "YActivitySummary";
	public final static String DB_TABLE_ACTIVITY_OFFLINE = "YActivityOffline";
	public final static String DB_TABLE_PROMOTION = "YPromotion";
	public final static String DB_TABLE_RECEIPT_UPLOAD = "YReceiptUpload";
	public final static String DB_TABLE_USER_VARS = "YUserVars";

	/**
	 * No upgrade case mentions this table. An older database gets it from the createTables call at
	 * the start of onUpgrade.
	 */
	public final static String DB_TABLE_ONLINELOCATION = "YOnlineLocation";

	private static String TAG = DBHelper.class.getSimpleName();
	
	/**
	 * Holds the writable handle opened by the constructor. onCreate and onUpgrade work on the
	 * handle passed to them, which hides this field inside those methods.
	 */
	SQLiteDatabase db;

	public DBHelper(Context context) {
		// The database file is named "zaldatia". A null factory makes queries use the default
		// cursor factory.
		super(context, "zaldatia", null, DB_VERSION);
		// Opening here creates or upgrades the file during construction, so building a DBHelper
		// does disk work, and an open failure is thrown from the constructor.
		db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "DBHelper::onCreate");
		// A new database gets the latest schema directly from createTables, so it never goes
		// through the upgrade steps.
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "DBHelper.onUpgrade " + "version " + oldVersion + " -> " + newVersion);
		
		// make sure all tables exist first
		createTables(db);
		
		// Reused for each statement so that every ALTER can be logged and run through execUpgrade.
		String upgradeQuery = "";
		// Applies each version step from oldVersion+1 through newVersion in order. For example,
		// with old 4 and new 6 the loop runs case 5 and then case 6. Versions with no case, such
		// as 2, do nothing.
		for (int i=oldVersion+1; i <= newVersion; i++) {
			switch(i) {
			case 3:
				// Each ALTER runs alone through execUpgrade, so one that fails (e.g. its table was
				// just created with the column) skips none of the others.
				// SQLite only allows adding a NOT NULL column when a non-null DEFAULT is
				// given, which is what fills existing rows.
				upgradeQuery = "ALTER TABLE " + DBHelper.DB_TABLE_LOCATIONS 
						+ " ADD COLUMN receiptUpload INTEGER NOT NULL DEFAULT 1";
				execUpgrade(db, upgradeQuery);
				upgradeQuery = "ALTER TABLE " + DBHelper.DB_TABLE_ACTIVITY 
						+ " ADD COLUMN lookbookid INTEGER NOT NULL DEFAULT -1";
				execUpgrade(db, upgradeQuery);
				upgradeQuery = "ALTER TABLE " + DBHelper.DB_TABLE_ACTIVITY 
						+ " ADD COLUMN lookbookTitle TEXT NOT NULL DEFAULT ''";
				execUpgrade(db, upgradeQuery);
				upgradeQuery = "ALTER TABLE " + DBHelper.DB_TABLE_ACTIVITY_OFFLINE 
						+ " ADD COLUMN lookbookid INTEGER NOT NULL DEFAULT -1";
				execUpgrade(db, upgradeQuery);
				upgradeQuery = "ALTER TABLE " + DBHelper.DB_TABLE_ACTIVITY_OFFLINE 
						+ " ADD COLUMN lookbookTitle TEXT NOT NULL DEFAULT ''";
				execUpgrade(db, upgradeQuery);
				break;
			// Version 4 adds scanFrequency to products and a provider column to both activity
			// tables, with an empty-string default.
			case 4:
				upgradeQuery = "ALTER TABLE " + DBHelper.DB_TABLE_PRODUCT 
						+ " ADD COLUMN scanFrequency INTEGER NOT NULL DEFAULT 0";
				execUpgrade(db, upgradeQuery);
				upgradeQuery = "ALTER TABLE " + DBHelper.DB_TABLE_ACTIVITY 
						+ " ADD COLUMN provider TEXT NOT NULL DEFAULT ''";
				execUpgrade(db, upgradeQuery);
				upgradeQuery = "ALTER TABLE " + DBHelper.DB_TABLE_ACTIVITY_OFFLINE 
						+ " ADD COLUMN provider TEXT NOT NULL DEFAULT ''";
				execUpgrade(db, upgradeQuery);
				break;
			// Version 5 adds the location link. createTables already declares this column, so a
			// table created in this same upgrade rejects the ALTER, and execUpgrade logs it.
			case 5:
				upgradeQuery = "ALTER TABLE " + DBHelper.DB_TABLE_LOCATIONS 
						+ " ADD COLUMN link TEXT NOT NULL DEFAULT ''";
				
				execUpgrade(db, upgradeQuery);
				break;
			// Version 6 adds coverIndex and partnerid to lookbooks. Existing rows get 0 and -1.
			case 6:
				upgradeQuery = "ALTER TABLE " + DBHelper.DB_TABLE_LOOKBOOK 
						+ " ADD COLUMN coverIndex INTEGER NOT NULL DEFAULT 0";
				execUpgrade(db, upgradeQuery);
				upgradeQuery = "ALTER TABLE " + DBHelper.DB_TABLE_LOOKBOOK 
						+ " ADD COLUMN partnerid INTEGER NOT NULL DEFAULT -1";
				execUpgrade(db, upgradeQuery);
				break;
			}
		}
	}
	
	/**
	 * Runs one upgrade statement; a failure is logged and leaves the next statements to run.
	 */
	private void execUpgrade(SQLiteDatabase db, String upgradeQuery) {
		// Any exception is only logged, so onUpgrade still returns normally. The helper then
		// records the new version, and a failed statement is not tried again on a later start.
		try {
			db.execSQL(upgradeQuery);
		} catch (Exception ex) {
			Log.d(TAG, "onUpgrade::ERROR -> " + ex.getMessage());
		}
	}
	
	/**
	 * Every statement uses IF NOT EXISTS, so calling this on an existing database leaves present
	 * tables and their rows as they are. Tables are not updated to new columns here; that is done
	 * by onUpgrade.
	 */
	public void createTables(SQLiteDatabase db) {
		Log.d(TAG, "DBHelper.createTables");
		
		// supportEmail is the key, so two config rows cannot share the same support address.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_CONFIG + " ("
				+ "supportEmail TEXT PRIMARY KEY," + "startBonus INTEGER NOT NULL,"
				+ "startBonusText TEXT NOT NULL," + "dailyBonus INTEGER NOT NULL,"
				+ "friendInviteZaldatia INTEGER NOT NULL,"
				+ "maxDistanceToLocation INTEGER NOT NULL,"
				+ "refreshDistance INTEGER NOT NULL,"
				+ "receiptWidth INTEGER NOT NULL," + "receiptHeight INTEGER NOT NULL"
				+ ");");

		// Already has receiptUpload and link, the columns added by the version 3 and version 5
		// steps.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_LOCATIONS + " ("
				+ "locationid INTEGER PRIMARY KEY,"
				+ "partnerid INTEGER NOT NULL," + "zaldatiaForCheckIn INTEGER NOT NULL,"
				+ "locationName TEXT NOT NULL," + "street TEXT NOT NULL,"
				+ "zip TEXT NOT NULL," + "city TEXT NOT NULL,"
				+ "additionalText TEXT NOT NULL," + "longitude TEXT NOT NULL,"
				+ "latitude TEXT NOT NULL," + "shopHours TEXT NOT NULL,"
				+ "logoIndex INTEGER NOT NULL," + "distance REAL NOT NULL,"
				+ "checkinFrequence INTEGER NOT NULL," + "receiptUpload INTEGER NOT NULL,"
				+ "link TEXT NOT NULL" + ");");
		
		// The key pairs product and location, so the same productid can appear once for each
		// location.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_PRODUCT + " ("
				+ "productid INTEGER NOT NULL," + "locationid INTEGER NOT NULL,"
				+ "name TEXT NOT NULL," + "description TEXT NOT NULL,"
				+ "zaldatiaForScan INTEGER NOT NULL," + "scanType TEXT NOT NULL,"
				+ "sortIndex INTEGER NOT NULL," + "eans TEXT NOT NULL,"
				+ "scanFrequency INTEGER NOT NULL,"
				+ "PRIMARY KEY (productid, locationid)" + ");");
		
		// timestamp alone is the key, so a second upload with an equal timestamp breaks the
		// uniqueness rule.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_RECEIPT_UPLOAD + " ("
				+ "timestamp INTEGER NOT NULL PRIMARY KEY,"
				+ "locationid INTEGER NOT NULL" + ");");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_BEACON + " ("
				+ "beaconid INTEGER PRIMARY KEY," + "partnerid INTEGER NOT NULL,"
				+ "locationid INTEGER NOT NULL," + "beaconType INTEGER NOT NULL,"
				+ "maxRssi INTEGER NOT NULL," + "longitude TEXT NOT NULL,"
				+ "latitude TEXT NOT NULL," + "beaconMessage TEXT NOT NULL,"
				+ "delayedMessage TEXT NOT NULL," + "delayTime INTEGER NOT NULL"
				+ ");");
		
		// One row for each campaign, location and weekday.
		db.execSQL("CREATE TABLE IF NOT EXISTS  " + DB_TABLE_CAMPAIGN + " ("
				+ "campaignid INTEGER NOT NULL," + "locationid INTEGER NOT NULL,"
				+ "weekday INTEGER NOT NULL," + "begin TEXT NOT NULL,"
				+ "end TEXT NOT NULL," + "zaldatiaForCampaignDay INTEGER NOT NULL,"
				+ "PRIMARY KEY (campaignid, locationid, weekday)" + ");");
		
		// Declares coverIndex and partnerid directly, matching the version 6 step.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_LOOKBOOK + " ("
				+ "lookbookid INTEGER NOT NULL," + "locationid INTEGER NOT NULL,"
				+ "title TEXT NOT NULL," + "zaldatiaForLookbook INTEGER NOT NULL,"
				+ "frequency INTEGER NOT NULL,"
				+ "sortIndex INTEGER NOT NULL," + "coverIndex INTEGER NOT NULL,"
				+ "partnerid INTEGER NOT NULL,"
				+ "PRIMARY KEY (lookbookid, locationid)" + ");");
		
		// An item is unique within a lookbook at one location, so the same itemid can repeat
		// across lookbooks or locations.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_LOOKBOOK_ITEM + " ("
				+ "itemid INTEGER NOT NULL," + "lookbookid INTEGER NOT NULL,"
				+ "partnerid INTEGER NOT NULL," + "locationid INTEGER NOT NULL,"
				+ "link TEXT NOT NULL," + "title TEXT NOT NULL,"
				+ "brand TEXT NOT NULL," + "description TEXT NOT NULL,"
				+ "price TEXT NOT NULL," + "discountPrice TEXT NOT NULL,"
				+ "sortIndex INTEGER NOT NULL,"
				+ "PRIMARY KEY (itemid, lookbookid, locationid)" + ");");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_REWARD + " ("
				+ "rewardid INTEGER PRIMARY KEY," + "signature INTEGER NOT NULL,"
				+ "name TEXT NOT NULL," + "description TEXT NOT NULL,"
				+ "brand TEXT NOT NULL," + "imagePath TEXT NOT NULL,"
				+ "imagePathBig TEXT NOT NULL," + "zaldatiaForReward INTEGER NOT NULL,"
				+ "pickup INTEGER NOT NULL," + "position INTEGER NOT NULL"
				+ ");");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_REWARD_PICKUP_LOCATIONS + " ("
				+ "rewardid INTEGER NOT NULL," 
				+ "locationid INTEGER NOT NULL,"
				+ "partnerid INTEGER NOT NULL," 
				+ "locationName TEXT NOT NULL,"
				+ "street TEXT NOT NULL," 
				+ "zip TEXT NOT NULL," 
				+ "city TEXT NOT NULL,"
				+ "additionalText TEXT NOT NULL," 
				+ "shopHours TEXT NOT NULL,"
				+ "logoIndex INTEGER NOT NULL,"
				+ "PRIMARY KEY (rewardid, locationid)" + ");");
		
		// The profile fields can be NULL. email, token, loginType and the flag columns must always
		// have a value.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_USERDATA + " ("
				+ "userid INTEGER PRIMARY KEY," + "email TEXT NOT NULL,"
				+ "firstName TEXT," + "lastName TEXT," + "street TEXT,"
				+ "streetNumber TEXT," + "city TEXT," + "zip TEXT,"
				+ "country TEXT," + "phoneNumber TEXT," + "birthday TEXT,"
				+ "gender TEXT," + "invitationCode TEXT,"
				+ "token TEXT NOT NULL," + "loginType TEXT NOT NULL,"
				+ "notificationEnabled INTEGER NOT NULL,"
				+ "newsletterEnabled INTEGER NOT NULL,"
				+ "emailVerified INTEGER NOT NULL," 
				+ "admin INTEGER NOT NULL"
				+ ");");
		
		// lookbookid, lookbookTitle and provider are the columns added in versions 3 and 4.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_ACTIVITY + " ("
				+ "activityid INTEGER PRIMARY KEY," + "activityType TEXT NOT NULL,"
				+ "locationName TEXT NOT NULL,"
				+ "locationid INTEGER NOT NULL," + "partnerid INTEGER NOT NULL,"
				+ "productid INTEGER NOT NULL," + "productName TEXT NOT NULL,"
				+ "logoIndex INTEGER NOT NULL," + "receiptId INTEGER NOT NULL,"
				+ "rewardId INTEGER NOT NULL," + "rewardName TEXT NOT NULL,"
				+ "imageUrl TEXT NOT NULL," + "zaldatia INTEGER NOT NULL,"
				+ "timestamp INTEGER NOT NULL," + "hold INTEGER NOT NULL,"
				+ "lookbookid INTEGER NOT NULL,"
				+ "lookbookTitle TEXT NOT NULL,"
				+ "provider TEXT NOT NULL" + ");");
		
		// currentZaldatia is an INTEGER PRIMARY KEY, so rows cannot share a value in it.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_ACTIVITY_SUMMARY + " ("
				+ "currentZaldatia INTEGER PRIMARY KEY,"
				+ "currentZaldatiaIntern INTEGER NOT NULL,"
				+ "currentCheckins INTEGER NOT NULL,"
				+ "currentProductScans INTEGER NOT NULL,"
				+ "currentBon INTEGER NOT NULL,"
				+ "currentRecommendation INTEGER NOT NULL,"
				+ "currentBonusCashed INTEGER NOT NULL,"
				+ "currentZaldatiaOnHold INTEGER NOT NULL" + ");");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_ACTIVITY_OFFLINE + " ("
				+ "offlineid INTEGER PRIMARY KEY," + "type TEXT NOT NULL,"
				+ "partnerid INTEGER NOT NULL,"
				+ "locationid INTEGER NOT NULL," + "beaconid INTEGER NOT NULL,"
				+ "productid INTEGER NOT NULL," + "productName TEXT NOT NULL,"
				+ "locationName TEXT NOT NULL,"
				+ "logoIndex INTEGER NOT NULL," + "zaldatia INTEGER NOT NULL,"
				+ "currentRSSI INTEGER NOT NULL," + "longitude TEXT NOT NULL,"
				+ "latitude TEXT NOT NULL," + "productEan TEXT NOT NULL,"
				+ "gpsAccuracy INTEGER NOT NULL," + "timestamp INTEGER NOT NULL,"
				+ "lookbookid INTEGER NOT NULL,"
				+ "lookbookTitle TEXT NOT NULL,"
				+ "provider TEXT NOT NULL" + ");");
		
		// This table has no key, so identical promotion rows can be stored side by side.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_PROMOTION + " ("
				+ "imageUrl TEXT NOT NULL," 
				+ "webLink TEXT NOT NULL," 
				+ "pos INTEGER NOT NULL" + ");");
		
		// This table has no key either, so nothing limits it to a single row.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_USER_VARS + " ("
				+ "favoriteRewardid Integer NOT NULL," 
				+ "transferredToserver Integer NOT NULL" + ");");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_ONLINELOCATION + " ("
				+ "locationid INTEGER PRIMARY KEY,"
				+ "partnerid INTEGER NOT NULL," 
				+ "zaldatiaForVisit INTEGER NOT NULL,"
				+ "locationName TEXT NOT NULL,"
				+ "logoIndex INTEGER NOT NULL," 
				+ "imageIndex INTEGER NOT NULL,"
				+ "imageLink TEXT NOT NULL" + ");");
	}

	/**
	 * Drops each of the 17 tables that createTables makes. IF EXISTS means a missing table does
	 * not stop the rest. Nothing is recreated here, so createTables must run before the tables are
	 * used again.
	 */
	public void dropTables(SQLiteDatabase db) {
		Log.d(TAG, "DBHelper.dropTables");
		
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_CONFIG);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_LOCATIONS);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_PRODUCT);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_BEACON);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_CAMPAIGN);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_LOOKBOOK);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_LOOKBOOK_ITEM);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_REWARD);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_REWARD_PICKUP_LOCATIONS);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_USERDATA);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_ACTIVITY);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_ACTIVITY_SUMMARY);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_ACTIVITY_OFFLINE);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_PROMOTION);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_USER_VARS);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_RECEIPT_UPLOAD);
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_ONLINELOCATION);
	}
	
	/**
	 * Returns true only when DBControl reports at least one location.
	 */
	public static boolean isLocationDataAvailable(DBControl db) {
		return (db.getLocationCount() > 0);
	}

	/**
	 * The opposite of isLocationDataAvailable as long as getLocationCount never returns a negative
	 * number.
	 */
	public static boolean isLocationEmpty(DBControl db) {
		return (db.getLocationCount() == 0);
	}
	
	// opening and closing the database makes sure that it is created
	public void createEmptyDatabase() {
		// Getting a readable handle makes the helper run onCreate or onUpgrade if needed. The
		// close right after it means only the schema work remains.
		SQLiteDatabase sql = super.getReadableDatabase();
		sql.close();
		return;
	}
}
