/*
 * Turns okhttp response bodies into model objects with the shared JsonObjectMapper and writes them
 * through the DBControl singleton. Each update method opens DBControl, reads the body stream once,
 * checks a numeric error code where the model has one (0 means accepted), writes rows and closes
 * DBControl in a finally block. Rewards, promotions and the lookbook feed are handled on a new
 * thread and return at once. The other methods run on the caller's thread and return a model or a
 * status code. When the context is a MainActivity, some methods also hand it the config or record
 * an update time in preferences.
 */
package com.zaldatia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YActivity;
import com.zaldatia.obj.YActivityData;
import com.zaldatia.obj.YActivityOffline;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.obj.YBeacon;
import com.zaldatia.obj.YCampaign;
import com.zaldatia.obj.YConfig;
import com.zaldatia.obj.YLocation;
import com.zaldatia.obj.YLocationData;
import com.zaldatia.obj.YLookbook;
import com.zaldatia.obj.YLookbookItem;
import com.zaldatia.obj.YOfflineActivityResponse;
import com.zaldatia.obj.YOnlineLocation;
import com.zaldatia.obj.YProduct;
import com.zaldatia.obj.YPromotion;
import com.zaldatia.obj.YReward;
import com.zaldatia.obj.YRewardPickupLocation;
import com.zaldatia.obj.YUserData;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

/**
 * Parses the server responses and stores the data in the sqlite db
 * 
 */
public class ZaldatiaDataWorker {
	
	private final static String TAG = ZaldatiaDataWorker.class.getSimpleName();
	
	/**
	 * Created lazily by the first getInstance call and then reused; the class keeps no other
	 * state.
	 */
	private static ZaldatiaDataWorker instance = null;
	
	/**
	 * Private, so getInstance is the only way to obtain the worker.
	 */
	private ZaldatiaDataWorker() {}
	
	public static ZaldatiaDataWorker getInstance(){
		if (instance == null)
			instance = new ZaldatiaDataWorker();
		return instance;
	}
	
	/**
	 * Stores a config only when its error code is 0. Every failure is logged and swallowed, so the
	 * caller cannot tell whether the config changed.
	 */
	public void updateConfig(Context context, Response response){
		DBControl db = DBControl.getInstance(context);
		db.open();
		try {
			YConfig config = JsonObjectMapper.getInstance().readValue(response.body().byteStream(), YConfig.class);
			if (config.getErrorMessage() == 0){
				// The start bonus text arrives Base64-encoded and is decoded as UTF-8 here, so
				// both the stored row and MainActivity get the readable text.
				config.setStartBonusText(new String(Base64.decode(config.getStartBonusText(), Base64.DEFAULT), "UTF-8"));
				db.addConfig(config);
				if (context instanceof MainActivity)
					((MainActivity) context).setConfig(config);
			} else {
				Log.d(TAG, "updateConfig ErrorMessage -> " + config.getErrorMessage()); 
			}
		} catch (Exception e){
			Log.d(TAG, "updateConfig Error");
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	/**
	 * Incremental update: init is false, so stored locations are kept and inactive ids are
	 * removed.
	 */
	public Boolean updateLocationData(Context context, Response response, double lat, double lon){
		return updateLocationData(context, response, lat, lon, false);
	}
	
	/**
	 * With init true, every stored location is dropped before the sent ones are added, and the
	 * update time is recorded. With init false, the sent locations are merged in. Returns true
	 * unless parsing or a step outside the per-location loop throws; a location that fails is
	 * logged and skipped.
	 */
	public Boolean updateLocationData(Context context, Response response, double lat, double lon, boolean init){
		DBControl db = DBControl.getInstance(context);
		db.open();
		try {
			YLocationData response_data = JsonObjectMapper.getInstance().readValue(response.body().byteStream(), YLocationData.class);
			
			List<YLocation> locations = response_data.getLocations();
			// Reused for every distance: Location.distanceBetween writes the distance in metres
			// into results[0] and bearings into the next slots.
			float[] results = new float[5];
			// A null or empty list skips all inserts, but the init timestamp, the inactive ids and
			// the distance refresh below still run.
			if (locations != null && locations.size() > 0){
				if (init)
					db.removeLocations();
				for (YLocation loc : locations) {
					try{
						// Empty coordinate strings skip the distance, yet the location is still
						// stored. A null coordinate throws, and the catch below skips the whole
						// location.
						if(!loc.getLatitude().equals("") && !loc.getLongitude().equals("")){
							Location.distanceBetween(lat, lon, Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude()), results);
							// Math.round on a float gives an int, for example 1234.6 m becomes
							// 1235.
							loc.setDistance(Math.round(results[0]));
						}
						boolean newloc = db.addLocation(loc);
						
						// When addLocation reports true on a non-init run, that location's old
						// products are cleared before the sent ones are added; beacons, campaigns
						// and lookbooks below follow the same rule.
						if(!init && newloc){
							db.removeProductsForLocation(loc.getLocationId());
						}
						// A null child list throws into the catch below after the location row has
						// been added, so later child lists of that location are not stored.
						for (YProduct prod : loc.getProductList() ){
							prod.setLocationId(loc.getLocationId());
							db.addProduct(prod);
						}
					
						
						// Beacons
						if(!init && newloc){
							db.removeBeaconsForLocation(loc.getLocationId());
						}
						for(YBeacon b : loc.getBeaconList())
						{
							b.setLocationId(loc.getLocationId());
							b.setPartnerId(loc.getPartnerId());
							db.addBeacon(b);
						}
						
						// Campaigns
						if(!init && newloc){
							db.removeCampaignsForLocation(loc.getLocationId());
						}
						for(YCampaign ca : loc.getCampaignList())
						{
							ca.setLocationId(loc.getLocationId());
							db.addCampaign(ca);
						}

						// Lookbooks
						if(!init && newloc){
							db.removeLookbooksForLocation(loc.getLocationId());
						}
						// Lookbooks get sort indexes 0, 1, 2 in server order, and item indexes
						// restart at 0 for each lookbook. For example, the third item of the
						// second lookbook gets lookbook index 1 and item index 2.
						int i = 0;
						for(YLookbook lb : loc.getLookbookList())
						{
							lb.setLocationId(loc.getLocationId());
							lb.setPartnerId(loc.getPartnerId());
							lb.setSortIndex(i);
							db.addLookbook(lb);
							i++;
							int j = 0;
							for(YLookbookItem li : lb.getItems())
							{
								li.setLookbookId(lb.getLookbookId());
								li.setPartnerId(loc.getPartnerId());
								li.setLocationId(loc.getLocationId());

								li.setSortIndex(j);
								db.addLookbookItem(li);
								j++;
							}
						}
						
					}catch(Exception e){
						Log.d(TAG, "Insert Location failed -> " + loc.getLocationName());
						continue;
					}
				}
			}
			if(init){
				if(context instanceof MainActivity){
					MainActivity ma = (MainActivity) context;
					// The init timestamp goes to the activity's own preferences file, not the
					// default preferences that updateActivitiesData writes to, so readers must use
					// the same file.
					SharedPreferences sharedPref = ma.getPreferences(Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putLong("yLastLocationUpdate", System.currentTimeMillis());
					editor.commit();
				}
			} else {
				// If the response carries no array here, the loop throws and the method returns
				// false, while the inserts above stay in the database.
				int[] inactive_locs = response_data.getInactiveLocationIds();
				
				for (int inactiveid : inactive_locs){

					db.removeLocation(inactiveid);
				}
				
				// Read after the inactive ids are removed, so removed locations are not given a
				// distance.
				List<YLocation> existing_locations = db.getAllLocations();
				for (YLocation loc : existing_locations){
					try{
						// YLocation keeps Object's equals, so no row read back equals a sent location:
						// the sent ones get the distance they got above once more.
						if((locations == null || !locations.contains(loc)) && !loc.getLatitude().equals("") && !loc.getLongitude().equals("")){
							Location.distanceBetween(lat, lon, Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude()), results);
							loc.setDistance(Math.round(results[0]));
							db.updateLocationDistance(loc);
						}
					} catch (Exception e){
						Log.d(TAG, "Update Location failed -> " + loc.getLocationName());
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e){
			Log.d(TAG, "updateLocationData failed -> " + e.getMessage());
			return new Boolean(false);
		} finally {
			db.close();
		}
		return new Boolean(true);
	}
	
	
	/**
	 * Recomputes the distances of all stored locations on the caller's thread, so that the
	 * caller reads them back at once.
	 */
	public void updateExistingLocationData(final Context context, final double lat, final double lon){
		// Rows with empty coordinates keep their stored distance, and a row that fails is logged
		// without stopping the others.
		DBControl db = DBControl.getInstance(context);
		db.open();
		try {
			float[] results = new float[5];
			List<YLocation> existing_locations = db.getAllLocations();
			for (YLocation loc : existing_locations){
				try{
					if(!loc.getLatitude().equals("") && !loc.getLongitude().equals("")){
						Location.distanceBetween(lat, lon, Double.parseDouble(loc.getLatitude()), Double.parseDouble(loc.getLongitude()), results);
						loc.setDistance(Math.round(results[0]));
						db.updateLocation(loc);
					}
				} catch (Exception e){
					Log.d(TAG, "Update existing Location failed -> " + loc.getLocationName());
				}
			}
		} catch (Exception e){
			Log.d(TAG, "updateExistingLocationData failed -> " + e.getMessage());
		} finally {
			db.close();
		}
	}
	
	
	/**
	 * Returns before anything is stored. An empty list leaves the old rewards in place, because
	 * they are cleared only when at least one reward arrived.
	 */
	public void updateRewardData(final Context context, final Response response){
		new Thread(new Runnable() {
			public void run() {
				
				DBControl db = DBControl.getInstance(context);
				db.open();
				try {
					List<YReward> response_data = JsonObjectMapper.getInstance().readValue(response.body().byteStream(), new TypeReference<List<YReward>>() { });
					
					Log.d(TAG, "REWARDS -> " + response_data.size());
					if (response_data.size() > 0){
						db.removeRewards();
						int pos = 0;
						for (YReward reward : response_data ){
							try{
								// pos advances only after addReward succeeds. If B fails among A,
								// B and C, A gets 0 and C gets 1, with no gap.
								reward.setPosition(pos);
								db.addReward(reward);
								pos++;
								// Each pickup location is tied to its reward's id; a failing
								// pickup insert skips the remaining pickups of that reward only.
								for (YRewardPickupLocation loc : reward.getLocations()){
									loc.setRewardId(reward.getRewardId());
									db.addRewardPickupLocation(loc);
								}
							}catch(Exception e){
								e.printStackTrace();
								Log.d(TAG, "Insert Reward failed -> " + reward.getRewardName());
							}
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
		}).start();
	}
	
	public YUserData updateUserData(Context context, Response response){
		// Parses the body itself, because no parsed user is passed.
		return updateUserData(context, response, null);
	}
	
	/**
	 * A parsed user may be passed in, and then the body is not read. The user is stored only with
	 * error code 0 and a non-empty email and token. A null email or token throws into the inner
	 * catch, and the user is still returned.
	 */
	public YUserData updateUserData(Context context, Response response, YUserData response_data){
		DBControl db = DBControl.getInstance(context);
		db.open();
		YUserData user = null;
		try {
			if (response_data != null)
				user = response_data;
			else
				user = JsonObjectMapper.getInstance().readValue(response.body().byteStream(), YUserData.class);
			
			try {
				if (user.getErrorMessage() == 0 && !user.getEmail().isEmpty() && !user.getToken().isEmpty())
					db.addUserData(user);
			}catch(Exception e){
				Log.d(TAG, "Insert Userdata failed");
			}
		}	catch(Exception e){
			e.printStackTrace();
			// A parse failure returns a new user with error code 1 instead of throwing.
			user = new YUserData();
			user.setErrorMessage(1);
		}	finally {
			db.close();
		}
		return user;
	}
	
	/**
	 * Returns the summary when the error code is 0 and null otherwise. The summary is stored on
	 * the caller's thread.
	 */
	public YActivitySummary updateActivitiesData(final Context context, final Response response){
		DBControl db = DBControl.getInstance(context);
		db.open();
		try {
			final YActivityData activityData = JsonObjectMapper.getInstance().readValue(response.body().byteStream(), YActivityData.class);
			if (activityData.getErrorMessage() == 0){
				db.removeActivities();
				// Activities are inserted on a separate thread with its own open() and close() of
				// the shared DBControl, so this method returns the summary before those inserts
				// finish. The old activities were already removed, so a reader right after return
				// may see none or only some.
				new Thread(new Runnable() {
					public void run() {
					
						DBControl db = DBControl.getInstance(context);
						db.open();
						List<YActivity> activities = activityData.getActivities();
						
						for (YActivity activity : activities) {
							try{
								db.addActivity(activity);
							}catch(Exception e){
								Log.d(TAG, "Insert activity failed -> " + activity.getActivityType());
							}
						}
						db.close();
						
					}
				}).start();
					
				YActivitySummary activitySummary = activityData.getActivitySummary();
				db.addActivitySummary(activitySummary);
				if (context instanceof MainActivity) {
					// Unlike the location timestamp, this one goes to the default shared
					// preferences, and only for a MainActivity context.
					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putLong("yLastActivityUpdate", System.currentTimeMillis());
					editor.commit();
				}
				return activitySummary;
				
			} else {
				Log.d(TAG, "updateActivitiesData ErrorMessage -> " + activityData.getErrorMessage()); 
			}
		}	catch (Exception e){
			Log.d(TAG, "updateActivitiesData Error");
			e.printStackTrace();
		}	finally {
			db.close();
		}
		return null;
	}
	
	/**
	 * On error code 0, stores the summary and its email-verified flag and returns the summary;
	 * otherwise returns null.
	 */
	public YActivitySummary updateActivitySummary(final Context context, final Response response){
		DBControl db = DBControl.getInstance(context);
		db.open();
		try {
			YActivitySummary activitySummary = JsonObjectMapper.getInstance().readValue(response.body().byteStream(), YActivitySummary.class);
			if (activitySummary.getErrorMessage() == 0){
				db.addActivitySummary(activitySummary);
				db.saveUserEmailVerified(activitySummary.getEmailVerified());
				return activitySummary;
			} else {
				Log.d(TAG, "updateActivitySummary ErrorMessage -> " + activitySummary.getErrorMessage()); 
			}
		} catch (Exception e){
			Log.d(TAG, "updateActivitySummary Error");
			e.printStackTrace();
		}	finally {
			db.close();
		}
		return null;
	}
	
	/**
	 * Returns the server's activity id after turning the offline entry into a stored activity and
	 * deleting it. Returns 0 when the server reports a positive error code; the entry is deleted,
	 * so it is not sent again. Returns -1 for a negative code or an IOException, which includes
	 * Jackson parse errors; the entry is kept. Other exceptions propagate after DBControl is
	 * closed.
	 */
	public int tranferOfflineActivitiesData(final Context context, final Response response, final YActivityOffline oa){
		
		DBControl db = DBControl.getInstance(context);
		db.open();
		try {
			final YOfflineActivityResponse oar = JsonObjectMapper.getInstance().readValue(response.body().byteStream(), YOfflineActivityResponse.class);
			Log.d(TAG, "oar -> " + oar);
			Log.d(TAG, "getErrorMessage -> " + oar.getErrorMessage());
			if (oar.getErrorMessage() == 0){
				YActivity at = new YActivity();
				// The server's id replaces the offline id, so the stored activity matches the
				// server record.
				at.setActivityId(oar.getActivityId());
				at.setActivityType(oa.getType());
				at.setLocationName(oa.getLocationName());
				at.setLocationId(oa.getLocationid());
				at.setPartnerId(oa.getPartnerid());
				at.setLogoIndex(oa.getLogoIndex());
				
				int zaldatia = 0;
				
				// Check-in and QR check-in both use the check-in amount, product scans use the
				// scan amount, and every other type uses the general zaldatia value.
				if (oa.getType().equals("checkin") || oa.getType().equals("checkinQR"))
					zaldatia = oar.getZaldatiaForCheckIn();
				else if (oa.getType().equals("productscan")){
					zaldatia = oar.getZaldatiaForProductScan();
					// Only product scans carry product fields, only lookbook views carry lookbook
					// fields, and only external activities carry a provider.
					at.setProductId(oa.getProductid());
					at.setProductName(oa.getProductName());
				}
				else if (oa.getType().equals("lookbookview")){
					zaldatia = oar.getZaldatia();
					at.setLookbookId(oa.getLookbookid());
					at.setLookbookTitle(oa.getLookbookTitle());
				}
				else if (oa.getType().equals("external")){
					zaldatia = oar.getZaldatia();
					at.setProvider(oa.getProvider());
				}
				else
					zaldatia = oar.getZaldatia();
				
				at.setZaldatia(zaldatia);
				
				// Keeps the time the activity was recorded offline, not the time it was sent.
				at.setTimestamp(oa.getTimestamp());
				// The hold value comes from the server response, not from the offline entry.
				at.setHold(oar.getHold());
				
				db.addActivity(at);
				db.deleteActivityOffline(oa.getOfflineid());
				
				return oar.getActivityId();
				
			} else if (oar.getErrorMessage() > 0) {
				db.deleteActivityOffline(oa.getOfflineid());
				return 0;
			} else {
				Log.d(TAG, "tranferOfflineActivitiesData ErrorMessage -> " + oar.getErrorMessage()); 
				
			}
		} catch (IOException e){
			Log.d(TAG, "updateActivitiesData Error");
	
		}	finally {
			db.close();
		}
		return -1;
		
	}
	
	/**
	 * Returns before anything is stored, and an empty list keeps the old promotions.
	 */
	public void updatePromotions(final Context context, final Response response){
		new Thread(new Runnable() {
			public void run() {
				
				DBControl db = DBControl.getInstance(context);
				db.open();
				try {
					List<YPromotion> response_data = JsonObjectMapper.getInstance().readValue(response.body().byteStream(), new TypeReference<List<YPromotion>>() { });
					
					if (response_data.size() > 0)
						db.removePromotions();
					
					// Positions start at 1 and advance even when an insert fails. If the second of
					// three fails, the stored ones get 1 and 3.
					int pos = 1;
					for (YPromotion promotion : response_data ){
						try{
							promotion.setPos(pos);
							db.addPromotion(promotion);
						}catch(Exception e){
							Log.d(TAG, "Insert Promotion failed -> " + promotion.getWebLink());
						}
						pos++;
					}
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
		}).start();
	}
	
	/**
	 * The location is stored only with error code 0 and when no online location is stored yet, so
	 * the first one stored is kept. The parsed location is returned whatever its error code; a
	 * parse failure returns null.
	 */
	public YOnlineLocation updateOnlineLocation(final Context context, Response response){
		DBControl db = DBControl.getInstance(context);
		db.open();
		YOnlineLocation location = null;
		try {
			
			location = JsonObjectMapper.getInstance().readValue(response.body().byteStream(), new TypeReference<YOnlineLocation>() { });
			
			try {
				if (location.getErrorMessage() == 0 && db.getOnlineLocationCount() == 0)
					db.addOnlineLocation(location);
			}catch(Exception e){
				Log.d(TAG, "Insert OnlineLocation failed -> " + location.getLocationName());
			}
			
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}	finally {
			db.close();
		}
		return location;
	}
	
	/**
	 * Returns before anything is stored. Unlike rewards and promotions, the feed lookbooks are
	 * cleared whenever parsing succeeds, so an empty list empties the feed.
	 */
	public void updateLookbookFeed(final Context context, final Response response){
		new Thread(new Runnable() {
			public void run() {
				
				DBControl db = DBControl.getInstance(context);
				db.open();
				try {
					List<YLookbook> response_data = JsonObjectMapper.getInstance().readValue(response.body().byteStream(), new TypeReference<List<YLookbook>>() { });
					
					int i = 0;
					db.removeLookbooksForFeed();
					for(YLookbook lb : response_data)
					{
						// A location id of -1 marks feed lookbooks and their items as not
						// belonging to any location. The partner id comes from the lookbook itself
						// here, not from a location.
						lb.setLocationId(-1);
						lb.setSortIndex(i);
						db.addLookbook(lb);
						i++;
						int j = 0;
						for(YLookbookItem li : lb.getItems())
						{
							li.setLookbookId(lb.getLookbookId());
							li.setLocationId(-1);
							li.setPartnerId(lb.getPartnerId());
							li.setSortIndex(j);
							db.addLookbookItem(li);
							j++;
						}
					} 
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
		}).start();
	}
}
