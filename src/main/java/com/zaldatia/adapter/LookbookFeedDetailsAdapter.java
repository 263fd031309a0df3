/*
 * Renders each item of a lookbook as a feed slider page, following the same flow as the detail
 * slider without the reward step. getView reuses a page's ViewHolder or inflates a new page. It
 * then sets the title and brand, shows or hides the link and details rows, and lays out the price
 * block from the two price strings. Finally it starts a Picasso image load whose callback hides
 * the progress bar.
 */
package com.zaldatia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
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
import com.zaldatia.obj.YLookbook;
import com.zaldatia.obj.YLookbookItem;

/**
 * Slider adapter for a lookbook's items in the feed. It renders the same item fields as the detail
 * slider but never offers or records zaldatia.
 */
public class LookbookFeedDetailsAdapter extends ArrayAdapter<YLookbookItem>
{
    /// Constants
    private static final String TAG = LookbookFeedDetailsAdapter.class.getSimpleName();

    /// Variables
    private final Activity mContext;
    /**
     * getView reads items straight from this lookbook's list, so adapter positions must also be
     * valid indexes into it.
     */
    private YLookbook mLookbook;

    public LookbookFeedDetailsAdapter(Activity context, YLookbook lookbook)
    {
        // The list passed to the superclass sets the page count; the layout id matches the one
        // inflated in getView.
        super(context, R.layout.item_lookbook_feed_items_slider, lookbook.getItems());
        this.mContext = context;
        mLookbook = lookbook;
    }

    @Override
    public View getView(int position, View pageView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // A non-null pageView is a recycled page that already carries its ViewHolder as tag.
        if (pageView == null)
        {
            LayoutInflater inflater = mContext.getLayoutInflater();
            pageView = inflater.inflate(R.layout.item_lookbook_feed_items_slider, parent, false);
            viewHolder = new ViewHolder(pageView);
            pageView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) pageView.getTag();
        }

        // The item is looked up on every call, so a recycled page always shows the item for its
        // current position.
        final YLookbookItem item = mLookbook.getItems().get(position);
        viewHolder.tvTitle.setText(item.getTitle());
        viewHolder.tvBrand.setText(item.getBrand());
        // The progress bar reappears on every bind and is hidden only when the image load ends.
        viewHolder.pbLoading.setVisibility(View.VISIBLE);

        // An empty link hides the row; getLink must not be null, since isEmpty is called on it.
        if (item.getLink().isEmpty())
        {
            viewHolder.vgLink.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.vgLink.setVisibility(View.VISIBLE);
            // The listener is set again on every bind and captures this item, so a recycled page
            // opens the right link.
            viewHolder.vgLink.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(item.getLink()));
                    mContext.startActivity(intent);
                }
            });
        }

        // An empty description hides the details section; otherwise the text is filled and the
        // section shown.
        if (item.getDescription().isEmpty())
        {
            viewHolder.vgDetails.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.tvDetails.setText(item.getDescription());
            viewHolder.vgDetails.setVisibility(View.VISIBLE);
            final ViewHolder holder = viewHolder;
            viewHolder.vgDetailsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d(TAG, "Click -> " + holder.vgDetails.getVisibility());
                    // The toggle reads tvDetails visibility: hidden text is shown with the open
                    // icon, and shown text is hidden with the closed icon.
                    if (holder.tvDetails.getVisibility() == View.GONE)
                    {
                        holder.tvDetails.setVisibility(View.VISIBLE);
                        holder.ivDetailsIcon.setImageResource(R.drawable.open);
                    }
                    else
                    {
                        holder.tvDetails.setVisibility(View.GONE);
                        holder.ivDetailsIcon.setImageResource(R.drawable.closed);
                    }
                }
            });
        }

        // The block is hidden only when both prices are empty or exactly "0.00"; the test is a
        // string match, so "0" counts as a price. Example: price "", discount "" hides the block.
        if ((item.getPrice().isEmpty() || item.getPrice().equals("0.00")) && (item.getDiscountPrice().isEmpty() || item.getDiscountPrice().equals("0.00")))
        {
            viewHolder.vgPrice.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.vgPrice.setVisibility(View.VISIBLE);


            // Example: price "0.00" with discount "19.90" hides tvPrice and shows only "19.90 €".
            if (item.getPrice().isEmpty() || item.getPrice().equals("0.00"))
            {
                viewHolder.tvPrice.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.tvPrice.setVisibility(View.VISIBLE);

                viewHolder.tvPrice.setText(item.getPrice() + " " + "\u20ac");
            }

            if (item.getDiscountPrice().isEmpty() || item.getDiscountPrice().equals("0.00"))
            {
                viewHolder.tvPriceDiscount.setVisibility(View.GONE);
                // A recycled page may still show an earlier item's red, struck-through price.
                viewHolder.tvPrice.setTextColor(viewHolder.tvPriceDiscount.getTextColors());
                // Clearing with the inverse mask removes only strike-through and leaves the other
                // paint flags untouched.
                viewHolder.tvPrice.setPaintFlags(viewHolder.tvPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else
            {
                viewHolder.tvPriceDiscount.setVisibility(View.VISIBLE);
                viewHolder.tvPriceDiscount.setText(item.getDiscountPrice() + " " + "\u20ac");

                // Red applies only when a regular price sits next to a discount. Example: price
                // "39.90" with discount "19.90" shows a red, struck-through "39.90 €".
                if (!item.getPrice().isEmpty() && !item.getPrice().equals("0.00"))
                {
                    viewHolder.tvPrice.setTextColor(Color.RED);
                }

                // The flag is set even when tvPrice is hidden; a later bind with no discount
                // clears it again.
                viewHolder.tvPrice.setPaintFlags(viewHolder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        // A final copy of the holder lets the anonymous callback reach the progress bar.
        final ViewHolder holder = viewHolder;
        // fit() scales to the ImageView's measured size and centerInside() keeps the whole image
        // in view. The transparent placeholder shows during loading, and no_image appears on
        // failure; both outcomes hide the progress bar.
        Picasso.with(mContext)
                .load(item.getImageUrl())
                .placeholder(R.drawable.trans)
                .error(R.drawable.no_image)
                .fit()
                .centerInside()
                .into(viewHolder.ivImage, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        holder.pbLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError()
                    {
                        holder.pbLoading.setVisibility(View.GONE);
                    }
                });

        return pageView;
    }

    //////////////////////////////////////////////// VIEW HOLDER ////////////////////////////////////////////////
    static class ViewHolder
    {
        /**
         * The generated binder fills these fields during ButterKnife.bind, so every id must exist
         * in item_lookbook_feed_items_slider, and the fields must stay non-private.
         */
        @Bind(R.id.slider_lookbook_container)           ViewGroup vgContainer;
        @Bind(R.id.lookbook_item_image_loading)         ProgressBar pbLoading;
        @Bind(R.id.lookbook_item_image)                 ImageView ivImage;
        @Bind(R.id.slider_lookbook_title)               TextView tvTitle;
        @Bind(R.id.slider_lookbook_brand)               TextView tvBrand;
        @Bind(R.id.slider_lookbook_link)                ViewGroup vgLink;
        @Bind(R.id.slider_lookbook_details)             ViewGroup vgDetails;
        @Bind(R.id.slider_lookbook_details_button)      ViewGroup vgDetailsButton;
        @Bind(R.id.slider_lookbook_details_content)     TextView tvDetails;
        @Bind(R.id.slider_lookbook_details_icon)        ImageView ivDetailsIcon;
        @Bind(R.id.slider_lookbook_container_price)     ViewGroup vgPrice;
        @Bind(R.id.slider_lookbook_price)               TextView tvPrice;
        @Bind(R.id.slider_lookbook_price_discount)      TextView tvPriceDiscount;

        public ViewHolder(View view)
        {
            // Binding must finish before getView reads any field, which it does right after
            // construction.
            ButterKnife.bind(this, view);
        }
    }
}
