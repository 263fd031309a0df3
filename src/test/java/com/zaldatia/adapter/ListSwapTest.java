package com.zaldatia.adapter;

import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YLocation;
import com.zaldatia.obj.YPromotionAndOnlineLocation;
import com.zaldatia.obj.YRewardPickupLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BiConsumer;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ListSwapTest {

    /**
     * A swapped-in list counts and shows its own rows, longer or shorter than the one before;
     * the adapter's own list handed in again keeps its rows.
     */
    @Test
    public void swappedListsShowTheirOwnRows() {
        AppRun run = AppRun.start(false);
        final MainActivity a = run.activity();

        Function<String, YLocation> location = name -> {
            YLocation l = new YLocation();
            l.setLocationName(name);
            l.setLatitude("53.55");
            l.setLongitude("9.99");
            return l;
        };
        check(a, names -> new LocationListAdapter(a, names), location, LocationListAdapter::updateLocationList, R.id.list_row_header);

        Function<String, YRewardPickupLocation> pickup = name -> {
            YRewardPickupLocation l = new YRewardPickupLocation();
            l.setLocationName(name);
            l.setAdditionalText("");
            return l;
        };
        check(a, names -> new RewardPickupLocationListAdapter(a, names), pickup, RewardPickupLocationListAdapter::updateLocationList, R.id.list_row_header);

        Function<String, YPromotionAndOnlineLocation> promotion = name -> {
            YPromotionAndOnlineLocation p = new YPromotionAndOnlineLocation();
            p.setLocationId(1);
            p.setZaldatia(name.length());
            p.setImageUrl("img/" + name);
            return p;
        };
        check(a, names -> new PromotionOnlineLocationAdapter(a, names), promotion, PromotionOnlineLocationAdapter::updateList, R.id.promotion_yointsforVisit);
        run.finish();
    }

    /**
     * Two rows handed in again (as the dashboard does), then three, then one; the last row shows
     * its text (a name, or for promotions the name's length as points).
     */
    private static <T, A extends ArrayAdapter<T>> void check(MainActivity a, Function<ArrayList, A> create, Function<String, T> item,
                                                          BiConsumer<A, ArrayList> update, int textId) {
        ArrayList first = items(item, "Aa", "Bbb");
        A adapter = create.apply(first);
        update.accept(adapter, first);
        assertRows(a, adapter, textId, "Bbb", 2);
        update.accept(adapter, items(item, "Cc", "Ddd", "Eeee"));
        assertRows(a, adapter, textId, "Eeee", 3);
        update.accept(adapter, items(item, "Fffff"));
        assertRows(a, adapter, textId, "Fffff", 1);
    }

    private static <T> ArrayList<T> items(Function<String, T> item, String... names) {
        ArrayList<T> list = new ArrayList<>();
        for (String name : Arrays.asList(names)) {
            list.add(item.apply(name));
        }
        return list;
    }

    private static void assertRows(MainActivity a, ArrayAdapter<?> adapter, int textId, String last, int count) {
        assertEquals(count, adapter.getCount());
        TextView text = (TextView) adapter.getView(count - 1, null, new FrameLayout(a)).findViewById(textId);
        String shown = text.getText().toString();
        assertEquals(textId == R.id.promotion_yointsforVisit ? "" + last.length() : last, shown);
    }
}
