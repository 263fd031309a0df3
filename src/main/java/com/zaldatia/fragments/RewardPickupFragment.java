/*
 * Shows one reward with its pickup locations and lets the user pick a location, scan a QR code
 * there, and send a redeem request when the code's location id matches. getInstance keeps one
 * shared fragment and rewrites its arguments. On each resume, loadPickupReward reads those
 * arguments and fills the header, image and location list from the local database, and
 * initActivitySummary fills the activity counters. Confirming a location stores it, shows a
 * loading dialog and opens the scanner after a short background wait. onActivityResult parses the
 * code and calls redeemPickupReward. Server results arrive through the event bus, which the
 * fragment joins only between onResume and onPause, and they are handled on the UI thread.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.adapter.RewardPickupLocationListAdapter;
import com.zaldatia.beacons.BeaconScanHandler;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.obj.YErrorMessageResponse;
import com.zaldatia.obj.YReward;
import com.zaldatia.obj.YRewardPickupLocation;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

import java.util.ArrayList;

public class RewardPickupFragment extends Fragment
{
    private static final String TAG = RewardPickupFragment.class.getSimpleName();

    private MainActivity mMainActivity;
    /**
     * A static field, so the adapter outlives any single fragment view. addLocations replaces it
     * each time a non-empty list is loaded.
     */
    private static RewardPickupLocationListAdapter mPickupla;
    /**
     * The last inflated root view, shared across calls to onCreateView. It is detached from its
     * old parent before reuse, and it stays in place when a new inflation fails.
     */
    private static View sView;
    /**
     * The single instance that getInstance hands out and updates.
     */
    private static RewardPickupFragment sInstance;
    /**
     * Argument keys under which getInstance stores the reward and its list position.
     * loadPickupReward reads them back.
     */
    private static final String YREWARD_FOR_DETAILS = "yreward_for_rewardpickup";
    private static final String YREWARD_POS_FOR_DETAILS = "yreward_pos_for_rewardpickup";

    private YReward mReward;
    private int mSelectedRewardPos;
    /**
     * Set when the user confirms a location. It is then compared with the scanned id and sent with
     * the redeem request, so it must be set before onActivityResult and redeemPickupReward use it.
     */
    private YRewardPickupLocation mPickupLocation;

    /**
     * Locations for the current reward, read from the database. When this is null or empty,
     * addLocations sets no adapter.
     */
    ArrayList<YRewardPickupLocation> mPickupLocations;

    /**
     * Loading dialog shared by the scanner start and the redeem request. Each path creates a new
     * dialog and overwrites this reference.
     */
    private ProgressDialog progress;

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and set to null by
     * ButterKnife.unbind in onDestroyView.
     */
    @Bind(R.id.pickup_location_list) ListView lvLocationList;

    @Bind(R.id.slider_reward_image_loading) ProgressBar pbRewardLoading;
    @Bind(R.id.slider_reward_image) ImageView ivRewardImage;
    @Bind(R.id.slider_reward_header) TextView tvHeader;
    @Bind(R.id.slider_reward_subheader) TextView tvSubHeader;
    @Bind(R.id.slider_reward_yointsforReward) TextView tvZaldatiaForReward;
    @Bind(R.id.reward_pickup_description) TextView tvPickupDescription;

    @Bind(R.id.activities_checkin) TextView tvCheckin;
    @Bind(R.id.activities_scan) TextView tvScan;
    @Bind(R.id.activities_zaldatia) TextView tvZaldatia;

    @Bind(R.id.activities_checkin_image) ImageView ivCheckin;
    @Bind(R.id.activities_scan_image) ImageView ivScan;
    @Bind(R.id.activities_zaldatia_image) ImageView ivZaldatia;

    /**
     * Creates the fragment on the first call. Later calls write the new reward and position into
     * the existing arguments bundle, or attach a fresh bundle if none exists, so the last call
     * wins. The values are applied on the next onResume through loadPickupReward.
     */
    public static RewardPickupFragment getInstance(YReward selectedReward, int selectedRewardPos)
    {
        if (sInstance == null)
        {
            sInstance = new RewardPickupFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(YREWARD_FOR_DETAILS, selectedReward);
            bundle.putInt(YREWARD_POS_FOR_DETAILS, selectedRewardPos);
            sInstance.setArguments(bundle);
        }
        else
        {
            if(sInstance.getArguments() != null)
            {
                sInstance.getArguments().putSerializable(YREWARD_FOR_DETAILS, selectedReward);
                sInstance.getArguments().putInt(YREWARD_POS_FOR_DETAILS, selectedRewardPos);
            }
            else
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable(YREWARD_FOR_DETAILS, selectedReward);
                bundle.putInt(YREWARD_POS_FOR_DETAILS, selectedRewardPos);
                sInstance.setArguments(bundle);
            }
        }
        return sInstance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // A view can have only one parent, so the shared root view is removed from its previous
        // container before it is returned again.
        if (sView != null)
        {
            final ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null)
            {
                parent.removeView(sView);
            }
        }
        try
        {
            sView = inflater.inflate(R.layout.fragment_reward_pickup, container, false);
        }
        catch (final InflateException e)
        {
            // keep the previously inflated view
        }

        // Binds to whichever root view is current, which is the earlier one when inflation threw.
        ButterKnife.bind(this, sView);

        // mMainActivity is already set here because the framework calls onAttach before
        // onCreateView.
        Helper.trackView(mMainActivity, getString(R.string.screen_reward_details));

        return sView;
    }

    /**
     * Reads the reward and position from the arguments. When the reward is non-null, it fills the
     * texts, starts the image load, loads the pickup locations and wires the list taps. It runs on
     * every resume, so it always reflects the latest getInstance call.
     */
    public void loadPickupReward()
    {
        mReward = (YReward)getArguments().getSerializable(YREWARD_FOR_DETAILS);
        mSelectedRewardPos = getArguments().getInt(YREWARD_POS_FOR_DETAILS);

        if(mReward != null)
        {
            // Name and brand go through Html.fromHtml, so any tags in them are rendered as
            // formatting.
            tvHeader.setText(Html.fromHtml(mReward.getRewardName()));
            tvSubHeader.setText(Html.fromHtml(mReward.getRewardBrand()));
            // Appending an empty string turns the number into text. Passing the int directly to
            // setText would be read as a string resource id.
            tvZaldatiaForReward.setText(mReward.getZaldatiaForReward()+"");


            // load image
            Picasso.with(mMainActivity)
                    .load(mReward.getImageBigPath())
                    .placeholder(R.drawable.trans)
                    .error(R.drawable.no_image)
                    .fit()
                    .centerInside()
                    .into(ivRewardImage, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            // The spinner is hidden whether the image loads or fails. The try
                            // covers a callback that arrives after unbind, when pbRewardLoading is
                            // null.
                            try{pbRewardLoading.setVisibility(View.GONE);}catch (Exception ex){Log.d(TAG,"pbRewardLoading not found");}
                        }

                        @Override
                        public void onError()
                        {
                            try{pbRewardLoading.setVisibility(View.GONE);}catch (Exception ex){Log.d(TAG,"pbRewardLoading not found");}
                        }
                    });

            // The reward's cost fills the format placeholder in the pickup description resource.
            tvPickupDescription.setText(String.format(getString(R.string.reward_zaldatia_pickup_description), mReward.getZaldatiaForReward()));

            // The database is opened only for this one read and closed right after it.
            final DBControl db = DBControl.getInstance(getActivity());
            db.open();
            mPickupLocations = db.getRewardPickupLocations(mReward.getRewardId());
            db.close();

            addLocations();

            lvLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                // position indexes mPickupLocations directly, which matches the adapter that
                // addLocations built from the same list.
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
                {
                    // A tap does nothing unless checkCameraPermission returns true.
                    if(mMainActivity.checkCameraPermission())
                    {
                        AlertDialog alertDialog = new AlertDialog.Builder(mMainActivity)
                                .setIcon(R.drawable.icon)
                                .setTitle(" ")
                                .setMessage(mMainActivity.getResources().getString(R.string.redeem_reward))
                                .setNegativeButton(android.R.string.no, null)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // The location is stored only on confirmation, so choosing
                                        // No keeps any earlier choice.
                                        mPickupLocation = mPickupLocations.get(position);

                                        progress = new ProgressDialog(mMainActivity);
                                        progress.setCancelable(true);
                                        progress.setIndeterminate(true);
                                        progress.show();
                                        // setContentView runs after show and replaces the dialog's
                                        // content with the scanner loading layout.
                                        progress.setContentView(R.layout.loading_scanner);
                                        // The scanner is started by ScannerStarter's onPostExecute
                                        // after its wait, not directly here.
                                        new ScannerStarter().execute(null, null, null);
                                    }
                                })
                                .create();

                        alertDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Sleeps about 200 ms off the UI thread, then on the UI thread opens the scanner and closes
     * the loading dialog. The result value is always null and goes unused.
     */
    class ScannerStarter extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                // An interruption only cuts the wait short, and the scan still starts in
                // onPostExecute.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The scanner is launched before the dialog is dismissed. progress here is whichever
            // dialog was assigned last.
            doQrCodeScan();

            progress.dismiss();
        }
    }

    /**
     * Builds a new adapter only for a non-null, non-empty list, and attaches it only if the list
     * view is bound. Otherwise nothing changes.
     */
    public void addLocations()
    {
        if(mPickupLocations != null && mPickupLocations.size() > 0)
        {
            mPickupla = new RewardPickupLocationListAdapter(mMainActivity, mPickupLocations);
            if (lvLocationList != null)
            {
                lvLocationList.setAdapter(mPickupla);
            }
        }
    }

    /**
     * Shows the check-in, scan and zaldatia counts from the activity's summary, and gives each
     * count and its icon one shared tap listener. It expects getUserActivitySummary to return a
     * summary when onResume or showActivitySummaryResult calls it.
     */
    private void initActivitySummary()
    {
        View.OnClickListener checkinClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(mMainActivity,getResources().getString(R.string.activities_checkin),Toast.LENGTH_SHORT).show();
            }
        };

        tvCheckin.setText(mMainActivity.getUserActivitySummary().getCurrentCheckins()+"");
        tvCheckin.setOnClickListener( checkinClickListener );
        ivCheckin.setOnClickListener( checkinClickListener );

        View.OnClickListener scanClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(mMainActivity,getResources().getString(R.string.activities_scan),Toast.LENGTH_SHORT).show();
            }
        };

        tvScan.setText(mMainActivity.getUserActivitySummary().getCurrentProductScans()+"");
        tvScan.setOnClickListener( scanClickListener );
        ivScan.setOnClickListener( scanClickListener );

        View.OnClickListener zaldatiaClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With zaldatia on hold, the message takes three numbers: current minus bonus
                // cashed, the amount on hold, and what remains after both. For example, 500
                // current, 100 cashed and 150 on hold give 400, 150 and 250. Without a hold, only
                // 400 is shown.
                if(mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold() > 0)
                {
                    Helper.showMessage(mMainActivity, String.format(getString(R.string.activities_zaldatia_onhold), mMainActivity.getUserActivitySummary().getCurrentZaldatia()-mMainActivity.getUserActivitySummary().getCurrentBonusCashed(), mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold(), mMainActivity.getUserActivitySummary().getCurrentZaldatia()-mMainActivity.getUserActivitySummary().getCurrentBonusCashed()-mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold()));
                }
                else
                {
                    Helper.showMessage(mMainActivity, String.format(getString(R.string.activities_zaldatia_no_onhold), mMainActivity.getUserActivitySummary().getCurrentZaldatia()-mMainActivity.getUserActivitySummary().getCurrentBonusCashed()));
                }
            }
        };

        // The zaldatia shown are current minus bonus cashed, for example 500 − 100 = 400.
        tvZaldatia.setText( (mMainActivity.getUserActivitySummary().getCurrentZaldatia()-mMainActivity.getUserActivitySummary().getCurrentBonusCashed())+"" );
        tvZaldatia.setOnClickListener( zaldatiaClickListener );
        ivZaldatia.setOnClickListener( zaldatiaClickListener );
    }

    /**
     * Opens the ZXing scanner for QR codes only, in portrait, with a custom layout and no result
     * display delay. forFragment routes the result to this fragment's onActivityResult. It also
     * flags the activity as scanning and pauses beacon scanning when the device can detect beacons
     * and supports Bluetooth. onActivityResult undoes both.
     */
    private void doQrCodeScan()
    {
        IntentIntegrator integrator = IntentIntegrator.forFragment(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setPrompt("Bitte positioniere den QR Code in dem Rechteck oben");
        integrator.setOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        integrator.setCaptureLayout(R.layout.custom_barcodescanner);
        integrator.setResultDisplayDuration(0);
        integrator.autoWide();
        integrator.initiateScan();

        mMainActivity.setIsScanningForBarcode(true);

        // stop scanning temporary
        if(BeaconScanHandler.getInstance().isDeviceabletodetectbeacons() && BeaconScanHandler.getInstance().isBluetoothsupported())
        {
            mMainActivity.stopBeaconScan();
        }

        Helper.trackView(mMainActivity, getString(R.string.screen_scanner));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // parseActivityResult returns null for results that are not from the scanner. Then only
        // the beacon scan and the scanning flag are restored below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null)
        {
            if (scanResult != null && scanResult.getContents() != null && !scanResult.getContents().isEmpty())
            {
                // The contents are split on '=' and the id is the second part. For example,
                // "loc=42" gives 42 and "a=7=9" gives 7. "42" has no second part and "loc=abc" is
                // not a number, so both give null.
                String[] separated = scanResult.getContents().split("=");
                // a code that does not carry a location id is treated as a wrong location
                Integer lid = null;
                try
                {
                    lid = Integer.parseInt(separated[1]);
                }
                catch (ArrayIndexOutOfBoundsException | NumberFormatException e)
                {
                    lid = null;
                }

                Log.d(TAG,"QR Locationid -> "+lid);

                // The null check must come first because lid is unboxed for the comparison. A
                // match with the location chosen in the list starts the redeem, and anything else
                // shows the wrong-location warning.
                if(lid != null && mPickupLocation.getLocationId() == lid)
                {
                    redeemPickupReward();
                }
                else
                {
                    Helper.showMessage(mMainActivity, getResources().getString(R.string.qr_scan_failure_reward), "warn");
                }
            }
        }

        //start scanning again
        if(BeaconScanHandler.getInstance().isDeviceabletodetectbeacons() && BeaconScanHandler.getInstance().isBluetoothsupported())
        {
            mMainActivity.startBeaconScan();
        }

        // Runs after every result, scanner or not, and resets the flag set in doQrCodeScan.
        mMainActivity.setIsScanningForBarcode(false);
    }

    /**
     * Redeems only when the device is online, user data exists and is complete, and enough zaldatia
     * remain. Each failed condition shows its own message and sends no request.
     */
    public void redeemPickupReward()
    {
        if (Helper.isDeviceOnline(mMainActivity) && mMainActivity.existUserdata())
        {
            if(mMainActivity.userdataComplete())
            {
                // Available zaldatia are current minus bonus cashed minus on hold. Example: 500 −
                // 100 − 150 = 250, so a reward costing 300 is refused.
                if( mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold() > 0
                        && (mMainActivity.getUserActivitySummary().getCurrentZaldatia() - mMainActivity.getUserActivitySummary().getCurrentBonusCashed() - mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold()) < mReward.getZaldatiaForReward())
                {
                    Helper.showMessage(mMainActivity, String.format(getString(R.string.activities_zaldatia_onhold), mMainActivity.getUserActivitySummary().getCurrentZaldatia()-mMainActivity.getUserActivitySummary().getCurrentBonusCashed(), mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold(), mMainActivity.getUserActivitySummary().getCurrentZaldatia()-mMainActivity.getUserActivitySummary().getCurrentBonusCashed()-mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold()));
                }
                else if( mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold() == 0
                        && (mMainActivity.getUserActivitySummary().getCurrentZaldatia() - mMainActivity.getUserActivitySummary().getCurrentBonusCashed()) < mReward.getZaldatiaForReward())
                {
                    Helper.showMessage(mMainActivity, String.format(getString(R.string.activities_zaldatia_no_onhold_less), mMainActivity.getUserActivitySummary().getCurrentZaldatia()-mMainActivity.getUserActivitySummary().getCurrentBonusCashed()), "warn");
                }
                else
                {
                    // This dialog is dismissed in showRedeemRewardResult.
                    progress = new ProgressDialog(mMainActivity);
                    progress.setCancelable(true);
                    progress.setIndeterminate(true);
                    progress.show();
                    progress.setContentView(R.layout.loading_redeem_reward);

                    // Sends the user's id and token, the reward, the last known coordinates and
                    // the chosen location id. The reply reaches showRedeemRewardResult through the
                    // event bus. getLastLocation is expected to return a location here.
                    ZaldatiaRequest.getInstance()
                            .redeemReward(mMainActivity,Helper.getTimestamp(), mMainActivity.getUserdata().getUserId(), mMainActivity.getUserdata().getToken(), mReward.getRewardId(), mReward.getRewardName(), String.valueOf(mMainActivity.getLastLocation().getLatitude()), String.valueOf(mMainActivity.getLastLocation().getLongitude()), mPickupLocation.getLocationId());
                }
            }
            else
            {
                // Incomplete user data shows a warning and then opens the account screen so the
                // user can fill it in.
                Helper.showMessage(mMainActivity, getString(R.string.redeem_reward_nodata), "warn");
                mMainActivity.showUserAccount();
            }
        }
        else
        {
            Helper.showMessage(mMainActivity, getString(R.string.redeem_reward_offline), "warn");
        }
    }

    /**
     * this function gets called to show results of RedeemReward call
     * @param response
     */
    @Subscribe
    public void showRedeemRewardResult(final YErrorMessageResponse response)
    {
        // Bus events may be posted from any thread, so handling is moved onto the UI thread. A
        // null response is ignored and leaves the loading dialog as it is.
        mMainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(response != null)
                {
                    Log.d(TAG,"getErrorMessage -> "+response.getErrorMessage());
                    // On 0, the code requests the activities again, tracks success, closes the
                    // dialog and shows the success message.
                    if (response.getErrorMessage() == (0))
                    {
                        ZaldatiaRequest.getInstance()
                                .getActivities(mMainActivity, Helper.getTimestamp(), mMainActivity.getUserdata().getUserId(), mMainActivity.getUserdata().getToken(), 0);

                        Helper.trackEvent(mMainActivity, "event", "rewardredeem", "success");
                        Helper.trackAdjustEvent("m2js3u");

                        // The dialog is closed only if it is still showing, since it is cancelable
                        // and the user may already have dismissed it.
                        if (progress != null && progress.isShowing())
                        {
                            progress.dismiss();
                        }

                        Helper.showMessage(mMainActivity, getString(R.string.redeem_reward_success));
                    }
                    else if (response.getErrorMessage() == (6))
                    {
                        if (progress != null && progress.isShowing())
                        {
                            progress.dismiss();
                        }

                        if(mMainActivity.getUserActivitySummary() != null)
                        {
                            Helper.showMessage(mMainActivity, String.format(getString(R.string.activities_zaldatia_onhold), mMainActivity.getUserActivitySummary().getCurrentZaldatia()-mMainActivity.getUserActivitySummary().getCurrentBonusCashed(), mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold(), mMainActivity.getUserActivitySummary().getCurrentZaldatia()-mMainActivity.getUserActivitySummary().getCurrentBonusCashed()-mMainActivity.getUserActivitySummary().getCurrentZaldatiaOnHold()));
                        }

                        ZaldatiaRequest.getInstance()
                                .getActivitySummary(mMainActivity, Helper.getTimestamp(), mMainActivity.getUserdata().getUserId(), mMainActivity.getUserdata().getToken());

                        Helper.trackEvent(mMainActivity, "event", "rewardredeem", "error");
                    }
                    else
                    {
                        // Any other code closes the dialog and shows the general failure warning.
                        if (progress != null && progress.isShowing())
                        {
                            progress.dismiss();
                        }

                        Helper.showMessage(mMainActivity, getString(R.string.redeem_reward_failure), "warn");

                        Helper.trackEvent(mMainActivity, "event", "rewardredeem", "error");
                    }
                }
            }
        });
    }

    /**
     * this function gets called to show activity results of getActivitySummary call
     * @param summary
     */
    @Subscribe
    public void showActivitySummaryResult(final YActivitySummary summary)
    {
        // The new summary is stored in the activity before the counters are redrawn, because
        // initActivitySummary reads it back from there.
        mMainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (summary != null)
                {
                    mMainActivity.setUserActivitySummary(summary);
                    initActivitySummary();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            // Only the camera request code is matched, and a grant triggers nothing here. A scan
            // starts only when the user taps a location again.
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
    public void onResume()
    {
        super.onResume();

        // The order matters. loadPickupReward needs the views bound in onCreateView and the
        // arguments from getInstance, and initActivitySummary needs the activity's summary. The
        // bus is joined last, so results arrive only after the screen is filled.
        loadPickupReward();
        initActivitySummary();
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // While paused, the fragment is off the bus, so redeem and summary results that arrive
        // then are not delivered to it.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException for any host other than MainActivity, and the rest of
        // the fragment reads this reference.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Only the bound fields are cleared. The static root view and adapter are kept for the
        // next onCreateView.
        ButterKnife.unbind(this);
    }
}
