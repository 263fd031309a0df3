/*
 * A Robolectric test of the feed screen. It starts the rewards run, opens the feed from the drawer
 * and follows a list row into the lookbook gallery. The gallery is a CustomAdapterViewFlipper
 * whose current page is checked for its prices, its discount display, the shop link intent and the
 * details toggle. A simulated horizontal swipe moves the flipper to the next page. Binding a
 * reused page again through the adapter then checks that the discount styling is undone for an
 * item without a discount. RewardsRun.finish in @After ends the run that the test starts itself.
 */
package com.zaldatia.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.util.CustomAdapterViewFlipper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @After
    public void finish() {
        RewardsRun.finish();
    }

    /**
     * The feed lists the two feed lookbooks; a row opens its items: prices (a discount strikes
     * the price through), the shop link, the details toggle, and a swipe to the next item.
     */
    @Test
    public void feedRowOpensTheLookbooksItems() throws Exception {
        MainActivity a = RewardsRun.start().activity();
        AppRun.drawer(a, R.id.drawerLinkToFeed);
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // The adapter count covers every feed entry, while the title is read from the first
        // visible child row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Streetstyle Hamburg", ((TextView) list.getChildAt(0).findViewById(R.id.feed_list_row_title)).getText().toString());
        // The click on the second row is followed by a settle, so the lookbook fragment has
        // replaced the list before the gallery is looked up.
        list.getChildAt(1).performClick();
        AppRun.settle(300);

        final CustomAdapterViewFlipper gallery = (CustomAdapterViewFlipper) a.findViewById(R.id.lookbook_details_gallery);
        View item = gallery.getCurrentView();
        assertEquals("Handmühle", ((TextView) item.findViewById(R.id.slider_lookbook_title)).getText().toString());
        assertEquals("34.90 €", ((TextView) item.findViewById(R.id.slider_lookbook_price)).getText().toString());
        // With no discount, the discount label is hidden and the price stays plain.
        assertEquals(View.GONE, item.findViewById(R.id.slider_lookbook_price_discount).getVisibility());

        item.findViewById(R.id.slider_lookbook_link).performClick();
        // Robolectric records the browser intent instead of launching it, and
        // getNextStartedActivity hands it back for inspection.
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://kaffee.example/muehle", browser.getDataString());
        View details = item.findViewById(R.id.slider_lookbook_details_content);
        // The details button toggles the content: the first click shows it and the second click
        // hides it again.
        item.findViewById(R.id.slider_lookbook_details_button).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Keramikmahlwerk.", ((TextView) details).getText().toString());
        item.findViewById(R.id.slider_lookbook_details_button).performClick();
        assertEquals(View.GONE, details.getVisibility());

        // A DOWN at x=250 and an UP at x=50 on the same y make a 200-pixel swipe to the left over
        // 100 ms, which the flipper must treat as a move to the next item.
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 100, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 100, 0));
        item = gallery.getCurrentView();
        assertEquals("Kaffeekanne", ((TextView) item.findViewById(R.id.slider_lookbook_title)).getText().toString());
        TextView price = (TextView) item.findViewById(R.id.slider_lookbook_price);
        // A nonzero result from masking with STRIKE_THRU_TEXT_FLAG means the old price is struck
        // through, while the discount label shows the lower price.
        assertNotEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("19.90 €", ((TextView) item.findViewById(R.id.slider_lookbook_price_discount)).getText().toString());
        // that page bound anew for the first item shows its full price plainly
        price = (TextView) gallery.getAdapter().getView(0, ((ViewGroup) item).getChildAt(0), gallery).findViewById(R.id.slider_lookbook_price);
        // getView gets the swiped page's first child as its convertView, so the price view that
        // carried the strike-through and the discount styling is bound again for item 0. These
        // assertions require the adapter to reset the text, the 0xFF222222 colour and the paint
        // flag rather than keep the discounted look.
        assertEquals("34.90 €", price.getText().toString());
        assertEquals(0xFF222222, price.getCurrentTextColor());
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
