/*
 * Fills the view fields of a ContentMenuFragmentActivity from a view source and clears them again,
 * following the ButterKnife.ViewBinder contract. bind looks up each resource id through the
 * Finder, casts the found view to the field's declared type and stores it on the target. unbind
 * sets the same 28 fields back to null. ButterKnife.bind(this) in the activity's
 * setContentWithMenu is the call that reaches bind, so every id here must already be present in
 * the activity's views at that moment. The ids and field names mirror the @Bind annotations on the
 * activity one for one.
 */
package com.zaldatia.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.zaldatia.R;

/**
 * T is the activity or a subclass of it. The fields are assigned directly, so they must stay
 * package-private on the activity and this class must stay in the same package.
 */
public class ContentMenuFragmentActivity$$ViewBinder<T extends ContentMenuFragmentActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * For an activity, source is the activity itself and the Finder searches its window.
   * findRequiredView fails with the quoted field description when an id is absent, and castView
   * fails the same way when the view is not of the field's type. One missing or mistyped view
   * therefore stops binding at that field, and the fields after it stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawerLogo, "field 'ivLogo'");
    target.ivLogo = finder.castView(view, R.id.drawerLogo, "field 'ivLogo'");
    view = finder.findRequiredView(source, R.id.drawerLinkToDashboard, "field 'tvDashboard'");
    target.tvDashboard = finder.castView(view, R.id.drawerLinkToDashboard, "field 'tvDashboard'");
    view = finder.findRequiredView(source, R.id.drawerLinkToLocationList, "field 'tvLocations'");
    target.tvLocations = finder.castView(view, R.id.drawerLinkToLocationList, "field 'tvLocations'");
    view = finder.findRequiredView(source, R.id.drawerLinkToRewards, "field 'tvRewards'");
    target.tvRewards = finder.castView(view, R.id.drawerLinkToRewards, "field 'tvRewards'");
    view = finder.findRequiredView(source, R.id.drawerLinkToFeed, "field 'tvFeed'");
    target.tvFeed = finder.castView(view, R.id.drawerLinkToFeed, "field 'tvFeed'");
    view = finder.findRequiredView(source, R.id.drawerLinkToDashboardImage, "field 'ivDashboard'");
    target.ivDashboard = finder.castView(view, R.id.drawerLinkToDashboardImage, "field 'ivDashboard'");
    view = finder.findRequiredView(source, R.id.drawerLinkToLocationListImage, "field 'ivLocations'");
    target.ivLocations = finder.castView(view, R.id.drawerLinkToLocationListImage, "field 'ivLocations'");
    view = finder.findRequiredView(source, R.id.drawerLinkToRewardsImage, "field 'ivRewards'");
    target.ivRewards = finder.castView(view, R.id.drawerLinkToRewardsImage, "field 'ivRewards'");
    view = finder.findRequiredView(source, R.id.drawerLinkToActivities, "field 'tvActivities'");
    target.tvActivities = finder.castView(view, R.id.drawerLinkToActivities, "field 'tvActivities'");
    view = finder.findRequiredView(source, R.id.drawerLinkToFriendsInvite, "field 'tvFriendsInvite'");
    target.tvFriendsInvite = finder.castView(view, R.id.drawerLinkToFriendsInvite, "field 'tvFriendsInvite'");
    view = finder.findRequiredView(source, R.id.drawerLinkToVoucher, "field 'tvVoucher'");
    target.tvVoucher = finder.castView(view, R.id.drawerLinkToVoucher, "field 'tvVoucher'");
    view = finder.findRequiredView(source, R.id.drawerLinkToInfo, "field 'tvInfo'");
    target.tvInfo = finder.castView(view, R.id.drawerLinkToInfo, "field 'tvInfo'");
    view = finder.findRequiredView(source, R.id.drawerLinkToFacebookLogin, "field 'tvFacebookLogin'");
    target.tvFacebookLogin = finder.castView(view, R.id.drawerLinkToFacebookLogin, "field 'tvFacebookLogin'");
    view = finder.findRequiredView(source, R.id.drawerLinkToEmailRegister, "field 'tvEmailRegister'");
    target.tvEmailRegister = finder.castView(view, R.id.drawerLinkToEmailRegister, "field 'tvEmailRegister'");
    view = finder.findRequiredView(source, R.id.drawerLinkToAdmin, "field 'tvAdmin'");
    target.tvAdmin = finder.castView(view, R.id.drawerLinkToAdmin, "field 'tvAdmin'");
    // The four viewgroup_button ids are the containers whose visibility editDrawerContent
    // switches. The drawerLinkTo ids are the clickable entries that receive the shared drawer link
    // listener.
    view = finder.findRequiredView(source, R.id.viewgroup_button_facebook, "field 'vgFacebook'");
    target.vgFacebook = finder.castView(view, R.id.viewgroup_button_facebook, "field 'vgFacebook'");
    view = finder.findRequiredView(source, R.id.text_button_facebook_extra, "field 'tvFacebookExtra'");
    target.tvFacebookExtra = finder.castView(view, R.id.text_button_facebook_extra, "field 'tvFacebookExtra'");
    view = finder.findRequiredView(source, R.id.viewgroup_button_emailregister, "field 'vgEmailRegister'");
    target.vgEmailRegister = finder.castView(view, R.id.viewgroup_button_emailregister, "field 'vgEmailRegister'");
    view = finder.findRequiredView(source, R.id.viewgroup_button_useraccount, "field 'vgUserAccount'");
    target.vgUserAccount = finder.castView(view, R.id.viewgroup_button_useraccount, "field 'vgUserAccount'");
    view = finder.findRequiredView(source, R.id.viewgroup_button_admin, "field 'vgAdmin'");
    target.vgAdmin = finder.castView(view, R.id.viewgroup_button_admin, "field 'vgAdmin'");
    view = finder.findRequiredView(source, R.id.drawerLinkToUseraccount, "field 'tvUserAccount'");
    target.tvUserAccount = finder.castView(view, R.id.drawerLinkToUseraccount, "field 'tvUserAccount'");
    // The tab bar images are what setActiveTab swaps, and the action bar views are what
    // setActionBar shows, hides and retitles. The action bar ids can only be found once the custom
    // action bar view has been set on the activity.
    view = finder.findRequiredView(source, R.id.iv_tabbar_left, "field 'tabLeft'");
    target.tabLeft = finder.castView(view, R.id.iv_tabbar_left, "field 'tabLeft'");
    view = finder.findRequiredView(source, R.id.iv_tabbar_center, "field 'tabCenter'");
    target.tabCenter = finder.castView(view, R.id.iv_tabbar_center, "field 'tabCenter'");
    view = finder.findRequiredView(source, R.id.iv_tabbar_right, "field 'tabRight'");
    target.tabRight = finder.castView(view, R.id.iv_tabbar_right, "field 'tabRight'");
    view = finder.findRequiredView(source, R.id.iv_actionbar_menu, "field 'abMenu'");
    target.abMenu = finder.castView(view, R.id.iv_actionbar_menu, "field 'abMenu'");
    view = finder.findRequiredView(source, R.id.iv_actionbar_back, "field 'abBack'");
    target.abBack = finder.castView(view, R.id.iv_actionbar_back, "field 'abBack'");
    view = finder.findRequiredView(source, R.id.iv_actionbar_right, "field 'abRight'");
    target.abRight = finder.castView(view, R.id.iv_actionbar_right, "field 'abRight'");
    view = finder.findRequiredView(source, R.id.tv_actionbar_title, "field 'abText'");
    target.abText = finder.castView(view, R.id.tv_actionbar_title, "field 'abText'");
  }

  /**
   * Drops every reference bound above, in the same order. After this, setActionBar, setActiveTab
   * and the show methods would hit null fields until bind runs again.
   */
  @Override public void unbind(T target) {
    target.ivLogo = null;
    target.tvDashboard = null;
    target.tvLocations = null;
    target.tvRewards = null;
    target.tvFeed = null;
    target.ivDashboard = null;
    target.ivLocations = null;
    target.ivRewards = null;
    target.tvActivities = null;
    target.tvFriendsInvite = null;
    target.tvVoucher = null;
    target.tvInfo = null;
    target.tvFacebookLogin = null;
    target.tvEmailRegister = null;
    target.tvAdmin = null;
    target.vgFacebook = null;
    target.tvFacebookExtra = null;
    target.vgEmailRegister = null;
    target.vgUserAccount = null;
    target.vgAdmin = null;
    target.tvUserAccount = null;
    target.tabLeft = null;
    target.tabCenter = null;
    target.tabRight = null;
    target.abMenu = null;
    target.abBack = null;
    target.abRight = null;
    target.abText = null;
  }
}
