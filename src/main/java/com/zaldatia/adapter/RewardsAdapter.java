package com.zaldatia.adapter;

import android.app.Activity;
import android.text.Html;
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
import com.zaldatia.obj.YReward;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for reward grid cells. Each cell shows the reward name, its zaldatia price and its image.
 */
public class RewardsAdapter extends ArrayAdapter<YReward> {

	private static final String TAG = RewardsAdapter.class.getSimpleName();
	private final Activity context;
	private  List items;

	public RewardsAdapter(Activity context, ArrayList items) {
		super(context, R.layout.item_grid_reward, items);
		this.context = context;
		this.items = items;
	}

	static class ViewHolder {
		@Bind(R.id.reward_image_loading)
		ProgressBar pbRewardLoading;
		@Bind(R.id.grid_reward_header)
		TextView tvHeader;
		@Bind(R.id.grid_reward_image)
		ImageView ivRewardImage;
		@Bind(R.id.grid_reward_yointsforReward)
		TextView tvZaldatiaForReward;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public View getView(int position, View gridView, ViewGroup parent) {

		final ViewHolder viewHolder;

		if (gridView == null) {
			// Get a new instance of the item_grid_reward layout
			gridView = context.getLayoutInflater().inflate(R.layout.item_grid_reward, parent, false);

			// Create a new ViewHolder and extract the Views
			viewHolder = new ViewHolder(gridView);
			gridView.setTag(viewHolder);
		} 
		else {
			// The ViewHolder already exists, so there is no need to
			// re-inflate the View or lookup its subviews
			viewHolder = (ViewHolder) gridView.getTag();
		}

		final YReward reward = (YReward) items.get(position);
		// Passed through Html.fromHtml so markup in the reward name renders as styled text rather
		// than raw tags.
		viewHolder.tvHeader.setText(Html.fromHtml(reward.getRewardName()));
		// "" + int passes a String. setText(int) would treat the price as a resource id. For
		// example, 500 shows "500".
		viewHolder.tvZaldatiaForReward.setText("" + reward.getZaldatiaForReward());
		// Hidden again by both the success and the error callback.
		viewHolder.pbRewardLoading.setVisibility(View.VISIBLE);
		
		// The big image is used even in a grid cell. fit() waits until the ImageView is measured
		// and resizes to its bounds, and centerInside keeps the aspect ratio.
		Picasso.with(context)
			.load(reward.getImageBigPath())
			.placeholder(R.drawable.trans)
			.error(R.drawable.no_image)
			.fit()
			.centerInside()
			.into(viewHolder.ivRewardImage, new Callback() {
				@Override
				public void onSuccess() {
					viewHolder.pbRewardLoading.setVisibility(View.GONE);
				}
	
				@Override
				public void onError() {
					viewHolder.pbRewardLoading.setVisibility(View.GONE);
				}
			});		

		return gridView;
	}

}
