/*
 * Shows a voucher screen whose icon and label start a QR scan and then redeem the scanned voucher.
 * A tap passes user-data, camera-permission and network checks, shows a progress dialog and runs
 * ScannerStarter. ScannerStarter waits briefly off the UI thread, then doQrCodeScan opens the
 * scanner and pauses beacon scanning. onActivityResult reads the voucher id from the scan text,
 * calls redeemVoucher with user and location data, and resumes beacon scanning.
 * showVoucherResponse is subscribed on the event bus only between onResume and onPause; it closes
 * the dialog and either records a voucher activity and refreshes the summary or shows a warning.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.otto.Subscribe;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.beacons.BeaconScanHandler;
import com.zaldatia.obj.YActivity;
import com.zaldatia.obj.YVoucherResponse;
import com.zaldatia.util.AnimationHelper;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

import java.util.regex.Pattern;

public class VoucherFragment extends Fragment {

    private static final String TAG = VoucherFragment.class.getSimpleName();

    /**
     * Holds the most recently inflated root view across instances. Each onCreateView first
     * detaches the previous one from its parent, then replaces it with a freshly inflated view.
     */
    private static View sView = null;
    /**
     * The shared instance handed out by getInstance. It is created on the first call and reused
     * afterwards, including after its view has been destroyed.
     */
    private static VoucherFragment sInstance = null;

    /**
     * One field serves both the scanner-start dialog and the redeem dialog. Each flow assigns a
     * new dialog here, so later dismiss calls act on whichever dialog was created last.
     */
    private ProgressDialog progress;
    /**
     * Set in onAttach and used by every click, scan and response path, so these only work while
     * the fragment is attached to a MainActivity.
     */
    private MainActivity mMainActivity;

    @Bind(R.id.iconVoucherScan)
    ImageView ivVoucherScan;
    @Bind(R.id.txtVoucherScan)
    TextView tvVoucherScan;


    public static VoucherFragment getInstance()
    {
        if( sInstance == null )
            sInstance = new VoucherFragment();

        return( sInstance );
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Detaches the view kept from a previous call so that the old root does not stay inside
        // its earlier container.
        if( sView != null )
        {
            ViewGroup parent = (ViewGroup)sView.getParent();
            if( parent != null )
                parent.removeView( sView );
        }
        // If inflation throws InflateException, the exception is dropped and sView keeps the value
        // it had before this call (null on the very first call). That value is then bound and
        // returned.
        try
        {
            sView = inflater.inflate(R.layout.fragment_voucher, container, false);
        }
        catch( InflateException e ) {}

        // Fills ivVoucherScan and tvVoucherScan through the view binder. This must come before the
        // listeners are attached below, because attaching them dereferences both fields.
        ButterKnife.bind(this, sView);


        Helper.trackView(mMainActivity, getString(R.string.screen_voucher));


        // The checks run in order: user data must exist, the camera permission check must return
        // true, and the device must be online. Failing the first or third check shows a warning; a
        // false permission check ends the click with no message from this code.
        View.OnClickListener scanClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMainActivity.existUserdata())
                {
                    if (mMainActivity.checkCameraPermission())
                    {

                        if (Helper.isDeviceOnline(mMainActivity))
                        {
                            progress = new ProgressDialog(mMainActivity);
                            // The dialog is cancelable, so the user can close it while the scanner
                            // is still being started.
                            progress.setCancelable(true);
                            progress.setIndeterminate(true);
                            progress.show();
                            // The custom layout is set after show() because a progress dialog
                            // builds its default content when first shown, which would replace a
                            // layout set earlier.
                            progress.setContentView(R.layout.loading_scanner);
                            // The three parameters are unused. The short pause runs off the main
                            // thread, and the scanner is then launched on it.
                            new ScannerStarter().execute(null, null, null);
                        } else
                        {
                            Helper.showMessage(mMainActivity, getResources().getString(R.string.voucher_offline), "warn");
                        }

                    }

                } else
                {
                    Helper.showMessage(mMainActivity, getResources().getString(R.string.voucher_redeem_not_loggedin), "warn");
                }

            }
        };


        // Icon and text share one listener, so tapping either starts the same flow.
        ivVoucherScan.setOnClickListener(scanClickListener);
        tvVoucherScan.setOnClickListener(scanClickListener);

        return sView;

    }


    /**
     * doInBackground always returns null after a 200 ms sleep; an interruption only prints the
     * stack trace. onPostExecute still runs on the UI thread to open the scanner and close the
     * loading dialog.
     */
    class ScannerStarter extends AsyncTask<String,Void,String>
    {

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            doQrCodeScan();

            // Dismissed only after initiateScan has launched the scanner, so the loading layout
            // stays visible until then.
            progress.dismiss();
        }
    }


    /**
     * Configures the integrator for QR codes only, with a portrait capture screen, the custom
     * layout and prompt, and no pause to show the result, then starts the scan. forFragment routes
     * the result back to this fragment's onActivityResult.
     */
    private void doQrCodeScan()
    {
        IntentIntegrator integrator = IntentIntegrator.forFragment(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setPrompt(getString(R.string.scanner_qr));
        integrator.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        integrator.setCaptureLayout(R.layout.custom_barcodescanner);
        integrator.setResultDisplayDuration(0);
        integrator.autoWide();
        integrator.initiateScan();

        // Marks the activity as scanning until onActivityResult clears the flag again.
        mMainActivity.setIsScanningForBarcode(true);

        // Beacon scanning is stopped under the same device and Bluetooth condition that
        // onActivityResult uses to restart it.
        if(BeaconScanHandler.getInstance().isDeviceabletodetectbeacons() && BeaconScanHandler.getInstance().isBluetoothsupported())
            mMainActivity.stopBeaconScan();


        Helper.trackView(mMainActivity, getString(R.string.screen_scanner));

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

        // parseActivityResult returns null when requestCode is not the integrator's. Unrelated
        // results therefore skip redemption but still restart beacon scanning and clear the
        // scanning flag below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if(scanResult != null)
        {
            // A cancelled scan gives null contents; null or empty contents skip redemption without
            // any message.
            if (scanResult.getContents() != null && !scanResult.getContents().isEmpty())
            {


                // Redeem by QR Code scan
                progress = new ProgressDialog(mMainActivity);
                progress.setCancelable(true);
                progress.setIndeterminate(true);
                progress.show();
                progress.setContentView(R.layout.loading_redeem_voucher);

                // Parse QR Code
                try
                {
                    // The text is split on a literal '='. For contents 'v=42' the parts are 'v'
                    // and '42', so voucherid is 42; for 'v=42=x' anything after the second '=' is
                    // ignored. Text without '=', or with a non-numeric second part, throws, and
                    // the catch below turns that into the failure warning.
                    String[] qrsplit = scanResult.getContents().split(Pattern.quote("="));

                    int voucherid = Integer.parseInt(qrsplit[1]);
                    Log.d(TAG, "QR voucherid -> " + voucherid);

                    // Latitude and longitude are sent as decimal strings, and the float accuracy
                    // is rounded to the nearest int, so 7.5 becomes 8. The dialog stays open until
                    // showVoucherResponse dismisses it.
                    ZaldatiaRequest.getInstance().redeemVoucher(mMainActivity, Helper.getTimestamp(), mMainActivity.getUserdata().getUserId(), mMainActivity.getUserdata().getToken(), voucherid, ""+mMainActivity.getLastLocation().getLatitude(), ""+mMainActivity.getLastLocation().getLongitude(), Math.round(mMainActivity.getLastLocation().getAccuracy()));

                }
                catch (Exception e)
                {
                    // Any exception from parsing or from building the request lands here: it
                    // closes the dialog and shows the generic voucher failure warning.
                    if (progress != null && progress.isShowing())
                        progress.dismiss();

                    Helper.showMessage(mMainActivity, getResources().getString(R.string.voucher_failure), "warn");

                }

            }
        }

        // Runs for every activity result, scanned or not, restoring the beacon scan stopped in
        // doQrCodeScan.
        if(BeaconScanHandler.getInstance().isDeviceabletodetectbeacons() && BeaconScanHandler.getInstance().isBluetoothsupported())
            mMainActivity.startBeaconScan();

        mMainActivity.setIsScanningForBarcode(false);

    }


    @Subscribe
    public void showVoucherResponse(final YVoucherResponse response)
    {

        // Otto invokes subscribers on the posting thread, so the handling is moved onto the UI
        // thread, where the dialog, messages and animation are shown.
        mMainActivity.runOnUiThread(new Runnable()
        {

            @Override
            public void run() {



                if (response != null) {

                    Log.d(TAG, "getErrorMessage -> " + response.getErrorMessage());

                    Log.d(TAG, "activityId -> " + response.getActivityId());

                    // Code 0 is success. Codes 3 and 4 have their own warning texts, and any other
                    // code shows the generic failure. Every non-success branch, including a null
                    // response, dismisses the dialog and tracks an error event.
                    if (response.getErrorMessage() == 0) {

                        if (progress != null && progress.isShowing())
                            progress.dismiss();

                        // Track Redeem API response
                        Helper.trackEvent(mMainActivity, "event", "voucherredeem", "success");


                        // Create Activity
                        YActivity activity = new YActivity();
                        // The local record takes its activity id, hold and zaldatia values from
                        // the response, and uses the current time cast to an int as its timestamp.
                        activity.setActivityType("voucher");
                        activity.setActivityId(response.getActivityId());
                        activity.setHold(response.getHold());
                        activity.setZaldatia(response.getZaldatia());
                        activity.setTimestamp((int) Helper.getTimestamp());
                        DBControl db = DBControl.getInstance(mMainActivity);
                        // The database is opened just for this insert and closed right after it.
                        db.open();
                        db.addActivity(activity);
                        db.close();

                        // Check Zaldatia
                        ZaldatiaRequest.getInstance().getActivitySummary(mMainActivity, Helper.getTimestamp(), mMainActivity.getUserdata().getUserId(), mMainActivity.getUserdata().getToken());


                        // Show Animation
                        AnimationHelper.showZaldatiaBubble(mMainActivity, response.getZaldatia());



                    } else if (response.getErrorMessage() == 3)
                    {

                        if (progress != null && progress.isShowing())
                            progress.dismiss();

                        // Track Redeem (error API response)
                        Helper.trackEvent(mMainActivity, "event", "voucherredeem", "error");


                        Helper.showMessage(mMainActivity, getResources().getString(R.string.voucher_again), "warn");


                    } else if (response.getErrorMessage() == 4)
                    {

                        if (progress != null && progress.isShowing())
                            progress.dismiss();

                        // Track Redeem (error API response)
                        Helper.trackEvent(mMainActivity, "event", "voucherredeem", "error");

                        Helper.showMessage(mMainActivity, getResources().getString(R.string.voucher_unknown), "warn");


                    } else {

                        if (progress != null && progress.isShowing())
                            progress.dismiss();


                        // Track Redeem (failure API response)
                        Helper.trackEvent(mMainActivity, "event", "voucherredeem", "error");


                        Helper.showMessage(mMainActivity, getResources().getString(R.string.voucher_failure), "warn");


                    }


                } else {

                    if (progress != null && progress.isShowing())
                        progress.dismiss();


                    // Track Redeem (API response error)
                    Helper.trackEvent(mMainActivity, "event", "voucherredeem", "error");

                    Helper.showMessage(mMainActivity, getResources().getString(R.string.failure_try_later), "warn");


                }

            }

        });

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case MainActivity.REQUEST_PERMISSION_CAMERA:
            {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                }
                return;
            }
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only from resume to pause, so responses posted while the fragment is
        // paused are not delivered to it.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mMainActivity = (MainActivity)activity;
    }

    @Override
    public void onDestroyView()
    {

        super.onDestroyView();
        // Sets both bound view fields to null; the click listeners set in onCreateView stay on the
        // views themselves.
        ButterKnife.unbind(this);

    }


}
