/*
 * Drives the app through a shop's product and lookbook galleries and checks the scans and claims
 * that award points. Each test starts at a chosen GPS fix through LocationRun, opens the location
 * list and taps a shop's row, then a tile of its product or lookbook grid. After each tap,
 * LocationRun.frames advances the main looper so that fragment transitions and animations end
 * before the assertions run. Scans are answered through AppRun.answerScan, and awarded points are
 * looked for as text on the screen, such as "+3".
 */
package com.zaldatia.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.util.CustomAdapterViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zaldatia.fragments.LocationRun.AT_BOOKSHOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationProductLookbookTest {

    /**
     * A fix by the roastery: its products pass the distance check, while the bookshop's product is
     * refused as too far away in productScanChecksTheCodeAndTheDistance.
     */
    private static final double[] AT_ROASTERY = {53.5507, 9.9926};

    /**
     * A product tile opens the shop's product gallery at that product; its image zooms; its EAN
     * scanned in the shop records a "productscan" with its points once: the product then shows
     * as scanned and offers no second scan that day.
     */
    @Test
    public void productScanOncePerDay() {
        AppRun run = LocationRun.startAt(AT_ROASTERY);
        MainActivity a = run.activity();
        LocationRun.openList(a);
        LocationRun.openDetails(a, "Kaffeerösterei am Rathaus");
        ((GridLayout) a.findViewById(R.id.productGrid)).getChildAt(1).performClick();
        // Half a second of frames lets the fragment transition end, so that getCurrentFragment and
        // the gallery's views reflect the product screen.
        LocationRun.frames(a, 500);
        assertEquals("LocProdDetails", a.getCurrentFragment());
        CustomAdapterViewFlipper gallery = (CustomAdapterViewFlipper) a.findViewById(R.id.product_details_gallery);
        // The gallery holds the shop's two products and starts at the tapped tile, index 1 of the
        // grid, which is the mild filter coffee.
        assertEquals(2, gallery.getAdapter().getCount());
        View product = gallery.getCurrentView();
        assertEquals("Filterkaffee mild", text(product, R.id.slider_product_header));

        product.findViewById(R.id.slider_product_image).performClick();
        LocationRun.frames(a, 500);
        assertTrue(product.findViewById(R.id.product_image_zoom).isShown());

        product.findViewById(R.id.slider_product_textscan).performClick();
        // The scanner's answer is an EAN-13 belonging to this product, so the scan counts and its
        // three points appear as "+3".
        AppRun.answerScan(a, "4012345678918", "EAN_13");
        assertTrue(LocationRun.shows(a, "+3"));
        // The current view is read again after the scan, so the assertions see the page as it
        // stands once the scan is recorded.
        product = gallery.getCurrentView();
        assertEquals(a.getString(R.string.scan_products_done), text(product, R.id.slider_product_textscan));
        // Both the scan text and the scan icon must stop taking clicks, so no second scan that day
        // can be started from this page.
        assertFalse(product.findViewById(R.id.slider_product_textscan).isClickable());
        assertFalse(product.findViewById(R.id.slider_product_scan).isClickable());
        // a page of a product still to scan, bound anew for the scanned one, offers no scan either
        View recycled = gallery.getAdapter().getView(1, gallery.getAdapter().getView(0, null, gallery), gallery);
        assertEquals("Filterkaffee mild", text(recycled, R.id.slider_product_header));
        assertFalse(recycled.findViewById(R.id.slider_product_textscan).isClickable());
        run.finish();
    }

    /**
     * A barcode must be one of the product's EANs and a QR code must carry its id; a product of
     * a shop too far away cannot be scanned.
     */
    @Test
    public void productScanChecksTheCodeAndTheDistance() {
        AppRun run = LocationRun.startAt(AT_ROASTERY);
        MainActivity a = run.activity();
        LocationRun.openList(a);
        LocationRun.openDetails(a, "Kaffeerösterei am Rathaus");
        ((GridLayout) a.findViewById(R.id.productGrid)).getChildAt(0).performClick();
        LocationRun.frames(a, 500);
        CustomAdapterViewFlipper gallery = (CustomAdapterViewFlipper) a.findViewById(R.id.product_details_gallery);
        assertEquals("Espresso-Bohnen 500 g", text(gallery.getCurrentView(), R.id.slider_product_header));

        gallery.getCurrentView().findViewById(R.id.slider_product_textscan).performClick();
        AppRun.answerScan(a, "4012345678901", "EAN_13"); // the other product's EAN
        assertTrue(LocationRun.shows(a, R.string.product_scan_failure));
        gallery.getCurrentView().findViewById(R.id.slider_product_textscan).performClick();
        // A QR code is accepted when it carries the product's id, 201 here, and it gives five
        // points.
        AppRun.answerScan(a, "https://www.app.example/product?id=201", "QR_CODE");
        assertTrue(LocationRun.shows(a, "+5"));

        // The first back press leaves the product gallery for the shop's details and the second
        // leaves the details for the list, so openDetails can find the bookshop's row.
        a.findViewById(R.id.iv_actionbar_back).performClick();
        LocationRun.frames(a, 500);
        a.findViewById(R.id.iv_actionbar_back).performClick();
        LocationRun.frames(a, 500);
        LocationRun.openDetails(a, "Buchhandlung Mönckebergstraße");
        ((GridLayout) a.findViewById(R.id.productGrid)).getChildAt(0).performClick();
        LocationRun.frames(a, 500);
        gallery = (CustomAdapterViewFlipper) a.findViewById(R.id.product_details_gallery);
        gallery.getCurrentView().findViewById(R.id.slider_product_textscan).performClick();
        AppRun.answerScan(a, "9783000000001", "EAN_13");
        // The fix at the roastery puts the bookshop beyond the scan distance, so the distance
        // message shows.
        assertTrue(LocationRun.shows(a, R.string.product_scan_distance_failure));
        run.finish();
    }

    /**
     * A shop's lookbook tile opens its items: title, brand, prices in euros (the old one struck
     * through), the link, the details toggle; the last item offers the lookbook's points once
     * that day, and the claim shows on the shop's tile.
     */
    @Test
    public void lookbookItemsAndTheirPointsOnce() {
        AppRun run = LocationRun.startAt(AT_BOOKSHOP);
        MainActivity a = run.activity();
        LocationRun.openList(a);
        LocationRun.openDetails(a, "Modehaus Jungfernstieg");
        ((GridLayout) a.findViewById(R.id.lookbook_list)).getChildAt(0).performClick();
        LocationRun.frames(a, 500);
        assertEquals("LocLookDetails", a.getCurrentFragment());
        CustomAdapterViewFlipper gallery = (CustomAdapterViewFlipper) a.findViewById(R.id.lookbook_details_gallery);
        // Three items: the trenchcoat is shown first, and two swipes reach the sneaker and then
        // the knitted cap.
        assertEquals(3, gallery.getAdapter().getCount());
        View item = gallery.getCurrentView();
        assertEquals("Trenchcoat", text(item, R.id.slider_lookbook_title));
        assertEquals("Alsterwind", text(item, R.id.slider_lookbook_brand));
        TextView price = (TextView) item.findViewById(R.id.slider_lookbook_price);
        assertEquals("149.00 €", price.getText().toString());
        assertEquals(Color.RED, price.getCurrentTextColor());
        // The price is red and has the strike-through flag set, as the old price of an item that
        // also shows a discount price.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("119.00 €", text(item, R.id.slider_lookbook_price_discount));
        // The points reward is not offered on this first item.
        assertFalse(item.findViewById(R.id.lookbook_item_container_zaldatia).isShown());
        // the page of the item with the points, bound anew for one without a discount, shows
        // neither that reward nor a struck-through price
        View recycled = gallery.getAdapter().getView(2, gallery.getAdapter().getView(1, null, gallery), gallery);
        price = (TextView) recycled.findViewById(R.id.slider_lookbook_price);
        assertEquals("89.90 €", price.getText().toString());
        // 0xFF222222 is the opaque dark grey that an unreduced price must get back, so a page
        // reused from a discounted item keeps neither its red nor its strike-through.
        assertEquals(0xFF222222, price.getCurrentTextColor());
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(View.GONE, recycled.findViewById(R.id.lookbook_item_container_zaldatia).getVisibility());

        // The details button toggles its content: one click shows it and the next hides it again.
        item.findViewById(R.id.slider_lookbook_details_button).performClick();
        assertTrue(item.findViewById(R.id.slider_lookbook_details_content).isShown());
        item.findViewById(R.id.slider_lookbook_details_button).performClick();
        assertFalse(item.findViewById(R.id.slider_lookbook_details_content).isShown());
        item.findViewById(R.id.slider_lookbook_link).performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse("https://modehaus.example/trenchcoat"), link.getData());

        swipeLeft(gallery);
        assertEquals("Sneaker", text(gallery.getCurrentView(), R.id.slider_lookbook_title));
        swipeLeft(gallery);
        item = gallery.getCurrentView();
        assertEquals("Strickmütze", text(item, R.id.slider_lookbook_title));
        // Only the last item offers five points on its reward container; tapping it claims them,
        // hides the container and shows "+5".
        assertEquals("+5", text(item, R.id.lookbook_item_zaldatia_text));
        item.findViewById(R.id.lookbook_item_container_zaldatia).performClick();
        assertFalse(item.findViewById(R.id.lookbook_item_container_zaldatia).isShown());
        assertTrue(LocationRun.shows(a, "+5"));

        a.findViewById(R.id.iv_actionbar_back).performClick();
        LocationRun.frames(a, 500);
        // Back on the shop's details, the lookbook tile's points text is empty once the points are
        // claimed.
        assertEquals("", text(a.findViewById(R.id.lookbook_list), R.id.grid_lookbook_zaldatia));
        run.finish();
    }

    /**
     * Reads the text of the TextView with the given id under parent; a missing view, or a view of
     * another type, ends the test with an exception.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A finger from right to left over the gallery. */
    private static void swipeLeft(View gallery) {
        // Down at x=250 and up at x=50 on the same row, 100 ms apart: a 200 px move to the left,
        // which the gallery takes as a flip to the next item.
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 100, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 100, 0));
        // The cast relies on the gallery's context being the activity; the frames let the flip's
        // animation end before the new current view is read.
        LocationRun.frames((android.app.Activity) gallery.getContext(), 500);
    }
}
