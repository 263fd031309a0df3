/*
 * Shows the home dashboard: a promotion gallery with the user's next online location ahead of
 * stored promotions, a paged robot built from stored rewards, and check-in, scan and zaldatia
 * counters that open the activity list. onResume registers with the event bus, rebuilds every part
 * from the local database and may start a login with stored credentials. onPause unregisters from
 * the bus. Server answers arrive as bus events: a new online location refreshes the gallery, a
 * sync after a click asks for the next location, and a migration login ends on the account screen
 * once a summary arrives. Static flags and a static view are shared across calls of the single
 * instance.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.adapter.PromotionOnlineLocationAdapter;
import com.zaldatia.obj.YActivityOffline;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.obj.YOnlineLocation;
import com.zaldatia.obj.YPromotion;
import com.zaldatia.obj.YPromotionAndOnlineLocation;
import com.zaldatia.obj.YReward;
import com.zaldatia.obj.YUserData;
import com.zaldatia.util.AnimationHelper;
import com.zaldatia.util.CustomAdapterViewFlipper;
import com.zaldatia.util.CustomViewFlipper;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.DashboardRobot;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment for the dashboard of the application.
 *
 */
public class DashboardFragment extends Fragment {
	private static final String TAG = DashboardFragment.class.getName();
	/**
	 * Created lazily by getInstance and never cleared here, so every caller gets the same
	 * fragment.
	 */
	private static DashboardFragment sInstance;
	/**
	 * Static so the inflated layout survives between onCreateView calls; it is detached from its
	 * old parent before being handed out again.
	 */
	private static View sView;

    /**
     * Filled by the generated binder in onCreateView and cleared in onDestroyView, so these may
     * only be used between those two calls.
     */
    @Bind(R.id.activities_checkin_image) ImageView ivCheckin;
    @Bind(R.id.activities_scan_image) ImageView ivScan;
    @Bind(R.id.activities_zaldatia_image) ImageView ivZaldatia;

    @Bind(R.id.activities_checkin) TextView tvActivitiesCheckin;
    @Bind(R.id.activities_scan) TextView tvActivitiesScan;
    @Bind(R.id.activities_zaldatia) TextView tvActivitiesZaldatia;
    @Bind(R.id.dashboard) ScrollView scrollView;
    @Bind(R.id.dashboardPromotionGallery) CustomAdapterViewFlipper promotionGallery;
    @Bind(R.id.dashboardRobot) CustomViewFlipper robot;
	/**
	 * Reloaded from the database on every fill and reordered in place when it holds two or more
	 * entries.
	 */
	private ArrayList<YPromotion> mYPromotions;
	/**
	 * Items the gallery adapter shows. It is rebuilt as a new list on every fill, with the online
	 * location first when there is one.
	 */
	private ArrayList<YPromotionAndOnlineLocation> mYPromotionAndOnlineLocations;
    private ArrayList<YReward> mYRewards;
	/**
	 * Replaced whenever the gallery is initialised with a non-empty list. After a click or a new
	 * online location it is given the fresh list through updateList.
	 */
	private PromotionOnlineLocationAdapter mPa;
	
	/**
	 * Reset to true at the start of every fill, so the reorder runs on each load, not only on the
	 * first.
	 */
	private static boolean promotions_unsorted = true;
	/**
	 * Set when an online location is clicked while online. While it is set, addOnlineLocation
	 * sends no request of its own and the next sync response asks for a new location. It is
	 * cleared on resume and after either response handler runs.
	 */
	private static boolean onlinelocation_clicked = false;
	/**
	 * Set in onAttach. Every method here uses it for context, database and requests, so none may
	 * run before the fragment is attached.
	 */
	private MainActivity mMainActivity;
	/**
	 * Login dialog shown while a migration login runs; the migration handlers dismiss it.
	 */
	private ProgressDialog progress;
	/**
	 * Set when checkMigration sends a stored-credential login and reset at its next call. The
	 * migration event handlers act only while it is true.
	 */
	boolean processMigration = false;

	/**
	 * Gets an instance of the DashboardFragment.
	 * 
	 * @return The DashboardFragment instance.
	 */
	public static DashboardFragment getInstance() {
		// The first call creates the instance; later calls return that same one.
		if (sInstance == null) {
			sInstance = new DashboardFragment();
		}
		return sInstance;
	}
	
	
	/**
	 * Creates the dashboard view, reusing the previously inflated view only if the inflation throws.
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Remove current view from its parent if the view has already been created
		if (sView != null) {
			ViewGroup parent = (ViewGroup) sView.getParent();
			if (parent != null) {
				// A view can have only one parent, so it must be detached before the returned view
				// is added to the new container.
				parent.removeView(sView);
			}
		}
		
		try {
			// attachToRoot is false because the framework adds the returned view to the container
			// itself.
			sView = inflater.inflate(R.layout.fragment_dashboard, container, false);
		} catch (InflateException ignore) {

		}
		
		// Runs the generated ViewBinder on sView, which throws if a required id is missing or has
		// the wrong type.
		ButterKnife.bind(this, sView);

		// mMainActivity is already set here, since onAttach runs before onCreateView.
		Helper.trackView(mMainActivity, getString(R.string.screen_home));
		Helper.trackAdjustEvent("o1jyyl");

		return sView;
	}
	
	/**
	 * Initialize the dashboard.
	 */
	private void initDashboard() {
		// The order matters: initRewards fills mYRewards, which initRobot then builds its pages
		// from.
		initPromotionsWithOnlineLocation();
        initRewards();
		initUserActivityData();
		initRobot();
	}
	
	/**
	 * Initialize the robot.
	 */
	private void initRobot() {
		Log.d(TAG, "initRobot");

        // The distance is given in dp and converted to pixels. The two colours mark the active and
        // inactive states.
        robot.setDistanceToTop(Helper.convertDpToPixel(225f));
        robot.setActiveColor(getResources().getColor(R.color.red_dark));
        robot.setInactiveColor(getResources().getColor(R.color.grey_light));

		// Removes the pages of an earlier resume before adding the freshly built ones, so they
		// don't pile up.
		robot.removeAllViews();
        ArrayList<View> views = DashboardRobot.getInstance(mMainActivity, robot, mYRewards).getViews();
        for(View v : views) {
            robot.addView(v);
        }

        // Drags on the robot scroll the whole dashboard vertically, and horizontal swipes page
        // through the robot. The fields keep the down point across the events of one gesture.
        robot.setOnTouchListener(new View.OnTouchListener() {
        	private float lastX;
        	private float lastY;
        	private float currentX;
        	private float currentY;
        	private int downScrollY;
        	
			@Override
			public boolean onTouch(View vi, MotionEvent ev) {
				// Starts true, so downs and scrolling moves are consumed; only the default branch
				// turns it false.
				boolean processed = true;
				
		        switch (ev.getAction()) {
		            case MotionEvent.ACTION_DOWN: {
		            	lastX = ev.getX();
		            	lastY = ev.getY();
		            	// Remembered so that moves scroll relative to where the dashboard stood at
		            	// the down, not to its current position.
		            	downScrollY = scrollView.getScrollY();
		            	break;
		            }
		            case MotionEvent.ACTION_MOVE: {
		            	currentY = ev.getY();
		            	
		            	// Scrolls by the drag distance from the down point, counted from where the
		            	// dashboard stood at the down. For example, going from y=300 to y=220 at
		            	// offset 100 gives scrollTo(0, 180), and the opposite drag scrollTo(0, 20).
		            	if (lastY > currentY) {
		            		scrollView.scrollTo(0, downScrollY + Math.round(Math.abs(Math.abs(lastY) - Math.abs(currentY))));
		            		break;
		            	}
		            	if (lastY < currentY) {
		            		scrollView.scrollTo(0, downScrollY - Math.round(Math.abs(Math.abs(lastY) - Math.abs(currentY))));
		            		break;
		            	}
		            	// no vertical movement: handle like a release
		            }
		            case MotionEvent.ACTION_UP: {
		            	currentX = ev.getX();
		            	currentY = ev.getY();
		            	
		            	// A horizontal move over 45 px counts as a swipe; the next one is counted from
		            	// where it paged. At the first or last page no break is reached, so control
		            	// falls into default and the event reports unhandled.
		            	if (lastX < currentX && Math.abs(Math.abs(lastX) - Math.abs(currentX)) > 45) {
		            		if (robot.getDisplayedChild() != 0) {
		            			robot.setInAnimation(mMainActivity, R.anim.slide_in_from_left);
		            			robot.setOutAnimation(mMainActivity, R.anim.slide_out_to_right);
		            			robot.showPrevious();
		            			lastX = currentX;
		            			break;
		            		}
		            	} else if (lastX > currentX && Math.abs(Math.abs(lastX) - Math.abs(currentX)) > 45
		            			&& robot.getDisplayedChild() != (robot.getChildCount()-1)) {
		            		// Reached only by a leftward swipe over 45 px when the robot is not on
		            		// its last page. For example, x=300 to x=200 on page 1 of 3 shows page
		            		// 2, while the same swipe on page 3 changes nothing.
		            		robot.setInAnimation(mMainActivity, R.anim.slide_in_from_right);
		            		robot.setOutAnimation(mMainActivity, R.anim.slide_out_to_left);
		            		robot.showNext();
		            		lastX = currentX;
		            		break;
		            	}
		            	// nothing handled
		            }
		            // Cancel and any other action also land here and report the event as
		            // unhandled.
		            default: {
		            	processed = false;
		            	break;
		            }
		        }
				return processed;
			}
		});
	}
	
	/**
	 * Initialize the promotions with online location.
	 */
	private void initPromotionsWithOnlineLocation() {
		// Passing null makes addOnlineLocation read the online location from the database.
		initPromotionsWithOnlineLocation(null);
	}
	
	/**
	 * Initialize the promotions with online location.
	 */
	private void initPromotionsWithOnlineLocation(YOnlineLocation ol) {
		Log.d(TAG, "initPromotionsWithOnlineLocation");
		// Rebuilds mYPromotionAndOnlineLocations before its size is checked. With an empty list
		// the gallery keeps its earlier adapter and listener.
		fillPromotionAndOnlineLocationItems(ol);
		
		if (mYPromotionAndOnlineLocations.size() > 0) {
	        promotionGallery.setDistanceToTop(Helper.convertDpToPixel(195f));
	        promotionGallery.setActiveColor(getResources().getColor(R.color.red_dark));
	        promotionGallery.setInactiveColor(getResources().getColor(R.color.grey_light));
	        
            mPa = new PromotionOnlineLocationAdapter(mMainActivity, mYPromotionAndOnlineLocations);
            promotionGallery.setAdapter(mPa);
            // Auto-advances every 4000 ms. The first release on the gallery stops it, and it only
            // starts again when the gallery is initialised anew.
            promotionGallery.setFlipInterval(4000);
            promotionGallery.startFlipping();
            
            // Unlike the robot's listener, this one handles only down and up. The down is consumed
            // so that the up arrives, and the up is sorted into a horizontal swipe, a tap or a
            // vertical drag, checked in that order.
            promotionGallery.setOnTouchListener(new View.OnTouchListener() {
            	private float lastX;
            	private float lastY;
            	private float currentX;
            	private float currentY;
            	
				@Override
				public boolean onTouch(View vi, MotionEvent ev) {
					boolean processed = false;
					
			        switch (ev.getAction()) {
			            case MotionEvent.ACTION_DOWN: {
			            	lastX = ev.getX();
			            	lastY = ev.getY();
			            	processed = true;
			            	break;
			            }
			            case MotionEvent.ACTION_UP: {
			            	currentX = ev.getX();
			            	currentY = ev.getY();
			            	promotionGallery.stopFlipping();

			            	if (lastX < currentX && Math.abs(Math.abs(lastX) - Math.abs(currentX)) > 45) {
			            		promotionGallery.setInAnimation(mMainActivity, R.animator.slide_in_from_left);
			            		promotionGallery.setOutAnimation(mMainActivity, R.animator.slide_out_right);

			            		// From item 0 the second item is set directly; otherwise showNext
			            		// is called.
			            		if (promotionGallery.getDisplayedChild() == 0) {
				            		promotionGallery.setDisplayedChild(1);
			            		} else {
			            			promotionGallery.showNext();
			            		}
			            		processed = true;
			            	} else if (lastX > currentX && Math.abs(Math.abs(lastX) - Math.abs(currentX)) > 45) {
			            		promotionGallery.setInAnimation(mMainActivity, R.animator.slide_in_from_right);
			            		promotionGallery.setOutAnimation(mMainActivity, R.animator.slide_out_left);

			            		// From item 1 the first item is set directly; otherwise
			            		// showPrevious is called.
			            		if (promotionGallery.getDisplayedChild() == 1) {
				            		promotionGallery.setDisplayedChild(0);
			            		} else {
			            			promotionGallery.showPrevious();
			            		}
			            		processed = true;
			            	} else if ((lastX == currentX && lastY == currentY) || (Math.abs(Math.abs(lastX) - Math.abs(currentX)) < 30 && Math.abs(Math.abs(lastY) - Math.abs(currentY)) < 30)) {
			            		// Guards against a displayed index past the end of the list.
			            		if (mYPromotionAndOnlineLocations.size() > promotionGallery.getDisplayedChild()) {
			            			YPromotionAndOnlineLocation prol = mYPromotionAndOnlineLocations.get(promotionGallery.getDisplayedChild());
			            			if (prol != null) {
			            				// Only an entry with a positive location id and positive
			            				// zaldatia is treated as the online location. Entries built
			            				// from promotions below get only a web link and an image
			            				// URL here, so they open their link in a browser.
			            				if (prol.getLocationId() > 0 && prol.getZaldatia() > 0) {
			            					processClickOnlineLocation(prol);
			            				} else {
			                        		Intent intent = new Intent();
			                                intent.setAction(Intent.ACTION_VIEW);
			                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
			                                intent.setData(Uri.parse(mYPromotionAndOnlineLocations.get(promotionGallery.getDisplayedChild()).getWebLink()));
			                                mMainActivity.startActivity(intent);
			            				}
			            			}
			            		}

                        		processed = true;
                        		// Tracked on every tap that passes the test, whether it opened the
                        		// location, opened a link, or found no item.
                        		Helper.trackEvent(mMainActivity, "event", "clicked_onlinelocation", "success");
                        		Helper.trackAdjustEvent("uc4qa1"); // clicked onlinelocation
			            	} else if (lastY > currentY && Math.abs(Math.abs(lastY) - Math.abs(currentY)) > 45) {
			            		// Scrolls the dashboard by the vertical distance; for example, an
			            		// upward drag of 60 px calls scrollBy(0, 60).
			            		scrollView.scrollBy(0, Math.round(Math.abs(Math.abs(lastY) - Math.abs(currentY))));
			            		processed = true;
			            	} else if (lastY < currentY && Math.abs(Math.abs(lastY) - Math.abs(currentY)) > 45) {
			            		scrollView.scrollBy(0, -Math.round(Math.abs(Math.abs(lastY) - Math.abs(currentY))));
			            		processed = true;
			            	}
			            	break;
			            }
			        }
					return processed;
				}
			});
		}
	}
	
	/**
	 * Fill the promotion and their online location items.
	 */
	private void fillPromotionAndOnlineLocationItems() {
		// Same as passing null, so the online location is read from the database.
		fillPromotionAndOnlineLocationItems(null);
	}
	
	/**
	 * Fill the promotion and their online location items.
	 */
	private void fillPromotionAndOnlineLocationItems(YOnlineLocation ol) {
		// The list is replaced, not cleared. A list already held by the adapter stays unchanged
		// until updateList or a new adapter receives this one.
		mYPromotionAndOnlineLocations = new ArrayList<YPromotionAndOnlineLocation>();
		// The online location, if any, is added first, so it sits at gallery index 0.
		mYPromotionAndOnlineLocations = addOnlineLocation(mYPromotionAndOnlineLocations, ol);
		
		DBControl db = DBControl.getInstance(mMainActivity);
		// The database is opened and closed around each read; every database access here follows
		// the same pattern.
		db.open();
		mYPromotions = db.getPromotions();
		db.close();

        promotions_unsorted = true;
		
		if (mYPromotions.size() > 0) {
            if (promotions_unsorted && mYPromotions.size()>1) {
                // Moving the first promotion to the end and then reversing keeps it first and
                // reverses the rest. For example, A, B, C becomes B, C, A and then A, C, B.
                mYPromotions.add(mYPromotions.get(0));
                mYPromotions.remove(0);
                Collections.reverse(mYPromotions);

                promotions_unsorted = false;
            }

            // Each promotion follows the online location in gallery order.
            for (YPromotion promotion : mYPromotions) {
				YPromotionAndOnlineLocation pol = new YPromotionAndOnlineLocation();
				pol.setWebLink(promotion.getWebLink());
				pol.setImageUrl(promotion.getImageUrl());
				mYPromotionAndOnlineLocations.add(pol);
			}
		} else {
			// With no stored promotions, a request for the list is sent only when the device is
			// online.
			if (Helper.isDeviceOnline(mMainActivity)) {
				ZaldatiaRequest.getInstance().getPromotionList(mMainActivity);
			}
		}
	}
	
	/**
	 * Add onlinelocation to the YPromotionAndOnlineLocation ArrayList.
	 * 
	 * @param pols  ArrayList of YPromotionAndOnlineLocations 
	 * @return YPromotionAndOnlineLocations, ArrayList
	 */
	private ArrayList<YPromotionAndOnlineLocation> addOnlineLocation(ArrayList<YPromotionAndOnlineLocation> pols, YOnlineLocation ol) {
		// Without user data, no online location is added and no request is made, so the list holds
		// only promotions.
		if (mMainActivity.existUserdata()) {
			// A null argument means the stored online location is used instead.
			if (ol == null) {
				DBControl db = DBControl.getInstance(mMainActivity);
				db.open();
				ol = db.getOnlineLocation();
				db.close();
			}
			
			if (ol != null) {
				YPromotionAndOnlineLocation pol = new YPromotionAndOnlineLocation();
				pol.setLocationId(ol.getLocationId());
				pol.setPartnerId(ol.getPartnerId());
				pol.setLocationName(ol.getLocationName());
				pol.setLogoIndex(ol.getLogoIndex());
				// The location's image link becomes the item's web link, which is the address a
				// tap opens and the bubble receives.
				pol.setWebLink(ol.getImageLink());
				pol.setImageUrl(ol.getImageUrl());
				pol.setZaldatia(ol.getZaldatiaForVisit());
				
				pols.add(pol);
			} else if (!onlinelocation_clicked) {
				ZaldatiaRequest.getInstance().getNextOnlineLocation(mMainActivity, mMainActivity.getUserdata().getUserId(),
                        													   mMainActivity.getUserdata().getToken(),
                        													   mMainActivity.getLastLocation().getLatitude()+"",
                        													   mMainActivity.getLastLocation().getLongitude()+"",
                        													   Math.round(mMainActivity.getLastLocation().getAccuracy()));
			}
		}
		
		return pols;
	}
	
	/**
	 * Records a visit to the online location as an offline activity, drops the location from the
	 * gallery, shows the reward bubble and starts a sync. When offline it only shows a warning and
	 * changes nothing.
	 */
	private void processClickOnlineLocation(YPromotionAndOnlineLocation prol) {
        	if (Helper.isDeviceOnline(mMainActivity)) {
        		// Set before the rebuild below, so addOnlineLocation finds no stored location and
        		// sends no request; the sync response asks for the next one instead.
        		onlinelocation_clicked = true;
        		
		        DBControl db = DBControl.getInstance(mMainActivity);
				db.open();
				YActivityOffline ao = new YActivityOffline();
				ao.setType("onlinelocationvisit");
				ao.setPartnerid(prol.getPartnerId());
				ao.setLocationid(prol.getLocationId());
				ao.setLocationName(prol.getLocationName());
				ao.setLogoIndex(prol.getLogoIndex());
				ao.setZaldatia(prol.getZaldatia());
				ao.setGpsAccuracy(Math.round(mMainActivity.getLastLocation().getAccuracy()));
				ao.setLongitude(mMainActivity.getLastLocation().getLongitude()+"");
				ao.setLatitude(mMainActivity.getLastLocation().getLatitude()+"");
				ao.setTimestamp((int)Helper.getTimestamp());

				// Removed before the rebuild, so the clicked location no longer appears first in
				// the gallery.
				db.removeOnlineLocation();
				
				// Rebuilds the list and, if it is not empty, sets a new adapter; updateList then
				// passes that same list to the current adapter.
				initPromotionsWithOnlineLocation();
				if (mPa != null && mYPromotionAndOnlineLocations != null) {
        			mPa.updateList(mYPromotionAndOnlineLocations);
				}

				// The visit is written to the database before the sync is started below.
				db.addActivityOffline(ao);
				db.close();
				
				AnimationHelper.showZaldatiaBubble(mMainActivity, Uri.parse(prol.getWebLink()), prol.getZaldatia());
				
				Helper.syncOfflineActivitiesWithServer(mMainActivity);
        	} else {
        		Helper.showMessage(mMainActivity, getResources().getString(R.string.onlinelocation_offline), "warn");
        	}
		}

    	/**
    	 * Called through the event bus after an offline sync. Only a sync that follows a click
    	 * requests the next online location; the flag is then cleared so later syncs do not.
    	 */
    	@Subscribe
    	public void syncOfflineActivitiesWithServerResponse(Integer activityid) {
    		if (onlinelocation_clicked) {
	    		ZaldatiaRequest.getInstance().getNextOnlineLocation(mMainActivity, mMainActivity.getUserdata().getUserId(),
                   															   mMainActivity.getUserdata().getToken(),
                   															   mMainActivity.getLastLocation().getLatitude()+"",
                   															   mMainActivity.getLastLocation().getLongitude()+"",
                   															   Math.round(mMainActivity.getLastLocation().getAccuracy()));
	    		onlinelocation_clicked = false;
    		}
    	}
    	
    	@Subscribe
    	public void showNextOnlineLocationResponse(final YOnlineLocation ol) {
    		// Runs on the UI thread because it rebuilds the gallery's views.
    		mMainActivity.runOnUiThread(new Runnable() {
        		public void run() {
        			// Only a non-null location with error code 0 is shown; the flag is cleared in
        			// every case.
        			if (ol != null && ol.getErrorMessage()==0) {
			    		// Passing the received location shows it without reading the database.
			    		initPromotionsWithOnlineLocation(ol);
        				
        				if (mPa != null && mYPromotionAndOnlineLocations != null) {
		        			mPa.updateList(mYPromotionAndOnlineLocations);
        				}
        			}
    				
    				onlinelocation_clicked = false;
        		}
        	});
    	}

	/**
	 * Method to initialize the activity data at the dashboard fragment.
	 */
	public void initUserActivityData() {
		// One listener shared by all six counter views; each opens the activity list.
		View.OnClickListener showActivitiesListener = new View.OnClickListener() {
			public void onClick(View v) {
				mMainActivity.showActivities();
			}
		};
		
		tvActivitiesCheckin.setOnClickListener(showActivitiesListener);
		ivCheckin.setOnClickListener(showActivitiesListener);
		tvActivitiesScan.setOnClickListener(showActivitiesListener);
		ivScan.setOnClickListener(showActivitiesListener);
		tvActivitiesZaldatia.setOnClickListener(showActivitiesListener);
		ivZaldatia.setOnClickListener(showActivitiesListener);
		
		// Counts come from the activity summary when user data exists; otherwise each counter
		// shows 0.
		if (mMainActivity.existUserdata()) {
			tvActivitiesCheckin.setText(mMainActivity.getUserActivitySummary().getCurrentCheckins()+"");
			tvActivitiesScan.setText(mMainActivity.getUserActivitySummary().getCurrentProductScans()+"");
			// Shows current zaldatia minus cashed bonus; for example, 120 and 20 display "100".
			tvActivitiesZaldatia.setText((mMainActivity.getUserActivitySummary().getCurrentZaldatia()-mMainActivity.getUserActivitySummary().getCurrentBonusCashed())+"");
		} else {
			tvActivitiesCheckin.setText("0");
			tvActivitiesScan.setText("0");
			tvActivitiesZaldatia.setText("0");
		}
	}

    /**
     * Loads the stored rewards into mYRewards, which initRobot uses, so this must run first.
     */
    private void initRewards() {
        Log.d(TAG, "initRewards");

        DBControl db = DBControl.getInstance(mMainActivity);
        db.open();
        mYRewards = db.getRewards();
        db.close();
    }
	
	/*
	 * if we have an internet connection, there is no userdata object and a userid and token are stored in the preferences,
	 * try to log in with them on the server (migration)
	 */
	private void checkMigration() {
	    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mMainActivity);
	    processMigration = false;
	    
	    // Runs only when the device is online and no user data exists. The defaults 0 and null
	    // mean no id or token was saved.
	    if (Helper.isDeviceOnline(mMainActivity) && !mMainActivity.existUserdata()) {
        	int storedUserId = preferences.getInt("yUserId", 0);
        	String storedUserToken = preferences.getString("yToken", null);
        	
        	Log.d(TAG, "yUserId -> " + storedUserId);
            // Logs only whether the token is set, never its value.
            Log.d(TAG, "yToken -> " + (storedUserToken != null ? "set" : "null"));
        	
        	if (storedUserId != 0 && storedUserToken != null) {
        		progress = new ProgressDialog(mMainActivity);
    			progress.setCancelable(true);
    			progress.show();
    			// Set after show, so the custom layout replaces the dialog's default content.
    			progress.setContentView(R.layout.loading_login);
    			
        		// Set before the request is sent, so both response handlers act on its answers.
        		processMigration = true;
        		
        		// try to get userdata from server and check if migration is okay
            	ZaldatiaRequest.getInstance().getUserDataForMigrationLogin(mMainActivity, storedUserId, storedUserToken);
        	}
	    }
	}
	
	/*
	 * handles the server response to the migration login requested in checkMigration()
	 */
	@Subscribe public void workOnMigrationLogin(final YUserData userData) {
		// Acts only while a migration is in progress. On success the dialog stays open for the
		// summary handler to close. On failure it is closed and the login screen opens. Either way
		// the stored id and token are removed afterwards, so later resumes find no credentials to
		// try.
		mMainActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			if (processMigration) {
    				if (userData != null) {
    					Log.d(TAG, "ERRORMESSAGE -> " + userData.getErrorMessage());
    					
    					if (userData.getErrorMessage() == 0) {
	    					// set userdata
    						mMainActivity.editDrawerContent(userData);

                            // if migration was successful, userData != null
	    					// and userData.getErrorMessage() == 0
	    					mMainActivity.initUserData(userData);
	
		            		// get activities
		            		// get locations near current location
	    					Log.d(TAG, "VARS -> " + mMainActivity + " / " + mMainActivity.getLastLocation().getLatitude() + " / " + mMainActivity.getLastLocation().getLongitude() + " / " + userData.getUserId());
	    					
	    					// get locations
	    					ZaldatiaRequest.getInstance().getLocationList(mMainActivity, 0, 100,
	    																   mMainActivity.getLastLocation().getLatitude()+"",
	    																   mMainActivity.getLastLocation().getLongitude()+"",
	    																   userData != null && userData.getUserId() != -1 ? userData.getUserId() : 0);
	
	    					// userActivites
	    					ZaldatiaRequest.getInstance().getActivities(mMainActivity, Helper.getTimestamp(), userData.getUserId(), userData.getToken(), 0);
	    					
	    					// sync offline activities
	            			Helper.syncOfflineActivitiesWithServer(mMainActivity);
    					} else {
		    				if (progress != null && progress.isShowing()) {
								progress.dismiss();
							}
		    				Helper.showMessage(mMainActivity, getResources().getString(R.string.login_immigration_failed), "warn");
		    				mMainActivity.showLogin();
		    			}
    				} else {
	    				if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
	    				Helper.showMessage(mMainActivity, getResources().getString(R.string.login_immigration_failed), "warn");
	    				mMainActivity.showLogin();
	    			}
					
					// remove userid and token from shared preferences
					try {
						// commit writes the removal synchronously before the handler returns.
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mMainActivity);
					    SharedPreferences.Editor editor = preferences.edit();
					    editor.remove("yUserId");
					    editor.remove("yToken");
					    editor.commit();
					} catch (Exception ignore) {

					}
    			}
        	}
    	});
	}
	
	/**
	 * Finishes a successful migration: it stores the summary, opens the account screen and closes
	 * the login dialog.
	 */
	@Subscribe public void showActivitySummaryAfterMigration(final YActivitySummary summary) {
		mMainActivity.runOnUiThread(new Runnable() {
    		public void run() {
				// process migration
    			// once, while the login's dialog is open: a sync's summary may follow the login's
    			if (processMigration && summary != null && progress != null && progress.isShowing()) {
    				mMainActivity.initActivitySummary(summary);
            		mMainActivity.showUserAccount();
            		
            		if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
            		Helper.showMessage(mMainActivity, getResources().getString(R.string.login_success));
    			}
        	}
    	});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Registered before initDashboard and checkMigration run, so the answers to requests they
		// send can reach the handlers here.
		EventBus.getInstance().register(this);
		// Clears a click left from before a pause, since its sync response could not be received
		// while this fragment was unregistered.
		onlinelocation_clicked = false;
		
    	initDashboard();
    	checkMigration();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// From here until the next resume, bus events are not delivered to this fragment.
		EventBus.getInstance().unregister(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The cast assumes the host is MainActivity; any other activity makes it throw a
		// ClassCastException.
		mMainActivity = (MainActivity)activity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unbind the view to free some memory
		ButterKnife.unbind(this);
	}
}
