/*
 * Shows the splash layout, starts database setup in the background and, when the device is online,
 * fires the config, promotion, reward and lookbook feed requests. A separate thread then waits up
 * to two seconds on its own monitor, and a touch-down notifies that same monitor so the wait ends
 * early. After the wait, unless the activity is already finishing, the thread opens MainActivity
 * with a slide transition and finishes the splash. The background task, the requests and the
 * thread all read the static context, so onCreate assigns it before starting any of them.
 */
package com.zaldatia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.zaldatia.R;
import com.zaldatia.util.DBHelper;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

import io.nlopez.smartlocation.SmartLocation;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate and read by InitDB and the splash thread instead of an
     * outer reference.
     */
    private static Context sContext = null;

    private Thread mSplashThread;



    // -----[  Private Classes  ]----- //
    // ================================



    private class InitDB extends AsyncTask<Object, Object, Object> {
        @Override
        protected String doInBackground(Object... params) {

            Log.d( TAG, "InitDB::executed" );
            // just create instance of db here to starter open/SQL upgrade process
            new DBHelper( sContext );
            return null;
        }
    }



    // -----[  Virtual Methods  ]----- //
    // ================================



    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_splash);

        // Must come before InitDB executes and the thread starts, since both read sContext rather
        // than this.
        sContext = this;

        // initialize database (async)
        new InitDB().execute();



        // When offline no request is sent, but the database task and the splash timer still run.
        if( Helper.isDeviceOnline( sContext ) ) {

            // get configuration
            ZaldatiaRequest.getInstance().getConfig(sContext);

            // get promotions
            ZaldatiaRequest.getInstance().getPromotionList(sContext);


            //get local rewards
            Location loc = null;
            // Any exception from SmartLocation leaves loc null, so the fixed default coordinates
            // below are used.
            try {
                loc = SmartLocation.with( this ).location().getLastLocation();
            } catch( Exception e ) {
            }
            if( loc == null ) {
                ZaldatiaRequest.getInstance().getRewards(sContext, 0, "53.5515301", "9.9940005"); // Hamburg as default
            } else {
                // Coordinates are passed as strings, built by concatenating each double with an
                // empty string.
                ZaldatiaRequest.getInstance().getRewards(sContext, 0, loc.getLatitude() + "", loc.getLongitude() + "");
            }

            // get feed data
            ZaldatiaRequest.getInstance().getLookbookFeed(sContext);
        }


        mSplashThread = new Thread() {

            @Override
            public void run() {
                try {
                    // Inside the anonymous Thread, this is the thread object itself, the same
                    // monitor onTouchEvent locks through mSplashThread, so notifyAll there ends
                    // this wait early.
                    synchronized (this) {
                        // Wait given period of time or exit on touch
                        wait(2000);
                    }
                } catch (InterruptedException ignored) {
                }

                // Back during the wait has finished the splash screen; then nothing opens.
                if (isFinishing())
                    return;

                // move to next activity
                Intent i = new Intent();
                i.setClass(sContext, MainActivity.class);

                startActivity(i);

                // animate transition
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_left_out);

                // close
                finish();
            }
        };

        mSplashThread.start();
    }

    /**
     * Processes splash screen touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {

        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            synchronized (mSplashThread) {
                mSplashThread.notifyAll();
            }
        }

        // Returning true consumes every touch event, not only ACTION_DOWN.
        return true;
    }
}
