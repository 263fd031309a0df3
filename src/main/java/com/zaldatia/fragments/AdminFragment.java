/*
 * Admin screen with two actions: logging out after a confirmation dialog, and opening the beacon
 * log. onCreateView reuses a static view, binds both text views, wires their clicks in
 * initOverview and reports the screen to tracking. Logout removes the stored user data, activity
 * summary, activities and user variables from the database. It then gives MainActivity new empty
 * objects in their place and shows the dashboard.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.obj.YUserData;
import com.zaldatia.obj.YUserVars;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.Helper;

public class AdminFragment extends Fragment {
	
	private static AdminFragment sInstance;
	private static final String TAG = AdminFragment.class.getSimpleName();
	
    private MainActivity mMainActivity;
	
	private static View sView;
    
	@Bind(R.id.admin_logout) TextView tvLogout;
	@Bind(R.id.admin_beaconlog) TextView tvBeaconLog;
	
    public static AdminFragment getInstance() {
		if (sInstance == null) {
			sInstance = new AdminFragment();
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
            sView = inflater.inflate(R.layout.fragment_admin, container, false);
        } catch (InflateException e) {}
        
        ButterKnife.bind(this, sView);
        
        initOverview();
        
        Helper.trackView(mMainActivity, getString(R.string.screen_admin));
        // Also sends an event to Helper's tracking under this fixed token each time the view is
        // created.
        Helper.trackAdjustEvent("40963s");
        
    	return sView;
    }

	private void initOverview() {
		
		tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The No button only dismisses the dialog; all clearing happens in the Yes
            	// handler.
            	new AlertDialog.Builder(mMainActivity)
				.setIcon(R.drawable.icon)
				.setTitle("Ausloggen?")
				.setMessage("Möchtest du dich wirklich ausloggen?")
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The database is cleared and closed before MainActivity's fields are
						// replaced, so neither the stored rows nor the in-memory objects of the
						// old user remain.
						DBControl db = DBControl.getInstance(mMainActivity);
				        db.open();
				        
				        db.deleteUserData();
				        db.removeActivitySummary();
				        db.removeActivities();
				        db.removeUserVars();
				        
				        db.close();
				        
				        mMainActivity.setUserdata(new YUserData());
				        mMainActivity.setUserActivitySummary(new YActivitySummary());
				        mMainActivity.setUserVars(new YUserVars());
				        
				        // The drawer is updated with null after the reset, and the dashboard then
				        // replaces this screen.
				        mMainActivity.editDrawerContent(null);
				        mMainActivity.showDashboard();
				        
				        Toast.makeText(mMainActivity, "erfolgreich ausgeloggt", Toast.LENGTH_SHORT).show();
					}
				}).create().show();
            }
        });
		
		tvBeaconLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Navigation is left to MainActivity, which opens the beacon log fragment.
            	mMainActivity.showAdminBeaconLog();
            }
        });
		
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast fail.
        mMainActivity = (MainActivity) activity;  
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}
	
}
