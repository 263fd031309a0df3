package com.zaldatia.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.adapter.FeedAdapter;
import com.zaldatia.obj.YLookbook;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;

import java.util.ArrayList;

/**
 * List fragment showing the lookbooks stored in the local database. One instance is shared through
 * getInstance, and its root view is kept in a static field across view recreations.
 */
public class FeedFragment extends ListFragment {
    @Bind(android.R.id.list)
    ListView lvFeedList;
    // Log
    private static final String TAG = FeedFragment.class.getSimpleName();
    // Singleton
    private static FeedFragment sInstance = null;
    // The view
    private static View sView = null;
    // Main activity
    private MainActivity mMainActivity;
    private FeedAdapter mFeedAdapter;
    private ArrayList<YLookbook> mLookbooks;


    /**
    * Singleton instance getter
    */
    public static FeedFragment getInstance() {
        // Created on the first call and reused afterwards, so instance fields such as mFeedAdapter
        // survive between shows of the screen.
        if(sInstance == null) {sInstance = new FeedFragment();}
        return sInstance;
    }


    @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view
        if(sView != null) {
            // The previous root view may still sit in an old parent. Detach it before a new one
            // takes its place in the static field.
            ViewGroup parent = (ViewGroup) sView.getParent();
            if(parent != null) {parent.removeView(sView);}
        }
        try {sView = inflater.inflate(R.layout.fragment_feed, container, false);} catch (InflateException ex) {}
        // Binding has to follow inflation, because lvFeedList is looked up inside sView.
        ButterKnife.bind(this, sView);

        // Read feed from SQL and generate ListFragment
        initFeed();

        // Screen tracking
        Helper.trackView(mMainActivity, getString(R.string.screen_feed));

        return sView;
    }


    /**
     * Loads the lookbooks and closes the database in finally, even when the query throws. An empty
     * result leaves the adapter and its rows unchanged.
     */
    private void initFeed() {
        // Read feed from SQL
        DBControl db = DBControl.getInstance(mMainActivity);
        db.open();
        try {
            mLookbooks = db.getLookbooksWithItems(-1);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        // Generate ListFragment
        if(mLookbooks.size() > 0) {
            // On later view creations the existing adapter is refilled instead of replaced, so the
            // list keeps one adapter instance.
            if(mFeedAdapter != null) {
                // Update adapter with new items
                mFeedAdapter.clear();
                mFeedAdapter.addAll(mLookbooks);
                mFeedAdapter.notifyDataSetChanged();
            } else {
                // Set adapter initially
                mFeedAdapter = new FeedAdapter(mMainActivity, mLookbooks);
                setListAdapter(mFeedAdapter);
            }
        }
    }




    @Override public void onResume() {
        super.onResume();
        // Registered only while resumed. This must stay paired with the unregister in onPause.
        EventBus.getInstance().register(this);
    }


    @Override public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }


    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Host must be a MainActivity, otherwise this throws ClassCastException. initFeed depends
        // on this field, which is set before onCreateView runs.
        mMainActivity = (MainActivity) activity;
    }


    @Override public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
