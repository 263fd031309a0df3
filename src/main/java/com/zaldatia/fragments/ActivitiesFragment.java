/*
 * Shows the user's activities from the local database as a list, with check-in, scan and zaldatia
 * counters above it. onCreateView inflates the screen into a static view, binds the fields with
 * ButterKnife and then calls initActivities. initActivities picks one of three states: no user
 * data (offline entries only, zero counters, register buttons), no entries at all, or stored plus
 * offline activities with counters taken from the summary that MainActivity holds. While resumed,
 * the fragment is on the event bus: an Integer event reloads the list and a summary event
 * refreshes the counters, both on the UI thread. onAttach must run first, since these methods
 * reach the host through mMainActivity.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.adapter.ActivityListAdapter;
import com.zaldatia.obj.YActivity;
import com.zaldatia.obj.YActivityOffline;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;

import java.util.ArrayList;

/**
 * Lists the user's activities below three counters (check-ins, scans, zaldatia). One shared instance
 * and its view are kept in static fields.
 */
public class ActivitiesFragment extends ListFragment {
	
	/**
	 * Created on the first getInstance call and returned unchanged afterwards, so fields such as
	 * the adapter persist across showings of the screen.
	 */
	private static ActivitiesFragment sInstance;
	private static final String TAG = ActivitiesFragment.class.getSimpleName();
	
    /**
     * Set in onAttach; onCreateView, initActivities and both event handlers read it without a null
     * check.
     */
    private MainActivity mMainActivity;
	/**
	 * Created on the first non-empty load; after that, loads only clear and refill it, and
	 * setListAdapter is not called again.
	 */
	ActivityListAdapter mAla;
	
	/**
	 * Static, so the last inflated view outlives a single view cycle; onCreateView detaches it
	 * from its old parent before inflating a new one in its place.
	 */
	private static View sView;
    
    /**
     * Offline entries go in at index 0 in ascending order, so they end up ahead of the stored
     * ones, newest first: offline A, B, C become C, B, A, followed by the database rows.
     */
    private ArrayList<YActivity> mYActivities;
	
    @Bind(android.R.id.list) ListView	lvActivityList;
    @Bind(R.id.activities_header) TextView tvActivitiesHeader;
    @Bind(R.id.activities_checkin) TextView tvCheckin;
    @Bind(R.id.activities_scan) TextView tvScan;
    @Bind(R.id.activities_zaldatia) TextView tvZaldatia;
    
    @Bind(R.id.activities_checkin_image) ImageView ivCheckin;
    @Bind(R.id.activities_scan_image) ImageView ivScan;
    @Bind(R.id.activities_zaldatia_image) ImageView ivZaldatia;
	
    @Bind(R.id.no_activities_register) ViewGroup vgNoActivitiesRegister;
    
    public static ActivitiesFragment getInstance() {
		if (sInstance == null) {
			sInstance = new ActivitiesFragment();
        }
		return sInstance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The view from an earlier showing may still be attached to a container; it is removed
		// from there before sView is replaced.
		if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
        }
        try {
            sView = inflater.inflate(R.layout.fragment_activities, container, false);
        } catch (InflateException e) {}
        
        // Binding must come before initActivities, which writes to every bound view.
        ButterKnife.bind(this, sView);
        
        initActivities();
        
        Helper.trackView(mMainActivity, getString(R.string.screen_activities));
        
    	return sView;
    }

	/**
	 * The database is opened once for the whole method and closed only at the end, after the
	 * offline sync, so every branch reads through the same open handle.
	 */
	public void initActivities() {
		DBControl db = DBControl.getInstance(mMainActivity);
        db.open();
        
        // Without user data, the screen shows a not-registered header, the register widget and
        // only offline entries, with all three counters at 0.
        if (!mMainActivity.existUserdata()) {
        	tvActivitiesHeader.setText("Du bist noch nicht registriert bzw. angemeldet.");
        	
        	LayoutInflater inflater = (LayoutInflater)mMainActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            vgNoActivitiesRegister.setVisibility(View.VISIBLE);
        	vgNoActivitiesRegister.addView(inflater.inflate(R.layout.widget_register_buttons, null));
            
        	// Hides the widget's text, so only its two links stay; they are wired below to
        	// MainActivity's register and Facebook login screens.
        	ButterKnife.findById(sView, R.id.widget_register_text).setVisibility(View.GONE);
        	
        	ButterKnife.findById(sView, R.id.widgetLinkToEmailRegister).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainActivity.showRegister();
				}
			});

        	ButterKnife.findById(sView, R.id.widgetLinkToFacebookLogin).setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			mMainActivity.showFacebookLogin();
        		}
        	});
        	
        	// Each offline entry becomes a YActivity flagged offline with hold 0, inserted at the
        	// front as described for mYActivities.
        	ArrayList<YActivityOffline> aos = db.getActivitiesOffline("ASC");
            mYActivities = new ArrayList<YActivity>();
            
            for(YActivityOffline ao : aos) {
            	YActivity a = new YActivity();
                
            	a.setActivityType(ao.getType());
            	a.setPartnerId(ao.getPartnerid());
            	a.setLocationId(ao.getLocationid());
            	a.setLocationName(ao.getLocationName());
                a.setLogoIndex(ao.getLogoIndex());
                a.setZaldatia(ao.getZaldatia());
                a.setTimestamp(ao.getTimestamp());
                a.setHold(0);
                a.setIsOffline(1);

                mYActivities.add(0, a);
            }

            // set list adapter
    		if (mYActivities.size() > 0) {
    			if (mAla != null) {
    				mAla.clear();
    				mAla.addAll(mYActivities);
    	        	mAla.notifyDataSetChanged();
    			} else {
    				mAla = new ActivityListAdapter(mMainActivity, mYActivities);
    	        	setListAdapter(mAla);
    			}
    		}
        	
        	lvActivityList.setVisibility(View.VISIBLE);
        	
        	tvCheckin.setText("0");
        	tvScan.setText("0");
        	tvZaldatia.setText("0");
        } else {
        	
        	// A registered user with neither stored nor offline entries gets an empty-state
        	// header, a hidden list and zero counters; the register widget stays hidden.
        	if (db.getActivityCount()==0 && db.getActivityOfflineCount()==0) {
        		tvActivitiesHeader.setText("Noch keine Einträge vorhanden.");
            	lvActivityList.setVisibility(View.GONE);

            	tvCheckin.setText("0");
            	tvScan.setText("0");
            	tvZaldatia.setText("0");
            	
            	vgNoActivitiesRegister.setVisibility(View.GONE);
            	
        	} else {
        		tvActivitiesHeader.setText(getResources().getString(R.string.header_activities));
                lvActivityList.setVisibility(View.VISIBLE);
                vgNoActivitiesRegister.setVisibility(View.GONE);
        		
                // New Activities Adapter
                mYActivities = db.getActivities(50);
                
                ArrayList<YActivityOffline> aos = db.getActivitiesOffline("ASC");
                
                for(YActivityOffline ao : aos) {
                	YActivity a = new YActivity();
                    
                	a.setActivityType(ao.getType());
                	a.setPartnerId(ao.getPartnerid());
                	a.setLocationId(ao.getLocationid());
                	a.setLocationName(ao.getLocationName());
                    a.setLogoIndex(ao.getLogoIndex());
                    a.setZaldatia(ao.getZaldatia());
                    a.setTimestamp(ao.getTimestamp());
                    a.setHold(0);
                    a.setIsOffline(1);

                    mYActivities.add(0, a);
                }

                // set list adapter
        		if (mYActivities.size() > 0) {
        			if (mAla != null) {
        				mAla.clear();
        				mAla.addAll(mYActivities);
        	        	mAla.notifyDataSetChanged();
        			} else {
        				mAla = new ActivityListAdapter(mMainActivity, mYActivities);
        	        	setListAdapter(mAla);
        			}
        		}

        		// Each counter's text and its icon share one listener, so tapping either shows the
        		// same hint.
        		View.OnClickListener counterClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	Toast.makeText(mMainActivity, getResources().getString(R.string.activities_checkin), Toast.LENGTH_SHORT).show();
                    }
                };
                // Counter values come from the summary held by MainActivity, not from the list
                // just loaded.
                tvCheckin.setText(""+mMainActivity.getUserActivitySummary().getCurrentCheckins());
                tvCheckin.setOnClickListener(counterClickListener);
                ivCheckin.setOnClickListener(counterClickListener);
                
                counterClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	Toast.makeText(mMainActivity, getResources().getString(R.string.activities_scan), Toast.LENGTH_SHORT).show();
                    }
                };
                tvScan.setText(""+mMainActivity.getUserActivitySummary().getCurrentProductScans());
                tvScan.setOnClickListener(counterClickListener);
            	ivScan.setOnClickListener(counterClickListener);
                
                counterClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	
                    	// The message shows three figures: available = zaldatia - cashed bonus, on
                    	// hold, and available minus on hold. With 120 zaldatia, 20 cashed and 30 on
                    	// hold it shows 100, 30 and 70.
                    	if (mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold()>0) {
                    		Helper.showMessage(mMainActivity, String.format(getString(R.string.activities_zaldatia_onhold), 
                    											(mMainActivity.getUserActivitySummary().getCurrentZaldatia()-
                    												mMainActivity.getUserActivitySummary().getCurrentBonusCashed()),
                        										mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold(),
                        										(mMainActivity.getUserActivitySummary().getCurrentZaldatia()-
                                        							mMainActivity.getUserActivitySummary().getCurrentBonusCashed()-
                                        							mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold())));
                    	} else { 
                    		Helper.showMessage(mMainActivity, String.format(getString(R.string.activities_zaldatia_no_onhold), 
                    											(mMainActivity.getUserActivitySummary().getCurrentZaldatia()-
                        											mMainActivity.getUserActivitySummary().getCurrentBonusCashed())));
                    	}
                    }
                };
                // The counter shows zaldatia net of cashed bonus, so 120 - 20 = 100.
                tvZaldatia.setText(""+(mMainActivity.getUserActivitySummary().getCurrentZaldatia()-mMainActivity.getUserActivitySummary().getCurrentBonusCashed()));
                tvZaldatia.setOnClickListener(counterClickListener);
                ivZaldatia.setOnClickListener(counterClickListener);
        	}
        }
     	
    	// Reached from all three branches while the database is still open.
    	Helper.syncOfflineActivitiesWithServer(mMainActivity);
    	
     	db.close();
	}
	
	/**
	 * Reloads the activity list unless the id is -1
	 */
	@Subscribe
  	public void showResult(final Integer activityid) {
    	
        // The work is posted to the UI thread because it touches the adapter.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            	// An id of -1 skips the reload. Any other value rebuilds the list the same way
            	// initActivities does, stored entries then offline ones in front.
            	if (activityid!=-1) {
	                DBControl db = DBControl.getInstance(mMainActivity);
	                db.open();
	                
	            	mYActivities = db.getActivities(50);
	                
	                ArrayList<YActivityOffline> aos = db.getActivitiesOffline("ASC");
	                
	                for(YActivityOffline ao : aos) {
	                	YActivity a = new YActivity();
	                    
	                	a.setActivityType(ao.getType());
	                	a.setPartnerId(ao.getPartnerid());
	                	a.setLocationId(ao.getLocationid());
	                	a.setLocationName(ao.getLocationName());
	                    a.setLogoIndex(ao.getLogoIndex());
	                    a.setZaldatia(ao.getZaldatia());
	                    a.setTimestamp(ao.getTimestamp());
	                    a.setHold(0);
	                    a.setIsOffline(1);

	                    mYActivities.add(0, a);
	                }
	                
        			// No adapter is created here, so an event that arrives before the first
        			// non-empty load in initActivities changes nothing on screen.
        			if (mYActivities.size() > 0 && mAla != null) {
        				mAla.clear();
        				mAla.addAll(mYActivities);
        	        	mAla.notifyDataSetChanged();
        			}
        			
        			db.close();
            	}

            }
        });
    }
	
    /**
     * Updates the statistics above the list
     */
	@Subscribe
  	public void showResult(final YActivitySummary summary) {
    	
        // A null summary is ignored. Otherwise the counters use the same net-zaldatia rule as
        // initActivities.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (summary!=null) {
                    
            		tvCheckin.setText(""+summary.getCurrentCheckins());
                	tvScan.setText(""+summary.getCurrentProductScans());
                	tvZaldatia.setText(""+(summary.getCurrentZaldatia()-summary.getCurrentBonusCashed()));
                	
                	// Kept in MainActivity so that the next initActivities call shows these same
                	// figures.
                	mMainActivity.setUserActivitySummary(summary);
            	}
            }
        });
    }

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mMainActivity = (MainActivity) activity;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so events posted while the fragment is
		// paused never reach either showResult method.
		EventBus.getInstance().register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		EventBus.getInstance().unregister(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the bound fields are cleared; the static view is kept for the next onCreateView.
		ButterKnife.unbind(this);
	}
	
}
