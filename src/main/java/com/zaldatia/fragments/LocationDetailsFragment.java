/*
 * Shows one location's details and runs its QR check-in and receipt-upload flows. One shared
 * instance and one static root view are reused. getInstance puts the location into the arguments,
 * onCreateView inflates and binds the layout, and loadLocation fills the sections from the
 * location and the local database. loadLocation then moves several section views into a swipeable
 * pager. A check-in click leads through doCheckInViaQrCode, ScannerStarter and doQrCodeScan to
 * onActivityResult. A receipt photo goes from initCameraForReceiptUpload through the camera to
 * uploadReceipt, whose answer arrives as a bus event only between onResume and onPause. Beacon
 * scanning pauses while the scanner or camera is open.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.share.widget.LikeView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.zaldatia.CustomScrollView;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.beacons.BeaconScanHandler;
import com.zaldatia.obj.YActivityOffline;
import com.zaldatia.obj.YBeacon;
import com.zaldatia.obj.YCampaign;
import com.zaldatia.obj.YLocation;
import com.zaldatia.obj.YLookbook;
import com.zaldatia.obj.YProduct;
import com.zaldatia.obj.YReceiptUploadResponse;
import com.zaldatia.util.AnimationHelper;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;
import com.zaldatia.util.slidinguppanel.SlidingUpPanelLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import me.relex.circleindicator.CircleIndicator;

public class LocationDetailsFragment extends Fragment {

    private static final String TAG = LocationDetailsFragment.class.getSimpleName();
    /**
     * Argument key for the location. getInstance writes it and loadLocation reads it back, so both
     * must use this same constant.
     */
    private static final String YLOCATION_FOR_DETAILS = "mYlocation_for_details";
    /**
     * Request code of the camera intent for a receipt photo; onActivityResult treats every other
     * request code as a possible barcode scan result.
     */
    static final int REQUEST_RECEIPT_PHOTO = 333;
    /**
     * Static, so it outlives the fragment's own view. onCreateView detaches the previous root from
     * whatever parent still holds it before replacing it with a new inflation.
     */
    private static View sView = null;
    /**
     * The bound view fields are package-private so the view binder in this package can assign
     * them. They hold views only between ButterKnife.bind in onCreateView and ButterKnife.unbind
     * in onDestroyView.
     */
    @Bind(R.id.lookbook_list)
    GridLayout lookbookGrid;
    /**
     * Parent of the section views before the pager takes them; the pager adapter removes each
     * section from here when it places it on a page.
     */
    @Bind(R.id.container)
    LinearLayout mLocationDetailsViewsContainer;
    @Bind(R.id.location_short_info_container)
    ViewGroup mLocationShortInfoContainer;
    @Bind(R.id.location_details_maps)
    ImageView ivMaps;
    @Bind(R.id.location_image)
    ImageView ivLogo;
    @Bind(R.id.location_image_loading)
    ProgressBar pbLogoLoading;
    @Bind(R.id.location_header)
    TextView tvHeader;
    @Bind(R.id.location_address1)
    TextView tvAddress1;
    @Bind(R.id.location_address2)
    TextView tvAddress2;
    @Bind(R.id.location_extratext)
    TextView tvExtratext;
    @Bind(R.id.txtCheckIn)
    TextView tvCheckIn;
    @Bind(R.id.iconCheckIn)
    ImageView ivCheckIn;
    @Bind(R.id.location_upload_receipt)
    TextView tvReceiptUpload;
    @Bind(R.id.location_details_compass)
    ImageView ivCompass;
    @Bind(R.id.location_details_distance)
    TextView tvDistance;
    @Bind(R.id.location_facebook_like)
    ViewGroup vgFacebookLike;
    @Bind(R.id.location_shophours_container)
    ViewGroup mShopHoursContainer;
    @Bind(R.id.location_shophours_header)
    TextView tvShopHours_Header;
    @Bind(R.id.location_shophours_table)
    TableLayout tlShopHours_Table;
    @Bind(R.id.location_shophours_monday)
    TextView tvShopHours_Monday;
    @Bind(R.id.location_shophours_tuesday)
    TextView tvShopHours_Tuesday;
    @Bind(R.id.location_shophours_wednesday)
    TextView tvShopHours_Wednesday;
    @Bind(R.id.location_shophours_thursday)
    TextView tvShopHours_Thursday;
    @Bind(R.id.location_shophours_friday)
    TextView tvShopHours_Friday;
    @Bind(R.id.location_shophours_saturday)
    TextView tvShopHours_Saturday;
    @Bind(R.id.location_shophours_sunday)
    TextView tvShopHours_Sunday;
    @Bind(R.id.location_shophours_monday_tag)
    TextView tvShopHours_Monday_Tag;
    @Bind(R.id.location_shophours_tuesday_tag)
    TextView tvShopHours_Tuesday_Tag;
    @Bind(R.id.location_shophours_wednesday_tag)
    TextView tvShopHours_Wednesday_Tag;
    @Bind(R.id.location_shophours_thursday_tag)
    TextView tvShopHours_Thursday_Tag;
    @Bind(R.id.location_shophours_friday_tag)
    TextView tvShopHours_Friday_Tag;
    @Bind(R.id.location_shophours_saturday_tag)
    TextView tvShopHours_Saturday_Tag;
    @Bind(R.id.location_shophours_sunday_tag)
    TextView tvShopHours_Sunday_Tag;
    @Bind(R.id.location_yointsforcheckin)
    TextView tvZaldatiaForCheckin;
    @Bind(R.id.txtProductsForScanHeader)
    TextView tvProductsForScanHeader;
    @Bind(R.id.productGrid)
    GridLayout productGrid;
    @Bind(R.id.location_details_scrollview)
    CustomScrollView scrollView;
    @Bind(R.id.location_details_zaldatia_circle)
    ImageView ivZaldatiaCircle;
    @Bind(R.id.location_campaign)
    ViewGroup vgCampaigns;
    @Bind(R.id.campaignGrid)
    GridLayout campaignGrid;
    @Bind(R.id.lookbook_container)
    ViewGroup vgLookbooks;
    @Bind(R.id.view_pager)
    ViewPager mViewPager;
    @Bind(R.id.indicator)
    CircleIndicator indicator;
    /**
     * Shared loading dialog. doCheckInViaQrCode creates and shows it, and ScannerStarter dismisses
     * it once the scanner is launched. showReceiptUploadResponse dismisses it only if it is still
     * showing.
     */
    private ProgressDialog progress;
    /**
     * Set in onAttach. Database access, image loading, messages and location lookups all go
     * through it, so the methods below assume the fragment is attached.
     */
    private MainActivity mMainActivity;
    /**
     * Replaced on each loadLocation. Listeners, onActivityResult, uploadReceipt and the bus
     * handlers read whatever location was loaded last.
     */
    private YLocation mYlocation;
    /**
     * Absolute path of the empty file that createImageFile prepared for the camera; uploadReceipt
     * decodes the photo from this path after the camera returns.
     */
    String mCurrentReceiptPath;
    /**
     * Products of the current location. Besides filling the grid, the whole list is passed along
     * with an index when a product tile is clicked.
     */
    private ArrayList<YProduct> mProducts;
    /**
     * Campaigns of the current location; its size also decides whether the campaign section
     * becomes a pager page.
     */
    private ArrayList<YCampaign> mCampaigns;
    private ArrayList<YLookbook> mLookbooks;

    /**
     * The one fragment object that getInstance hands out for every location.
     */
    private static LocationDetailsFragment sInstance = null;

    /**
     * Returns the shared fragment with the given location stored under the argument key. On the
     * first call it creates the fragment and attaches a new bundle. Later calls overwrite the key
     * in the existing bundle, or attach a new one if there is none. Example: getInstance(a) then
     * getInstance(b) returns the same object twice, and its next loadLocation shows b.
     */
    public static LocationDetailsFragment getInstance( YLocation location){
        if(sInstance==null){
            sInstance = new LocationDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(YLOCATION_FOR_DETAILS, location);
            sInstance.setArguments(bundle);
        }else if (sInstance.getArguments()!=null){
            sInstance.getArguments().putSerializable(YLOCATION_FOR_DETAILS,location);
        }else {
            Bundle bundle = new Bundle();
            bundle.putSerializable(YLOCATION_FOR_DETAILS, location);
            sInstance.setArguments(bundle);
        }
        return sInstance;
    }

    /**
     * Builds the view in a fixed order: detach the old static root, inflate a new one and bind the
     * fields. It then hands the scroll view to the sliding panel, fills everything with
     * loadLocation, scrolls to the top and sets up the receipt button. The receipt button must
     * come after loadLocation because it reads mYlocation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "sView -> " + sView);
        // A view can have only one parent, so a root still attached from an earlier creation is
        // removed from it before a new root is made.
        if (sView!=null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null)
                parent.removeView(sView);
        }

        try {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            sView = inflater.inflate(R.layout.fragment_location_details, container, false);
        } catch (InflateException e) {
            Log.d(TAG, "InflateException -> " + e.getStackTrace().toString());
        }
        // Must run before any bound field is touched; loadLocation and everything after it write
        // to those fields.
        ButterKnife.bind(this,sView);
        // Expects a parent fragment whose view holds R.id.sliding_layout, so getParentFragment
        // must be non-null here.
        SlidingUpPanelLayout slidingUpPanelLayout = ButterKnife.findById(getParentFragment().getView(),R.id.sliding_layout);
        slidingUpPanelLayout.setScrollView(scrollView);
        loadLocation();
        // Starts the newly filled content at the top rather than at an earlier scroll offset.
        scrollView.smoothScrollTo(0, 0);
        initReceiptUploadButton();
        Helper.trackView(mMainActivity,getString(R.string.screen_locationdetails));
        Helper.trackAdjustEvent("z596a9");
        return sView;
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView has set the adapter, which it skips when there is no location.
        // It always returns the pager to its first page when state is restored.
        if (mViewPager != null && mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() > 0)
            mViewPager.setCurrentItem(0);
    }

    /**
     * Fills every section for the current location. All database reads happen between db.open and
     * db.close below. The pager is set up last because its pages are the already filled section
     * views.
     */
    public void loadLocation() {
        // Re-read on every load, because getInstance may have swapped the location in the same
        // arguments bundle. When it is null, the whole view-filling block and the pager setup
        // below are skipped.
        mYlocation = (YLocation) getArguments().getSerializable(YLOCATION_FOR_DETAILS);
        Log.d(TAG,"loadLocation -> " +mYlocation);
        if (mYlocation!=null) {

            tvHeader.setText(mYlocation.getLocationName());
            tvAddress1.setText(mYlocation.getStreet());
            // The second address line is zip and city joined by one space; for example, 12345 and
            // Town give "12345 Town".
            tvAddress2.setText(mYlocation.getZip() + " " + mYlocation.getCity());
            // An empty text hides the row with GONE, so it also takes no space. The same check
            // later decides whether this row becomes a pager page.
            if (!mYlocation.getAdditionalText().isEmpty()) {
                tvExtratext.setVisibility(View.VISIBLE);
                tvExtratext.setText(mYlocation.getAdditionalText());
            } else {
                tvExtratext.setVisibility(View.GONE);
            }

            // Opens a Google Maps directions link from the device's last known position to the
            // location's coordinates, labelled with its name. Each value is URL-encoded as UTF-8.
            // With no last position the click does nothing, and any exception while building or
            // starting the intent is only logged.
            ivMaps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        if (mMainActivity.getLastLocation() != null) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setData(Uri.parse(String.format("http://maps.google.de/maps?saddr=%s,%s&daddr=%s,%s(%s)&om=0&dirflg=w",
                                    //with starting point
                                    URLEncoder.encode("" + mMainActivity.getLastLocation().getLatitude(), "UTF-8"),
                                    URLEncoder.encode("" + mMainActivity.getLastLocation().getLongitude(), "UTF-8"),
                                    //encode location coordinates
                                    URLEncoder.encode(mYlocation.getLatitude(), "UTF-8"),
                                    URLEncoder.encode(mYlocation.getLongitude(), "UTF-8"),
                                    //encode location description text
                                    URLEncoder.encode(mYlocation.getLocationName() + "", "UTF-8"))));

                            startActivity(intent);
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, "ERROR: build and open Google Maps Link -> " + ex.getMessage());
                    }
                }
            });

            Log.d(TAG,"getLocationName -> " + mYlocation.getLocationName());
            // The Like section shows only when the link contains "facebook" in any letter case.
            // The same test is repeated when the pager pages are chosen, so both must be changed
            // together.
            if (mYlocation.getLink()!=null && !mYlocation.getLink().isEmpty() && mYlocation.getLink().toLowerCase().contains("facebook")) {

                vgFacebookLike.setVisibility(View.VISIBLE);

            }else{
                vgFacebookLike.setVisibility(View.GONE);
            }

            // format: #Y#<day>=<hours>, day 0 = sunday ... 6 = saturday
            if(mYlocation.getShopHours() != null && !mYlocation.getShopHours().isEmpty()) {
                tvShopHours_Header.setText(getResources().getString(R.string.location_shophours));
                // Example: "#Y#1=9-18#Y#0=" splits into "", "1=9-18" and "0=". Appending a space
                // before splitting on "=" makes "0=" yield a second part of " ", which is skipped
                // as an empty day. "1=9-18 " yields "9-18 ", which is stored with its trailing
                // space. The leading "" becomes " " with no second part, so dayAndHours[1] throws
                // and the piece is logged and skipped. A non-numeric day is skipped the same way,
                // and a repeated day keeps its last value.
                String[] entries = mYlocation.getShopHours().split(Pattern.quote("#Y#"));
                // Maps a day number to its hours text. Only keys 0 to 6 are read below; any other
                // parsed day is stored and never shown.
                HashMap<Integer,String> hm = new HashMap<>();
                for (String entry : entries) {
                    String[] dayAndHours = (entry + " ").split(Pattern.quote("="));
                    try {
                        if(!dayAndHours[1].equals(" ")){
                            hm.put(Integer.parseInt(dayAndHours[0]), dayAndHours[1]);
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, "Shophours error: " + ex.getMessage());
                    }
                }

                // Calendar: sunday = 1 ... saturday = 7
                int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);


                // Each map key is paired with the Calendar constant of the same weekday, not the
                // same number: key 1 goes with Calendar.MONDAY, which is 2. Example: on a Monday
                // day is 2, so the Monday row is bold. A day with no entry hides both its hours
                // and its tag.
                if (hm.containsKey(1)) {
                    if (day == Calendar.MONDAY){
                        tvShopHours_Monday.setTypeface(null, Typeface.BOLD);
                        tvShopHours_Monday_Tag.setTypeface(null, Typeface.BOLD);
                    }
                    tvShopHours_Monday.setText(hm.get(1));
                } else {
                    tvShopHours_Monday.setVisibility(View.GONE);
                    tvShopHours_Monday_Tag.setVisibility(View.GONE);
                }

                if (hm.containsKey(2)) {
                    if (day == Calendar.TUESDAY){
                        tvShopHours_Tuesday.setTypeface(null, Typeface.BOLD);
                        tvShopHours_Tuesday_Tag.setTypeface(null, Typeface.BOLD);
                    }
                    tvShopHours_Tuesday.setText(hm.get(2));
                } else {
                    tvShopHours_Tuesday.setVisibility(View.GONE);
                    tvShopHours_Tuesday_Tag.setVisibility(View.GONE);
                }

                if (hm.containsKey(3)) {
                    if (day == Calendar.WEDNESDAY){
                        tvShopHours_Wednesday.setTypeface(null, Typeface.BOLD);
                        tvShopHours_Wednesday_Tag.setTypeface(null, Typeface.BOLD);
                    }
                    tvShopHours_Wednesday.setText(hm.get(3));
                } else {
                    tvShopHours_Wednesday.setVisibility(View.GONE);
                    tvShopHours_Wednesday_Tag.setVisibility(View.GONE);
                }

                if (hm.containsKey(4)) {
                    if (day == Calendar.THURSDAY){
                        tvShopHours_Thursday.setTypeface(null, Typeface.BOLD);
                        tvShopHours_Thursday_Tag.setTypeface(null, Typeface.BOLD);
                    }
                    tvShopHours_Thursday.setText(hm.get(4));
                } else {
                    tvShopHours_Thursday.setVisibility(View.GONE);
                    tvShopHours_Thursday_Tag.setVisibility(View.GONE);
                }

                if (hm.containsKey(5)) {
                    if (day == Calendar.FRIDAY){
                        tvShopHours_Friday.setTypeface(null, Typeface.BOLD);
                        tvShopHours_Friday_Tag.setTypeface(null, Typeface.BOLD);
                    }
                    tvShopHours_Friday.setText(hm.get(5));
                } else {
                    tvShopHours_Friday.setVisibility(View.GONE);
                    tvShopHours_Friday_Tag.setVisibility(View.GONE);
                }

                if (hm.containsKey(6)) {
                    if (day == Calendar.SATURDAY){
                        tvShopHours_Saturday.setTypeface(null, Typeface.BOLD);
                        tvShopHours_Saturday_Tag.setTypeface(null, Typeface.BOLD);
                    }
                    tvShopHours_Saturday.setText(hm.get(6));
                } else {
                    tvShopHours_Saturday.setVisibility(View.GONE);
                    tvShopHours_Saturday_Tag.setVisibility(View.GONE);
                }

                // Key 0 pairs with Calendar.SUNDAY, which is 1, closing the week after Saturday's
                // key 6.
                if (hm.containsKey(0)) {
                    if (day == Calendar.SUNDAY){
                        tvShopHours_Sunday.setTypeface(null, Typeface.BOLD);
                        tvShopHours_Sunday_Tag.setTypeface(null, Typeface.BOLD);
                    }
                    tvShopHours_Sunday.setText(hm.get(0));
                } else {
                    tvShopHours_Sunday.setVisibility(View.GONE);
                    tvShopHours_Sunday_Tag.setVisibility(View.GONE);
                }
            }else{
                // Without shop hours, the header switches to the no-hours text at normal weight
                // and the whole table is hidden.
                tvShopHours_Header.setText(getResources().getString(R.string.location_shophours_zero));
                tvShopHours_Header.setTypeface(null, Typeface.NORMAL);
                tlShopHours_Table.setVisibility(View.GONE);
            }

            // Opened once for all queries in this method and closed after the product grid; every
            // database call in between relies on it being open.
            DBControl db = DBControl.getInstance(mMainActivity);
            db.open();

            mCampaigns = db.getCampaigns(mYlocation.getLocationId());
            if (mCampaigns.size() > 0) {
                vgCampaigns.setVisibility(View.VISIBLE);
                LayoutInflater inflater = mMainActivity.getLayoutInflater();
                // The grid is emptied before refilling, so loading again, for another location or
                // the same one, does not stack old tiles.
                campaignGrid.removeAllViews();
                for (YCampaign campaign : mCampaigns) {
                    View v;
                    // Inflated against the grid for its layout parameters but not attached, since
                    // addView does that at the end of the loop body.
                    v = inflater.inflate(R.layout.item_grid_campaign, campaignGrid, false);

                    TextView tvDay = ButterKnife.findById(v,R.id.location_campaign_day);
                    TextView tvTime = ButterKnife.findById(v,R.id.location_campaign_time);
                    TextView tvZaldatia = ButterKnife.findById(v,R.id.location_campaign_zaldatia);

                    tvDay.setText(Helper.getShortDayString(campaign.getWeekday()));
                    tvTime.setText(campaign.getBegin() + "-" + campaign.getEnd() );
                    // The campaign bonus gets a leading plus sign; for example, 5 becomes "+5".
                    tvZaldatia.setText("+" + campaign.getZaldatiaForCampaignDay());

                    campaignGrid.addView(v);
                }
            }else{
                vgCampaigns.setVisibility(View.GONE);
            }
            
            mLookbooks = db.getLookbooksWithItems(mYlocation.getLocationId());
            Log.d(TAG,"LOOKBOOK::SIZE -> " + mLookbooks.size());
            if(mLookbooks.size()>0) {
                vgLookbooks.setVisibility(View.VISIBLE);
                lookbookGrid.removeAllViews();
                LayoutInflater inflater = mMainActivity.getLayoutInflater();
                for (final YLookbook lookbook : mLookbooks) {
                    View v = inflater.inflate(R.layout.item_grid_lookbook, lookbookGrid, false);

                    final ProgressBar pbLoading = ButterKnife.findById(v,R.id.lookbook_image_loading);
                    TextView tvHeader = ButterKnife.findById(v,R.id.list_lookbook_header);
                    TextView tvZaldatiaForLookbook = ButterKnife.findById(v,R.id.grid_lookbook_zaldatia);
                    ImageView ivZaldatiaForLookbookCircle = ButterKnife.findById(v,R.id.grid_lookbook_zaldatia_circle);
                    ImageView ivImage = ButterKnife.findById(v,R.id.list_lookbook_image);

                    tvHeader.setText(lookbook.getLookbookTitle());
                    // Lookbooks already counted today under their frequency show an empty number
                    // with the ticked circle; the others show their bonus with the plain circle.
                    boolean existLookbookViewToday = db.existLookbookViewTodayWithFrequence(lookbook);

                    if (existLookbookViewToday) {
                        tvZaldatiaForLookbook.setText("");
                        Picasso.with(mMainActivity)
                                .load(R.drawable.zaldatia_circle_tick)
                                .noPlaceholder()
                                .fit()
                                .into(ivZaldatiaForLookbookCircle);
                    } else {
                        tvZaldatiaForLookbook.setText("" + lookbook.getZaldatiaForLookbook());
                        Picasso.with(mMainActivity)
                                .load(R.drawable.zaldatia_circle)
                                .noPlaceholder()
                                .fit()
                                .into(ivZaldatiaForLookbookCircle);
                    }

                    // The spinner is shown before loading and both callbacks hide it, so a failed
                    // cover stops it too while the error image is shown.
                    pbLoading.setVisibility(View.VISIBLE);

                    Picasso.with(mMainActivity)
                            .load(lookbook.getCoverUrl())
                            .placeholder(R.drawable.trans)
                            .error(R.drawable.no_image)
                            .fit()
                            .centerInside()
                            .into(ivImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    pbLoading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    pbLoading.setVisibility(View.GONE);
                                }
                            });

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMainActivity.showLocationLookbookDetails(mYlocation, lookbook);
                        }
                    });

                    lookbookGrid.addView(v);
                }

                // Returning true for ACTION_MOVE consumes move events on the grid before its own
                // touch handling; every other action is passed on.
                lookbookGrid.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            return true;
                        }
                        return false;
                    }
                });
            }else{
                vgLookbooks.setVisibility(View.GONE);
            }

            // Both values are read before branching because the check-in text below also depends
            // on how many products there are.
            boolean existCheckinToday = db.existCheckinForLocationToday(mYlocation.getLocationId(), mYlocation.getCheckinFrequence());
            mProducts = db.getProducts(mYlocation.getLocationId());

            if (existCheckinToday) {
                setCheckedIn();
            } else {
                // A zero check-in bonus means no QR check-in is offered, and the text then depends
                // on products and receipt upload. With no products and a receipt flag other than
                // 1, or with products and a flag other than 0 or 1, no branch matches and the text
                // stays as it was.
                if (mYlocation.getZaldatiaForCheckIn() == 0) {
                    tvZaldatiaForCheckin.setText("");
                    if(mProducts.size()>0 && mYlocation.getReceiptUpload()==1) {
                        tvCheckIn.setText(getResources().getString(R.string.location_hasnocheckin_scans_bonupload));
                    }else if(mProducts.size()>0 && mYlocation.getReceiptUpload()==0) {
                        tvCheckIn.setText(getResources().getString(R.string.location_hasnocheckin_scans));
                    }else if(mProducts.size()==0 && mYlocation.getReceiptUpload()==1){
                        tvCheckIn.setText(getResources().getString(R.string.location_hasnocheckin_bonupload));
                    }
                    ivCheckIn.setVisibility(View.GONE);
                    ivZaldatiaCircle.setVisibility(View.GONE);
                } else {
                    // One listener serves the text, the icon and the circle, so a tap on any of
                    // them starts the QR check-in.
                    View.OnClickListener checkInClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doCheckInViaQrCode();
                        }
                    };

                    tvZaldatiaForCheckin.setText("" + mYlocation.getZaldatiaForCheckIn());
                    tvCheckIn.setText(getResources().getString(R.string.location_hascheckin));
                    tvCheckIn.setClickable(true);
                    tvCheckIn.setOnClickListener(checkInClickListener);
                    ivCheckIn.setVisibility(View.VISIBLE);
                    ivCheckIn.setOnClickListener(checkInClickListener);

                    ivZaldatiaCircle.setVisibility(View.VISIBLE);
                    Picasso.with(mMainActivity)
                            .load(R.drawable.zaldatia_circle)
                            .noPlaceholder()
                            .fit()
                            .into(ivZaldatiaCircle);

                    ivZaldatiaCircle.setOnClickListener(checkInClickListener);
                }
            }


            // Two columns, cleared on each load so that tiles from an earlier load do not remain.
            productGrid.setColumnCount(2);
            productGrid.removeAllViews();
            if (mProducts.size() > 0) {

                LayoutInflater inflater = mMainActivity.getLayoutInflater();
                // Each tile is 180 dp high and half the display width wide, minus 0.8 dp. Example:
                // a 1081 px wide display gives half of 540.5, rounded to 541, minus the rounded
                // pixel value of 0.8 dp.
                int giHeight = Math.round(Helper.convertDpToPixel(180));
                int giWidth = (int) (Math.round(Helper.getDisplaySize(mMainActivity).x / 2.0) - Math.round(Helper.convertDpToPixel(0.8f)));

                for (final YProduct product : mProducts) {
                    View v;
                    v = inflater.inflate(R.layout.item_grid_product, productGrid, false);

                    final ProgressBar pbProductImageLoading = ButterKnife.findById(v,R.id.grid_product_image_loading);
                    TextView tvHeader = ButterKnife.findById(v,R.id.grid_product_header);
                    TextView tvZaldatiaForScan = ButterKnife.findById(v,R.id.grid_product_zaldatia);
                    ImageView ivZaldatiaForScanCircle = ButterKnife.findById(v,R.id.grid_product_zaldatia_circle);
                    ImageView ivProductImage = ButterKnife.findById(v,R.id.grid_product_image);
                    LinearLayout ll = ButterKnife.findById(v,R.id.grid_product_layout);

                    ll.setLayoutParams(new LinearLayout.LayoutParams(giWidth, giHeight));
                    tvHeader.setText(product.getProductName());
                    // Products already scanned today under their scan frequency show the ticked
                    // barcode circle and no number; the others show their scan bonus.
                    boolean existScanToday = db.existScanForProductInLocationToday(product, product.getScanFrequency());

                    if (existScanToday) {
                        tvZaldatiaForScan.setText("");
                        Picasso.with(mMainActivity)
                                .load(R.drawable.barcode_circle_tick)
                                .noPlaceholder()
                                .fit()
                                .into(ivZaldatiaForScanCircle);
                    } else {
                        tvZaldatiaForScan.setText("" + product.getZaldatiaForScan());
                        Picasso.with(mMainActivity)
                                .load(R.drawable.barcode_circle)
                                .noPlaceholder()
                                .fit()
                                .into(ivZaldatiaForScanCircle);
                    }

                    pbProductImageLoading.setVisibility(View.VISIBLE);

                    // The product image URL is built with the location's partner id.
                    Picasso.with(mMainActivity)
                            .load(product.getImageUrl(mYlocation.getPartnerId()))
                            .placeholder(R.drawable.trans)
                            .error(R.drawable.no_image)
                            .fit()
                            .centerInside()
                            .into(ivProductImage, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    pbProductImageLoading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    pbProductImageLoading.setVisibility(View.GONE);
                                }
                            });

                    // Opens the product pager at this product's position. indexOf returns the
                    // first element equal to it, so two equal products would both open at the
                    // first one.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMainActivity.showLocationProductDetails(mYlocation, mProducts, mProducts.indexOf(product));
                        }
                    });

                    productGrid.addView(v);
                }

                productGrid.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()==MotionEvent.ACTION_MOVE) {
                            return true;
                        }
                        return  false;
                    }
                });

            }

            // Closes the database opened above; no query follows in this method.
            db.close();


            // The header text switches to the no-products text when the list is empty.
            tvProductsForScanHeader.setText(mProducts.size() > 0 ? getResources().getString(R.string.products_to_scan) : getResources().getString(R.string.products_to_scan_zero));


            Location lastLocation = mMainActivity.getLastLocation();
            // Helper rotates the needle bitmap from the device's last position toward the
            // location's coordinates. Those coordinates are stored as strings and parsed here, so
            // a non-numeric value throws NumberFormatException.
            ivCompass.setImageBitmap(Helper.rotateCompassNeedle(lastLocation, Double.parseDouble(mYlocation.getLatitude()), Double.parseDouble(mYlocation.getLongitude()), BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.arrow), 1.0f));
            // Under 1000 the distance is shown in meters, so 850 gives "850 m". From 1000 on,
            // Helper converts it to kilometers with a " km" suffix.
            tvDistance.setText(mYlocation.getDistance() < 1000 ? mYlocation.getDistance() + " m" : Helper.getKmForMeters(mYlocation.getDistance()) + " km");

            pbLogoLoading.setVisibility(View.VISIBLE);

            Picasso.with(mMainActivity)
                    .load(mYlocation.getImageUrl())
                    .placeholder(R.drawable.trans)
                    .error(R.drawable.no_image)
                    .fit()
                    .centerInside()
                    .into(ivLogo, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // The null check covers a callback that arrives after onDestroyView,
                            // when unbind has already cleared this field.
                            if (pbLogoLoading != null)
                                pbLogoLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (pbLogoLoading != null)
                                pbLogoLoading.setVisibility(View.GONE);
                        }
                    });

        }

        // With no location the method ends here, and the pager gets no adapter.
        if (mYlocation == null)
            return;

        // Pages in swipe order: short info and shop hours always, then the extra text, the Like
        // section and the campaigns when each is shown. Example: a location with extra text, no
        // Facebook link and no campaigns gets three pages.
        List<View> views = new ArrayList<>();
        views.add(mLocationShortInfoContainer);
        views.add(mShopHoursContainer);
        if (!mYlocation.getAdditionalText().isEmpty()) {
            views.add(tvExtratext);
        }

        if (mYlocation.getLink()!=null && !mYlocation.getLink().isEmpty() && mYlocation.getLink().toLowerCase().contains("facebook")) {
            views.add(vgFacebookLike);
        }

        if (mCampaigns.size() > 0) {
            views.add(vgCampaigns);
        }
        // Keeping as many offscreen pages as there are pages keeps every page instantiated, so
        // destroyItem does not take section views off the pager while swiping.
        mViewPager.setOffscreenPageLimit(views.size());
        mViewPager.setAdapter(new LocationDetailsPagerAdapter(views));
        // The indicator is attached after the adapter, so it can read the page count.
        indicator.setViewPager(mViewPager);
    }

    /**
     * Shows the done state: no bonus number, the done text, no check-in icon and the ticked
     * circle. Used by loadLocation, after a QR check-in and after a matching beacon check-in.
     */
    private void setCheckedIn(){
        tvZaldatiaForCheckin.setText("");
        tvCheckIn.setText(getResources().getString(R.string.location_checkindone));
        ivCheckIn.setVisibility(View.GONE);
        ivZaldatiaCircle.setVisibility(View.VISIBLE);
        Picasso.with(mMainActivity)
                .load(R.drawable.zaldatia_circle_tick)
                .noPlaceholder()
                .fit()
                .into(ivZaldatiaCircle);

    }

    /**
     * Proceeds only when both the camera and the location permission checks return true. With
     * location services off it offers the location settings instead of scanning. Otherwise it
     * shows the loading dialog and starts the scanner through ScannerStarter.
     */
    private void doCheckInViaQrCode() {
        if (mMainActivity.checkCameraPermission() && mMainActivity.checkLocationPermission() ) {
            if(!Helper.isLocationServiceActive(mMainActivity)) {
                new AlertDialog.Builder(mMainActivity)
                        .setIcon(R.drawable.icon)
                        .setTitle(" ")
                        .setMessage(mMainActivity.getResources().getString(R.string.activate_location_service))
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                mMainActivity.startActivity(myIntent);
                            }
                        }).create().show();
            } else {

                progress = new ProgressDialog(mMainActivity);
                progress.setCancelable(true);
                progress.setIndeterminate(true);
                progress.show();
                // Set after show because ProgressDialog installs its own content when first shown,
                // which would replace a layout set earlier.
                progress.setContentView(R.layout.loading_scanner);

                new ScannerStarter().execute(null, null, null);
            }
        }
    }

    /**
     * Waits 200 ms on a background thread, then, back on the UI thread, opens the scanner and
     * dismisses the dialog. The loading dialog therefore stays up for at least that delay.
     */
    class ScannerStarter extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The scan is started before the dialog is dismissed, so the dialog stays visible
            // until the scanner activity has been requested.
            doQrCodeScan();
            progress.dismiss();
        }
    }

    /**
     * Opens the ZXing scanner for QR codes only, in portrait, with the app's capture layout and no
     * result display delay. forFragment routes the result to this fragment's onActivityResult.
     * That method later clears the scanning flag and restarts the beacon scanning stopped here.
     */
    private void doQrCodeScan() {
        IntentIntegrator integrator = IntentIntegrator.forFragment(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setPrompt(getString(R.string.scanner_qr));
        integrator.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        integrator.setCaptureLayout(R.layout.custom_barcodescanner);
        integrator.setResultDisplayDuration(0);
        integrator.autoWide();
        integrator.initiateScan();
        mMainActivity.setIsScanningForBarcode(true);

        if(BeaconScanHandler.getInstance().isDeviceabletodetectbeacons() && BeaconScanHandler.getInstance().isBluetoothsupported()) {
            mMainActivity.stopBeaconScan();
        }
        Helper.trackView(mMainActivity,getString(R.string.screen_scanner));
    }

    /**
     * Handles two kinds of result, and a receipt photo is uploaded only on RESULT_OK. Any other
     * request is parsed as a scan, and a check-in needs the scanned location id to match and the
     * device to be close enough. For both kinds, beacon scanning is restarted and the scanning
     * flag cleared at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_RECEIPT_PHOTO) {
            if (resultCode == MainActivity.RESULT_OK) {
                uploadReceipt();
             }

        }else {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if(scanResult!=null) {
                if (scanResult != null && scanResult.getContents() != null && !scanResult.getContents().isEmpty()) {
                    int lid = -33;
                    try {
                        // The location id is the text after the first "=" up to any next one, so
                        // "x=42" and "x=42=7" both give 42. No "=" or a non-number leaves lid at
                        // its initial value.
                        lid = Integer.parseInt(scanResult.getContents().split("=")[1]);
                    }catch(Exception ex) { }

                    if(mYlocation.getLocationId()==lid) {
                        // The allowed distance is the configured maximum plus the rounded accuracy
                        // of the last fix. Example: a maximum of 100 and an accuracy of 24.6 give
                        // 125. A measured 118.4 rounds to 118 and passes, while exactly 125 fails
                        // because the test is strict.
                        int allowedDistance = mMainActivity.getConfig().getMaxDistanceToLocation() + Math.round(mMainActivity.getLastLocation().getAccuracy());

                        // distanceBetween writes the distance in meters to result[0] and bearings
                        // after it, so the array needs at least one slot; five is enough.
                        float[] result = new float[5];

                        Location.distanceBetween(Double.parseDouble(mYlocation.getLatitude()), Double.parseDouble(mYlocation.getLongitude()), mMainActivity.getLastLocation().getLatitude(), mMainActivity.getLastLocation().getLongitude(), result);

                        if (Math.round(result[0]) < allowedDistance) {
                            Helper.trackEvent(mMainActivity, "event", "checkin_qr", "success");
                            Helper.trackAdjustEvent("toxqrn");

                            DBControl db = DBControl.getInstance(mMainActivity);
                            db.open();

                            // CAMPAIGN CHECK
                            YCampaign ca = db.getCampaign(mYlocation.getLocationId(), (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1));

                            // The campaign is looked up by DAY_OF_WEEK minus 1, i.e. 0 for Sunday
                            // to 6 for Saturday, so a Wednesday (4) asks for weekday 3. Its bonus
                            // only counts when it has both a begin and an end and now lies within
                            // them.
                            boolean campaignInTimeframe = false;
                            if (ca != null && !ca.getBegin().isEmpty() && !ca.getEnd().isEmpty()) {
                                campaignInTimeframe = Helper.isNowInTimeframe(ca.getBegin(), ca.getEnd());
                            }

                            // The check-in is stored as an offline activity, with beacon id 0 for
                            // a QR check-in, and pushed to the server by the sync call below.
                            YActivityOffline ao = new YActivityOffline();
                            ao.setType("checkinQR");
                            ao.setPartnerid(mYlocation.getPartnerId());
                            ao.setLocationid(mYlocation.getLocationId());
                            ao.setBeaconid(0);
                            ao.setLocationName(mYlocation.getLocationName());
                            ao.setLogoIndex(mYlocation.getLogoIndex());

                            // With an active campaign both bonuses add up, so 10 for the check-in
                            // plus 5 for the campaign stores 15. The bubble below shows the same
                            // sum.
                            if (campaignInTimeframe) {
                                ao.setZaldatia(mYlocation.getZaldatiaForCheckIn() + ca.getZaldatiaForCampaignDay());
                            } else {
                                ao.setZaldatia(mYlocation.getZaldatiaForCheckIn());
                            }

                            ao.setGpsAccuracy(Math.round(mMainActivity.getLastLocation().getAccuracy()));
                            ao.setLongitude("" + mMainActivity.getLastLocation().getLongitude());
                            ao.setLatitude("" + mMainActivity.getLastLocation().getLatitude());
                            ao.setTimestamp((int) Helper.getTimestamp());

                            db.addActivityOffline(ao);
                            db.close();

                            if (campaignInTimeframe) {
                                AnimationHelper.showZaldatiaBubble(mMainActivity, mYlocation.getZaldatiaForCheckIn() + ca.getZaldatiaForCampaignDay());
                            } else {
                                AnimationHelper.showZaldatiaBubble(mMainActivity, mYlocation.getZaldatiaForCheckIn());
                            }
                            // setCheckedIn comes before the receipt button setup, which now finds
                            // today's check-in in the database and can enable the upload.
                            setCheckedIn();
                            initReceiptUploadButton();
                            Helper.syncOfflineActivitiesWithServer(mMainActivity);
                        } else {
                            Helper.showMessage(mMainActivity, getResources().getString(R.string.qr_scan_distance_failure), "warn");
                        }
                    }else{
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.qr_scan_failure), "warn");
                    }
                }
            }

        }
        // Runs for receipt and scan results alike, including cancelled ones, undoing the stop made
        // before the camera or scanner was opened.
        if(BeaconScanHandler.getInstance().isDeviceabletodetectbeacons() && BeaconScanHandler.getInstance().isBluetoothsupported()) {
            mMainActivity.startBeaconScan();
        }
        mMainActivity.setIsScanningForBarcode(false);
    }

    /**
     * Starts the camera for a receipt photo after a chain of checks: camera and storage
     * permission, network, an activity that handles the capture intent, and a created target file.
     * Each failure after the permission check shows its own warning and stops there.
     */
    private void initCameraForReceiptUpload() {
        if (mMainActivity.checkCameraAndStoragePermission()) {
            Intent receiptPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Helper.isDeviceOnline(mMainActivity)) {
                // Ensure that there's a camera activity to handle the intent
                if (receiptPhotoIntent.resolveActivity(mMainActivity.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        Log.d(TAG, "Error: Image File mCurrentReceiptPath not created -> " + ex.getStackTrace());
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // Below Lollipop the camera gets a plain file URI. From Lollipop on it
                        // gets a FileProvider content URI whose authority is the package name plus
                        // ".provider", which must match a provider declared for the app or
                        // getUriForFile throws.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            receiptPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        }else{
                            receiptPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mMainActivity, mMainActivity.getApplicationContext().getPackageName() + ".provider", photoFile));
                        }

                        startActivityForResult(receiptPhotoIntent, REQUEST_RECEIPT_PHOTO);
                        // Beacon scanning stops while the camera is open; onActivityResult starts
                        // it again.
                        if (BeaconScanHandler.getInstance().isDeviceabletodetectbeacons() && BeaconScanHandler.getInstance().isBluetoothsupported()) {
                                mMainActivity.stopBeaconScan();
                        }
                    } else {
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.upload_receipt_imagenotcreated), "warn");
                    }
                } else {
                    Helper.showMessage(mMainActivity, getResources().getString(R.string.upload_receipt_nocamera), "warn");
                }
            } else {
                Helper.showMessage(mMainActivity, getResources().getString(R.string.upload_receipt_offline), "warn");
            }
        }
    }

    /**
     * Throws IOException when the file cannot be created; the caller then shows the
     * image-not-created warning.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Creates the empty target file in a "zaldatia" folder under the public Pictures directory
        // and remembers its path for uploadReceipt. mkdirs also returns false when the folder
        // already exists, so its result is ignored. createTempFile inserts random digits between
        // the timestamped prefix and ".jpg", so two photos taken in the same second still get
        // distinct names.
        String imageFileName = "zaldatia_kassenbon_" + timeStamp;
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "zaldatia");
        if (!storageDir.mkdirs()) {
        }
        File f = File.createTempFile(imageFileName, /* prefix */ ".jpg", /* suffix */ storageDir /* directory */);
        mCurrentReceiptPath = f.getAbsolutePath();
        return f;
    }

    /**
     * Only runs when online. It first reads just the photo's size, derives a sample factor and
     * decodes the reduced bitmap. It then compresses the bitmap as JPEG at quality 50 and sends it
     * Base64-encoded with location, user and position data.
     */
    private void uploadReceipt() {

        if(Helper.isDeviceOnline(mMainActivity)) {
            // Get the target dimensions from the config
            int targetW = mMainActivity.getConfig().getReceiptWidth();
            int targetH = mMainActivity.getConfig().getReceiptHeight();

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are loaded.
            BitmapFactory.decodeFile(mCurrentReceiptPath, bmOptions);

            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image
            int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

            // Decode the scaled-down image file into a Bitmap
            bmOptions.inJustDecodeBounds = false;
            // The factor is the smaller integer ratio of photo size to target size. Example:
            // 4000x3000 against 1000x1000 gives min(4, 3) = 3. The decoder rounds a sample size
            // down to a power of two, so it decodes at 2000x1500. A photo smaller than the target
            // gives 0, which decodes at full size.
            bmOptions.inSampleSize = scaleFactor;

            Bitmap bitmap = BitmapFactory.decodeFile(mCurrentReceiptPath, bmOptions);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // JPEG quality 50. The bytes are then Base64-encoded with DEFAULT flags, which insert
            // line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            ZaldatiaRequest.getInstance().uploadReceipt(mMainActivity,
                Helper.getTimestamp(), mYlocation.getPartnerId(), mYlocation.getLocationId(),
                mMainActivity.getUserdata().getUserId(), mMainActivity.getUserdata().getToken(),
                mMainActivity.getLastLocation().getLatitude() + "", mMainActivity.getLastLocation().getLongitude() + "",
                Math.round(mMainActivity.getLastLocation().getAccuracy()), Base64.encodeToString(byteArray, Base64.DEFAULT));

            // Recycled after compress has copied the bytes out; the bitmap is not used again.
            bitmap.recycle();
        }else{
            Helper.showMessage(mMainActivity, getResources().getString(R.string.upload_receipt_offline), "warn");
        }
    }

    /**
     * Bus handler for the upload result, called only while registered between onResume and
     * onPause, and it switches to the UI thread. An error code of 0 means success: it records the
     * upload for this location in the database and greys out the button. Any other code, or a null
     * response, dismisses the dialog and shows a warning.
     */
    @Subscribe
    public void showReceiptUploadResponse(final YReceiptUploadResponse response) {
        Log.d(TAG, "showResult -> " + response);
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (response != null) {
                    Log.d(TAG, "getErrorMessage -> " + response.getErrorMessage());
                    Log.d(TAG, "receiptId -> " + response.getReceiptId());

                    if (response.getErrorMessage() == 0) {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }

                        DBControl db = DBControl.getInstance(mMainActivity);
                        db.open();
                        // Stored so that initReceiptUploadButton later finds today's upload and
                        // keeps the button disabled.
                        db.insertReceiptUpload(mYlocation.getLocationId());
                        db.close();

                        initReceiptUploadButtonDisabled(R.string.location_upload_receipt_uploaded,R.string.location_upload_receipt_uploaded_message);

                        Helper.showMessage(mMainActivity, getResources().getString(R.string.upload_receipt_success));
                        Helper.trackEvent(mMainActivity, "event", "receipt_upload", "success");
                        Helper.trackAdjustEvent("yeu00d");
                    } else {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Helper.showMessage(mMainActivity, getResources().getString(R.string.upload_receipt_failure), "warn");
                    }
                } else {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    Helper.showMessage(mMainActivity, getResources().getString(R.string.failure_try_later), "warn");
                }
            }
        });
    }

    @Subscribe
    public void handleBeaconCheckin(YBeacon beacon) {
        // Reacts only to a beacon of the currently loaded location; any other beacon event is
        // ignored.
        if(mYlocation != null && beacon.getLocationId()==mYlocation.getLocationId()) {
            // Posted from the beacon scan thread; the views are updated on the UI thread.
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initReceiptUploadButton();
                    setCheckedIn();
                }
            });
        }
    }

    /**
     * Only acts when user data exists, a location is loaded and its receipt flag is 1; otherwise
     * the button is left as it is. If the location gives a check-in bonus and there is no check-in
     * today, the button is hidden. Otherwise it is shown: active and orange when no receipt was
     * uploaded today, grey and disabled when one was. A zero check-in bonus skips the check-in
     * requirement.
     */
    private void initReceiptUploadButton(){
        if(mMainActivity.existUserdata() && mYlocation != null && mYlocation.getReceiptUpload()==1){
            tvReceiptUpload.setVisibility(View.VISIBLE);
            DBControl db = DBControl.getInstance(mMainActivity);
            db.open();
            if(mYlocation.getZaldatiaForCheckIn()!=0 && !db.existCheckinForLocationToday(mYlocation.getLocationId(), mYlocation.getCheckinFrequence())){
                initReceiptUploadButtonDisabled(R.string.location_upload_receipt,R.string.location_upload_receipt_nocheckin_message);
                tvReceiptUpload.setVisibility(View.GONE);
            }else {
                tvReceiptUpload.setVisibility(View.VISIBLE);
                if (!db.existReceiptUploadForLocationToday(mYlocation.getLocationId())) {
                    tvReceiptUpload.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mMainActivity,R.drawable.icon_receipt), null, null, null);
                    tvReceiptUpload.setText(getResources().getString(R.string.location_upload_receipt));
                    tvReceiptUpload.setBackgroundResource(R.drawable.textview_orange_left_rounded);
                    tvReceiptUpload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initCameraForReceiptUpload();
                        }
                    });
                } else {
                    initReceiptUploadButtonDisabled(R.string.location_upload_receipt_uploaded,R.string.location_upload_receipt_uploaded_message);
                }
            }
            db.close();
        }
    }

    /**
     * Greys the button out and removes its icon. A tap then only shows the message resource msg as
     * a warning instead of opening the camera.
     */
    private void initReceiptUploadButtonDisabled(int res,final int msg){
        tvReceiptUpload.setText(getResources().getString(res));
        tvReceiptUpload.setBackgroundResource(R.drawable.textview_grey_left_rounded);
        tvReceiptUpload.setCompoundDrawables(null, null, null, null);
        tvReceiptUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.showMessage(mMainActivity, getResources().getString(msg), "warn");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MainActivity.REQUEST_PERMISSION_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }


            case MainActivity.REQUEST_PERMISSION_CAMERA_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button on each resume, since a check-in or upload can change its state
        // while the fragment is paused.
        initReceiptUploadButton();
        // Registered here and unregistered in onPause. Otto rejects a second register and an
        // unregister without one, so these calls must stay paired.
        EventBus.getInstance().register(this);
        // After the next layout pass the scroll view jumps to the top and the listener removes
        // itself, so it runs once per resume. Any exception is ignored.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } catch (Exception ex) {
                }
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    /**
     * The host must be MainActivity, or this cast throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity)activity;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets all bound fields to null, so callbacks that may fire later, such as image loads,
        // must check for that.
        ButterKnife.unbind(this);
    }

    /**
     * Pages are the existing section views, not new inflations. Each page is moved out of the
     * layout container into the pager when instantiated, and removed from the pager without being
     * put back when destroyed.
     */
    private class LocationDetailsPagerAdapter extends PagerAdapter {

        List<View> mViews;

        public LocationDetailsPagerAdapter(List<View> views) {
            this.mViews = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so it is taken out of the container first; if it is
            // not a child there, removeView changes nothing.
            mLocationDetailsViewsContainer.removeView(mViews.get(position));
            container.addView(mViews.get(position));
            //FACEBOOK LIKE
            LikeView likeView = (LikeView) vgFacebookLike.findViewById(R.id.likeView);
            if (likeView!=null) {
                likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
                likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
                likeView.setObjectIdAndType(
                        mYlocation.getLink(),
                        LikeView.ObjectType.PAGE);
            }
            //FACEBOOK LIKE END
            return mViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the pager and is not returned to the layout container.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    }
}
