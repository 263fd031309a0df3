/*
 * Shows stored locations in a grid inside the parent fragment's sliding panel. It is one shared
 * instance whose list, adapter and root view are static and so survive when the view is recreated.
 * The parent pushes new lists through refreshList, and onCreateView reuses the root view, hands
 * the grid to the panel as its scroll view, and attaches an adapter when a list is already held.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.adapter.LocationListAdapter;
import com.zaldatia.obj.YLocation;
import com.zaldatia.util.Helper;
import com.zaldatia.util.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class LocationListFragment extends Fragment {
    private static final String TAG = LocationListFragment.class.getSimpleName();
    private static LocationListFragment sInstance;

    /**
     * These static fields are shared by every instance; they keep the last accepted list and its
     * adapter until they are replaced.
     */
    private static ArrayList<YLocation> mYLocations;
    private static LocationListAdapter mLla;
    private static View sView;

    @Bind(R.id.locationList)
    GridView lvLocationList;
    private MainActivity mMainActivity;

    public LocationListFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the same instance on every call, creating it on the first.
     */
    public static LocationListFragment getInstance() {
        if(sInstance == null) {
            sInstance = new LocationListFragment();
        }
        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared view is detached from its old parent before it is reused.
        if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
        }
        try {
            sView = inflater.inflate(R.layout.fragment_location_list, container, false);
        }
        catch (InflateException e) {
            e.printStackTrace();
        }

        ButterKnife.bind(this, sView);

        // The parent fragment's view must already exist and contain sliding_layout, or this lookup
        // fails.
        SlidingUpPanelLayout slidingUpPanelLayout = ButterKnife.findById(getParentFragment().getView(), R.id.sliding_layout);
        slidingUpPanelLayout.setScrollView(lvLocationList);

        addLocations(mMainActivity);

        Helper.trackView(mMainActivity, getString(R.string.screen_locationlist));
        Helper.trackAdjustEvent("olh74d");

        return sView;
    }

    /**
     * Attaches a new adapter only when more than one location is held; if the grid is not bound,
     * the adapter is kept and attached by the next call after the view is bound.
     */
    public void addLocations(Activity ctx) {
        if (mYLocations != null && mYLocations.size() > 1) {
            mLla = new LocationListAdapter(ctx, mYLocations);
            if (lvLocationList != null)
                lvLocationList.setAdapter(mLla);
        }
    }

    /**
     * A list of one or no items is ignored and the previous content stays. For example, passing a
     * single location changes nothing. Otherwise the existing adapter is updated in place, or one
     * is created.
     */
    public void refreshList(Activity ctx, ArrayList<YLocation> ylocations) {
        if (ylocations != null && ylocations.size() > 1) {
            mYLocations = ylocations;
            if (mLla != null) {
                mLla.updateLocationList(ylocations);
            }
            else {
                addLocations(ctx);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls back to the top on each resume; a failure is only logged.
        try {
            if (lvLocationList != null) {
                lvLocationList.smoothScrollToPositionFromTop(0, 0);
                Log.d(TAG, "onResume Scroll");
            }
        }
        catch (Exception ex) {
            Log.d(TAG, "onResume Scroll Error::lvLocationList -> " + lvLocationList);
        }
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
}
