/*
 * Fills the full-size reward pages for RewardsDetailsFragment. getView binds one reward at a time:
 * its texts, a description box and page height sized from the description length, and a redeem
 * action chosen from the balance, the login state and the pickup flag. It also sets up a favourite
 * toggle that is saved through DBControl and passed back to MainActivity, a Picasso image load and
 * a tap-to-zoom. The balance is taken from MainActivity's activity summary in the constructor and
 * again in updateRewardList, whose notifyDataSetChanged makes shown pages rebind with it. The
 * context is cast to MainActivity throughout, so it must be one.
 */
package com.zaldatia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.fragments.RewardsDetailsFragment;
import com.zaldatia.obj.YReward;
import com.zaldatia.obj.YUserVars;
import com.zaldatia.util.AnimationHelper;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of rewards on RewardsDetailsFragment
 */
public class RewardsDetailsAdapter extends ArrayAdapter<YReward> {
    private static final String TAG = RewardsDetailsAdapter.class.getSimpleName();
    /**
     * The balance the reward costs are compared with: current zaldatia minus cashed bonus, or 0 when
     * there is no activity summary.
     */
    private int mUserZaldatia;
    /**
     * Cast to MainActivity for user data, the activity summary, user vars and the pickup screen; a
     * context of another Activity class fails with ClassCastException already in the constructor.
     */
    private final Activity mContext;
    /**
     * Receives redeemReward once the user confirms a direct redeem.
     */
    private final RewardsDetailsFragment mParentFragment;
    /**
     * Same list object the superclass holds; entries are cast to YReward when read by position.
     */
    private List mItems ;


    /**
     * Constructor class
     * @param context context the fragment is excuted on
     * @param parentFragment parent fragment
     * @param items the list of rewards
     */
    public RewardsDetailsAdapter(Activity context, RewardsDetailsFragment parentFragment, ArrayList items  ){
        super(context, R.layout.item_reward_slider, items);
        this.mContext = context;
        this.mParentFragment = parentFragment;
        this.mItems = items;
        // Example: current 1200 and cashed bonus 200 give 1000. With no summary the balance is 0,
        // so every reward costing more than 0 shows as needing zaldatia.
        this.mUserZaldatia = ((MainActivity) context).getUserActivitySummary()!=null?((MainActivity) context).getUserActivitySummary().getCurrentZaldatia()  - ((MainActivity) context).getUserActivitySummary().getCurrentBonusCashed():0;
    }


    /**
     * Update the user zaldatia and refresh the listview
     */
    public void updateRewardList() {
        // Recomputes the balance by the same rule as the constructor. notifyDataSetChanged then
        // makes the list rebind, so the needed or enough texts follow the new value.
        mUserZaldatia = ((MainActivity) mContext).getUserActivitySummary()!=null?((MainActivity) mContext).getUserActivitySummary().getCurrentZaldatia()  - ((MainActivity) mContext).getUserActivitySummary().getCurrentBonusCashed():0;
        notifyDataSetChanged();
    }


    /**
     * Widgets of one page, filled by the generated binder on construction and kept as the row
     * view's tag.
     */
    static class ViewHolder {
        @Bind(R.id.slider_reward_image_loading) ProgressBar pbRewardLoading;
        @Bind(R.id.slider_reward_image) ImageView ivRewardImage;
        @Bind(R.id.slider_reward_header) TextView tvHeader;
        @Bind(R.id.slider_reward_subheader) TextView tvSubHeader;
        @Bind(R.id.slider_reward_yointsforReward) TextView tvZaldatiaForReward;
        @Bind(R.id.slider_reward_description) TextView tvDescription;
        @Bind(R.id.txtRewardNeededZaldatia) TextView tvNeededZaldatia;
        @Bind(R.id.slider_reward_favorite) ImageView ivFavorite;
        @Bind(R.id.reward_image_zoom) ImageView ivZoom;
        @Bind(R.id.slider_reward_container) RelativeLayout vgContainer;
        @Bind(R.id.slider_reward_description_container) LinearLayout vgDescriptionContainer;
        @Bind(R.id.vTransRewardDetails) View vTransRewardDetails;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Return the view showing the reward at the selected position
     * @param position index of the requested item
     * @param rowView the View to populate, usually a previous item
     * @param parent the parent ViewGroup that this View will eventually be attached to
     * @return the populated row view
     */
    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Reuse a previous view if possible
        if (rowView == null) {
            // Inflate a new view
            LayoutInflater inflater = mContext.getLayoutInflater();
            // Inflated without attaching to parent, because the list adds the returned view
            // itself.
            rowView = inflater.inflate(R.layout.item_reward_slider, parent, false);

            // Find sub views
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) rowView.getTag();
        }

        final YReward reward = (YReward) mItems.get(position);

        // Populate view data
        viewHolder.tvHeader.setText(reward.getRewardName());
        viewHolder.tvSubHeader.setText(reward.getRewardBrand());
        // The empty-string prefix makes the cost into text; an int passed alone to setText would
        // be read as a string resource id.
        viewHolder.tvZaldatiaForReward.setText(""+reward.getZaldatiaForReward());
        viewHolder.tvDescription.setText(reward.getRewardDescription());

        String html = reward.getRewardDescription();

        // The description must not be null, because length is called on it. length()/50 is integer
        // division, so the rounding only ever sees a whole number. For example, 260 characters
        // give 5 lines and 120 give 2, which the floor below raises to 5.
        int showLines = Math.round(html.length()/50);

        if (showLines<5) {
            showLines=5;
        }

        viewHolder.tvDescription.setMinLines(showLines);

        RelativeLayout.LayoutParams lpDescriptionView = (RelativeLayout.LayoutParams) viewHolder.vgDescriptionContainer.getLayoutParams();
        // The description box gets 50 per line before Helper.convertDpToPixel, so the 5-line
        // minimum gives 250.
        lpDescriptionView.height = Math.round(Helper.convertDpToPixel(showLines*50));
        viewHolder.vgDescriptionContainer.setLayoutParams(lpDescriptionView);


        // get the screen size
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        // Metrics come from Resources.getSystem(), which describes the whole display rather than
        // this activity's window.
        ViewGroup.LayoutParams lp = viewHolder.vgContainer.getLayoutParams();
        // The page height is 320 plus 30 per line, converted, when that is taller than the screen;
        // otherwise it is the screen height, so a page never comes out shorter than the display.
        // Example: 5 lines give 320+150 = 470 before conversion.
        if (Math.round(Helper.convertDpToPixel(320))+ Math.round(Helper.convertDpToPixel(showLines*30)) > metrics.heightPixels) {
            lp.height = Math.round(Helper.convertDpToPixel(320))+ Math.round(Helper.convertDpToPixel(showLines*30));
        } else {
            lp.height = metrics.heightPixels;
        }
        viewHolder.vgContainer.setLayoutParams(lp);


        // redeem option depending on the user's zaldatia
        if (reward.getZaldatiaForReward() > mUserZaldatia) {
            // When the cost is above the balance, the shortfall goes into the needed text, e.g. a
            // cost of 1500 against 1000 shows 500. A cost equal to the balance falls to the redeem
            // branch.
            viewHolder.tvNeededZaldatia.setText(String.format(mContext.getString(R.string.reward_zaldatia_needed),reward.getZaldatiaForReward()-mUserZaldatia));
            viewHolder.tvNeededZaldatia.setClickable(false);
            // Both calls clear what a recycled row may carry from an earlier affordable reward, so
            // this text cannot trigger a redeem.
            viewHolder.tvNeededZaldatia.setOnClickListener(null);

        } else {
            View.OnClickListener redeemListener;
            // logged in user: pickup or direct redeem
            if (((MainActivity) mContext).existUserdata()) {
                // Only a pickup flag of exactly 1 routes to the pickup screen; any other value
                // uses the confirm-and-redeem dialog.
                if (reward.getPickUp()==1) {
                    viewHolder.tvNeededZaldatia.setText(mContext.getString(R.string.reward_zaldatia_pickup));
                    redeemListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the value captured at bind time. Position 0 is passed as
                            // 0, and other positions map to size minus position plus 1, so with 10
                            // items position 3 passes 8.
                            int idx = position == 0 ? position : mItems.size() - position + 1;
                            ((MainActivity) mContext).showPickupReward(reward,idx);
                        }
                    };

                } else {
                    viewHolder.tvNeededZaldatia.setText(mContext.getString(R.string.reward_zaldatia_enough));
                    redeemListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Only the positive button calls redeemReward; the negative button has
                            // no listener and just closes the dialog.
                            new AlertDialog.Builder(mContext)
                                    .setIcon(R.drawable.icon)
                                    .setTitle(" ")
                                    .setMessage(mContext.getResources().getString(R.string.redeem_reward))
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            mParentFragment.redeemReward(reward);
                                        }
                                    }).create().show();
                        }

                    };
                }
            } else {
                viewHolder.tvNeededZaldatia.setText(mContext.getString(R.string.reward_zaldatia_enough));
                // Users without user data get the enough text, but a tap only shows a warn message
                // instead of redeeming.
                redeemListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.showMessage(mContext,mContext.getString(R.string.redeem_reward_not_loggedin),"warn");
                    }
                };

            }
            // The listener chosen above is attached in every affordable case, which makes the text
            // clickable again after a recycled row had it disabled.
            viewHolder.tvNeededZaldatia.setClickable(true);
            viewHolder.tvNeededZaldatia.setOnClickListener(redeemListener);
        }

        // loading
        viewHolder.pbRewardLoading.setVisibility(View.VISIBLE);

        // Hide favorite option if user is not logged in
        if (!((MainActivity) mContext).existUserdata()) {
            viewHolder.ivFavorite.setVisibility(View.GONE);
            viewHolder.vTransRewardDetails.setVisibility(View.GONE);
        }

        // Mark the favorite reward
        if (((MainActivity) mContext).getUserVars()!=null && reward.getRewardId() == ((MainActivity) mContext).getUserVars().getFavoriteRewardId()) {
            // Highlighted only when user vars exist and their favourite id equals this reward's
            // id; without user vars the plain icon is always shown.
            viewHolder.ivFavorite.setImageResource(R.drawable.circle_save_highlight);
        } else {
            viewHolder.ivFavorite.setImageResource(R.drawable.circle_save);
        }

        viewHolder.ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The favourite state is read again at tap time, so the dialog matches the current
                // user vars rather than those seen when the page was bound.
                if (((MainActivity) mContext).getUserVars()!=null && reward.getRewardId() == ((MainActivity) mContext).getUserVars().getFavoriteRewardId()) {

                    new AlertDialog.Builder(mContext)
                            .setIcon(R.drawable.icon)
                            .setTitle(" ")
                            .setMessage(mContext.getResources().getString(R.string.delete_favorite_reward))
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                    YUserVars uv = ((MainActivity) mContext).getUserVars() ;
                                    // Writing 0 as the favourite id removes the match with this
                                    // reward, and the transferred flag is reset to 0 along with
                                    // it.
                                    uv.setFavoriteRewardId(0);
                                    uv.setTransferredToServer(0);

                                    // The updated vars are written between open and close and then
                                    // handed to MainActivity with initUserVars. Only this page's
                                    // icon is switched here; other pages show the change when next
                                    // bound, because getView reads getUserVars.
                                    DBControl db = DBControl.getInstance(mContext);
                                    db.open();
                                    db.setUserVars(uv);
                                    db.close();

                                    ((MainActivity) mContext).initUserVars(uv);
                                    viewHolder.ivFavorite.setImageResource(R.drawable.circle_save);

                                }
                            }).create().show();
                } else {


                    new AlertDialog.Builder(mContext)
                            .setIcon(R.drawable.icon)
                            .setTitle(" ")
                            .setMessage(mContext.getResources().getString(R.string.save_favorite_reward))
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                    YUserVars uv = ((MainActivity) mContext).getUserVars() ;
                                    // Same save sequence as the removal branch, but it stores this
                                    // reward's id, which replaces any earlier favourite because
                                    // only one id is kept.
                                    uv.setFavoriteRewardId(reward.getRewardId());
                                    uv.setTransferredToServer(0);


                                    DBControl db = DBControl.getInstance(mContext);
                                    db.open();
                                    db.setUserVars(uv);
                                    db.close();

                                    ((MainActivity) mContext).initUserVars(uv);
                                    viewHolder.ivFavorite.setImageResource(R.drawable.circle_save_highlight);

                                }
                            }).create().show();

                }
            }
        });

        // Picasso - Cache the loaded image
        Picasso.with(mContext).load(reward.getImageBigPath())
                .placeholder(R.drawable.trans)
                .error(R.drawable.no_image)
                .fit()
                .centerInside()
                .into(viewHolder.ivRewardImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Both outcomes hide the spinner that was made visible before the load, so
                        // it goes away once either the image or the no_image fallback is shown.
                        viewHolder.pbRewardLoading.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError() {
                        viewHolder.pbRewardLoading.setVisibility(View.GONE);
                    }
                });

        // Enlarge reward image
        viewHolder.ivRewardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same big-image path loaded into the thumbnail is passed again for the zoom,
                // together with the zoom view and the page container.
                AnimationHelper.zoomImageFromThumb(mContext, viewHolder.ivRewardImage, viewHolder.ivZoom, viewHolder.vgContainer, reward.getImageBigPath());

            }
        });
        // Returns the inflated or recycled row, with the redeem, favourite and image listeners set
        // again for this reward.
        return rowView;
    }
}
