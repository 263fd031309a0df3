/*
 * Shows a location's products in a swipeable flipper gallery and checks a product scan against the
 * device's position. getInstance keeps one static instance whose argument bundle holds the
 * location, the product list and the selected position. On each onResume, loadProducts reorders
 * the list once, maps the stored position into the reordered list, and keeps that position up to
 * date as the user swipes. scanProduct shows a loading dialog, and ScannerStarter then launches
 * the barcode scanner after a short delay, pausing beacon scanning while it runs. onActivityResult
 * matches the code against the selected product, checks the distance to the location, stores an
 * offline activity, triggers a sync and resumes beacon scanning.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.adapter.ProductDetailsAdapter;
import com.zaldatia.beacons.BeaconScanHandler;
import com.zaldatia.obj.YActivityOffline;
import com.zaldatia.obj.YLocation;
import com.zaldatia.obj.YProduct;
import com.zaldatia.util.AnimationHelper;
import com.zaldatia.util.CustomAdapterViewFlipper;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.Helper;

import java.util.ArrayList;
import java.util.Collections;

public class LocationProductDetailsFragment extends Fragment{

    @Bind(R.id.product_details_gallery) CustomAdapterViewFlipper gallery;

    private static final String YLOCATION_FOR_PRODUCTDETAILS = "ylocation_for_productdetails";
    private static final String YPRODUCTLIST_FOR_DETAILS = "yproductlist_for_productdetails";
    private static final String YPRODUCT_POS_FOR_DETAILS = "yproduct_pos_for_productdetails";
    /**
     * Set back to true by getInstance when it reuses the instance, and cleared by loadProducts
     * after reordering, so the list is reordered only once per getInstance call.
     */
    private static boolean unsorted = true;
    /**
     * After loadProducts this field holds an index into the reordered list. The touch listener
     * converts it back to the caller's index before storing it in the arguments.
     */
    private int mSelectedProductPos;
    private MainActivity mMainActivity;
    private static LocationProductDetailsFragment sInstance;
    private static View sView;
    private static final String TAG = LocationProductDetailsFragment.class.getSimpleName();
    private YLocation mYlocation;
    private ArrayList<YProduct> mProducts;
    ProductDetailsAdapter mPda;

    private ProgressDialog progress;
    /**
     * Remembered by scanProduct, so the permission callback and the scan result both refer to the
     * same product.
     */
    private YProduct mSelectedProduct;

    /**
     * Creates the instance with a fresh bundle on the first call. Later calls overwrite all three
     * entries in the existing bundle, or attach a new bundle if there is none, and flag the list
     * for reordering.
     */
    public static LocationProductDetailsFragment getInstance(YLocation ylocation, ArrayList<YProduct> yproducts, int yproducts_pos) {
            if (sInstance == null) {
                sInstance = new LocationProductDetailsFragment();
                Bundle args = new Bundle();
                args.putSerializable(YLOCATION_FOR_PRODUCTDETAILS, ylocation);
                args.putSerializable(YPRODUCTLIST_FOR_DETAILS, yproducts);
                args.putInt(YPRODUCT_POS_FOR_DETAILS, yproducts_pos);
                sInstance.setArguments(args);
            }
            else {
                if(sInstance.getArguments() != null){
                    sInstance.getArguments().putSerializable(YLOCATION_FOR_PRODUCTDETAILS,ylocation);
                    sInstance.getArguments().putSerializable(YPRODUCTLIST_FOR_DETAILS,yproducts);
                    sInstance.getArguments().putInt(YPRODUCT_POS_FOR_DETAILS,yproducts_pos);
                }
                else{
                    Bundle arg = new Bundle();
                    arg.putSerializable(YLOCATION_FOR_PRODUCTDETAILS,ylocation);
                    arg.putSerializable(YPRODUCTLIST_FOR_DETAILS,yproducts);
                    arg.putInt(YPRODUCT_POS_FOR_DETAILS,yproducts_pos);
                    sInstance.setArguments(arg);
                }

                unsorted = true;
            }
        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static view from an earlier creation may still be attached to an old container, so
        // it is removed from that parent before inflating again.
        if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null)
                parent.removeView(sView);
        }
        try {
            sView = inflater.inflate(R.layout.fragment_location_product_details, container, false);
        } catch (InflateException e) {
        }
        // Fills gallery through the generated binder. mMainActivity, used for tracking, was set
        // earlier in onAttach.
        ButterKnife.bind(this, sView);
        Helper.trackView(mMainActivity,getString(R.string.screen_productdetails));
        Helper.trackAdjustEvent("6ye75t");
        return sView;
    }

    public void loadProducts(){
        mYlocation = (YLocation)getArguments().getSerializable(YLOCATION_FOR_PRODUCTDETAILS);
        mProducts = (ArrayList<YProduct>) getArguments().getSerializable(YPRODUCTLIST_FOR_DETAILS);
        // getInt returns 0 when the key is absent. getInstance always stores this key.
        mSelectedProductPos = getArguments().getInt(YPRODUCT_POS_FOR_DETAILS);

        if(mProducts != null && mProducts.size() > 0){
            // Moves the first product to the end and then reverses the list, so the first product
            // stays first and the rest are reversed: [A,B,C,D] becomes [B,C,D,A] and then
            // [A,D,C,B].
            if(unsorted && mProducts.size() >1) {
                mProducts.add(mProducts.get(0));
                mProducts.remove(0);
                Collections.reverse(mProducts);
                unsorted = false;
            }

            // Maps an index in the caller's order to its place in the reordered list. Index 0
            // stays 0, and any other index i becomes size - i. With [A,D,C,B], the original index
            // 1 (B) becomes 4 - 1 = 3, which is B's new place.
            mSelectedProductPos = mSelectedProductPos == 0 ? mSelectedProductPos : mProducts.size() - mSelectedProductPos;

            gallery.setDistanceToTop(Helper.convertDpToPixel(15));
            mPda = new ProductDetailsAdapter(mMainActivity, this, mProducts, mYlocation.getPartnerId());
            gallery.setAdapter(mPda);
            gallery.setSelection(mSelectedProductPos);
            // ACTION_DOWN is consumed so that ACTION_UP is delivered. On ACTION_UP, a horizontal
            // move of more than 45 pixels flips the gallery: left to right calls showNext unless
            // child 0 is shown, and right to left calls showPrevious unless child 1 is shown.
            // Every other action returns false.
            gallery.setOnTouchListener(new View.OnTouchListener() {
                private float lastX;

                public boolean onTouch(View v, MotionEvent event) {
                    boolean retVal = true;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            float currentX = event.getX();
                            // Handling left to right screen swap.
                            if (lastX < currentX) {
                                if (Math.abs(Math.abs(lastX) - Math.abs(currentX)) > 45) {
                                    if (gallery.getDisplayedChild() != 0) {
                                        gallery.setInAnimation(mMainActivity, R.animator.slide_in_from_left);
                                        gallery.setOutAnimation(mMainActivity, R.animator.slide_out_right);
                                        gallery.showNext();
                                    } else {
                                        // Leaving the switch here also skips the position update
                                        // below, so the stored position stays unchanged.
                                        retVal = false;
                                        break;
                                    }
                                }
                            }
                            // Handling right to left screen swap.
                            if (lastX > currentX) {
                                if (Math.abs(Math.abs(lastX) - Math.abs(currentX)) > 45) {
                                    if (gallery.getDisplayedChild() != 1) {
                                        gallery.setInAnimation(mMainActivity, R.animator.slide_in_from_right);
                                        gallery.setOutAnimation(mMainActivity, R.animator.slide_out_left);
                                        gallery.showPrevious();
                                    } else {
                                        retVal = false;
                                        break;
                                    }
                                }
                            }

                            // Inverse of the mapping in loadProducts, since size - (size - i) = i.
                            // For example, displayed child 3 in [A,D,C,B] stores 1. Saving it in
                            // the arguments lets the next loadProducts, for example after
                            // returning from the scanner, reopen on this product.
                            mSelectedProductPos = gallery.getDisplayedChild() == 0 ? gallery.getDisplayedChild() : mProducts.size() - gallery.getDisplayedChild();
                            getArguments().putInt(YPRODUCT_POS_FOR_DETAILS, mSelectedProductPos);

                            break;
                        default: retVal = false;
                    }
                    return retVal;
                }
            });
        }
    }

    /**
     * The product is stored before the permission checks, so a later camera grant can retry the
     * scan with it. If either check returns false, nothing is started here.
     */
    public void scanProduct(YProduct product) {
        mSelectedProduct = product;
        if (mMainActivity.checkCameraPermission() && mMainActivity.checkLocationPermission()){
            progress = new ProgressDialog(mMainActivity);
            progress.setCancelable(true);
            progress.setIndeterminate(true);
            progress.show();
            progress.setContentView(R.layout.loading_scanner);
            // Waits on a background task before the scan starts, so the loading dialog can show first.
            new ScannerStarter().execute(null, null, null);
        }
    }

    /**
     * Sleeps 200 ms off the main thread. onPostExecute then runs on the main thread, where it
     * starts the scanner and dismisses the dialog shown by scanProduct.
     */
    class ScannerStarter extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... args){
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result){
            doCodeScan();
            progress.dismiss();
        }
    }

    /**
     * Starts the scanner for all code types, in portrait and with the custom layout. Because the
     * integrator is created for this fragment, the result arrives in onActivityResult. That method
     * clears the scanning flag and restarts the beacon scan that is stopped below.
     */
    private void doCodeScan(){
        IntentIntegrator integrator = IntentIntegrator.forFragment(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Bitte positioniere den Produktcode in dem Rechteck oben");
        integrator.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        integrator.setCaptureLayout(R.layout.custom_barcodescanner);
        integrator.setResultDisplayDuration(0);
        integrator.autoWide();
        integrator.initiateScan();
        mMainActivity.setIsScanningForBarcode(true);

        if (BeaconScanHandler.getInstance().isDeviceabletodetectbeacons() && BeaconScanHandler.getInstance().isBluetoothsupported()) {
            mMainActivity.stopBeaconScan();
        }

        Helper.trackView(mMainActivity, getString(R.string.screen_scanner));
    }

    /**
     * parseActivityResult yields null for results that do not come from the scanner, and empty
     * contents are ignored. In every case, the beacon restart and the scanning flag reset at the
     * end still run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.getContents() != null && !scanResult.getContents().isEmpty()) {
            boolean rightCode = false;
            String scanFormat = scanResult.getFormatName();
            // A QR code matches when the text after the first '=' equals the product id; for
            // example, 'x=123' yields '123'. If there is no '=', the index access throws, the
            // exception is swallowed, and the initial value is compared instead.
            if (scanFormat.equals("QR_CODE")){
                String extractId = "-33";
                try{
                    String[] separated = scanResult.getContents().split("=");
                    extractId = separated[1];
                } catch (Exception ex){}
                rightCode = extractId.equals("" + mSelectedProduct.getProductId());
            }
            else {
                String scanContent = scanResult.getContents();
                // Other formats match only when the content has at least 8 characters and appears
                // in the product's EAN list. Shorter content is always rejected.
                if (scanContent.length() >= 8){
                    rightCode = mSelectedProduct.getProductEans().contains(scanResult.getContents());
                }
            }
            if(rightCode){
                // The allowed radius is the configured maximum plus the rounded GPS accuracy; for
                // example, 100 + round(20.4) = 120. distanceBetween writes the distance in meters
                // to results[0]. That distance is rounded and must be strictly less than the
                // radius.
                int allowedDistance = mMainActivity.getConfig().getMaxDistanceToLocation() + Math.round(mMainActivity.getLastLocation().getAccuracy());

                float[] results = new float[5];
                double devicelatitude = mMainActivity.getLastLocation().getLatitude();
                double devicelongitude = mMainActivity.getLastLocation().getLongitude();
                Location.distanceBetween(Double.parseDouble(mYlocation.getLatitude()), Double.parseDouble(mYlocation.getLongitude()), devicelatitude, devicelongitude, results);
                double distance = Math.round(results[0]);

                if(distance < allowedDistance) {
                    //create local db activity product scan
                    YActivityOffline ao = new YActivityOffline();
                    ao.setType("productscan");
                    ao.setPartnerid(mYlocation.getPartnerId());
                    ao.setLocationid(mYlocation.getLocationId());
                    ao.setProductid(mSelectedProduct.getProductId());
                    ao.setBeaconid(0);
                    ao.setLocationName(mYlocation.getLocationName());
                    ao.setLogoIndex(mYlocation.getLogoIndex());
                    ao.setZaldatia(mSelectedProduct.getZaldatiaForScan());
                    ao.setGpsAccuracy(Math.round(mMainActivity.getLastLocation().getAccuracy()));
                    ao.setLongitude("" + mMainActivity.getLastLocation().getLongitude());
                    ao.setLatitude("" + mMainActivity.getLastLocation().getLatitude());
                    ao.setTimestamp((int) Helper.getTimestamp());

                    // The stored EAN is the literal 'qr' for QR codes and the scanned content for
                    // barcodes.
                    String prodEanString = "";
                    if (scanFormat.equals("QR_CODE")){
                        prodEanString = "qr";
                    }
                    else{
                        prodEanString = scanResult.getContents();
                    }
                    ao.setProductEan(prodEanString);

                    if (scanFormat.equals("QR_CODE")){
                        Helper.trackEvent(mMainActivity, "event", "productscan_qr", "success");
                        Helper.trackAdjustEvent("97uidy");
                    }
                    else{
                        Helper.trackEvent(mMainActivity, "event", "productscan_barcode", "success");
                        Helper.trackAdjustEvent("35p0qq");
                    }
                    // The activity row is added between open and close. After that, the adapter
                    // redraws the products, the reward bubble appears, and the offline activities
                    // are sent for syncing.
                    DBControl db = DBControl.getInstance(mMainActivity);
                    db.open();

                    db.addActivityOffline(ao);
                    db.close();
                    mPda.notifyDataSetChanged();

                    AnimationHelper.showZaldatiaBubble(mMainActivity, mSelectedProduct.getZaldatiaForScan());

                    Helper.syncOfflineActivitiesWithServer(mMainActivity);
                }
                else{
                    Helper.showMessage(mMainActivity, getResources().getString(R.string.product_scan_distance_failure),"warn");
                }
            }
            else{
                Helper.showMessage(mMainActivity, getResources().getString(R.string.product_scan_failure),"warn");
            }
        }

        // Resumes the beacon scan that doCodeScan stopped, using the same device check, and then
        // clears the scanning flag set there.
        if(BeaconScanHandler.getInstance().isDeviceabletodetectbeacons() && BeaconScanHandler.getInstance().isBluetoothsupported()){
            mMainActivity.startBeaconScan();
        }
        mMainActivity.setIsScanningForBarcode(false);
    }

    /**
     * Only the camera request is handled. When its first result is granted, scanProduct runs again
     * with the remembered product and checks both permissions again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MainActivity.REQUEST_PERMISSION_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanProduct(mSelectedProduct);
                }
                break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadProducts();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity, which this fragment uses for permission
        // checks, config, last location and beacon control.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binder's unbind sets gallery to null. The static view stays referenced until the
        // next onCreateView.
        ButterKnife.unbind(this);
    }
}
