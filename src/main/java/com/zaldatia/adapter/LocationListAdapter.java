package com.zaldatia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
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
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YLocation;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the location list. Each row shows the name, address, image, feature icons, check-in
 * badge, distance and a compass arrow.
 */
public class LocationListAdapter extends ArrayAdapter<YLocation>  {

    private final Activity mContext;
	private List mItems;
	/**
	 * The arrow is decoded once here, and every row reuses it as the input for compass rotation.
	 */
	private final Bitmap mArrow;

    public LocationListAdapter(Activity context, ArrayList items) {
    	super(context, R.layout.item_row_location_list, items);
        mContext = context;
		mItems = items;
		mArrow = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow);
    }

	/**
	 * Replaces the list that getView reads items from and asks the list to redraw. The adapter's
	 * own list, which it counts, is refilled from a copy (the new list may be that same list).
	 */
	public void updateLocationList(ArrayList searchList) {
		this.mItems = new ArrayList(searchList);
		clear();
		addAll(mItems);
		notifyDataSetChanged();
	}

    static class ViewHolder {
        @Bind(R.id.list_row_header) TextView tvListRowHeader;
        @Bind(R.id.list_row_address1) TextView tvListRowAddress1;
        @Bind(R.id.list_row_address2) TextView tvListRowAddress2;
        @Bind(R.id.list_row_image) ImageView ivListRowImage;
        @Bind(R.id.list_row_image_loading) ProgressBar pbListRowImageLoading;
        @Bind(R.id.list_row_icon_checkin) ImageView ivCheckin;
        @Bind(R.id.list_row_icon_scan) ImageView ivScan;
        @Bind(R.id.list_row_icon_receipt) ImageView ivReceipt;
        @Bind(R.id.list_row_icon_lookbook) ImageView ivLookbook;
        @Bind(R.id.list_row_yointsforcheckin) TextView tvZaldatiaForCheckin;
        @Bind(R.id.list_row_distance) TextView tvDistance;
        @Bind(R.id.list_row_compass) ImageView ivCompass;
        @Bind(R.id.list_row_zaldatia_circle) ImageView ivZaldatiaCircle;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// As in the other adapters, a row is inflated only when none is recycled, and its holder
		// is kept as the tag.
		if (rowView == null) {
		    LayoutInflater inflater = mContext.getLayoutInflater();
		    rowView = inflater.inflate(R.layout.item_row_location_list, parent, false);
			viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
		} else {			
			viewHolder = (ViewHolder) rowView.getTag();			
		}

		// This is final so the click listener can capture the location for this position.
		final YLocation ylocation = (YLocation) mItems.get(position);
		viewHolder.tvListRowHeader.setText(ylocation.getLocationName());
		viewHolder.tvListRowAddress1.setText(ylocation.getStreet());
		viewHolder.tvListRowAddress2.setText(ylocation.getZip()+" "+ylocation.getCity());

		// INVISIBLE keeps the icon's space in the layout, unlike GONE.
		viewHolder.ivCheckin.setVisibility(ylocation.hasCheckin() ? View.VISIBLE : View.INVISIBLE);
		// Location Icons below the address
		DBControl db = DBControl.getInstance(mContext);
		// The database is opened for the three lookups and closed once the badge is chosen. The
		// counts stay in locals for the icon visibility further down.
		db.open();
		int productCount = db.getProductForLocationCount(ylocation.getLocationId());
		int lookbookCount = db.getLookbookCount(ylocation.getLocationId());
		boolean existCheckinToday = db.existCheckinForLocationToday(ylocation.getLocationId(), ylocation.getCheckinFrequence());
		// Badge priority: a check-in already made within the frequency shows a tick. Otherwise a
		// nonzero zaldatia value shows as a number. With zero zaldatia it falls to scan if there are
		// products, then receipt, then a plain tick. The label is cleared in every branch except
		// the number branch, so a recycled row never keeps an old number.
		if(existCheckinToday){
			// if the customer has already checked in today, hide the "points label"
			viewHolder.tvZaldatiaForCheckin.setText("");
			Picasso.with(mContext).load(R.drawable.zaldatia_circle_tick).noPlaceholder().fit().into(viewHolder.ivZaldatiaCircle);
		} else if(ylocation.getZaldatiaForCheckIn() == 0){
			if(productCount > 0){
				// location has products available to scan > SCAN Label
				viewHolder.tvZaldatiaForCheckin.setText("");
				Picasso.with(mContext).load(R.drawable.zaldatia_circle_scan).noPlaceholder().fit().into(viewHolder.ivZaldatiaCircle);
			} else if(ylocation.getReceiptUpload() == 1){
				// location has receipt option available > RECEIPT Label
				viewHolder.tvZaldatiaForCheckin.setText("");
				Picasso.with(mContext).load(R.drawable.zaldatia_circle_receipt).noPlaceholder().fit().into(viewHolder.ivZaldatiaCircle);
			} else {
				// construct label for basic check-in option > tick
				viewHolder.tvZaldatiaForCheckin.setText("");
				Picasso.with(mContext).load(R.drawable.zaldatia_circle_tick).noPlaceholder().fit().into(viewHolder.ivZaldatiaCircle);
			}
		} else {
			viewHolder.tvZaldatiaForCheckin.setText(""+ylocation.getZaldatiaForCheckIn());	
			Picasso.with(mContext).load(R.drawable.zaldatia_circle).noPlaceholder().fit().into(viewHolder.ivZaldatiaCircle);
		}
		db.close();
		
		// The context is cast to MainActivity here and for the last location, so this adapter only
		// works inside that activity.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)mContext).showLocationDetails(ylocation);
			}
		});

		viewHolder.ivScan.setVisibility(productCount > 0 ? View.VISIBLE : View.INVISIBLE);
		viewHolder.ivLookbook.setVisibility(lookbookCount > 0 ? View.VISIBLE : View.INVISIBLE);
		viewHolder.ivReceipt.setVisibility(ylocation.getReceiptUpload() == 1 ? View.VISIBLE : View.INVISIBLE);
		// Below 1000 the distance shows in meters, so 850 becomes "850 m". From 1000 on it is
		// converted by Helper.getKmForMeters and given a " km" suffix.
		viewHolder.tvDistance.setText(ylocation.getDistance() < 1000 ? ylocation.getDistance()+" m" : Helper.getKmForMeters(ylocation.getDistance())+" km");			

		Location lastlocation = ((MainActivity)mContext).getLastLocation();
		// Latitude and longitude are stored as strings and parsed here. A value that is not
		// numeric throws NumberFormatException.
		viewHolder.ivCompass.setImageBitmap(Helper.rotateCompassNeedle(lastlocation, Double.parseDouble(ylocation.getLatitude()), Double.parseDouble(ylocation.getLongitude()), mArrow,0.5f));

		final ViewHolder holder = viewHolder;
		// The spinner is reset for each bind because recycled rows may have it hidden. Both the
		// success and error callbacks hide it again.
		holder.pbListRowImageLoading.setVisibility(View.VISIBLE);
		Picasso.with(mContext).load(ylocation.getImageUrl()).placeholder(R.drawable.trans).error(R.drawable.no_image)
                .fit().centerInside().into(viewHolder.ivListRowImage, new Callback() {
			@Override
			public void onSuccess() {
				holder.pbListRowImageLoading.setVisibility(View.GONE);
			}
			@Override
			public void onError() {
				holder.pbListRowImageLoading.setVisibility(View.GONE);
			}
		});
		return rowView;
	}
}
