/*
 * Hosts a map and a sliding panel that shows either a list of stored locations or one location's
 * details, as a single shared instance that also reuses one static root view. Locations come from
 * the local database, 30 at a time, get their distances recomputed against the user's position,
 * and are reloaded online or from stored data when the user moves far enough or a reload is
 * forced. showResult, registered on the event bus only while resumed, reloads from the database
 * when it is told locations were updated. Between onPause and onResume, list and details
 * transactions are not committed but flagged and replayed on resume. The arguments bundle carries
 * the location whose details should show: showing details stores it and showing the list clears
 * it.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YLocation;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaDataWorker;
import com.zaldatia.util.ZaldatiaRequest;
import com.zaldatia.util.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LocationAndMapFragment extends Fragment {
    private static final String TAG = LocationAndMapFragment.class.getSimpleName();
    /**
     * Arguments key for the location whose details should be shown; a null value there means the
     * list is shown instead.
     */
    public static final String YLOCATION_FOR_DETAILS_FROM_PARENT = "mYLocationForDetails_from_parent";

    /**
     * Shared instance handed out by getInstance, so arguments and cached fields persist across
     * uses.
     */
    private static LocationAndMapFragment sInstance;
    /**
     * Root view kept across onCreateView calls and reused when inflation fails.
     */
    private static View sLocationMapView;

    /**
     * Bound in onCreateView and nulled in onDestroyView, which is why the isSlidingPanel checks
     * test for null.
     */
    @Bind(R.id.sliding_layout)
    SlidingUpPanelLayout slidingPanel;

    /**
     * Baseline position for the reload-distance check; it is set on the first load, on each forced
     * reload, or on the first update when none exists.
     */
    private Location mLastUpdatedLocation;
    private MainActivity mMainActivity;
    private ArrayList<YLocation> mYLocations;
    private YLocation mYLocationForDetails;
    private GoogleMapFragment mMapFragment;
    private LocationListFragment mLocationListFragment;
    private LocationDetailsFragment mLocationDetailsFragment;
    private ProgressDialog progress;

    /**
     * Set in onPause and cleared in onResume; while true, fragment transactions are only recorded
     * in the two pending flags below.
     */
    private boolean mIsStateAlreadySaved = false;
    private boolean mPendingShowLocationDetails = false;
    private boolean mPendingShowLocationList = false;

    public LocationAndMapFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the instance on the first call only; every call writes yLocationForDetails, which
     * may be null, into the arguments, creating the bundle when there is none.
     */
    public static LocationAndMapFragment getInstance(YLocation yLocationForDetails) {
        if(sInstance == null) {
            sInstance = new LocationAndMapFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(YLOCATION_FOR_DETAILS_FROM_PARENT, yLocationForDetails);
            sInstance.setArguments(bundle);
        }
        else {
            if(sInstance.getArguments() != null) {
                sInstance.getArguments().putSerializable(YLOCATION_FOR_DETAILS_FROM_PARENT, yLocationForDetails);
            }
            else {
                Bundle bundle = new Bundle();
                bundle.putSerializable(YLOCATION_FOR_DETAILS_FROM_PARENT, yLocationForDetails);
                sInstance.setArguments(bundle);
            }
        }
        return sInstance;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view cannot be added to a second parent, so the reused view is first detached from its
        // old container.
        if (sLocationMapView != null) {
            ViewGroup parent = (ViewGroup) sLocationMapView.getParent();
            if (parent != null) parent.removeView(sLocationMapView);
        }
        try {
            // If inflation throws, the catch below leaves the previous static view in place and
            // that view is bound and returned.
            sLocationMapView = inflater.inflate(R.layout.fragment_location_and_map, container, false);
        }
        catch (InflateException e) {
            /* map is already there, just return view as it is */
        }

        ButterKnife.bind(this, sLocationMapView);
        // mMainActivity is set in onAttach, which therefore must have run before the view is
        // created.
        setupLocations(mMainActivity.getLastLocation());
        return sLocationMapView;
    }

    /**
     * Reads the details location from the arguments, fills or updates the location list, then
     * shows details or the list, and finally sets up the map, so the map sees the list loaded
     * here.
     */
    public void setupLocations(Location l) {
        try {
            // A missing arguments bundle makes this throw, which the catch turns into null,
            // meaning the list is shown.
            mYLocationForDetails = (YLocation) getArguments().getSerializable(YLOCATION_FOR_DETAILS_FROM_PARENT);
        }
        catch (Exception ex) {
            mYLocationForDetails = null;
        }

        // On the first load, the locations are read from the database without a distance check,
        // and l becomes the baseline even if it is null.
        if (mYLocations == null || mYLocations.size() == 0) {
            DBControl db = DBControl.getInstance(mMainActivity);
            db.open();
            mYLocations = db.getLocations(30);
            db.close();
            mLastUpdatedLocation = l;
        }
        else {
            updateLocations(l);
        }

        // A stored details location wins over the list.
        if(mYLocationForDetails != null) {
            showLocationDetails(mYLocationForDetails);
        }
        else {
            showLocationList();
        }

        setupMap();
    }

    /**
     * location must not be null. A server reload happens only after moving farther than the refresh
     * distance plus the fix's accuracy radius. For example, a refresh distance of 500 and an
     * accuracy of 40 need more than 540 m. Otherwise distances are recomputed locally, and only
     * for fixes whose rounded accuracy is under 65 m.
     */
    public void updateLocations(Location location) {
        // Distances are rounded before comparing: with a refresh distance of 500 and an accuracy
        // of 40, a move of 540.4 m rounds to 540 and does not trigger a reload, while 540.6 m
        // rounds to 541 and does. Without a baseline, this check is skipped and the baseline is
        // set below.
        if (mLastUpdatedLocation != null && Math.round(location.distanceTo(mLastUpdatedLocation)) > (mMainActivity.getConfig().getRefreshDistance() + location.getAccuracy())) {
            forceToUpdateLocations(location);
        }
        else {
            if (location != null && mLastUpdatedLocation == null) {
                mLastUpdatedLocation = location;
            }
            // Math.round rounds halves up, so an accuracy of 64.5 becomes 65 and the recomputation
            // is skipped.
            if (mYLocations != null && mYLocations.size() > 0 && (Math.round(location.getAccuracy()) < 65)) {
                // distanceBetween writes the distance in meters to results[0], and bearings to
                // later slots when the array is long enough.
                float[] results = new float[5];
                for (YLocation l : mYLocations) {
                    // Coordinates are stored as strings and parsed for each location; a
                    // non-numeric value makes parseDouble throw NumberFormatException.
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(), Double.parseDouble(l.getLatitude()), Double.parseDouble(l.getLongitude()), results);
                    l.setDistance(Math.round(results[0]));
                }

                // The list is refreshed only while it is visible; otherwise the new distances show
                // when showLocationList next refreshes it.
                if(mYLocations.size() > 0 && mLocationListFragment != null && mLocationListFragment.isVisible()) {
                    mLocationListFragment.refreshList(mMainActivity, mYLocations);
                }
            }
        }
    }

    /**
     * Shows a cancelable loading dialog, then reloads as forceToUpdateLocations(null) does: online
     * around the activity's last location, offline around the last baseline. The dialog is
     * dismissed in the offline branch or in showResult.
     */
    public void forceToUpdateLocations() {
        // The dialog can be cancelled by the user. Both the offline branch and showResult dismiss
        // it only if it is still showing.
        progress = new ProgressDialog(mMainActivity);
        progress.setCancelable(true);
        progress.show();
        // The dialog's default content is replaced by the loading layout after it is shown.
        progress.setContentView(R.layout.loading_locationlist);
        // Passing null makes the online branch use the activity's last location as the baseline.
        forceToUpdateLocations(null);
    }

    /**
     * Online, a null l means the activity's last location is used, and only the server request is
     * made here; the list, map and dialog are left as they are. Offline, stored data is updated and
     * reloaded at once.
     */
    public void forceToUpdateLocations(Location l) {
        Log.d(TAG, "forceToUpdateLocations");
        if (Helper.isDeviceOnline(mMainActivity)) {
            if (l != null) {
                mLastUpdatedLocation = l;
            }
            else {
                mLastUpdatedLocation = mMainActivity.getLastLocation();
            }

            // The request is sent around the new baseline. A user id of -1 is sent as 0.
            ZaldatiaRequest.getInstance().getLocationList(mMainActivity, 0, 100, "" + mLastUpdatedLocation.getLatitude(), "" + mLastUpdatedLocation.getLongitude(),
                    (mMainActivity.getUserdata().getUserId() != -1) ? mMainActivity.getUserdata().getUserId() : 0);
        }
        else {
            // Offline, a given l becomes the new baseline as well; without one,
            // mLastUpdatedLocation is used as it stands.
            if (l != null) {
                mLastUpdatedLocation = l;
            }
            // Stored data is updated around the baseline before the 30 locations are read back, so
            // the list reflects the new position.
            ZaldatiaDataWorker.getInstance().updateExistingLocationData(mMainActivity, mLastUpdatedLocation.getLatitude(), mLastUpdatedLocation.getLongitude());

            DBControl db = DBControl.getInstance(mMainActivity);
            db.open();
            mYLocations = db.getLocations(30);
            db.close();

            if (mLocationListFragment != null && mLocationListFragment.isVisible()) {
                mLocationListFragment.refreshList(mMainActivity, mYLocations);
            }
            // The map is re-pinned around the new baseline with the reloaded list.
            if(mMapFragment != null) {
                mMapFragment.setLocationAndPins(mLastUpdatedLocation, mYLocations);
            }
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    @Subscribe
    public void showResult(Boolean locationUpdated) {
        Log.d(TAG, "locationUpdated -> " + locationUpdated);
        // The event may be delivered off the main thread, and views and dialogs must be touched on
        // the UI thread; runOnUiThread runs the block at once when already on it.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (locationUpdated) {
                    /* refresh the existing location list */
                    DBControl db = DBControl.getInstance(mMainActivity);
                    db.open();
                    mYLocations = db.getLocations(30);
                    db.close();

                    if (mLocationListFragment != null && mLocationListFragment.isVisible()) {
                        mLocationListFragment.refreshList(mMainActivity, mYLocations);
                    }
                    mMapFragment.setLocationAndPins(mLastUpdatedLocation, mYLocations);

                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
                else {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            }
        });
    }

     /*
    setupMap() creates a map fragment if not already present and
    puts it into the map container.
     */

    public void setupMap() {
        // The map fragment is found by the tag "GoogleMap" in the child manager; when it is
        // missing or hidden, the shared GoogleMapFragment instance is put into the container
        // again.
        mMapFragment = (GoogleMapFragment) getChildFragmentManager().findFragmentByTag("GoogleMap");
        if (mMapFragment == null || !mMapFragment.isVisible()) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            if (mMapFragment == null) {
                mMapFragment = GoogleMapFragment.getInstance();
            }

            // Once the map reports it is created, it is pinned with the activity's last location,
            // not with the fragment's baseline.
            GoogleMapFragment.MapViewCreatedListener mapViewCreatedListener = new GoogleMapFragment.MapViewCreatedListener() {
                @Override
                public void onGoogleMapCreated() {
                    Log.d(GoogleMapFragment.class.getSimpleName(), "mapViewCreatedListener");
                    mMapFragment.setLocationAndPins(mMainActivity.getLastLocation(), mYLocations);
                }
            };
            // The listener is assigned before the commit so that it is already in place when the
            // queued transaction runs.
            mMapFragment.mapViewCreatedListener = mapViewCreatedListener;
            ft.replace(R.id.googlemapContainer, mMapFragment, "GoogleMap")
                    .commit();
        }
    }

    public void showLocationList() {
        // The activity is told the current pane is "LocList" even when the transaction is deferred
        // below.
        mLocationListFragment = LocationListFragment.getInstance();
        mMainActivity.setCurrentFragment("LocList");
        // A commit after the state is saved throws IllegalStateException, so the transaction is
        // flagged for onResume instead.
        if (mIsStateAlreadySaved) {
            mPendingShowLocationList = true;
        }
        else {
            try {
                if (!mLocationListFragment.isVisible()) {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
                    ft.replace(R.id.slidingContainer, mLocationListFragment, "LocList")
                            .commit();
                }
                // An empty cache is filled from the database so that the list never gets refreshed
                // with nothing.
                if (mYLocations == null || mYLocations.size() == 0) {
                    DBControl db = DBControl.getInstance(mMainActivity);
                    db.open();
                    mYLocations = db.getLocations(30);
                    db.close();
                }
                mLocationListFragment.refreshList(mMainActivity, mYLocations);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if(getArguments() != null) {
            // Clearing the details location makes the next setupLocations and any pending replay
            // show the list again.
            getArguments().putSerializable(YLOCATION_FOR_DETAILS_FROM_PARENT, null);
        }
    }

    public void showLocationDetails(YLocation yLocation) {
        showLocationDetails(yLocation, false);
    }

    /**
     * Like showLocationList but for one location: if the details fragment is already visible, it
     * reloads its location instead of being replaced. The location is stored in the arguments so
     * that resume and setupLocations reopen it. If setupMap is true, the map is rebuilt first, and
     * the map is then moved to the location.
     */
    public void showLocationDetails(YLocation yLocation, boolean setupMap) {
        mLocationDetailsFragment = LocationDetailsFragment.getInstance(yLocation);
        mMainActivity.setCurrentFragment("LocDetails");
        if (mIsStateAlreadySaved) {
            mPendingShowLocationDetails = true;
        }
        else {
            try {
                if (!mLocationDetailsFragment.isVisible()) {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
                    ft.replace(R.id.slidingContainer, mLocationDetailsFragment, "LocDetails")
                            .commit();
                }
                else {
                    mLocationDetailsFragment.loadLocation();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if(getArguments() != null) {
            getArguments().putSerializable(YLOCATION_FOR_DETAILS_FROM_PARENT, yLocation);
        }

        // The map is moved even when the pane transaction was deferred.
        if(setupMap) {
            setupMap();
        }
        if (mMapFragment != null) {
            mMapFragment.goToLocation(yLocation);
        }
    }

    /**
     * Called on each resume, so slidingPanel must already be bound. The panel starts anchored,
     * collapsing it zooms the map out and anchoring it zooms it in; the other callbacks do
     * nothing.
     */
    private void initSlidingPanel() {
        slidingPanel.setCoveredFadeColor(Color.TRANSPARENT);
        slidingPanel.setEnableDragViewTouchEvents(true);
        slidingPanel.setAnchorPoint(0.65f);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        slidingPanel.setViewPagerResId(R.id.view_pager);
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelExpanded(View panel) {
                //do nothing
            }

            @Override
            public void onPanelCollapsed(View panel) {
                //set map zoom out
                mMapFragment.zoomOut();
            }

            @Override
            public void onPanelAnchored(View panel) {
                //set map zoom in
                mMapFragment.zoomIn();
            }

            @Override
            public void onPanelHidden(View view) {

            }
        });
    }

    /**
     * Each of these state checks returns false while the panel is unbound, before the view is
     * created or after it is destroyed.
     */
    public boolean isSlidingPanelExpanded() {
        return slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    public boolean isSlidingPanelCollapsed() {
        return slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    public boolean isSlidingPanelAnchored() {
        return slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED;
    }

    public boolean isSlidingPanelHidden() {
        return slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN;
    }

    @Override
    public void onResume() {
        super.onResume();

        initSlidingPanel();
        setupLocations(mMainActivity.getLastLocation());
        EventBus.getInstance().register(this);

        // This must be cleared before the replay, or the replayed transaction would be deferred
        // again.
        mIsStateAlreadySaved = false;

        if (mPendingShowLocationDetails || mPendingShowLocationList) {
            mPendingShowLocationDetails = false;
            mPendingShowLocationList = false;
            /*
            consume the pending details or list transaction
             */
            if(mYLocationForDetails != null) {
                showLocationDetails(mYLocationForDetails);
            }
            else {
                showLocationList();
            }
        }

        // While the list is shown, distances are updated once more with the activity's last
        // location.
        if(mYLocationForDetails == null && mLocationListFragment != null) {
            updateLocations(mMainActivity.getLastLocation());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);

        mIsStateAlreadySaved = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
