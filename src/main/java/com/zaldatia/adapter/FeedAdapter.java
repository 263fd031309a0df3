/*
 * Lists lookbooks from a list shared with ArrayAdapter, recycling rows through a ViewHolder stored
 * in each row's tag. Each bind shows the spinner, loads the cover URL through Picasso and hides
 * the spinner from either callback, then sets the title. A click listener set on every bind hands
 * the row's lookbook to MainActivity to show its details.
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
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YLookbook;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends ArrayAdapter<YLookbook> {

    /**
     * The click handler casts this to MainActivity, so the adapter needs to be constructed with
     * that activity.
     */
    private final Activity mContext;
    private List mItems;



    // -----[  Private Classes  ]----- //
    // ================================



    static class ViewHolder {

        @Bind(R.id.feed_list_row_title) TextView tvTitle;
        @Bind(R.id.feed_list_row_image) ImageView ivLookbookCover;
        @Bind(R.id.feed_list_row_viewgroup_image_loading) ProgressBar pbLoading;

        public ViewHolder( View v ) {
            ButterKnife.bind(this, v);
        }
    }



    // -----[  Constructor  ]----- //
    // ===========================



    public FeedAdapter(Activity context, ArrayList list ) {
        super( context, R.layout.item_row_feed, list );

        this.mContext = context;
        this.mItems = list;
    }



    // -----[  Virtual Methods  ]----- //
    // ===============================



    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        ViewHolder holder;

        View rowView = convertView;

        if( rowView == null ) { // create view
            LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate( R.layout.item_row_feed, parent, false);
            holder = new ViewHolder( rowView );
            rowView.setTag( holder );
        } else {
            holder = (ViewHolder)rowView.getTag();
        }


        // ----- >  Set details in view  < ----- //


        // get item for position
        final YLookbook lookbook = (YLookbook)mItems.get(position);

        // Shown on every bind, recycled rows included, because a new cover load always follows and
        // one of its two callbacks hides it again.
        holder.pbLoading.setVisibility( View.VISIBLE );
        Picasso.with( mContext )
                .load( lookbook.getCoverUrl() )
                .placeholder( R.drawable.trans )
                .error( R.drawable.no_image )
                .fit()
                .centerInside()
                .into( holder.ivLookbookCover, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.pbLoading.setVisibility( View.GONE );
                    }

                    @Override
                    public void onError() {
                        holder.pbLoading.setVisibility(View.GONE);
                    }
                });

        holder.tvTitle.setText( lookbook.getLookbookTitle() );

        // A new listener is set on each bind and replaces the recycled row's previous one, so a
        // click always opens the lookbook currently shown; lookbook is final so the listener can
        // capture it.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)mContext).showFeedLookbookDetails( lookbook );
            }
        });

        // The same row view is returned whether it was inflated or recycled.
        return rowView;
    }
}
