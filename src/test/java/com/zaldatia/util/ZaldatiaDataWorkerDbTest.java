/*
 * Feeds hand-written server answers through ZaldatiaDataWorker's update methods, then reads the
 * tables back through DBControl. The tests check ordering, child rows, replacement on update, and
 * that failed or empty answers leave stored rows in place. Each test opens a fresh DBControl bound
 * to the current Robolectric application in setUp and closes it in tearDown, so rows never carry
 * over between tests. Reward and activity updates are followed by a join on every thread started
 * since the call, and their table assertions rely on that wait having finished.
 */
package com.zaldatia.util;

import android.app.Application;
import android.database.Cursor;

import com.zaldatia.obj.YActivity;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.obj.YBeacon;
import com.zaldatia.obj.YCampaign;
import com.zaldatia.obj.YLocation;
import com.zaldatia.obj.YLookbook;
import com.zaldatia.obj.YProduct;
import com.zaldatia.obj.YReward;
import com.zaldatia.obj.YRewardPickupLocation;
import com.zaldatia.obj.YUserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

import static com.zaldatia.util.DbTestSupport.joinThreadsStartedSince;
import static com.zaldatia.util.DbTestSupport.response;
import static com.zaldatia.util.DbTestSupport.threads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The server's JSON, read by ZaldatiaDataWorker, ends up in the tables that the screens read
 * through DBControl.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaldatiaDataWorkerDbTest {

    /**
     * A position close to shop 1's coordinates (53.5520, 9.9940) and farther from shop 2's (53.6,
     * 10.2), which is why shop 1 sorts first in getLocations.
     */
    private static final double LAT = 53.5515301;
    private static final double LON = 9.9940005;

    private Application app;
    private DBControl db;
    private final ZaldatiaDataWorker worker = ZaldatiaDataWorker.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clearing DBControl's cached instance first keeps it from holding the previous test's
        // application Context.
        db = DbTestSupport.openFreshDb(app);
    }

    @After
    public void tearDown() {
        // Closes the database opened in setUp, so the next test's fresh instance starts against
        // its own application.
        db.close();
    }

    @Test
    public void locationListStoresShopsWithTheirChildrenAndUpdatesReplaceThem() {
        // Shop 2 comes first in the array and has no child lists. Shop 1 carries products, a
        // beacon, a campaign and a lookbook, and its products and lookbook items are listed out of
        // id order.
        String init = "{'locations':["
                + "{'locationId':2,'partnerId':11,'locationName':'Laden B','longitude':'10.2','latitude':'53.6'},"
                + "{'locationId':1,'partnerId':10,'zaldatiaForCheckIn':5,'locationName':'Laden A','street':'Weg 1',"
                + "'zip':'20095','city':'Hamburg','longitude':'9.9940','latitude':'53.5520','logoIndex':2,"
                + "'productList':[{'productId':8,'productName':'Tee','productSortIndex':2,'productEans':'4001'},"
                + "{'productId':7,'productName':'Kaffee','productSortIndex':1,'productEans':'4000'}],"
                + "'beaconList':[{'beaconId':100,'maxRssi':-70,'beaconMessage':'Hallo','delayTime':60}],"
                + "'campaignList':[{'campaignId':3,'weekday':3,'begin':'10:00','end':'12:00','zaldatiaForCampaignDay':20}],"
                + "'lookbookList':[{'lookbookId':50,'lookbookTitle':'Sommer','zaldatiaForLookbook':3,'coverIndex':1,"
                + "'items':[{'itemId':2,'title':'Hemd','price':'19.90','discountPrice':'0.00'},"
                + "{'itemId':1,'title':'Hose','price':'29.90','discountPrice':'24.90'}]}]}],"
                + "'inactiveLocationIds':[]}";
        // This first load passes a fifth argument, true, unlike the update below; the assertions
        // only check that it returns true and stores both shops.
        assertTrue(worker.updateLocationData(app, response(init), LAT, LON, true));

        // nearest first, by the distance computed from the given position
        List<YLocation> locations = db.getLocations(10);
        assertEquals(2, locations.size());
        // Shop 1 comes back first although the JSON lists shop 2 first.
        assertEquals(1, locations.get(0).getLocationId());
        assertTrue(locations.get(0).getDistance() < locations.get(1).getDistance());
        assertEquals("Hamburg", db.getLocation(1).getCity());

        List<YProduct> products = db.getProducts(1);
        assertEquals(2, products.size());
        // Not array order: product 8 was listed first, yet product 7, with productSortIndex 1 and
        // the lower id, comes back first.
        assertEquals(7, products.get(0).getProductId());
        assertEquals("4001", products.get(1).getProductEans());

        YBeacon beacon = db.getBeacon(100);
        // The beacon JSON has no locationId or partnerId, so both come from the enclosing shop (1
        // and 10).
        assertEquals(1, beacon.getLocationId());
        assertEquals(10, beacon.getPartnerId());
        assertEquals(-70, beacon.getMaxRssi());
        assertEquals(60, beacon.getDelayTime());
        assertEquals(2, db.getLocationCount());
        // The cursor is closed right after counting, so it does not stay open for the rest of the
        // test.
        Cursor beacons = db.getBeaconCursor(1);
        assertEquals(1, beacons.getCount());
        beacons.close();

        YCampaign campaign = db.getCampaign(1, 3);
        assertEquals("10:00", campaign.getBegin());
        assertEquals(20, campaign.getZaldatiaForCampaignDay());

        List<YLookbook> lookbooks = db.getLookbooksWithItems(1);
        assertEquals(1, lookbooks.size());
        // partnerId is not in the lookbook JSON; it takes shop 1's partnerId 10.
        assertEquals(10, lookbooks.get(0).getPartnerId());
        // items keep the server's order
        assertEquals(2, lookbooks.get(0).getItems().size());
        assertEquals(2, lookbooks.get(0).getItems().get(0).getItemId());
        // The second item is Hose, whose discountPrice 24.90 is kept as the string it was sent as.
        assertEquals("24.90", lookbooks.get(0).getItems().get(1).getDiscountPrice());

        // an update replaces the children of a known shop and drops the inactive ones
        String update = "{'locations':[{'locationId':1,'partnerId':10,'locationName':'Laden A',"
                + "'longitude':'9.9940','latitude':'53.5520',"
                + "'productList':[{'productId':9,'productName':'Saft'}]}],"
                + "'inactiveLocationIds':[2]}";
        // Shop 1 gets only a productList here, so beacon 100 and lookbook 50 from the first load
        // are gone afterwards. Shop 2 is both left out of locations and listed in
        // inactiveLocationIds.
        assertTrue(worker.updateLocationData(app, response(update), LAT, LON));
        products = db.getProducts(1);
        assertEquals(1, products.size());
        assertEquals(9, products.get(0).getProductId());
        assertTrue(db.getBeacons(1).isEmpty());
        assertTrue(db.getLookbooks(1).isEmpty());
        assertNull(db.getLocation(2));

        // A truncated body makes updateLocationData return false, and the stored shop count stays
        // at 1.
        assertFalse(worker.updateLocationData(app, response("{'locations':"), LAT, LON));
        assertEquals(1, db.getLocations(10).size());
    }

    @Test
    public void rewardsAreStoredInOrderWithPickupShopsAndAnEmptyAnswerKeepsThem() throws Exception {
        // Reward 5 has pickUp 1 and one pickup shop; reward 4 has neither field.
        String json = "[{'rewardId':5,'rewardName':'Tasse','zaldatiaForReward':300,'pickUp':1,"
                + "'locations':[{'locationId':1,'partnerId':10,'locationName':'Laden A','street':'Weg 1',"
                + "'zip':'20095','city':'Hamburg','logoIndex':2}]},"
                + "{'rewardId':4,'rewardName':'Kino','zaldatiaForReward':600}]";
        Set<Thread> before = threads();
        // updateRewardData returns nothing to check, so the rows are read only after the threads
        // it started have been joined, each for up to 10 seconds.
        worker.updateRewardData(app, response(json));
        joinThreadsStartedSince(before);

        List<YReward> rewards = db.getRewards();
        assertEquals(2, rewards.size());
        // Reward 5 comes back first although its id is higher than reward 4's; it is also first in
        // the JSON and has the lower zaldatiaForReward (300 against 600).
        assertEquals(5, rewards.get(0).getRewardId());
        assertEquals(1, rewards.get(0).getPickUp());
        // With 300 as the argument the answer is reward 4 (600), not reward 5, which costs exactly
        // 300.
        assertEquals(4, db.getNextRewardForZaldatia(300).getRewardId());
        List<YRewardPickupLocation> pickups = db.getRewardPickupLocations(5);
        assertEquals(1, pickups.size());
        assertEquals("Laden A", pickups.get(0).getLocationName());
        // Reward 4 had no locations array, so it has no pickup rows and no error is raised.
        assertTrue(db.getRewardPickupLocations(4).isEmpty());

        before = threads();
        worker.updateRewardData(app, response("[]"));
        joinThreadsStartedSince(before);
        // The empty array is read without failing, yet both rewards remain, so an empty list does
        // not clear the table.
        assertEquals(2, db.getRewards().size());
    }

    @Test
    public void userIsStoredOnlyFromASuccessfulAnswer() {
        // Before any user is stored, getUserData reports id -1.
        assertEquals(-1, db.getUserData().getUserId());

        // The answer carries errorMessage 0; the assertions below show this user is stored.
        YUserData user = worker.updateUserData(app, response("{'userId':42,'email':'anna@mail.example',"
                + "'token':'abcdef123','loginType':'Zaldatia','firstName':'Anna','zip':'20095',"
                + "'notificationEnabled':1,'favoriteRewardId':5,'zaldatia':50,'errorMessage':0}"));
        assertEquals(0, user.getErrorMessage());
        assertEquals(5, user.getFavoriteRewardId());
        YUserData stored = db.getUserData();
        assertEquals(42, stored.getUserId());
        assertEquals("abcdef123", stored.getToken());
        assertEquals("Anna", stored.getFirstName());
        assertEquals("20095", stored.getZip());
        // lastName is absent from the JSON and reads back as an empty string, not null.
        assertEquals("", stored.getLastName());
        assertEquals(1, stored.getNotificationEnabled());

        // e-mail already registered: the code reaches the screen, the stored user stays
        assertEquals(2, worker.updateUserData(app, response("{'errorMessage':2}")).getErrorMessage());
        assertEquals(42, db.getUserData().getUserId());
        // Still one row, so the failed answer neither added a second user nor replaced the first.
        assertEquals(1, db.getUserDataCount());

        // an unreadable body gives error 1
        assertEquals(1, worker.updateUserData(app, response("<html>")).getErrorMessage());
    }

    @Test
    public void activitiesAndSummaryAreStoredAndAFailedAnswerKeepsThem() throws Exception {
        // Two activities with rising timestamps: a check-in at shop 1, and a reward that has no
        // locationId.
        String json = "{'activities':["
                + "{'activityId':1,'activityType':'checkin','locationId':1,'partnerId':10,'locationName':'Laden A','zaldatia':5,'timestamp':1000},"
                + "{'activityId':2,'activityType':'reward','rewardId':5,'rewardName':'Tasse','zaldatia':300,'timestamp':2000}],"
                + "'activitySummary':{'currentZaldatia':400,'currentBonusCashed':300,'currentZaldatiaOnHold':10,'currentCheckins':1},"
                + "'errorMessage':0}";
        Set<Thread> before = threads();
        // The returned summary is checked as it is; the tables are read only after the join.
        YActivitySummary summary = worker.updateActivitiesData(app, response(json));
        joinThreadsStartedSince(before);

        assertEquals(400, summary.getCurrentZaldatia());
        assertEquals(300, db.getActivitySummary().getCurrentBonusCashed());
        assertEquals(10, db.getActivitySummary().getCurrentZaldatiaOnHold());
        List<YActivity> activities = db.getActivities();
        assertEquals(2, activities.size());
        // newest first
        assertEquals("reward", activities.get(0).getActivityType());
        assertEquals("Tasse", activities.get(0).getRewardName());
        // The reward activity had no locationId and stores -1 for it.
        assertEquals(-1, activities.get(0).getLocationId());
        assertEquals("Laden A", activities.get(1).getLocationName());

        // errorMessage 3 makes updateActivitiesData return null, and both stored activities
        // remain.
        assertNull(worker.updateActivitiesData(app, response("{'errorMessage':3}")));
        assertEquals(2, db.getActivityCount());

        // a later summary replaces the stored one and passes emailVerified to the stored user
        worker.updateUserData(app, response("{'userId':42,'email':'anna@mail.example','token':'abcdef123','loginType':'Zaldatia'}"));
        // This user answer has no emailVerified, so the stored flag reads 0 until a summary sets
        // it.
        assertEquals(0, db.getUserData().getEmailVerified());
        // Only currentZaldatia and emailVerified are sent, and the assertions follow immediately
        // with no thread join, unlike updateActivitiesData above.
        worker.updateActivitySummary(app, response("{'currentZaldatia':500,'emailVerified':1}"));
        assertEquals(500, db.getActivitySummary().getCurrentZaldatia());
        assertEquals(1, db.getUserData().getEmailVerified());
    }
}
