/*
 * Hosts the app's screens as fragments inside a slide-out menu drawer, with a custom action bar
 * and a three-image tab bar. setContentWithMenu has to run first: it attaches the MenuDrawer,
 * installs the custom action bar view, binds the view fields and wires the drawer links, and every
 * later method relies on those fields and on menuDrawer. The show methods look up their fragment
 * by tag, record a screen key in mCurrentFragment, set the highlighted tab and the back-navigation
 * referer, and swap the fragment into main_fragment_container unless it is already visible.
 * onBackPressed and the back-button listeners read the recorded key, the stored location and the
 * stored reward position to pick the previous screen.
 */
package com.zaldatia.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.zaldatia.R;
import com.zaldatia.fragments.ActivitiesFragment;
import com.zaldatia.fragments.AdminBeaconLogFragment;
import com.zaldatia.fragments.AdminFragment;
import com.zaldatia.fragments.DashboardFragment;
import com.zaldatia.fragments.FacebookLoginFragment;
import com.zaldatia.fragments.FeedFragment;
import com.zaldatia.fragments.FriendInviteFragment;
import com.zaldatia.fragments.InfoContentFragment;
import com.zaldatia.fragments.InfoFragment;
import com.zaldatia.fragments.LocationAndMapFragment;
import com.zaldatia.fragments.LocationLookbookDetailsFragment;
import com.zaldatia.fragments.LocationProductDetailsFragment;
import com.zaldatia.fragments.LoginFragment;
import com.zaldatia.fragments.LookbookFeedDetailsFragment;
import com.zaldatia.fragments.PasswordForgotFragment;
import com.zaldatia.fragments.RegisterFragment;
import com.zaldatia.fragments.RewardPickupFragment;
import com.zaldatia.fragments.RewardsDetailsFragment;
import com.zaldatia.fragments.RewardsFragment;
import com.zaldatia.fragments.UserAccountFragment;
import com.zaldatia.fragments.VoucherFragment;
import com.zaldatia.obj.YLocation;
import com.zaldatia.obj.YLookbook;
import com.zaldatia.obj.YProduct;
import com.zaldatia.obj.YReward;
import com.zaldatia.obj.YUserData;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.Helper;
import com.zaldatia.util.MenuScrollView;

import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Silences the lint check that reports activities missing from the manifest.
 */
@SuppressLint("Registered")
public class ContentMenuFragmentActivity extends FragmentActivity {

  private static final String TAG = ContentMenuFragmentActivity.class.getSimpleName();

  /**
   * The fields from here to abText are filled by ButterKnife.bind inside setContentWithMenu and
   * are null before that call. They are package-private so that the binder class in this package
   * can assign them.
   */
  @Bind(R.id.drawerLogo)
  ImageView ivLogo;

  @Bind(R.id.drawerLinkToDashboard)
  TextView tvDashboard;

  @Bind(R.id.drawerLinkToLocationList)
  TextView tvLocations;

  @Bind(R.id.drawerLinkToRewards)
  TextView tvRewards;

  @Bind(R.id.drawerLinkToFeed)
  TextView tvFeed;

  @Bind(R.id.drawerLinkToDashboardImage)
  ImageView ivDashboard;

  @Bind(R.id.drawerLinkToLocationListImage)
  ImageView ivLocations;

  @Bind(R.id.drawerLinkToRewardsImage)
  ImageView ivRewards;

  @Bind(R.id.drawerLinkToActivities)
  TextView tvActivities;

  @Bind(R.id.drawerLinkToFriendsInvite)
  TextView tvFriendsInvite;

  @Bind(R.id.drawerLinkToVoucher)
  TextView tvVoucher;

  @Bind(R.id.drawerLinkToInfo)
  TextView tvInfo;

  @Bind(R.id.drawerLinkToFacebookLogin)
  TextView tvFacebookLogin;

  @Bind(R.id.drawerLinkToEmailRegister)
  TextView tvEmailRegister;

  @Bind(R.id.drawerLinkToAdmin)
  TextView tvAdmin;

  /**
   * These containers are shown or hidden as whole groups by editDrawerContent, depending on
   * whether a user is signed in.
   */
  @Bind(R.id.viewgroup_button_facebook)
  ViewGroup vgFacebook;

  @Bind(R.id.text_button_facebook_extra)
  TextView tvFacebookExtra;

  @Bind(R.id.viewgroup_button_emailregister)
  ViewGroup vgEmailRegister;

  @Bind(R.id.viewgroup_button_useraccount)
  ViewGroup vgUserAccount;

  @Bind(R.id.viewgroup_button_admin)
  ViewGroup vgAdmin;

  @Bind(R.id.drawerLinkToUseraccount)
  TextView tvUserAccount;

  /**
   * setActiveTab swaps these three images between their normal and highlighted drawables.
   */
  @Bind(R.id.iv_tabbar_left)
  ImageView tabLeft;

  @Bind(R.id.iv_tabbar_center)
  ImageView tabCenter;

  @Bind(R.id.iv_tabbar_right)
  ImageView tabRight;

  /**
   * The show methods replace the click listeners of abBack and abRight on each navigation, so the
   * listeners always belong to the most recent screen that set them.
   */
  @Bind(R.id.iv_actionbar_menu)
  ImageView abMenu;

  @Bind(R.id.iv_actionbar_back)
  ImageView abBack;

  @Bind(R.id.iv_actionbar_right)
  ImageView abRight;

  @Bind(R.id.tv_actionbar_title)
  TextView abText;

  /**
   * Holds the screen key, which is usually the same string as the fragment tag. onBackPressed and
   * addEntryToBeaconLog compare against it. setContentWithMenu sets it from its tag argument, and
   * setCurrentFragment can overwrite it without any fragment change.
   */
  public String mCurrentFragment = null;
  /**
   * Written only by the product and lookbook detail screens, and read when going back from them to
   * that location's details.
   */
  private YLocation mCurrentLocation = null;
  /**
   * The value "Dash" marks a details screen that was opened from the dashboard, so that both the
   * back button and onBackPressed return to the dashboard. Any other value, including null, sends
   * them to the screen's own list.
   */
  private String mRefererTag = null;
  /**
   * Reward index stored by showRewardsDetails and showPickupReward. The no-argument
   * showRewardsDetails reopens the details at this index.
   */
  private int mCurrentPosition = 0;

  public MenuDrawer menuDrawer;

  /**
   * Updated in onAttachFragment with the id of the most recently attached framework Fragment.
   */
  private int mActiveFragmentId;
  /**
   * Holds one of the three TABBAR values, or null for screens that highlight no tab. The value is
   * compared with equals, so any string equal to "left", "center" or "right" selects that tab.
   */
  public String activeTab;
  public final String TABBAR_LEFT = "left";
  public final String TABBAR_CENTER = "center";
  public final String TABBAR_RIGHT = "right";

  /**
   * Taken from getActionBar in setContentWithMenu. onCreateOptionsMenu is the only method that
   * checks it for null.
   */
  public ActionBar actionBar;

  /**
   * Must be called once, before any other method that touches views or menuDrawer. tag becomes the
   * initial screen key, and view is the layout resource placed in the drawer's content area.
   */
  public void setContentWithMenu(String tag, int view) {
    // The drawer overlays the content from the start edge. The content and menu layouts are then
    // set on it instead of on the activity directly.
    menuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.START, MenuDrawer.MENU_DRAG_WINDOW);
    menuDrawer.setContentView(view);
    menuDrawer.setMenuView(R.layout.menu_drawer);
    mCurrentFragment = tag;

    //setup actionbar
    actionBar = getActionBar();
    // The theme must provide an action bar here, because the result of getActionBar is used
    // without a null check.
    actionBar.setDisplayShowCustomEnabled(true);
    // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM alone. This hides the
    // default title and icon, so only the custom view is shown.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    // The view is inflated without a parent, so the root's layout params from the XML are not
    // applied; setCustomView then gives it the action bar's default params.
    View actionBarCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
    actionBar.setCustomView(actionBarCustomView);

    // Binding has to come after setContentView, setMenuView and setCustomView, because the bound
    // ids are looked up in the views attached so far. The Picasso loads and listeners below need
    // the bound fields.
    ButterKnife.bind(this);
    //setup buttons
    Picasso.with(this).load(R.drawable.actionbar_menu_image).noPlaceholder().into(abMenu);
    Picasso.with(this).load(R.drawable.actionbar_back_image).noPlaceholder().into(abBack);
    Picasso.with(this).load(R.drawable.trans).noPlaceholder().into(abRight);

    // The root of the menu_drawer layout has to be a MenuScrollView, otherwise this cast throws.
    MenuScrollView msv = (MenuScrollView) menuDrawer.getMenuView();
    msv.setBackgroundResource(R.drawable.drawer_bg);

    menuDrawer.setDropShadowEnabled(true);
    menuDrawer.setDropShadowColor(Color.parseColor("#FFFFFFFF"));
    menuDrawer.setDropShadowSize(2);

    // menu takes 80% of the screen width, at most 1200px
    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    // Example: a 1080 px wide screen gives round(864.0), so the menu is 864 px. A 2000 px screen
    // gives 1600, which is then capped at 1200.
    int screenW = metrics.widthPixels;
    // Math.round of a double returns a long, hence the cast back to int.
    screenW = (int) Math.round(screenW * 0.8);
    if (screenW > 1200)
      screenW = 1200;
    menuDrawer.setMenuSize(screenW);

    abMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        menuDrawer.toggleMenu();
      }
    });

    // Sets the initial bar: menu button only, no back or right button, and the home title. animate
    // is false because the views were only just bound.
    setActionBar(true, false, false, getResources().getText(R.string.screen_home).toString(), false);

    // One listener serves every drawer link. It starts closing the drawer right away and runs the
    // screen switch 500 ms later, choosing the screen by which view was clicked.
    View.OnClickListener drawerLinkListener = new View.OnClickListener() {

      @Override
      public void onClick(final View v) {
        // setActiveView marks the clicked view as the drawer's active entry before the close
        // starts.
        closeMenuDrawer(v);

        // The Handler is created on the UI thread inside onClick, so the delayed Runnable also
        // runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

          public void run() {
            // The logo, the dashboard text and the dashboard image all lead to the dashboard. A
            // view that is registered as a link but matches none of these branches does nothing
            // after the drawer closes.
            if (v.equals(tvDashboard) || v.equals(ivDashboard) || v.equals(ivLogo)) {
              showDashboard();
            } else if (v.equals(tvLocations) || v.equals(ivLocations)) {
              showLocationList();
            } else if (v.equals(tvRewards) || v.equals(ivRewards)) {
              showRewards();
            } else if (v.equals(tvFeed)) {
              showFeed();
            } else if (v.equals(tvActivities)) {
              showActivities();
            } else if (v.equals(tvFriendsInvite)) {
              showFriendInvite();
            } else if (v.equals(tvVoucher)) {
              showVoucher();
            } else if (v.equals(tvInfo)) {
              showInfo();
            } else if (v.equals(tvFacebookLogin)) {
              showFacebookLogin();
            } else if (v.equals(tvEmailRegister)) {
              showRegister();
            } else if (v.equals(tvUserAccount)) {
              showUserAccount();
            } else if (v.equals(tvAdmin)) {
              showAdmin();
            }
          }

        }, 500);

      }
    };

    // A view gets this listener only if it is registered here, and its click only has an effect if
    // the Runnable's chain above handles it, so new drawer links need both.
    ivLogo.setOnClickListener(drawerLinkListener);

    tvDashboard.setOnClickListener(drawerLinkListener);
    tvLocations.setOnClickListener(drawerLinkListener);
    tvRewards.setOnClickListener(drawerLinkListener);
    tvFeed.setOnClickListener(drawerLinkListener);
    ivDashboard.setOnClickListener(drawerLinkListener);
    ivLocations.setOnClickListener(drawerLinkListener);
    ivRewards.setOnClickListener(drawerLinkListener);
    tvActivities.setOnClickListener(drawerLinkListener);
    tvFriendsInvite.setOnClickListener(drawerLinkListener);
    tvVoucher.setOnClickListener(drawerLinkListener);
    tvInfo.setOnClickListener(drawerLinkListener);
    tvFacebookLogin.setOnClickListener(drawerLinkListener);
    tvEmailRegister.setOnClickListener(drawerLinkListener);

    tvUserAccount.setOnClickListener(drawerLinkListener);
    tvAdmin.setOnClickListener(drawerLinkListener);

    // Invalidates the drawer on each scroll of the menu view, so the drawer redraws while the menu
    // scrolls.
    msv.setOnScrollChangedListener(new MenuScrollView.OnScrollChangedListener() {

      public void onScrollChanged() {
        menuDrawer.invalidate();
      }

    });

    // Turns on the up indicator on API 14 and later. onCreateOptionsMenu turns it off again when
    // it runs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      if (getActionBar() != null)
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  /**
   * Replaces only the content area of the drawer. menuDrawer must already exist.
   */
  public void setContent(int contentResId) {
    menuDrawer.setContentView(contentResId);
  }

  protected void onResume() {
    super.onResume();
  }

  /**
   * Back closes an open or opening drawer first. Otherwise detail screens go to their parent, with
   * the parent chosen by mRefererTag where one applies. The dashboard (center tab) asks before
   * finishing, and any other screen goes to the dashboard. Example: RewardsDetails opened with tag
   * "Dash" goes back to showDashboard, while the same screen opened from the rewards list goes
   * back to showRewards.
   */
  public void onBackPressed() {
    final int drawerState = menuDrawer.getDrawerState();
    if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
      menuDrawer.closeMenu();
      return;
    }

    // If mCurrentFragment is null at this point, equals cannot be called on it, so
    // setContentWithMenu must have run first.
    if (mCurrentFragment.equals("LocDetails")) {
      if (mRefererTag != null && mRefererTag.equals("Dash")) {
        showDashboard();
      } else {
        showLocationList();
      }
    } else if (mCurrentFragment.equals("LocProdDetails") && mCurrentLocation != null) {
      showLocationDetails(mCurrentLocation);
    } else if (mCurrentFragment.equals("LocLookDetails") && mCurrentLocation != null) {
      showLocationDetails(mCurrentLocation);
    } else if (mCurrentFragment.equals("RewardsDetails")) {
      if (mRefererTag != null && mRefererTag.equals("Dash")) {
        showDashboard();
      } else {
        showRewards();
      }
    } else if (mCurrentFragment.equals("InfoContent")) {
      if (mRefererTag != null && mRefererTag.equals("Dash")) {
        showDashboard();
      } else {
        showInfo();
      }
    } else if (mCurrentFragment.equals("Login")) {
      showRegister();
    } else if (mCurrentFragment.equals("RewardPickup")) {
      // Uses the no-argument overload, which reloads the rewards from the database and reopens
      // them at mCurrentPosition.
      showRewardsDetails();
    } else if (mCurrentFragment.equals("PasswordForgot")) {
      showLogin();
    } else if (activeTab != null && activeTab.equals(TABBAR_CENTER)) {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContentMenuFragmentActivity.this);
      alertDialog.setIcon(R.drawable.icon).setTitle(" ")
          .setMessage(getResources().getString(R.string.finish_zaldatia))
          .setNegativeButton(android.R.string.no, null)
          .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              finish();
            }
          })
          .create().show();
    } else {
      // List and root screens, such as LocList, Rewards, Feed and Register, all return to the
      // dashboard.
      showDashboard();
    }
  }


  /**
   * This is the framework Fragment overload. The show methods use getFragmentManager, which
   * manages framework fragments, so those fragments report here.
   */
  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
    mActiveFragmentId = fragment.getId();
  }

  /**
   * Returns true without inflating any items. It only switches off the home and up display that
   * setContentWithMenu turned on, provided the action bar exists.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setDisplayShowHomeEnabled(false);
    }
    return true;
  }


  /********** some helping methods ***********/

  public void closeMenuDrawer(View v) {
    // Marks the clicked view as active in the drawer, then starts closing the drawer.
    menuDrawer.setActiveView(v);
    menuDrawer.closeMenu();
  }


  /**
   * The location list and location details share one fragment tagged "LocMap". If that fragment is
   * already visible, it switches to its list mode in place. Otherwise the existing fragment, or a
   * new one made with a null location, replaces the container.
   */
  public void showLocationList() {
    LocationAndMapFragment myFragment = (LocationAndMapFragment) getFragmentManager().findFragmentByTag("LocMap");
    mCurrentFragment = "LocList";
    activeTab = TABBAR_LEFT;
    setActiveTab();
    mRefererTag = null;

    if (myFragment != null && myFragment.isVisible()) {
      myFragment.showLocationList();
    } else {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);

      if (myFragment == null)
        myFragment = LocationAndMapFragment.getInstance(null);
      ft.replace(R.id.main_fragment_container, myFragment, "LocMap").commit();
    }

    // The reload button belongs only to this screen. The listener looks the fragment up again at
    // click time and does nothing unless "LocMap" is visible, which covers the case where the
    // screen was replaced after this listener was set.
    abRight.setImageResource(R.drawable.reload);
    abRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LocationAndMapFragment myFragment = (LocationAndMapFragment) getFragmentManager().findFragmentByTag("LocMap");
        if (myFragment != null && myFragment.isVisible()) {
          myFragment.forceToUpdateLocations();
        }
      }
    });

    // This is the only show method that passes right=true, and it does so without animation.
    setActionBar(true, false, true, getResources().getText(R.string.screen_locationlist).toString(), false);
  }

  /**
   * Opens the database just for this single read and closes it again. An unknown id yields null,
   * in which case nothing changes at all.
   */
  public void showLocationDetails(int locationid) {
    DBControl db = DBControl.getInstance(this);
    db.open();
    YLocation yLocation = db.getLocation(locationid);
    db.close();

    if (yLocation != null)
      showLocationDetails(yLocation);
  }

  public void showLocationDetails(YLocation yLocation, String tag) {
    showLocationDetails(yLocation, false, tag);
  }

  public void showLocationDetails(YLocation yLocation) {
    showLocationDetails(yLocation, false, null);
  }

  public void showLocationDetails(YLocation yLocation, boolean setupMap) {
    showLocationDetails(yLocation, setupMap, null);
  }

  /**
   * yLocation must not be null, because it is logged first. setupMap reaches only a fragment that
   * is already visible. A new fragment gets only yLocation, and an existing hidden one is
   * reattached without either value.
   */
  public void showLocationDetails(YLocation yLocation, boolean setupMap, String tag) {
    Log.d(TAG, "showLocationDetails -> " + yLocation.getLocationName());
    LocationAndMapFragment myFragment = (LocationAndMapFragment) getFragmentManager().findFragmentByTag("LocMap");
    mCurrentFragment = "LocDetails";
    activeTab = TABBAR_LEFT;
    setActiveTab();
    mRefererTag = tag;

    if (myFragment != null && myFragment.isVisible()) {
      myFragment.showLocationDetails(yLocation, setupMap);
    } else {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null) {
        myFragment = LocationAndMapFragment.getInstance(yLocation);
      }
      ft.replace(R.id.main_fragment_container, myFragment, "LocMap").commit();
    }
    setActionBar(false, true, false, getResources().getText(R.string.screen_locationdetails).toString(), true);

    // The back target follows the same rule as onBackPressed: "Dash" returns to the dashboard, and
    // any other tag returns to the location list.
    if (tag != null && tag.equals("Dash")) {
      abBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showDashboard();
        }
      });

    } else {
      abBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showLocationList();
        }
      });
    }
  }

  /**
   * An existing fragment under "LocProdDetails" is reused as is, so products and selectedProductPos
   * only reach a newly created one. ylocation must not be null.
   */
  public void showLocationProductDetails(YLocation ylocation, ArrayList<YProduct> products, int selectedProductPos) {

    LocationProductDetailsFragment myFragment = (LocationProductDetailsFragment) getFragmentManager().findFragmentByTag("LocProdDetails");
    mCurrentFragment = "LocProdDetails";
    // Stored so that both the back button below and onBackPressed can reopen this location's
    // details.
    mCurrentLocation = ylocation;
    activeTab = TABBAR_LEFT;
    setActiveTab();
    mRefererTag = null;
    Log.d(TAG, "showProductDetails -> " + ylocation.getLocationName());

    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = LocationProductDetailsFragment.getInstance(ylocation, products, selectedProductPos);

      ft.replace(R.id.main_fragment_container, myFragment, "LocProdDetails").commit();
    }
    setActionBar(false, true, false, getResources().getText(R.string.screen_productdetails).toString(), true);
    abBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads mCurrentLocation when the button is clicked, not when the listener is set, so a
        // later product or lookbook screen's location wins.
        showLocationDetails(mCurrentLocation);
      }
    });
  }

  /**
   * Neither ylocation nor lookbook may be null, because the first is logged and the second
   * supplies the action bar title. As with product details, a reused fragment does not receive the
   * new lookbook.
   */
  public void showLocationLookbookDetails(YLocation ylocation, YLookbook lookbook) {
    LocationLookbookDetailsFragment myFragment = (LocationLookbookDetailsFragment) getFragmentManager().findFragmentByTag("LocLookDetails");
    mCurrentFragment = "LocLookDetails";
    mCurrentLocation = ylocation;
    activeTab = TABBAR_LEFT;
    setActiveTab();
    mRefererTag = null;
    Log.d(TAG, "showLookbookDetails -> " + ylocation.getLocationName());

    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = LocationLookbookDetailsFragment.getInstance(ylocation, lookbook);
      ft.replace(R.id.main_fragment_container, myFragment, "LocLookDetails").commit();
    }
    setActionBar(false, true, false, lookbook.getLookbookTitle(), true);
    abBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showLocationDetails(mCurrentLocation);
      }
    });
  }

  /**
   * The action bar is only updated when the fragment is actually swapped in. When the dashboard is
   * already visible, only the tab, screen key and referer are reset.
   */
  public void showDashboard() {
    DashboardFragment myFragment = (DashboardFragment) getFragmentManager().findFragmentByTag("Dash");
    mCurrentFragment = "Dash";
    activeTab = TABBAR_CENTER;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = DashboardFragment.getInstance();
      ft.replace(R.id.main_fragment_container, myFragment, "Dash").commit();
      setActionBar(true, false, false, getResources().getText(R.string.screen_home).toString(), true);
    }
  }

  /**
   * Highlights no tab. Like the dashboard, it leaves the action bar unchanged if the screen is
   * already visible.
   */
  public void showFriendInvite() {
    FriendInviteFragment myFragment = (FriendInviteFragment) getFragmentManager().findFragmentByTag("FriendInvite");
    mCurrentFragment = "FriendInvite";
    activeTab = null;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = FriendInviteFragment.getInstance();
      ft.replace(R.id.main_fragment_container, myFragment, "FriendInvite").commit();
      setActionBar(true, false, false, getResources().getText(R.string.screen_friendinvite).toString(), true);
    }
  }

  /**
   * Rewards and its detail and pickup screens all highlight the right tab.
   */
  public void showRewards() {
    RewardsFragment myFragment = (RewardsFragment) getFragmentManager().findFragmentByTag("Rewards");
    mCurrentFragment = "Rewards";
    activeTab = TABBAR_RIGHT;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = RewardsFragment.getInstance();
      ft.replace(R.id.main_fragment_container, myFragment, "Rewards").commit();
      setActionBar(true, false, false, getResources().getText(R.string.screen_rewards).toString(), true);
    }
  }

  /**
   * Rebuilds the argument list from the database and reuses mCurrentPosition. Example: after
   * showPickupReward(reward, 3), this reopens the details at index 3 of the freshly loaded
   * rewards.
   */
  public void showRewardsDetails() {
    DBControl db = DBControl.getInstance(this);
    db.open();
    ArrayList<YReward> yRewards = db.getRewards();
    db.close();
    showRewardsDetails(yRewards, mCurrentPosition, null);
  }

  public void showRewardsDetails(ArrayList<YReward> rewards, int selectedRewardPos) {
    showRewardsDetails(rewards, selectedRewardPos, null);
  }

  /**
   * The action bar and the back listener are set only inside the swap branch. If "RewardsDetails"
   * is already visible, the bar and the previous back listener stay as they were, although
   * mRefererTag still takes the new tag.
   */
  public void showRewardsDetails(ArrayList<YReward> rewards, int selectedRewardPos, String tag) {
    RewardsDetailsFragment myFragment = (RewardsDetailsFragment) getFragmentManager().findFragmentByTag("RewardsDetails");
    mCurrentFragment = "RewardsDetails";
    mCurrentPosition = selectedRewardPos;
    activeTab = TABBAR_RIGHT;
    setActiveTab();
    mRefererTag = tag;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = RewardsDetailsFragment.getInstance(rewards, selectedRewardPos);
      ft.replace(R.id.main_fragment_container, myFragment, "RewardsDetails").commit();
      setActionBar(false, true, false, getResources().getText(R.string.screen_rewards).toString(), true);

      if (tag != null && tag.equals("Dash")) {
        abBack.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showDashboard();
          }
        });

      } else {
        abBack.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showRewards();
          }
        });
      }
    }
  }

  /**
   * mCurrentPosition is updated here so that both back paths from the pickup screen return to the
   * same reward in the details.
   */
  public void showPickupReward(YReward reward, int selectedRewardPos) {
    RewardPickupFragment myFragment = (RewardPickupFragment) getFragmentManager().findFragmentByTag("RewardPickup");
    mCurrentFragment = "RewardPickup";
    mCurrentPosition = selectedRewardPos;
    Log.d("PICKUP", "showPickupReward POS -> " + selectedRewardPos);
    activeTab = TABBAR_RIGHT;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = RewardPickupFragment.getInstance(reward, selectedRewardPos);
      ft.replace(R.id.main_fragment_container, myFragment, "RewardPickup").commit();
    }

    setActionBar(false, true, false, getResources().getText(R.string.screen_reward_details).toString(), true);
    abBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showRewardsDetails();
      }
    });
  }

  /**
   * Highlights no tab, and leaves the action bar unchanged if the screen is already visible.
   */
  public void showActivities() {
    ActivitiesFragment myFragment = (ActivitiesFragment) getFragmentManager().findFragmentByTag("Activities");
    mCurrentFragment = "Activities";
    activeTab = null;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = ActivitiesFragment.getInstance();
      ft.replace(R.id.main_fragment_container, myFragment, "Activities").commit();
      setActionBar(true, false, false, getResources().getText(R.string.screen_activities).toString(), true);
    }
  }

  /**
   * Highlights no tab, and leaves the action bar unchanged if the screen is already visible.
   */
  public void showFeed() {
    FeedFragment myFragment = (FeedFragment) getFragmentManager().findFragmentByTag("Feed");

    mCurrentFragment = "Feed";
    activeTab = null;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = FeedFragment.getInstance();
      ft.replace(R.id.main_fragment_container, myFragment, "Feed").commit();
      setActionBar(true, false, false, getResources().getText(R.string.screen_feed).toString(), true);
    }
  }

  /**
   * Highlights the left tab even though it is reached from the feed. Back returns to the feed only
   * through this button; onBackPressed has no branch for "FeedLookbookDetails", so it goes to the
   * dashboard.
   */
  public void showFeedLookbookDetails(YLookbook lookbook) {
    LookbookFeedDetailsFragment myFragment = (LookbookFeedDetailsFragment) getFragmentManager().findFragmentByTag("FeedLookbookDetails");
    mCurrentFragment = "FeedLookbookDetails";
    activeTab = TABBAR_LEFT;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = LookbookFeedDetailsFragment.getInstance(lookbook);
      ft.replace(R.id.main_fragment_container, myFragment, "FeedLookbookDetails").commit();
    }
    setActionBar(false, true, false, lookbook.getLookbookTitle(), true);
    abBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFeed();
      }
    });
  }

  /**
   * Highlights no tab, and leaves the action bar unchanged if the screen is already visible.
   */
  public void showInfo() {
    InfoFragment myFragment = (InfoFragment) getFragmentManager().findFragmentByTag("Info");
    mCurrentFragment = "Info";
    activeTab = null;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = InfoFragment.getInstance();
      ft.replace(R.id.main_fragment_container, myFragment, "Info").commit();
      setActionBar(true, false, false, getResources().getText(R.string.screen_info).toString(), true);
    }
  }

  public void showInfoContent(int selectedContentType) {
    showInfoContent(selectedContentType, null);
  }

  /**
   * The title is asked from whichever instance was found or created, always for the requested
   * selectedContentType. The back target follows the referer: "Dash" goes to the dashboard, and
   * anything else goes to the info list.
   */
  public void showInfoContent(int selectedContentType, String tag) {
    InfoContentFragment myFragment = (InfoContentFragment) getFragmentManager().findFragmentByTag("InfoContent");
    mCurrentFragment = "InfoContent";
    activeTab = null;
    setActiveTab();
    mRefererTag = tag;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = InfoContentFragment.getInstance(selectedContentType);
      ft.replace(R.id.main_fragment_container, myFragment, "InfoContent").commit();
    }

    setActionBar(false, true, false, myFragment.getTitleForContentType(this, selectedContentType), true);
    if (tag != null && tag.equals("Dash")) {
      abBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showDashboard();
        }
      });

    } else {
      abBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showInfo();
        }
      });
    }
  }

  public void showLogin() {
    showLogin(null, null);
  }

  /**
   * A new fragment uses the no-argument factory only when both values are null. If either one is
   * set, both are passed on. An existing "Login" fragment is reused without them.
   */
  public void showLogin(String email, String password) {
    LoginFragment myFragment = (LoginFragment) getFragmentManager().findFragmentByTag("Login");
    mCurrentFragment = "Login";
    activeTab = null;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null) {
        if (email == null && password == null)
          myFragment = LoginFragment.getInstance();
        else
          myFragment = LoginFragment.getInstance(email, password);
      }
      ft.replace(R.id.main_fragment_container, myFragment, "Login").commit();
    }
    setActionBar(false, true, false, getResources().getText(R.string.screen_login).toString(), true);
    abBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showRegister();
      }
    });
  }

  public void showPasswordForgot() {
    showPasswordForgot(null);
  }

  /**
   * The back button calls showLogin(email, ""), and "" is not null. Example: with email null, a
   * new login fragment is built through getInstance(null, "") rather than the no-argument factory.
   */
  public void showPasswordForgot(final String email) {
    PasswordForgotFragment myFragment = (PasswordForgotFragment) getFragmentManager().findFragmentByTag("PasswordForgot");
    mCurrentFragment = "PasswordForgot";
    activeTab = null;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null) {
        if (email != null)
          myFragment = PasswordForgotFragment.getInstance(email);
        else
          myFragment = PasswordForgotFragment.getInstance();
      }
      ft.replace(R.id.main_fragment_container, myFragment, "PasswordForgot").commit();
    }
    setActionBar(false, true, false, getResources().getText(R.string.screen_login).toString(), true);
    abBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showLogin(email, "");
      }
    });
  }

  /**
   * Shows the menu button and no back button, and highlights no tab.
   */
  public void showRegister() {
    RegisterFragment myFragment = (RegisterFragment) getFragmentManager().findFragmentByTag("Register");
    mCurrentFragment = "Register";
    activeTab = null;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = RegisterFragment.getInstance();
      ft.replace(R.id.main_fragment_container, myFragment, "Register").commit();
    }
    setActionBar(true, false, false, getResources().getText(R.string.screen_register).toString(), true);
  }

  /**
   * Shows the menu button and no back button, and highlights no tab.
   */
  public void showFacebookLogin() {
    FacebookLoginFragment myFragment = (FacebookLoginFragment) getFragmentManager().findFragmentByTag("FacebookLogin");
    mCurrentFragment = "Register";
    activeTab = null;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = FacebookLoginFragment.getInstance();
      ft.replace(R.id.main_fragment_container, myFragment, "FacebookLogin").commit();
    }
    setActionBar(true, false, false, getResources().getText(R.string.screen_facebook).toString(), true);
  }

  /**
   * Shows the menu button and no back button, and highlights no tab.
   */
  public void showVoucher() {
    VoucherFragment myFragment = (VoucherFragment) getFragmentManager().findFragmentByTag("Voucher");
    mCurrentFragment = "Voucher";
    activeTab = null;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = VoucherFragment.getInstance();
      ft.replace(R.id.main_fragment_container, myFragment, "Voucher").commit();
    }
    setActionBar(true, false, false, getResources().getText(R.string.screen_voucher).toString(), true);
  }

  /**
   * Shows the menu button and no back button, and highlights no tab.
   */
  public void showUserAccount() {
    UserAccountFragment myFragment = (UserAccountFragment) getFragmentManager().findFragmentByTag("UserAccount");
    mCurrentFragment = "UserAccount";
    activeTab = null;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = UserAccountFragment.getInstance();
      ft.replace(R.id.main_fragment_container, myFragment, "UserAccount").commit();
    }
    setActionBar(true, false, false, getResources().getText(R.string.screen_useraccount).toString(), true);
  }

  /**
   * Shows the menu button and no back button, and highlights no tab.
   */
  public void showAdmin() {
    AdminFragment myFragment = (AdminFragment) getFragmentManager().findFragmentByTag("Admin");
    mCurrentFragment = "Admin";
    activeTab = null;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = AdminFragment.getInstance();
      ft.replace(R.id.main_fragment_container, myFragment, "Admin").commit();
    }
    setActionBar(true, false, false, getResources().getText(R.string.screen_admin).toString(), true);
  }

  /**
   * The back button returns to the admin screen. onBackPressed has no branch for this key, so it
   * goes to the dashboard.
   */
  public void showAdminBeaconLog() {
    AdminBeaconLogFragment myFragment = (AdminBeaconLogFragment) getFragmentManager().findFragmentByTag("AdminBeaconLog");
    mCurrentFragment = "AdminBeaconLog";
    activeTab = null;
    setActiveTab();
    mRefererTag = null;
    if (myFragment == null || !myFragment.isVisible()) {
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_left);
      if (myFragment == null)
        myFragment = AdminBeaconLogFragment.getInstance();
      ft.replace(R.id.main_fragment_container, myFragment, "AdminBeaconLog").commit();
    }
    setActionBar(false, true, false, getResources().getText(R.string.screen_admin).toString(), true);
    abBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAdmin();
      }
    });
  }

  /**
   * A null userdata, or a user id of -1, shows the Facebook and e-mail sign-up entries and hides
   * the account and admin entries. Any other id shows the account entry and hides sign-up.
   * Example: a user with admin value 1 also gets the admin entry made visible.
   */
  public void editDrawerContent(YUserData userdata) {
    if (userdata == null || userdata.getUserId() == -1) {
      vgFacebook.setVisibility(View.VISIBLE);
      tvFacebookExtra.setVisibility(View.VISIBLE);
      vgEmailRegister.setVisibility(View.VISIBLE);
      vgUserAccount.setVisibility(View.GONE);
      vgAdmin.setVisibility(View.GONE);
    } else {
      vgFacebook.setVisibility(View.GONE);
      tvFacebookExtra.setVisibility(View.GONE);
      vgEmailRegister.setVisibility(View.GONE);
      vgUserAccount.setVisibility(View.VISIBLE);
      if (userdata != null && userdata.getAdmin() == 1) {
        vgAdmin.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Highlights at most one tab. Null, or any value other than the three TABBAR strings, resets all
   * three images to their normal state.
   */
  public void setActiveTab() {
    if (activeTab != null) {
      if (activeTab.equals(TABBAR_LEFT)) {
        tabLeft.setImageResource(R.drawable.tabbar_left_image_highlight);
        tabCenter.setImageResource(R.drawable.tabbar_center_image);
        tabRight.setImageResource(R.drawable.tabbar_right_image);
      } else if (activeTab.equals(TABBAR_CENTER)) {
        tabLeft.setImageResource(R.drawable.tabbar_left_image);
        tabCenter.setImageResource(R.drawable.tabbar_center_image_highlight);
        tabRight.setImageResource(R.drawable.tabbar_right_image);
      } else if (activeTab.equals(TABBAR_RIGHT)) {
        tabLeft.setImageResource(R.drawable.tabbar_left_image);
        tabCenter.setImageResource(R.drawable.tabbar_center_image);
        tabRight.setImageResource(R.drawable.tabbar_right_image_highlight);
      } else {
        tabLeft.setImageResource(R.drawable.tabbar_left_image);
        tabCenter.setImageResource(R.drawable.tabbar_center_image);
        tabRight.setImageResource(R.drawable.tabbar_right_image);
      }
    } else {
      tabLeft.setImageResource(R.drawable.tabbar_left_image);
      tabCenter.setImageResource(R.drawable.tabbar_center_image);
      tabRight.setImageResource(R.drawable.tabbar_right_image);
    }
  }

  /**
   * Each of the three buttons changes only when its current visibility is the opposite of the one
   * requested, so repeated calls do not restart the fade. A button that is INVISIBLE rather than
   * GONE or VISIBLE is left as it is. The title is set on every call.
   */
  public void setActionBar(boolean menu, boolean back, boolean right, String title, boolean animate) {
    if (menu) {
      if (abMenu.getVisibility() == View.GONE) {
        if (animate) {
          Helper.fadeInAndShowImage(abMenu);
        } else {
          abMenu.setVisibility(View.VISIBLE);
        }
      }
    } else {
      if (abMenu.getVisibility() == View.VISIBLE) {
        if (animate) {
          Helper.fadeOutAndHideImage(abMenu);
        } else {
          abMenu.setVisibility(View.GONE);
        }
      }
    }

    if (back) {
      if (abBack.getVisibility() == View.GONE) {
        if (animate) {
          Helper.fadeInAndShowImage(abBack);
        } else {
          abBack.setVisibility(View.VISIBLE);
        }
      }
    } else {
      if (abBack.getVisibility() == View.VISIBLE) {
        if (animate) {
          Helper.fadeOutAndHideImage(abBack);
        } else {
          abBack.setVisibility(View.GONE);
        }
      }
    }

    if (right) {
      if (abRight.getVisibility() == View.GONE) {
        if (animate) {
          Helper.fadeInAndShowImage(abRight);
        } else {
          abRight.setVisibility(View.VISIBLE);
        }
      }
    } else {
      if (abRight.getVisibility() == View.VISIBLE) {
        if (animate) {
          Helper.fadeOutAndHideImage(abRight);
        } else {
          abRight.setVisibility(View.GONE);
        }
      }
    }

    abText.setText(title);
  }

  /**
   * An entry is passed on only while the beacon log is the current screen and its fragment is
   * visible. In every other case the entry is dropped. mCurrentFragment must not be null here.
   */
  public void addEntryToBeaconLog(String entry) {
    if (mCurrentFragment.equals("AdminBeaconLog")) {
      AdminBeaconLogFragment myFragment = (AdminBeaconLogFragment) getFragmentManager().findFragmentByTag("AdminBeaconLog");
      if (myFragment != null && myFragment.isVisible()) {
        myFragment.initContent(entry);
      }
    }
  }

  public String getCurrentFragment() {
    return mCurrentFragment;
  }

  /**
   * Changes which branch onBackPressed takes and whether beacon log entries are delivered, without
   * swapping any fragment.
   */
  public void setCurrentFragment(String currentFragment) {
    mCurrentFragment = currentFragment;
  }
}
