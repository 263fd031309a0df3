/*
 * Renders the items of one lookbook as slider pages, one page per item. getView fills a recycled
 * or new page through its ViewHolder: texts, link and details rows, and a price block whose shown
 * fields, colour and strike-through depend on which of the two prices is set. On the second page
 * it asks the database whether the lookbook's reward still applies today and, if so, shows a
 * tappable reward box. A tap calls processClickZaldatia, which stores an offline activity record
 * with the last location, then shows a bubble and starts a server sync. Each page's image loads
 * through Picasso, and the page's progress bar is hidden when loading ends.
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
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YActivityOffline;
import com.zaldatia.obj.YLookbook;
import com.zaldatia.obj.YLookbookItem;
import com.zaldatia.util.AnimationHelper;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.Helper;

/**
 * Adapter that shows each item of one lookbook as a slider page. When the lookbook carries a
 * zaldatia reward, the second page also offers that reward and records a claim when it is tapped.
 */
public class LookbookDetailsAdapter extends ArrayAdapter<YLookbookItem>
{
    /// Constants
    private static final String TAG = LookbookDetailsAdapter.class.getSimpleName();

    /// Variables
    private final Activity mContext;
    /**
     * Source of both the reward settings and the items. getView indexes mLookbook.getItems()
     * directly, so any position the adapter hands out must also be valid for that list.
     */
    private YLookbook mLookbook;

    public LookbookDetailsAdapter(Activity context, YLookbook lookbook)
    {
        // The list given to the superclass sets how many pages the adapter reports; the layout id
        // is the same one getView inflates.
        super(context, R.layout.item_lookbook_items_slider, lookbook.getItems());
        this.mContext = context;
        mLookbook = lookbook;
    }

    @Override
    public View getView(int position, View pageView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        // A non-null pageView is a recycled page that already carries its ViewHolder as tag, set
        // when it was inflated below.
        if (pageView == null)
        {
            LayoutInflater inflater = mContext.getLayoutInflater();
            pageView = inflater.inflate(R.layout.item_lookbook_items_slider, parent, false);
            viewHolder = new ViewHolder(pageView);
            pageView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) pageView.getTag();
        }

        // The item is read fresh on every call, so a recycled page is always refilled with the
        // item for its current position.
        final YLookbookItem item = mLookbook.getItems().get(position);
        viewHolder.tvTitle.setText(item.getTitle());
        viewHolder.tvBrand.setText(item.getBrand());
        // The progress bar is shown again on every bind and is hidden only by the Picasso callback
        // below.
        viewHolder.pbLoading.setVisibility(View.VISIBLE);

        // An empty link hides the link row; getLink must not return null, since isEmpty is called
        // on it directly.
        if (item.getLink().isEmpty())
        {
            viewHolder.vgLink.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.vgLink.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind and captures this call's item, so a recycled
            // page opens the link of the item it now shows.
            viewHolder.vgLink.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A VIEW intent with the BROWSABLE category hands the parsed link to an app
                    // that can open it, typically a browser.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(item.getLink()));
                    mContext.startActivity(intent);
                }
            });
        }

        // An empty description hides the whole details section; otherwise the text is set and the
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
                    // The toggle tests tvDetails, not the vgDetails section that the log line
                    // above prints. Tapping a collapsed description shows it with the open icon,
                    // and tapping again hides it with the closed icon.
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

        // The price block is hidden only when neither price counts, meaning each is empty or
        // exactly "0.00". The test is a plain string match, so "0" or "0.0" still counts as a
        // price. Example: price "49.90" with discount "" shows the block.
        if ((item.getPrice().isEmpty() || item.getPrice().equals("0.00")) && (item.getDiscountPrice().isEmpty() || item.getDiscountPrice().equals("0.00")))
        {
            viewHolder.vgPrice.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.vgPrice.setVisibility(View.VISIBLE);


            // A missing regular price hides its view. Example: price "0.00" with discount "29.90"
            // shows only "29.90 €".
            if (item.getPrice().isEmpty() || item.getPrice().equals("0.00"))
            {
                viewHolder.tvPrice.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.tvPrice.setVisibility(View.VISIBLE);

                // Example: "49.90" becomes "49.90 €".
                viewHolder.tvPrice.setText(item.getPrice() + " " + "\u20ac");
            }

            if (item.getDiscountPrice().isEmpty() || item.getDiscountPrice().equals("0.00"))
            {
                viewHolder.tvPriceDiscount.setVisibility(View.GONE);
                // A recycled page may still show an earlier item's red, struck-through price.
                viewHolder.tvPrice.setTextColor(viewHolder.tvPriceDiscount.getTextColors());
                // Masking with the inverse of the flag clears only strike-through and keeps the
                // other paint flags.
                viewHolder.tvPrice.setPaintFlags(viewHolder.tvPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else
            {
                viewHolder.tvPriceDiscount.setVisibility(View.VISIBLE);
                viewHolder.tvPriceDiscount.setText(item.getDiscountPrice() + " " + "\u20ac");

                // The regular price turns red only when it is shown next to a discount. Example:
                // price "49.90" with discount "29.90" shows a red, struck-through "49.90 €" beside
                // "29.90 €".
                if (!item.getPrice().isEmpty() && !item.getPrice().equals("0.00"))
                {
                    viewHolder.tvPrice.setTextColor(Color.RED);
                }

                // The strike flag is set even when tvPrice is hidden, which has no visible effect
                // until a later bind shows the view and clears the flag.
                viewHolder.tvPrice.setPaintFlags(viewHolder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        // Show zaldatia only on second slider.
        // A recycled page may still show the second page's reward box.
        viewHolder.vgZaldatia.setVisibility(View.GONE);
        // The reward is offered only on position 1 and only when the lookbook's reward value is
        // above zero.
        if (mLookbook.getZaldatiaForLookbook() > 0 && position == 1)
        {
            // The database is opened here and always closed in the finally block, whether or not
            // the check succeeds.
            DBControl db = DBControl.getInstance(mContext);
            db.open();
            try
            {
                // Only when this check returns false is the reward box shown.
                boolean existLookbookViewToday = db.existLookbookViewTodayWithFrequence(mLookbook);
                Log.d(TAG, "existLookbookViewToday -> " + existLookbookViewToday);
                if (!existLookbookViewToday)
                {
                    viewHolder.vgZaldatia.setVisibility(View.VISIBLE);
                    // Example: a reward of 5 shows "+5".
                    viewHolder.tvZaldatia.setText("+" + mLookbook.getZaldatiaForLookbook());

                    final ViewHolder holder = viewHolder;
                    // The tap hides the box at once, so the same page offers no second claim until
                    // getView binds it again.
                    viewHolder.vgZaldatia.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            holder.vgZaldatia.setVisibility(View.GONE);
                            processClickZaldatia();
                        }
                    });
                }
                else
                {
                    // Repeats the reset above, so the box is hidden when the check is true.
                    viewHolder.vgZaldatia.setVisibility(View.GONE);
                }
            }
            catch (Exception ex) {}
            finally
            {
                db.close();
            }
        }

        // A final copy of the holder lets the anonymous callback reach the progress bar.
        final ViewHolder holder = viewHolder;
        // fit() sizes the image to the ImageView's measured bounds and centerInside() keeps the
        // whole image visible. The transparent placeholder shows while loading, and no_image
        // replaces it if loading fails.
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
                        // Success and failure both end loading, so both hide the progress bar.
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

    /**
     * Builds one offline activity of type "lookbookview" from the lookbook's location, id, title
     * and reward plus the host's last location. It stores the record, then shows the reward bubble
     * and starts a sync. The host must be a MainActivity with a last location. A failed cast or a
     * missing location is caught and printed, and since that happens before the record is stored,
     * nothing is saved and no bubble appears.
     */
    private void processClickZaldatia()
    {
        DBControl db = DBControl.getInstance(mContext);
        db.open();
        try
        {
            YActivityOffline ao = new YActivityOffline();
            ao.setType("lookbookview");
            ao.setLocationid(mLookbook.getLocationId());
            ao.setLookbookId(mLookbook.getLookbookId());
            ao.setLookbookTitle(mLookbook.getLookbookTitle());
            ao.setZaldatia(mLookbook.getZaldatiaForLookbook());

            // The location accuracy, a float, is rounded to the nearest whole number; the
            // coordinates below are stored as decimal strings.
            ao.setGpsAccuracy(Math.round(((MainActivity) mContext).getLastLocation().getAccuracy()));
            ao.setLongitude(((MainActivity) mContext).getLastLocation().getLongitude() + "");
            ao.setLatitude(((MainActivity) mContext).getLastLocation().getLatitude() + "");

            // The timestamp from Helper is narrowed to int before it is stored.
            ao.setTimestamp((int) Helper.getTimestamp());
            db.addActivityOffline(ao);

            AnimationHelper.showZaldatiaBubble(mContext, mLookbook.getZaldatiaForLookbook());
            // The sync runs only after the record has been added, so it can include this claim.
            Helper.syncOfflineActivitiesWithServer(mContext);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            db.close();
        }
    }

    //////////////////////////////////////////////// VIEW HOLDER ////////////////////////////////////////////////
    static class ViewHolder
    {
        /**
         * The generated binder fills these fields when the constructor calls ButterKnife.bind, and
         * each id must exist in item_lookbook_items_slider. The fields must stay non-private
         * because the binder assigns them directly.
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
        @Bind(R.id.lookbook_item_container_zaldatia)      ViewGroup vgZaldatia;
        @Bind(R.id.lookbook_item_zaldatia_text)           TextView tvZaldatia;
        @Bind(R.id.lookbook_item_zaldatia_image)          ImageView ivZaldatia;

        public ViewHolder(View view)
        {
            // The binding must run before getView reads any field, which happens straight after
            // construction.
            ButterKnife.bind(this, view);
        }
    }
}
