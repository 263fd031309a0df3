/*
 * Shows a scrolling text log with the host's last known position above it. onCreateView inflates a
 * static view, binds the fields and starts the log with a waiting line. Each later
 * initContent(String) call refreshes the position, appends one entry and scrolls to the bottom.
 * The log buffer exists only while the view does: onDestroyView empties it and drops it.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;

public class AdminBeaconLogFragment extends Fragment {
	
	private static AdminBeaconLogFragment sInstance;
	private static final String TAG = AdminBeaconLogFragment.class.getSimpleName();
	
    private MainActivity mMainActivity;
	
	private static View sView;
    
	@Bind(R.id.admin_beaconlog_position) TextView tvPosition;
	@Bind(R.id.admin_beaconlog_content) TextView tvContent;
	@Bind(R.id.admin_beaconlog_scrollview) ScrollView svContent;
	
    public static AdminBeaconLogFragment getInstance() {
		if (sInstance == null) {
			sInstance = new AdminBeaconLogFragment();
        }
		return sInstance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
        }
        try {
            sView = inflater.inflate(R.layout.fragment_admin_beaconlog, container, false);
        } catch (InflateException e) {}
        
        ButterKnife.bind(this, sView);
        
        initContent();
        
    	return sView;
    }

    /**
     * Null before the first onCreateView and after onDestroyView; initContent(String) requires it
     * to be set.
     */
    StringBuffer content;
	private void initContent() {
		
		content = new StringBuffer();
		initContent("Warte auf erkannte Beacons...");
		
	}
	
	/**
	 * Update own Bluetooth Beacon Log
	 */
	public void initContent(String newLog) {
		
		// The position text keeps its last value while the host has no last location.
		if (mMainActivity.getLastLocation()!=null) {
			tvPosition.setText("Latitude -> " + mMainActivity.getLastLocation().getLatitude() + 
							 "\nLongitude -> " + mMainActivity.getLastLocation().getLongitude() +
							 "\nAccuracy -> " + mMainActivity.getLastLocation().getAccuracy());
		}
		
		// Once the log holds more than 2000 characters it is wiped and restarted with a reset
		// notice. At 2001 characters, the next call leaves just the notice and the new entry.
		// Otherwise entries are separated by newlines.
		if (content.length()>2000) {
			content.setLength(0);
			content.append("Reset: Mehr als 2000 Zeichen!\n");
		} else if (content.length() > 0) {
			content.append("\n");
		}
		content.append(newLog);
		
		tvContent.setText(content.toString());
		
		// Scrolling waits 100 ms so that the new text is laid out first; the null check covers the
		// fields having been unbound in the meantime.
		svContent.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (svContent != null) {
					svContent.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}
        }, 100);
		
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity) activity;  
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (content != null) {
			content.setLength(0);
			content = null;
		}
		ButterKnife.unbind(this);
	}
	
}
