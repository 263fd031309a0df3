/*
 * Connects each view field of LocationDetailsFragment to a view in its inflated layout, then
 * clears them all again. bind works through a fixed list of layout ids. For each id, the Finder
 * looks it up under source and casts the found view to the type of the field it is stored in. A
 * layout that lacks an id, or holds a view of another type, therefore fails at bind time rather
 * than on first use. unbind sets exactly the same fields back to null. The fragment calls
 * ButterKnife.bind right after inflating and ButterKnife.unbind in onDestroyView, so the fields
 * hold views only between those two calls.
 */
package com.zaldatia.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.CustomScrollView;
import com.zaldatia.R;

import me.relex.circleindicator.CircleIndicator;

// Generated code from Butter Knife. Do not modify!
public class LocationDetailsFragment$$ViewBinder<T extends LocationDetailsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Called with the fragment as target and its freshly inflated root view as source. The steps are
   * independent of one another, so their order only matters for which missing id is reported
   * first.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Scratch reference reused for every lookup. Each found view is handed to its field on the
    // very next line, and the variable is then overwritten.
    View view;
    // findRequiredView fails with an exception when the id is not present; the quoted text names
    // the field, so the message points at the binding that failed.
    view = finder.findRequiredView(source, R.id.container, "field 'mLocationDetailsViewsContainer'");
    // castView takes its target type from the field, here a LinearLayout, so this id bound to
    // another kind of view throws a cast error naming this field.
    target.mLocationDetailsViewsContainer = finder.castView(view, R.id.container, "field 'mLocationDetailsViewsContainer'");
    view = finder.findRequiredView(source, R.id.location_short_info_container, "field 'mLocationShortInfoContainer'");
    target.mLocationShortInfoContainer = finder.castView(view, R.id.location_short_info_container, "field 'mLocationShortInfoContainer'");
    view = finder.findRequiredView(source, R.id.location_details_maps, "field 'ivMaps'");
    target.ivMaps = finder.castView(view, R.id.location_details_maps, "field 'ivMaps'");
    view = finder.findRequiredView(source, R.id.location_image, "field 'ivLogo'");
    target.ivLogo = finder.castView(view, R.id.location_image, "field 'ivLogo'");
    view = finder.findRequiredView(source, R.id.location_image_loading, "field 'pbLogoLoading'");
    target.pbLogoLoading = finder.castView(view, R.id.location_image_loading, "field 'pbLogoLoading'");
    view = finder.findRequiredView(source, R.id.location_header, "field 'tvHeader'");
    target.tvHeader = finder.castView(view, R.id.location_header, "field 'tvHeader'");
    view = finder.findRequiredView(source, R.id.location_address1, "field 'tvAddress1'");
    target.tvAddress1 = finder.castView(view, R.id.location_address1, "field 'tvAddress1'");
    view = finder.findRequiredView(source, R.id.location_address2, "field 'tvAddress2'");
    target.tvAddress2 = finder.castView(view, R.id.location_address2, "field 'tvAddress2'");
    view = finder.findRequiredView(source, R.id.location_extratext, "field 'tvExtratext'");
    target.tvExtratext = finder.castView(view, R.id.location_extratext, "field 'tvExtratext'");
    view = finder.findRequiredView(source, R.id.txtCheckIn, "field 'tvCheckIn'");
    target.tvCheckIn = finder.castView(view, R.id.txtCheckIn, "field 'tvCheckIn'");
    view = finder.findRequiredView(source, R.id.iconCheckIn, "field 'ivCheckIn'");
    target.ivCheckIn = finder.castView(view, R.id.iconCheckIn, "field 'ivCheckIn'");
    view = finder.findRequiredView(source, R.id.location_upload_receipt, "field 'tvReceiptUpload'");
    target.tvReceiptUpload = finder.castView(view, R.id.location_upload_receipt, "field 'tvReceiptUpload'");
    view = finder.findRequiredView(source, R.id.location_details_compass, "field 'ivCompass'");
    target.ivCompass = finder.castView(view, R.id.location_details_compass, "field 'ivCompass'");
    view = finder.findRequiredView(source, R.id.location_details_distance, "field 'tvDistance'");
    target.tvDistance = finder.castView(view, R.id.location_details_distance, "field 'tvDistance'");
    // The Like section is stored as a plain ViewGroup; the fragment later looks up the LikeView
    // inside it by its own id rather than binding it here.
    view = finder.findRequiredView(source, R.id.location_facebook_like, "field 'vgFacebookLike'");
    target.vgFacebookLike = finder.castView(view, R.id.location_facebook_like, "field 'vgFacebookLike'");
    // The shop-hours block binds its container, header and table plus fourteen text views: one
    // hours text and one tag text for each weekday. The fragment hides a day's pair together, so
    // each weekday needs both ids in the layout.
    view = finder.findRequiredView(source, R.id.location_shophours_container, "field 'mShopHoursContainer'");
    target.mShopHoursContainer = finder.castView(view, R.id.location_shophours_container, "field 'mShopHoursContainer'");
    view = finder.findRequiredView(source, R.id.location_shophours_header, "field 'tvShopHours_Header'");
    target.tvShopHours_Header = finder.castView(view, R.id.location_shophours_header, "field 'tvShopHours_Header'");
    view = finder.findRequiredView(source, R.id.location_shophours_table, "field 'tlShopHours_Table'");
    target.tlShopHours_Table = finder.castView(view, R.id.location_shophours_table, "field 'tlShopHours_Table'");
    view = finder.findRequiredView(source, R.id.location_shophours_monday, "field 'tvShopHours_Monday'");
    target.tvShopHours_Monday = finder.castView(view, R.id.location_shophours_monday, "field 'tvShopHours_Monday'");
    view = finder.findRequiredView(source, R.id.location_shophours_tuesday, "field 'tvShopHours_Tuesday'");
    target.tvShopHours_Tuesday = finder.castView(view, R.id.location_shophours_tuesday, "field 'tvShopHours_Tuesday'");
    view = finder.findRequiredView(source, R.id.location_shophours_wednesday, "field 'tvShopHours_Wednesday'");
    target.tvShopHours_Wednesday = finder.castView(view, R.id.location_shophours_wednesday, "field 'tvShopHours_Wednesday'");
    view = finder.findRequiredView(source, R.id.location_shophours_thursday, "field 'tvShopHours_Thursday'");
    target.tvShopHours_Thursday = finder.castView(view, R.id.location_shophours_thursday, "field 'tvShopHours_Thursday'");
    view = finder.findRequiredView(source, R.id.location_shophours_friday, "field 'tvShopHours_Friday'");
    target.tvShopHours_Friday = finder.castView(view, R.id.location_shophours_friday, "field 'tvShopHours_Friday'");
    view = finder.findRequiredView(source, R.id.location_shophours_saturday, "field 'tvShopHours_Saturday'");
    target.tvShopHours_Saturday = finder.castView(view, R.id.location_shophours_saturday, "field 'tvShopHours_Saturday'");
    view = finder.findRequiredView(source, R.id.location_shophours_sunday, "field 'tvShopHours_Sunday'");
    target.tvShopHours_Sunday = finder.castView(view, R.id.location_shophours_sunday, "field 'tvShopHours_Sunday'");
    // Tag fields follow the same Monday-to-Sunday order as the hours fields above; swapping two
    // ids here would bold one day's label beside another day's hours.
    view = finder.findRequiredView(source, R.id.location_shophours_monday_tag, "field 'tvShopHours_Monday_Tag'");
    target.tvShopHours_Monday_Tag = finder.castView(view, R.id.location_shophours_monday_tag, "field 'tvShopHours_Monday_Tag'");
    view = finder.findRequiredView(source, R.id.location_shophours_tuesday_tag, "field 'tvShopHours_Tuesday_Tag'");
    target.tvShopHours_Tuesday_Tag = finder.castView(view, R.id.location_shophours_tuesday_tag, "field 'tvShopHours_Tuesday_Tag'");
    view = finder.findRequiredView(source, R.id.location_shophours_wednesday_tag, "field 'tvShopHours_Wednesday_Tag'");
    target.tvShopHours_Wednesday_Tag = finder.castView(view, R.id.location_shophours_wednesday_tag, "field 'tvShopHours_Wednesday_Tag'");
    view = finder.findRequiredView(source, R.id.location_shophours_thursday_tag, "field 'tvShopHours_Thursday_Tag'");
    target.tvShopHours_Thursday_Tag = finder.castView(view, R.id.location_shophours_thursday_tag, "field 'tvShopHours_Thursday_Tag'");
    view = finder.findRequiredView(source, R.id.location_shophours_friday_tag, "field 'tvShopHours_Friday_Tag'");
    target.tvShopHours_Friday_Tag = finder.castView(view, R.id.location_shophours_friday_tag, "field 'tvShopHours_Friday_Tag'");
    view = finder.findRequiredView(source, R.id.location_shophours_saturday_tag, "field 'tvShopHours_Saturday_Tag'");
    target.tvShopHours_Saturday_Tag = finder.castView(view, R.id.location_shophours_saturday_tag, "field 'tvShopHours_Saturday_Tag'");
    view = finder.findRequiredView(source, R.id.location_shophours_sunday_tag, "field 'tvShopHours_Sunday_Tag'");
    target.tvShopHours_Sunday_Tag = finder.castView(view, R.id.location_shophours_sunday_tag, "field 'tvShopHours_Sunday_Tag'");
    // Binding matches by id only, so the id name does not need to agree with the field name, as in
    // this pair.
    view = finder.findRequiredView(source, R.id.location_yointsforcheckin, "field 'tvZaldatiaForCheckin'");
    target.tvZaldatiaForCheckin = finder.castView(view, R.id.location_yointsforcheckin, "field 'tvZaldatiaForCheckin'");
    view = finder.findRequiredView(source, R.id.txtProductsForScanHeader, "field 'tvProductsForScanHeader'");
    target.tvProductsForScanHeader = finder.castView(view, R.id.txtProductsForScanHeader, "field 'tvProductsForScanHeader'");
    // The fragment inflates and adds the tiles of the three grids bound here itself, so each of
    // these ids only has to resolve to a GridLayout.
    view = finder.findRequiredView(source, R.id.productGrid, "field 'productGrid'");
    target.productGrid = finder.castView(view, R.id.productGrid, "field 'productGrid'");
    // Cast to the app's CustomScrollView, so this id must hold that class in the layout and not a
    // plain ScrollView; the fragment hands it to the sliding panel.
    view = finder.findRequiredView(source, R.id.location_details_scrollview, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.location_details_scrollview, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.location_details_zaldatia_circle, "field 'ivZaldatiaCircle'");
    target.ivZaldatiaCircle = finder.castView(view, R.id.location_details_zaldatia_circle, "field 'ivZaldatiaCircle'");
    view = finder.findRequiredView(source, R.id.location_campaign, "field 'vgCampaigns'");
    target.vgCampaigns = finder.castView(view, R.id.location_campaign, "field 'vgCampaigns'");
    view = finder.findRequiredView(source, R.id.campaignGrid, "field 'campaignGrid'");
    target.campaignGrid = finder.castView(view, R.id.campaignGrid, "field 'campaignGrid'");
    view = finder.findRequiredView(source, R.id.lookbook_container, "field 'vgLookbooks'");
    target.vgLookbooks = finder.castView(view, R.id.lookbook_container, "field 'vgLookbooks'");
    view = finder.findRequiredView(source, R.id.lookbook_list, "field 'lookbookGrid'");
    target.lookbookGrid = finder.castView(view, R.id.lookbook_list, "field 'lookbookGrid'");
    // The pager's pages are not separate layouts. The fragment moves already bound section views,
    // such as the short-info and shop-hours containers, into it, so those bindings must succeed
    // before the pager is used.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    // The indicator is later attached to the pager with setViewPager, after the pager has its
    // adapter.
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
  }

  /**
   * Clears every field assigned in bind, in the same order, so no view of the destroyed layout
   * stays reachable through the fragment. Code that runs after this, such as image-loading
   * callbacks, sees null and must check for it.
   */
  @Override public void unbind(T target) {
    target.mLocationDetailsViewsContainer = null;
    target.mLocationShortInfoContainer = null;
    target.ivMaps = null;
    target.ivLogo = null;
    target.pbLogoLoading = null;
    target.tvHeader = null;
    target.tvAddress1 = null;
    target.tvAddress2 = null;
    target.tvExtratext = null;
    target.tvCheckIn = null;
    target.ivCheckIn = null;
    target.tvReceiptUpload = null;
    target.ivCompass = null;
    target.tvDistance = null;
    target.vgFacebookLike = null;
    target.mShopHoursContainer = null;
    target.tvShopHours_Header = null;
    target.tlShopHours_Table = null;
    target.tvShopHours_Monday = null;
    target.tvShopHours_Tuesday = null;
    target.tvShopHours_Wednesday = null;
    target.tvShopHours_Thursday = null;
    target.tvShopHours_Friday = null;
    target.tvShopHours_Saturday = null;
    target.tvShopHours_Sunday = null;
    target.tvShopHours_Monday_Tag = null;
    target.tvShopHours_Tuesday_Tag = null;
    target.tvShopHours_Wednesday_Tag = null;
    target.tvShopHours_Thursday_Tag = null;
    target.tvShopHours_Friday_Tag = null;
    target.tvShopHours_Saturday_Tag = null;
    target.tvShopHours_Sunday_Tag = null;
    target.tvZaldatiaForCheckin = null;
    target.tvProductsForScanHeader = null;
    target.productGrid = null;
    target.scrollView = null;
    target.ivZaldatiaCircle = null;
    target.vgCampaigns = null;
    target.campaignGrid = null;
    target.vgLookbooks = null;
    target.lookbookGrid = null;
    target.mViewPager = null;
    // A field added to bind but not added here would keep its view referenced after unbind.
    target.indicator = null;
  }
}
