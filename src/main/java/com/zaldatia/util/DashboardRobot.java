/*
 * Builds the list of dashboard widget views for the main activity. Each layout is inflated against
 * a shared parent and filled from the local database, the user's activity summary and device
 * state. The three-argument getInstance stores the activity, parent and rewards in static fields
 * that getViews and every widget builder read, so it has to be called before getViews. getViews
 * opens the database, asks the builders for views in a fixed order, drops null results from the
 * location, feed, like and reward builders, and closes the database when done. Widget taps route
 * back into MainActivity to show details, registration, feed or settings.
 */
package com.zaldatia.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.FacebookSdk;
import com.facebook.share.widget.LikeView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.beacons.BeaconController;
import com.zaldatia.fragments.InfoContentFragment;
import com.zaldatia.obj.YLocation;
import com.zaldatia.obj.YLookbook;
import com.zaldatia.obj.YReward;

import java.util.ArrayList;

/**
 * A singleton class generates the widgets for the MainApp Dashboard
 *
 */
public class DashboardRobot {

    private final static String TAG = DashboardRobot.class.getSimpleName();

    /**
     * Shared by all calls and replaced by each argument-taking getInstance call. The builders use
     * it for the inflater, resources, image loading and navigation callbacks.
     */
    private static MainActivity mMainActivity;
    /**
     * Passed to inflate with attachToRoot false, so layout params come from it but no widget is
     * added to it here.
     */
    private static ViewGroup mParent;

    private static DashboardRobot sInstance;

    /**
     * Assigned in getViews, and the builders read it only between getViews' open and close calls.
     */
    private DBControl db = null;

    /**
     * When null or empty, the next-reward widget is left out. It is also the list handed to reward
     * details and searched by getPositionOfReward.
     */
    private static ArrayList<YReward> mYRewards;

    /**
     * Sets the rewards list to null, so getViews leaves the next-reward widget out until a later
     * call supplies rewards.
     */
    public static DashboardRobot getInstance(Activity mainActivity, ViewGroup parent) {
        return getInstance(mainActivity, parent, null);
    }

    /**
     * Creates the singleton lazily and overwrites the shared activity, parent and rewards on every
     * call, so the latest caller's values win. The activity must be a MainActivity or the cast
     * throws ClassCastException. The Facebook SDK is initialized here, before the like widget is
     * inflated.
     */
    public static DashboardRobot getInstance(Activity mainActivity, ViewGroup parent, ArrayList<YReward> rewards) {
        if (sInstance == null) {
            sInstance = new DashboardRobot();
        }
        mMainActivity = (MainActivity) mainActivity;
        mParent = parent;
        mYRewards = rewards;

        FacebookSdk.sdkInitialize(mMainActivity);

        return sInstance;
    }

    /**
     * Returns the shared instance without touching the static fields, so getViews still depends on
     * an earlier call of the argument-taking overload.
     */
    public static DashboardRobot getInstance() {
        if (sInstance == null) {
            sInstance = new DashboardRobot();
        }
        return sInstance;

    }

    /**
     * @return layouts of the widgets
     */
    public ArrayList<View> getViews() {

        // The order of additions is the display order. It runs welcome and login for users without
        // data, a far-away location, the status widget when Bluetooth or location is off, a nearby
        // location, feed, like box, next reward, and finally the status widget when both are on.
        ArrayList<View> views = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (!mMainActivity.existUserdata()) {
            View widgetWelcome = getWelcomeWidget(inflater);
            views.add(widgetWelcome);

            View widgetRegister = getLoginRegisterWidget(inflater);
            views.add(widgetRegister);
        }

        // Opened before the try so the finally can close it; the builders below query this same
        // connection.
        db = DBControl.getInstance(mMainActivity);
        db.open();
        try {
            YLocation nextLoc = db.getNextLocation();
            boolean toofaraway = false;


            // Location widgets require stored user data and an activity summary.
            if (nextLoc != null && mMainActivity.existUserdata() && mMainActivity.getUserActivitySummary() != null) {

                // Distances are in metres, as the m/km formatting in getNextLocationWidget shows,
                // so over 100000 means beyond 100 km. For example, 150000 adds the far-away
                // variant here near the top and sets the flag that suppresses the second add
                // below.
                if (nextLoc.getDistance() > 100000) {
                    toofaraway = true;
                    View view = getNextLocationWidget(inflater, toofaraway);
                    if (view != null) {
                        views.add(view);
                    }
                }

            }

            // This condition is the negation of the one near the end, so the status widget goes
            // here when something is off and at the bottom otherwise.
            if (!isBluetoothEnabled() || !Helper.isLocationServiceActive(mMainActivity)) {

                View widgetStatus = getStatusWidget(inflater);
                views.add(widgetStatus);


            }

            // Adds the normal variant when the next location is within 100 km, or when
            // getNextLocation found nothing. getNextLocationWidget runs its own query, so the
            // widget may still show a location in that case.
            if (!toofaraway && mMainActivity.existUserdata() && mMainActivity.getUserActivitySummary() != null) {

                View view = getNextLocationWidget(inflater, toofaraway);
                if (view != null) {
                    views.add(view);
                }

            }

            View view = getFeedWidget(inflater);
            if (view != null) {
                views.add(view);
            }

            view = getFBLikeWidget(inflater);
            if (view != null) {
                views.add(view);
            }


            // The reward widget also needs a non-empty rewards list, which only the three-argument
            // getInstance can supply.
            if (mMainActivity.existUserdata() && mMainActivity.getUserActivitySummary() != null && mYRewards != null && mYRewards.size() > 0) {
                view = getNextRewardWidget(inflater);
                if (view != null) {
                    views.add(view);
                }
            }



            if (isBluetoothEnabled() && Helper.isLocationServiceActive(mMainActivity)) {
                View widgetStatus = getStatusWidget(inflater);
                views.add(widgetStatus);
            }

        } catch (Exception ex) {
            // Any failure in a builder, such as a malformed coordinate string, ends building, but
            // the widgets added so far are still returned.
            Log.e(TAG, "Error get views for robot", ex);
        } finally {
            db.close();
        }
        return views;

    }


    /**
     * Tapping the link opens the how-to info content, tagged with the Dash source.
     */
    private View getWelcomeWidget(LayoutInflater inflater) {
        View widgetWelcome = inflater.inflate(R.layout.widget_welcome, mParent, false);
        final View widgetLinkToHowTo = ButterKnife.findById(widgetWelcome, R.id.widgetLinkToHowTo);
        widgetLinkToHowTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMainActivity.showInfoContent(InfoContentFragment.INFO_CONTENT_ID_HOWTO, "Dash");
            }
        });
        return widgetWelcome;
    }

    /**
     * The two buttons route to MainActivity's e-mail registration and Facebook login screens.
     */
    private View getLoginRegisterWidget(LayoutInflater inflater) {
        View widgetRegister = inflater.inflate(R.layout.widget_register_buttons, mParent, false);
        final View widgetLinkToEmailRegister = ButterKnife.findById(widgetRegister, R.id.widgetLinkToEmailRegister);
        widgetLinkToEmailRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMainActivity.showRegister();
            }
        });

        final View widgetLinkToFacebookLogin = ButterKnife.findById(widgetRegister, R.id.widgetLinkToFacebookLogin);
        widgetLinkToFacebookLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMainActivity.showFacebookLogin();
            }
        });
        return widgetRegister;
    }

    /**
     * Fills the layout from the database's next location with check-in; toofaraway only switches
     * the title text. If that query returns null, the inflated layout is returned unfilled.
     */
    private View getNextLocationWidget(LayoutInflater layoutInflater, boolean toofaraway) {
        View item = layoutInflater.inflate(R.layout.widget_next_location, mParent, false);

        final YLocation location = db.getNextLocationWithCheckIn();
        if (location != null) {

            final Bitmap arrow = BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.arrow_large);
            final ProgressBar pb = ButterKnife.findById(item, R.id.widget_next_location_image_loading);
            pb.setVisibility(View.VISIBLE);


            final TextView title = ButterKnife.findById(item, R.id.widget_register_text);
            title.setText(toofaraway ? mMainActivity.getResources().getString(R.string.widget_next_location_toofaraway) : mMainActivity.getResources().getString(R.string.widget_next_location));

            final TextView address1 = ButterKnife.findById(item, R.id.widget_next_location_address1);
            address1.setText(location.getStreet());

            final TextView address2 = ButterKnife.findById(item, R.id.widget_next_location_address2);
            address2.setText(location.getZip() + " " + location.getCity());


            final TextView head = ButterKnife.findById(item, R.id.widget_next_location_header);
            head.setText(Html.fromHtml(location.getLocationName()));

            ImageView image = ButterKnife.findById(item, R.id.widget_next_location_image);
            String url = Helper.getLocationImagePath(location.getPartnerId(), location.getLogoIndex());

            // Both callbacks hide the progress bar, so it disappears whether the logo loads or the
            // error image is shown.
            Picasso.with(mMainActivity).load(url).placeholder(R.drawable.trans).error(R.drawable.no_image).fit().into(image,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            pb.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            pb.setVisibility(View.GONE);
                        }
                    });

            final TextView distance = ButterKnife.findById(item, R.id.widget_next_location_distance);
            // Below 1000 the raw metres are shown, so 850 becomes "850 m". From 1000 up, the value
            // goes through Helper.getKmForMeters with a km suffix.
            String dist = location.getDistance() < 1000 ? location.getDistance() + " m" : Helper.getKmForMeters(location.getDistance()) + " km";
            distance.setText(dist);


            Location lastLocation = mMainActivity.getLastLocation();
            ImageView compass = ButterKnife.findById(item, R.id.widget_next_location_compass);

            // Rotates the arrow bitmap toward the target as seen from the activity's last known
            // location. Latitude and longitude are stored as strings, and a non-numeric one throws
            // NumberFormatException into getViews' catch.
            Bitmap bm = Helper.rotateCompassNeedle(lastLocation, Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()), arrow, 1);

            compass.setImageBitmap(bm);

            // One listener is shared by the logo, header and both address lines, and all of them
            // open the location details screen.
            View.OnClickListener openLocationDetails = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainActivity.showLocationDetails(location, true, "Dash");
                }
            };

            image.setOnClickListener(openLocationDetails);
            head.setOnClickListener(openLocationDetails);
            ButterKnife.findById(item, R.id.widget_next_location_header).setOnClickListener(openLocationDetails);
            ButterKnife.findById(item, R.id.widget_next_location_address1).setOnClickListener(openLocationDetails);
            ButterKnife.findById(item, R.id.widget_next_location_address2).setOnClickListener(openLocationDetails);

        }
        return item;
    }


    /**
     * Returns null when no lookbook is found, which getViews treats as no feed widget.
     */
    private View getFeedWidget(LayoutInflater layoutInflater) {
        View item = layoutInflater.inflate(R.layout.widget_feed, mParent, false);

        YLookbook look = db.getNextLookbookForFeedWithItems();
        if (look != null) {
            final ProgressBar pb = ButterKnife.findById(item, R.id.widget_feed_image_loading);
            ImageView img = ButterKnife.findById(item, R.id.widget_feed_row_image);
            TextView txtLookbook = ButterKnife.findById(item, R.id.widget_feed_title);
            txtLookbook.setText(look.getLookbookTitle());

            // The cover is loaded only for a lookbook with items. Otherwise the image and progress
            // bar keep their layout defaults, while a tap still opens the feed.
            if (look.getItems().size() > 0) {
                pb.setVisibility(View.VISIBLE);
                Picasso.with(mMainActivity).load(look.getCoverUrl()).placeholder(R.drawable.trans).error(R.drawable.no_image).fit().centerInside().into(img,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                pb.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                pb.setVisibility(View.GONE);
                            }
                        });
            }
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mMainActivity.showFeed();
                }
            });


        } else {
            item = null;
        }


        return item;
    }

    /**
     * Configures the like box as a box-count button with an inline auxiliary view, targeting a
     * Facebook page.
     */
    private View getFBLikeWidget(LayoutInflater layoutInflater) {
        View item = layoutInflater.inflate(R.layout.widget_facebook_like, mParent, false);

        LikeView likeView = (LikeView) item.findViewById(R.id.likeView);
        likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        likeView.setObjectIdAndType("https://www.facebook.com/Exampoints", LikeView.ObjectType.PAGE);

        return item;
    }

    /**
     * Returns null when the database has no reward for the user's spendable balance. getViews
     * calls it only when a summary and a non-empty rewards list exist.
     */
    private View getNextRewardWidget(LayoutInflater layoutInflater) {
        View item = layoutInflater.inflate(R.layout.widget_next_reward, mParent, false);

        // current balance minus cashed bonus
        final YReward reward = db.getNextRewardForZaldatia(mMainActivity.getUserActivitySummary().getCurrentZaldatia() - mMainActivity.getUserActivitySummary().getCurrentBonusCashed());

        if (reward != null) {
            final ProgressBar pb = ButterKnife.findById(item, R.id.widget_next_reward_image_loading);
            pb.setVisibility(View.VISIBLE);

            ImageView image = ButterKnife.findById(item, R.id.widget_next_reward_image);

            TextView txtPrice = ButterKnife.findById(item, R.id.widget_next_reward_yointsforReward);
            txtPrice.setText(reward.getZaldatiaForReward() + "");


            final TextView head = ButterKnife.findById(item, R.id.widget_next_reward_header);
            head.setText(Html.fromHtml(reward.getRewardName()));


            TextView txtYointsleft = ButterKnife.findById(item, R.id.widget_next_reward_yointstogo);
            // Points still needed are the reward price minus the spendable balance. For example,
            // price 600, balance 500 and cashed 100 give 600 - 400 = 200.
            txtYointsleft.setText("nur noch " + (reward.getZaldatiaForReward() - (mMainActivity.getUserActivitySummary().getCurrentZaldatia() - mMainActivity.getUserActivitySummary().getCurrentBonusCashed())) + " Exampoints");

            Picasso.with(mMainActivity).load(reward.getImageBigPath()).placeholder(R.drawable.trans).error(R.drawable.no_image).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    pb.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    pb.setVisibility(View.GONE);
                }
            });

            // Opens reward details on the full list with getPositionOfReward's index shifted by
            // one. Index 2 passes 3, and a reward missing from the list passes 0.
            View.OnClickListener openRewardDetails = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMainActivity.showRewardsDetails(mYRewards, getPositionOfReward(reward) + 1, "Dash");
                }
            };

            image.setOnClickListener(openRewardDetails);
            txtPrice.setOnClickListener(openRewardDetails);

        } else {
            item = null;
        }
        return item;
    }

    /**
     * Builds three check indicators for Bluetooth, network and location service. Only the
     * Bluetooth and location indicators get a tap action, and only when they are off.
     */
    private View getStatusWidget(LayoutInflater layoutInflater) {
        View item = layoutInflater.inflate(R.layout.widget_device_status, mParent, false);
        ImageView bluetooth = ButterKnife.findById(item, R.id.widget_device_status_bluetooth_image);

        if (isBluetoothEnabled()) {
            bluetooth.setImageResource(R.drawable.checkbox_on);
        } else {
            bluetooth.setImageResource(R.drawable.checkbox_off);
            bluetooth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result arrives in MainActivity's onActivityResult under
                    // BeaconController.REQUEST_ENABLE_BT.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    mMainActivity.startActivityForResult(enableBtIntent, BeaconController.REQUEST_ENABLE_BT);
                }
            });
        }

        ImageView internet = ButterKnife.findById(item, R.id.widget_device_status_internet_image);


        if (Helper.isDeviceOnline(mMainActivity)) {
            internet.setImageResource(R.drawable.checkbox_on);
        } else {
            internet.setImageResource(R.drawable.checkbox_off);
        }

        ImageView locationservice = ButterKnife.findById(item, R.id.widget_device_status_locationservice_image);


        if (Helper.isLocationServiceActive(mMainActivity)) {
            locationservice.setImageResource(R.drawable.checkbox_on);
        } else {
            locationservice.setImageResource(R.drawable.checkbox_off);
            locationservice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system location settings without awaiting a result, so the
                    // dashboard reflects a change only when getViews runs again.
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mMainActivity.startActivity(myIntent);
                }
            });
        }

        return item;
    }



    /**
     * A device without Bluetooth has no default adapter; it counts as Bluetooth off.
     */
    private static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Matches by reward id rather than object identity, so a reward loaded separately from the
     * database is still found. Returns -1 when it is absent.
     */
    private int getPositionOfReward(YReward r) {
        for (int i = 0; i < mYRewards.size(); i++) {
            if (mYRewards.get(i).getRewardId() == r.getRewardId()) {
                return i;
            }
        }
        return -1;
    }



    /**
     * Reads the Facebook platform result bundle from the returned intent and prints the liked
     * flag. requestCode and resultCode are ignored, and data and its extras must be non-null
     * because both are dereferenced.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = data.getExtras();
        Bundle results = extras.getBundle("com.facebook.platform.protocol.RESULT_ARGS");

        if (results != null) {
            System.out.println("liked: " + results.getBoolean("object_is_liked"));
        }

    }


}
