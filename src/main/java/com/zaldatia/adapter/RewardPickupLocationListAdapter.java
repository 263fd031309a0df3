package com.zaldatia.adapter;

import android.app.Activity;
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
import com.zaldatia.obj.YRewardPickupLocation;
import com.zaldatia.util.DBControl;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per pickup location: name, street, zip with city, optional extra text, and an image.
 */
public class RewardPickupLocationListAdapter extends ArrayAdapter<YRewardPickupLocation> {

	private final Activity mContext;
	private List mItems;

	public RewardPickupLocationListAdapter(Activity context, ArrayList items) {
		super(context, R.layout.item_row_pickup_location_list, items);
		mContext = context;
		mItems = items;
	}

	/**
	 * Swaps the list that getView reads from and tells the attached view to redraw. The adapter's
	 * own list, which it counts, is refilled from a copy (the new list may be that same list).
	 */
	public void updateLocationList(ArrayList items) {
		mItems = new ArrayList(items);
		clear();
		addAll(mItems);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		@Bind(R.id.list_row_address1)
		TextView tvListRowAddress1;
		@Bind(R.id.list_row_address2)
		TextView tvListRowAddress2;
		@Bind(R.id.list_row_header)
		TextView tvListRowHeader;
		@Bind(R.id.list_row_image)
		ImageView ivListRowImage;
		@Bind(R.id.list_row_image_loading)
		ProgressBar pbListRowImageLoading;
		@Bind(R.id.list_row_extratext)
		TextView tvExtraText;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		final ViewHolder viewHolder;

		if (rowView == null) {
			// Get a new instance of the item_row_pickup_location_list layout
			rowView = mContext.getLayoutInflater().inflate(R.layout.item_row_pickup_location_list, parent, false);

			// Create a new ViewHolder and extract the Views
			viewHolder = new ViewHolder(rowView);
			rowView.setTag(viewHolder);
		} else {
			// The ViewHolder already exists, so there is no need to
			// re-inflate the View or lookup its subviews
			viewHolder = (ViewHolder) rowView.getTag();
		}

		final YRewardPickupLocation ylocation = (YRewardPickupLocation) mItems.get(position);

		viewHolder.tvListRowHeader.setText(ylocation.getLocationName());
		viewHolder.tvListRowAddress1.setText(ylocation.getStreet());
		// Second address line is zip, a space, then city. For example, zip "12345" and city
		// "Springfield" give "12345 Springfield".
		viewHolder.tvListRowAddress2.setText(ylocation.getZip() + " " + ylocation.getCity());

		// Calling isEmpty requires getAdditionalText to return a non-null string. Both branches
		// set visibility because a recycled row keeps the previous location's state.
		if (ylocation.getAdditionalText().isEmpty()) {
			viewHolder.tvExtraText.setVisibility(View.GONE);			
		} else {
			viewHolder.tvExtraText.setVisibility(View.VISIBLE);
			viewHolder.tvExtraText.setText(ylocation.getAdditionalText());		
		}
		
		final DBControl db = DBControl.getInstance(mContext);
		db.open();
		db.getProductForLocationCount(ylocation.getLocationId());
		db.close();

		// Hidden by both Picasso callbacks, so the spinner does not stay up after a failed load.
		viewHolder.pbListRowImageLoading.setVisibility(View.VISIBLE);

		Picasso.with(mContext)
			.load(ylocation.getImageUrl())
			.placeholder(R.drawable.trans)
			.error(R.drawable.no_image)
			.fit().centerInside()
			.into(viewHolder.ivListRowImage, new Callback() {

			@Override
			public void onSuccess() {
				viewHolder.pbListRowImageLoading.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				viewHolder.pbListRowImageLoading.setVisibility(View.GONE);
			}
		});

		return rowView;
	}
}
