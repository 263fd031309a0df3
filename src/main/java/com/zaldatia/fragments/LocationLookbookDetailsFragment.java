/*
 * Shows one lookbook's items in a swipeable flipper gallery, using a single shared fragment
 * instance. getInstance keeps that instance in a static field and writes the location and lookbook
 * into its argument bundle on every call. The fragment lifecycle then drives the rest: onAttach
 * stores the MainActivity, onCreateView inflates the layout and binds the gallery, and onResume
 * calls loadItems. loadItems reorders the items at most once per getInstance call, installs the
 * adapter and attaches a swipe listener. The static unsorted flag is shared state between
 * getInstance and loadItems.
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
import com.zaldatia.adapter.LookbookDetailsAdapter;
import com.zaldatia.obj.YLocation;
import com.zaldatia.obj.YLookbook;
import com.zaldatia.util.CustomAdapterViewFlipper;
import com.zaldatia.util.Helper;

import java.util.Collections;

public class LocationLookbookDetailsFragment extends Fragment{

    @Bind(R.id.lookbook_details_gallery) CustomAdapterViewFlipper gallery;

    private static final String YLOCATION_FOR_LOOKBOOKDETAILS = "ylocation_for_lookbookdetails";
    private static final String YLOOKBOOK_FOR_DETAILS = "ylookbook_for_lookbookdetails";
    /**
     * Shared across all uses: getInstance sets it back to true when it reuses the instance, and
     * loadItems clears it after reordering, so a later onResume without a new getInstance does not
     * reorder the items again.
     */
    private static boolean unsorted = true;
    private MainActivity mMainActivity;
    private static LocationLookbookDetailsFragment sInstance;
    private static View sView;
    private static final String TAG = LocationLookbookDetailsFragment.class.getSimpleName();
    private YLocation mLocation;
    private YLookbook mLookbook;
    LookbookDetailsAdapter mLda;

    private ProgressDialog progress;

    /**
     * The first call creates the instance with a fresh bundle. Later calls overwrite both entries
     * in the existing bundle, or attach a new bundle if there is none, and flag the items for
     * reordering.
     */
    public static LocationLookbookDetailsFragment getInstance(YLocation ylocation, YLookbook ylookbook) {
            if (sInstance == null) {
                sInstance = new LocationLookbookDetailsFragment();
                Bundle args = new Bundle();
                args.putSerializable(YLOCATION_FOR_LOOKBOOKDETAILS, ylocation);
                args.putSerializable(YLOOKBOOK_FOR_DETAILS, ylookbook);
                sInstance.setArguments(args);
            }
            else {
                if(sInstance.getArguments() != null){
                    sInstance.getArguments().putSerializable(YLOCATION_FOR_LOOKBOOKDETAILS,ylocation);
                    sInstance.getArguments().putSerializable(YLOOKBOOK_FOR_DETAILS,ylookbook);
                }
                else{
                    Bundle arg = new Bundle();
                    arg.putSerializable(YLOCATION_FOR_LOOKBOOKDETAILS,ylocation);
                    arg.putSerializable(YLOOKBOOK_FOR_DETAILS,ylookbook);
                    sInstance.setArguments(arg);
                }
                unsorted = true;
            }
        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static view from an earlier creation may still sit in an old container, so it is
        // removed from that parent before a new view is inflated.
        if (sView != null) {
            ViewGroup parent = (ViewGroup) sView.getParent();
            if (parent != null)
                parent.removeView(sView);
        }
        try {
            sView = inflater.inflate(R.layout.fragment_location_lookbook_details, container, false);
        } catch (InflateException e) {
        }
        // Fills gallery through the generated binder. mMainActivity, used for tracking below, was
        // already set in onAttach, which runs before this method.
        ButterKnife.bind(this, sView);
        Helper.trackView(mMainActivity,getString(R.string.screen_lookbookdetails));
        Helper.trackAdjustEvent("48lsdk");
        return sView;
    }

    public void loadItems(){
        // The arguments always exist because getInstance sets them. A null lookbook or an empty
        // item list leaves the gallery without an adapter or a listener.
        mLocation = (YLocation)getArguments().getSerializable(YLOCATION_FOR_LOOKBOOKDETAILS);
        mLookbook = (YLookbook)getArguments().getSerializable(YLOOKBOOK_FOR_DETAILS);

        if(mLookbook !=null && mLookbook.getItems().size() > 0){
            // Moves the first item to the end and then reverses the list, so the first item stays
            // first and the rest appear in reverse order: [A,B,C,D] becomes [B,C,D,A] and then
            // [A,D,C,B]. A single item is left as it is.
            if(unsorted && mLookbook.getItems().size() >1) {
                mLookbook.getItems().add(mLookbook.getItems().get(0));
                mLookbook.getItems().remove(0);
                Collections.reverse(mLookbook.getItems());
                unsorted = false;
            }

            gallery.setDistanceToTop(Helper.convertDpToPixel(15));
            mLda = new LookbookDetailsAdapter(mMainActivity, mLookbook);
            gallery.setAdapter(mLda);
            // ACTION_DOWN is consumed so that the matching ACTION_UP is delivered. On ACTION_UP
            // the two x positions are compared, and a horizontal move of more than 45 pixels
            // counts as a swipe (down at 100, up at 160 gives 60). Every other action returns
            // false.
            gallery.setOnTouchListener(new View.OnTouchListener() {
                private float lastX;

                public boolean onTouch(View v, MotionEvent event) {
                    boolean retVal = true;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            float currentX = event.getX();
                            // Handling left to right screen swap.
                            if (lastX < currentX) {
                                if (Math.abs(Math.abs(lastX) - Math.abs(currentX)) > 45) {
                                    // A left-to-right swipe calls showNext unless child 0 is
                                    // shown; in that case the event is reported as not handled.
                                    if (gallery.getDisplayedChild() != 0) {
                                        gallery.setInAnimation(mMainActivity, R.animator.slide_in_from_left);
                                        gallery.setOutAnimation(mMainActivity, R.animator.slide_out_right);
                                        gallery.showNext();
                                    } else {
                                        retVal = false;
                                    }
                                }
                            }
                            // Handling right to left screen swap.
                            if (lastX > currentX) {
                                if (Math.abs(Math.abs(lastX) - Math.abs(currentX)) > 45) {
                                    // A right-to-left swipe calls showPrevious unless child 1 is
                                    // shown.
                                    if (gallery.getDisplayedChild() != 1) {
                                        gallery.setInAnimation(mMainActivity, R.animator.slide_in_from_right);
                                        gallery.setOutAnimation(mMainActivity, R.animator.slide_out_left);
                                        gallery.showPrevious();
                                    } else {
                                        retVal = false;
                                    }
                                }
                            }
                            break;
                        default: retVal = false;
                    }
                    return retVal;
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadItems();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binder's unbind sets gallery to null. The static view stays referenced until the
        // next onCreateView.
        ButterKnife.unbind(this);
    }
}
