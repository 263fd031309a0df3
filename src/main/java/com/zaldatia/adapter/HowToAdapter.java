/*
 * Fills each row of a how-to slider list with an item's header, content, image and icon. Rows are
 * recycled: a new row is inflated once and its ViewHolder is kept in the view's tag, so later
 * calls reuse the bound views instead of finding them again. The image load drives a progress
 * spinner that is hidden when Picasso reports either success or failure.
 */
package com.zaldatia.adapter;

import android.app.Activity;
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
import com.zaldatia.obj.YHowToView;

import java.util.ArrayList;
import java.util.List;

public class HowToAdapter extends ArrayAdapter<YHowToView>  {

    private static final String TAG = HowToAdapter.class.getSimpleName();
    private final Activity context;
	/**
	 * This is the same list object the superclass was given, so getView reads from the list the
	 * adapter counts.
	 */
	private List items;

    public HowToAdapter(Activity context, ArrayList items) {
    	super(context, R.layout.item_info_howto_slider, items);
        this.context = context;
		this.items = items;
    }

    static class ViewHolder {
        @Bind(R.id.howto_item_loading) ProgressBar pbLoading;
        @Bind(R.id.howto_item_image) ImageView ivImage;
        @Bind(R.id.howto_item_icon) ImageView ivIcon;
		@Bind(R.id.howto_item_header) TextView tvHeader;
        @Bind(R.id.howto_item_content) TextView tvContent;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		
		if (rowView == null) {
		    LayoutInflater inflater = context.getLayoutInflater();
		    rowView = inflater.inflate(R.layout.item_info_howto_slider, parent, false);
			viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
		} else {			
			viewHolder = (ViewHolder) rowView.getTag();			
		}
        // A final copy, so the anonymous Callback below can reach this row's spinner.
        final ViewHolder holder = viewHolder;

		YHowToView howto = (YHowToView)items.get(position);

        viewHolder.tvHeader.setText(howto.getHeader());
		viewHolder.tvContent.setText(howto.getContent());

        // Shown on every bind because a recycled row may still have it hidden from its last load.
        viewHolder.pbLoading.setVisibility(View.VISIBLE);
		Picasso.with(context).load(howto.getImage()).placeholder(R.drawable.trans).error(R.drawable.no_image).into(viewHolder.ivImage, new Callback() {
			@Override
			public void onSuccess() {
                holder.pbLoading.setVisibility(View.GONE);
			}
			@Override
			public void onError() {
                holder.pbLoading.setVisibility(View.GONE);
			}
		});
		// The icon load has no error image and does not touch the spinner.
		Picasso.with(context).load(howto.getIcon()).placeholder(R.drawable.trans).into(viewHolder.ivIcon);
		return rowView;
	}
}
