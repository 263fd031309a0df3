/*
 * Extends ArrayAdapter over YActivity items and recycles rows through a ViewHolder kept in each
 * row's tag. getView compares the activity type string against a chain of known types to choose
 * the header, subheader and image. Fixed drawables load through Picasso with no placeholder, while
 * reward, product scan, checkin and online location rows load remote images and hide the loading
 * spinner from Picasso callbacks. After that chain every row gets a formatted timestamp, a signed
 * overlay amount sized by its digit count, and a circle drawable chosen from the offline and hold
 * flags.
 */
package com.zaldatia.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zaldatia.R;
import com.zaldatia.obj.YActivity;
import com.zaldatia.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders activity history rows: header, subheader and icon by activity type, plus timestamp, a
 * zaldatia overlay and a circle reflecting offline or hold state.
 */
public class ActivityListAdapter extends ArrayAdapter<YActivity> {

    /**
     * Kept as an Activity because getView needs its getLayoutInflater.
     */
    private final Activity mContext;
    /**
     * Same list handed to the superclass; getView reads items from it directly and casts them,
     * since the list is untyped.
     */
    private List mItems;



    // -----[  Private Classes  ]----- //
    // ================================



    static class ViewHolder {

        @Bind(R.id.activity_list_row_header) TextView tvListRowHeader;
        @Bind(R.id.activity_list_row_subheader) TextView tvListRowSubHeader;
        @Bind(R.id.activity_list_row_timestamp) TextView tvListRowTimestamp;
        @Bind(R.id.activity_list_row_image) ImageView ivListRowImage;
        @Bind(R.id.activity_list_row_image_loading) ProgressBar pbListRowImageLoading;
        @Bind(R.id.activity_list_row_zaldatia) TextView tvZaldatia;
        @Bind(R.id.activity_list_row_zaldatia_cirle) ImageView ivCircle;

        public ViewHolder( View v ) {
            ButterKnife.bind(this, v);
        }
    }



    // -----[  Constructor  ]----- //
    // ===========================



    public ActivityListAdapter( Activity context, ArrayList list ) {
        // The layout id given here is the same one getView inflates by hand.
        super( context, R.layout.item_row_activity_list, list );

        this.mContext = context;
        this.mItems = list;
    }



    // -----[  Virtual Methods  ]----- //
    // ===============================



    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        ViewHolder holder;

        View rowView = convertView;

        // attachToRoot is false because the list attaches the row itself; the holder is stored as
        // the tag so recycled rows skip the view lookups.
        if( rowView == null ) { // create view
            LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate( R.layout.item_row_activity_list, parent, false);
            holder = new ViewHolder( rowView );
            rowView.setTag( holder );
        } else {
            // Every row created above gets a holder tag, so a recycled row always carries one.
            holder = (ViewHolder)rowView.getTag();
        }


        // ----- >  Set details in view  < ----- //


        // get activity item for position
        YActivity currentActivity = (YActivity)mItems.get( position );
        // A recycled row may still show the spinner of a load that this bind cancels; the branches
        // that load a remote image show it again.
        holder.pbListRowImageLoading.setVisibility(View.GONE);

        // texts
        //////////////////////////////////////////////////////////////////////////////////////////
        if( currentActivity.getActivityType().equals("dailybonus" ) ) {
            // Types are matched by exact, case-sensitive string comparison in order; a type that
            // matches none falls to the final else with default texts and the logo.
            holder.tvListRowHeader.setText( R.string.activity_dailybonus_header );
            // Even fixed drawables go through Picasso rather than setImageResource, because a new
            // into() on the same ImageView cancels any remote load still pending from the row's
            // previous item.
            holder.tvListRowSubHeader.setText( R.string.activity_dailybonus_text );
            // image
            Picasso.with( mContext )
                    .load( R.drawable.circle_reward )
                    .noPlaceholder()
                    .error( R.drawable.no_image )
                    .fit()
                    .centerInside()
                    .into( holder.ivListRowImage );
        } else if( currentActivity.getActivityType().equals("gift" ) ) {
            // Same circle image as the daily bonus; only the two texts differ.
            holder.tvListRowHeader.setText( R.string.activity_gift_header );
            holder.tvListRowSubHeader.setText(R.string.activity_gift_text);
            // image
            Picasso.with( mContext )
                    .load( R.drawable.circle_reward )
                    .noPlaceholder()
                    .error( R.drawable.no_image )
                    .fit()
                    .centerInside()
                    .into( holder.ivListRowImage );
        } else if( currentActivity.getActivityType().equals("startbonus") ) {
            // Same circle image as the daily bonus and gift rows; only the texts differ.
            holder.tvListRowHeader.setText( R.string.activity_startbonus_header );
            holder.tvListRowSubHeader.setText(R.string.activity_startbonus_text);
            // image
            Picasso.with( mContext )
                    .load( R.drawable.circle_reward )
                    .noPlaceholder()
                    .error( R.drawable.no_image )
                    .fit()
                    .centerInside()
                    .into( holder.ivListRowImage );
            //////////////////////////////////////////////////////////////////////////////////////////
        } else if( currentActivity.getActivityType().equals("reward" ) ) {
            // The header comes from the item's reward name rather than a string resource.
            holder.tvListRowHeader.setText( currentActivity.getRewardName() );
            holder.tvListRowSubHeader.setText( R.string.activity_reward_text );

            // Only a non-null, non-empty URL starts a remote load and shows the spinner; otherwise
            // the gift circle is shown and the spinner stays hidden from the reset above.
            if( (currentActivity.getImageUrl() != null) && (!currentActivity.getImageUrl().isEmpty()) ) {
                // view spinner for loading
                holder.pbListRowImageLoading.setVisibility(View.VISIBLE);

                // image
                Picasso.with( mContext )
                        .load( currentActivity.getImageUrl() )
                        .placeholder( R.drawable.trans )
                        .error( R.drawable.no_image )
                        .fit()
                        .centerInside()
                        .into( holder.ivListRowImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.pbListRowImageLoading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // Runs after Picasso has applied the error drawable, so this
                                // replaces no_image with the reward circle.
                                holder.ivListRowImage.setImageResource( R.drawable.circle_reward );
                                holder.pbListRowImageLoading.setVisibility(View.GONE);
                            }
                        });
            } else {
                // Unlike the other fixed-image branches, no error drawable and no centerInside are
                // set here.
                Picasso.with( mContext )
                        .load( R.drawable.circle_gift )
                        .noPlaceholder()
                        .fit()
                        .into( holder.ivListRowImage );
            }
            //////////////////////////////////////////////////////////////////////////////////////////
        } else if( currentActivity.getActivityType().equals("friendbonus" ) ) {
            holder.tvListRowHeader.setText( R.string.activity_friends_header );
            holder.tvListRowSubHeader.setText(R.string.activity_friends_text);
            // image
            Picasso.with( mContext )
                    .load( R.drawable.circle_friends )
                    .noPlaceholder()
                    .error( R.drawable.no_image )
                    .fit()
                    .centerInside()
                    .into( holder.ivListRowImage );
            //////////////////////////////////////////////////////////////////////////////////////////
        } else if( currentActivity.getActivityType().equals("productscan" ) ) {
            // The header is the product name; the image path is built from the partner and product
            // ids.
            holder.tvListRowHeader.setText( currentActivity.getProductName() );
            holder.tvListRowSubHeader.setText(R.string.activity_product_text);

            // view spinner for loading
            holder.pbListRowImageLoading.setVisibility( View.VISIBLE );
            // The spinner shown above is hidden by whichever callback Picasso calls.
            // image
            Picasso.with( mContext )
                    .load( Helper.getProductImagePath( currentActivity.getPartnerId(), currentActivity.getProductId()) )
                    .placeholder( R.drawable.trans )
                    .error( R.drawable.no_image )
                    .fit()
                    .centerInside()
                    .into( holder.ivListRowImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pbListRowImageLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // As in the reward branch, this swaps the no_image error drawable for
                            // the scan circle.
                            holder.ivListRowImage.setImageResource( R.drawable.circle_scan );
                            holder.pbListRowImageLoading.setVisibility(View.GONE);
                        }
                    });
            //////////////////////////////////////////////////////////////////////////////////////////
        } else if( currentActivity.getActivityType().equals("voucher" ) ) {
            holder.tvListRowHeader.setText( R.string.activity_voucher_header );
            holder.tvListRowSubHeader.setText(R.string.activity_voucher_text);
            // image
            Picasso.with( mContext )
                    .load( R.drawable.circle_qr )
                    .noPlaceholder()
                    .error( R.drawable.no_image )
                    .fit()
                    .centerInside()
                    .into( holder.ivListRowImage );
            //////////////////////////////////////////////////////////////////////////////////////////
        } else if( currentActivity.getActivityType().equals("receipt" ) ) {
            // Receipts show a fixed header with the location name below it, the reverse of the
            // checkin rows.
            holder.tvListRowHeader.setText(R.string.activity_receipt_header);
            holder.tvListRowSubHeader.setText(currentActivity.getLocationName());
            // image
            Picasso.with( mContext )
                    .load( R.drawable.circle_receipt )
                    .noPlaceholder()
                    .error( R.drawable.no_image )
                    .fit()
                    .centerInside()
                    .into( holder.ivListRowImage );
            //////////////////////////////////////////////////////////////////////////////////////////
        } else if( currentActivity.getActivityType().equals("lookbookview" ) ) {
            // The header is the lookbook title carried by the item.
            holder.tvListRowHeader.setText( currentActivity.getLookbookTitle() );
            holder.tvListRowSubHeader.setText(R.string.activity_default_text);
            // image
            Picasso.with( mContext )
                    .load( R.drawable.circle_lookbook )
                    .noPlaceholder()
                    .error( R.drawable.no_image )
                    .fit()
                    .centerInside()
                    .into( holder.ivListRowImage );
            //////////////////////////////////////////////////////////////////////////////////////////
        } else if( currentActivity.getActivityType().equals("external" ) ) {
            // The header is the item's provider value.
            holder.tvListRowHeader.setText(currentActivity.getProvider());
            holder.tvListRowSubHeader.setText(R.string.activity_default_text);
            // image
            Picasso.with( mContext )
                    .load( R.drawable.circle_gift )
                    .noPlaceholder()
                    .error( R.drawable.no_image )
                    .fit()
                    .centerInside()
                    .into( holder.ivListRowImage );
            //////////////////////////////////////////////////////////////////////////////////////////
        } else if( currentActivity.getActivityType().equals("checkin") || currentActivity.getActivityType().equals("checkinQR") ) {
            // Both checkin and checkinQR land here; the partner id and logo index select the
            // location image.
            holder.tvListRowHeader.setText( currentActivity.getLocationName() );
            holder.tvListRowSubHeader.setText(R.string.activity_location_text);

            // view spinner for loading
            holder.pbListRowImageLoading.setVisibility( View.VISIBLE );
            // image
            Picasso.with( mContext )
                    .load( Helper.getLocationImagePath(currentActivity.getPartnerId(), currentActivity.getLogoIndex()) )
                    .placeholder( R.drawable.trans )
                    .error( R.drawable.no_image )
                    .fit()
                    .centerInside()
                    .into( holder.ivListRowImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pbListRowImageLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // Unlike the reward and product scan rows, an error leaves the
                            // no_image drawable in place.
                            holder.pbListRowImageLoading.setVisibility(View.GONE);
                        }
                    });
            //////////////////////////////////////////////////////////////////////////////////////////
        } else if( currentActivity.getActivityType().equals("onlinelocationvisit") ) {
            // Uses the online location logo path builder instead of the one used for checkins,
            // with the same partner id and logo index.
            holder.tvListRowHeader.setText( currentActivity.getLocationName() );
            holder.tvListRowSubHeader.setText(R.string.activity_onlinelocation_text);

            // view spinner for loading
            holder.pbListRowImageLoading.setVisibility( View.VISIBLE );
            // image
            Picasso.with( mContext )
                    .load( Helper.getOnlineLocationLogoPath(currentActivity.getPartnerId(), currentActivity.getLogoIndex()) )
                    .placeholder( R.drawable.trans )
                    .error( R.drawable.no_image )
                    .fit()
                    .centerInside()
                    .into( holder.ivListRowImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pbListRowImageLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.pbListRowImageLoading.setVisibility(View.GONE);
                        }
                    });
            //////////////////////////////////////////////////////////////////////////////////////////
        } else {
            // Reached by any type not matched above, including an empty string.
            holder.tvListRowHeader.setText( R.string.activity_default_header );
            holder.tvListRowSubHeader.setText( R.string.activity_default_text );
            // image
            Picasso.with( mContext )
                    .load( R.drawable.logo_shadow )
                    .noPlaceholder()
                    .error( R.drawable.no_image )
                    .fit()
                    .centerInside()
                    .into( holder.ivListRowImage );
        }

        // timestamp
        holder.tvListRowTimestamp.setText( Helper.getDateForShortTimestamp(currentActivity.getTimestamp()) );

        // set overlay text
        if( currentActivity.getActivityType().equals("reward") ) {
            // Only reward rows get a minus sign: a value of 150 shows as "-150" here and as "150"
            // for every other type.
            holder.tvZaldatia.setText("-"+currentActivity.getZaldatia());
        } else {
            holder.tvZaldatia.setText(currentActivity.getZaldatia()+"");
        }
        // Font size shrinks with the value from getDigitCount: above 4 uses 16sp with 10px top
        // padding, above 3 uses 20sp with 4px, otherwise 22sp with none.
        if( Helper.getDigitCount(currentActivity.getZaldatia()) > 4 ) {
            holder.tvZaldatia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.tvZaldatia.setPadding( 0, 10, 0, 0 );
        } else if( Helper.getDigitCount(currentActivity.getZaldatia()) > 3 ) {
            holder.tvZaldatia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            holder.tvZaldatia.setPadding(0, 4, 0, 0);
        } else {
            // Padding is reset to zero explicitly because a recycled row may still carry the 10px
            // or 4px set during an earlier bind.
            holder.tvZaldatia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            holder.tvZaldatia.setPadding(0, 0, 0, 0);
        }

        // set circle around overlay
        if( currentActivity.getIsOffline() == 1 ) {
            // The offline flag is checked first, so an item with both flags at 1 gets the disabled
            // circle; only the value 1 counts for either flag.
            holder.ivCircle.setImageResource(R.drawable.zaldatia_disabled_circle);
        } else if( currentActivity.getHold() == 1 ) {
            holder.ivCircle.setImageResource(R.drawable.zaldatia_hold_circle);
        } else {
            holder.ivCircle.setImageResource(R.drawable.zaldatia_circle);
        }


        // The same row view is returned whether it was inflated or recycled.
        return rowView;
    }
}
