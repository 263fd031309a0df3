/*
 * Shows a lookbook's items in a flipper gallery that changes item on horizontal swipes.
 * getInstance hands out one shared fragment, stores the lookbook in its arguments and marks the
 * items for reordering. onCreateView inflates and binds the layout. Each onResume calls loadItems,
 * which reads the lookbook back, reorders its item list once and installs a new adapter and touch
 * handler. onAttach must have stored the MainActivity before any of this runs.
 */
package com.zaldatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.adapter.LookbookFeedDetailsAdapter;
import com.zaldatia.obj.YLookbook;
import com.zaldatia.util.CustomAdapterViewFlipper;
import com.zaldatia.util.Helper;

import java.util.Collections;

public class LookbookFeedDetailsFragment extends Fragment {

    private static final String YLOOKBOOK_FOR_FEED_DETAILS = "ylookbook_for_feed_lookbookdetails";
    private static final String TAG = LookbookFeedDetailsFragment.class.getSimpleName();
    private static View sView;
    private static LookbookFeedDetailsFragment sInstance;
    /**
     * True while the current lookbook's item list has not been reordered. Giving an existing
     * instance a new lookbook sets it back to true.
     */
    private static boolean unsorted = true;
    @Bind(R.id.lookbook_details_gallery)
    CustomAdapterViewFlipper gallery;
    LookbookFeedDetailsAdapter mLda;
    private MainActivity mMainActivity;
    private ProgressDialog progress;
    private YLookbook mLookbook;

    /**
     * A new lookbook is written into the existing bundle when there is one, so the next onResume
     * shows it.
     */
    public static LookbookFeedDetailsFragment getInstance(YLookbook lookbook) {
        if (sInstance == null) {
            sInstance = new LookbookFeedDetailsFragment();
            Bundle args = new Bundle();
            args.putSerializable(YLOOKBOOK_FOR_FEED_DETAILS, lookbook);
            sInstance.setArguments(args);
        } else {
            if (sInstance.getArguments() != null)
                sInstance.getArguments().putSerializable(YLOOKBOOK_FOR_FEED_DETAILS, lookbook);
            else {
                Bundle args = new Bundle();
                args.putSerializable(YLOOKBOOK_FOR_FEED_DETAILS, lookbook);
                sInstance.setArguments(args);
            }
            unsorted = true;
        }
        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches the previous static view from its old parent before a fresh one is inflated
        // into sView; if inflation throws, the old view is kept.
        if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null) {
                parent.removeView(sView);
            }
        }
        try {
            sView = inflater.inflate(R.layout.fragment_location_lookbook_details, container, false);
        } catch (InflateException e) {
        }

        ButterKnife.bind(this, sView);

        Helper.trackView(mMainActivity, getString(R.string.screen_lookbookdetails));
        Helper.trackAdjustEvent("48lsdk");

        return sView;
    }

    /**
     * Reorders the list it reads from the arguments in place: the first item is moved to the end,
     * then the list is reversed. For example, [A,B,C] becomes [B,C,A] and then [A,C,B], so the
     * first item stays first and the rest are reversed. Clearing unsorted stops later resumes from
     * flipping the order back, and a one-item list is left as it is. A null or empty lookbook sets
     * up nothing.
     */
    public void loadItems() {
        mLookbook = (YLookbook) getArguments().getSerializable(YLOOKBOOK_FOR_FEED_DETAILS);
        if (mLookbook != null && mLookbook.getItems()
                .size() > 0) {
            if (unsorted) {
                if (mLookbook.getItems()
                        .size() > 1) {
                    mLookbook.getItems()
                            .add(mLookbook.getItems()
                                    .get(0));
                    mLookbook.getItems()
                            .remove(0);
                    Collections.reverse(mLookbook.getItems());
                    unsorted= false;
                }
            }
            // Converts 15 dp to pixels for the gallery's top distance.
            gallery.setDistanceToTop(Helper.convertDpToPixel(15f));
            mLda = new LookbookFeedDetailsAdapter(mMainActivity, mLookbook);
            gallery.setAdapter(mLda);
            // ACTION_DOWN returns true so that the rest of the gesture, including ACTION_UP,
            // reaches this listener. On release, a horizontal move of more than 45 px counts as a
            // swipe. For example, down at x=100 and up at x=160 is a 60 px move to the right,
            // which calls showNext unless child 0 is shown. A move to the left calls showPrevious
            // unless child 1 is shown. Animations are set before each flip because they depend on
            // its direction.
            gallery.setOnTouchListener(new View.OnTouchListener() {
                private float lastX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getX();
                            return true;
                        case MotionEvent.ACTION_UP:
                            float currentX = event.getX();
                            if (lastX < currentX) {
                                // swipe from left to right
                                if (Math.abs(Math.abs(lastX) - Math.abs(currentX)) > 45.0f) {
                                    if (gallery.getDisplayedChild() != 0) {
                                        gallery.setInAnimation(mMainActivity, R.animator.slide_in_from_left);
                                        gallery.setOutAnimation(mMainActivity, R.animator.slide_out_right);
                                        gallery.showNext();
                                        return true;
                                    }
                                    break;
                                }
                            }
                            if (lastX > currentX) {
                                // swipe from right to left
                                if (Math.abs(Math.abs(lastX) - Math.abs(currentX)) > 45.0f) {
                                    if (gallery.getDisplayedChild() != 1) {
                                        gallery.setInAnimation(mMainActivity, R.animator.slide_in_from_right);
                                        gallery.setOutAnimation(mMainActivity, R.animator.slide_out_left);
                                        gallery.showPrevious();
                                        return true;
                                    }
                                    break;
                                }
                            }
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a lookbook passed to getInstance while the fragment existed
        // is shown, with a fresh adapter each time.
        loadItems();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the hosting activity to be a MainActivity.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the gallery field; the static sView is kept.
        ButterKnife.unbind(this);
    }
}
