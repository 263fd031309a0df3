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
import com.zaldatia.obj.YPromotionAndOnlineLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for promotion and online-location images, each with an optional zaldatia badge.
 */
public class PromotionOnlineLocationAdapter extends ArrayAdapter<YPromotionAndOnlineLocation> {

	private static final String TAG = PromotionOnlineLocationAdapter.class.getSimpleName();
	private final Activity context;
	private List mItems;
	
	public PromotionOnlineLocationAdapter(Activity context, ArrayList items) {
		super(context, R.layout.item_promotion_onlinelocation, items);
		this.context = context;
		mItems = items;
	}

	/**
	 * Swaps the list that getView reads from and tells the attached view to redraw. The adapter's
	 * own list, which it counts, is refilled from a copy (the new list may be that same list).
	 */
	public void updateList(ArrayList items){
		mItems = new ArrayList(items);
		clear();
		addAll(mItems);
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		@Bind(R.id.promotion_image_loading)
		ProgressBar pbPromotionLoading;
		@Bind(R.id.promotion_image)
		ImageView ivPromotionImage;
		@Bind(R.id.promotion_zaldatia)
		ViewGroup vgZaldatia;
		@Bind(R.id.promotion_yointsforVisit)
		TextView tvZaldatia;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		final ViewHolder viewHolder;
		
		if (view == null) {
			// Get a new instance of the item_promotion_onlinelocation layout
			view = context.getLayoutInflater().inflate(R.layout.item_promotion_onlinelocation, parent, false);

			// Create a new ViewHolder and extract the Views
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} 
		else {
			// The ViewHolder already exists, so there is no need to
			// re-inflate the View or lookup its subviews
			viewHolder = (ViewHolder) view.getTag();
		}

		// mItems is a raw List, so each item is cast to its element type.
		final YPromotionAndOnlineLocation prol = (YPromotionAndOnlineLocation) mItems.get(position);
		// Hidden again by both the success and the error callback, so it never outlives the load.
		viewHolder.pbPromotionLoading.setVisibility(View.VISIBLE);
		
		Picasso.with(context)
			.load(prol.getImageUrl())
			.placeholder(R.drawable.trans)
			.error(R.drawable.no_image)
			.fit().centerInside()
			.into(viewHolder.ivPromotionImage, new Callback() {

				@Override
				public void onSuccess() {
					viewHolder.pbPromotionLoading.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					viewHolder.pbPromotionLoading.setVisibility(View.GONE);
				}
			});

		// The badge appears only when both values are positive. For example, locationId 0 or
		// zaldatia 0 hides it. Both branches set visibility because a recycled view keeps the
		// previous item's state.
		if (prol.getLocationId() > 0 && prol.getZaldatia() > 0) {
			viewHolder.vgZaldatia.setVisibility(View.VISIBLE);
			// "" + int passes a String. setText(int) would look the number up as a resource id.
			viewHolder.tvZaldatia.setText("" + prol.getZaldatia());
		} 
		else
			viewHolder.vgZaldatia.setVisibility(View.GONE);
		
		return view;
	}

}
