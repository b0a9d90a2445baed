package com.solnevik.statistics;

import android.app.Activity;
import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.appsflyer.AppsFlyerLib;
import com.evvofen.mylibrary.GameActivity;
import com.solnevik.api.ApiManager;
import com.solnevik.core.SolneVikSdk;
import com.solnevik.core.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import gameapi.GameApiServer;
import testsupport.Unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
    /**
     * A Play purchase as JSON; storedType reports it under different content types.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_100\",\"purchaseToken\":\"tok-1\"}";
    private GameApiServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Same game id and key as ApiManager gets below, so the server accepts its requests.
        server = GameApiServer.start(0, "game1", "s3cretKey9", null);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // A media_source attribution, which later shows up as CHANNEL ads_net and as
        // channel=ads_net on every custom event.
        AppsFlyerLib.getInstance().setConversionData(Collections.<String, Object>singletonMap("media_source", "ads_net"));
        SolneVikSdk.init(activity);
        ApiManager.init(activity, "game1", "s3cretKey9", server.url());
        StatisticsManager.initStatistics((Application) activity.getApplicationContext(), "fb-1", "af-key", "um-key", "googleplay");
        Unity.idle();
    }

    @After
    public void stop() {
        // Stopped after each test so the next setup starts its own server.
        server.stop();
    }

    /**
     * The newest line under that tag; throws IndexOutOfBoundsException when the service logged
     * nothing.
     */
    private static String lastLog(String service) {
        List<String> logs = Unity.logs(service);
        return logs.get(logs.size() - 1);
    }

    @Test
    public void initStatisticsStoresTheChannelFromAttribution() {
        assertEquals("ads_net", SPUtils.getInstance().getString("CHANNEL"));
        assertTrue(Unity.last("PottingMobile", "ConversionData").contains("\"media_source\":\"ads_net\""));
        assertFalse(SPUtils.getInstance().getString("version_name").isEmpty());

        // Organic attribution with no media source stores the CHANNEL as the Chinese for natural
        // install.
        AppsFlyerLib.getInstance().setConversionData(Collections.<String, Object>singletonMap("af_status", "Organic"));
        StatisticsManager.initStatistics((Application) activity.getApplicationContext(), "", "", "", "");
        Unity.idle();
        assertEquals("自然安装", SPUtils.getInstance().getString("CHANNEL"));
    }

    @Test
    public void customEventAddsCommonParametersToEveryService() {
        StatisticsManager.customEvent("open_shop", "{\"from\":\"menu\"}");
        StatisticsManager.customEvent("broken", "not json");
        // Second to last, because the broken event was logged after open_shop.
        String af = Unity.logs("AppsFlyer").get(Unity.logs("AppsFlyer").size() - 2);
        // Common parameters include channel, clientuserid, platform and previous_eventid, which
        // names the event before: conversionData before the first custom event, open_shop before
        // broken.
        assertTrue(af, af.startsWith("trackEvent open_shop {channel=ads_net, clientuserid="));
        assertTrue(af, af.contains("from=menu") && af.contains("platform=Android") && af.contains("previous_eventid=conversionData"));
        assertTrue(Unity.logs("Umeng").toString().contains("onEvent open_shop {"));
        assertTrue(Unity.logs("Firebase").toString().contains("logEvent open_shop "));
        assertTrue(Unity.logs("Facebook").toString().contains("logEvent open_shop "));
        // Parameters that are not JSON are still reported, with the raw text under Dataerror.
        assertTrue(lastLog("AppsFlyer").contains("Dataerror=not json") && lastLog("AppsFlyer").contains("previous_eventid=open_shop"));
    }

    @Test
    public void perServiceFormsReachOnlyTheirService() {
        // Counts taken first, so each per-service call can be shown to add exactly one line to its
        // own service and none to the others.
        int af = Unity.logs("AppsFlyer").size();
        int um = Unity.logs("Umeng").size();
        int fb = Unity.logs("Facebook").size();
        int fa = Unity.logs("Firebase").size();
        StatisticsManager.customEventAf("a_only", "{}");
        StatisticsManager.customEventUm("u_only", "{}");
        StatisticsManager.customEventFirebase("f_only", "{}");
        StatisticsManager.customEventFacebook("b_only", "{}");
        assertEquals(af + 1, Unity.logs("AppsFlyer").size());
        assertEquals(um + 1, Unity.logs("Umeng").size());
        assertEquals(fa + 1, Unity.logs("Firebase").size());
        assertEquals(fb + 1, Unity.logs("Facebook").size());
        assertTrue(lastLog("Facebook").startsWith("logEvent b_only"));
        assertTrue(lastLog("Firebase").startsWith("logEvent f_only"));
    }

    @Test
    public void levelsAndGameEconomy() {
        StatisticsManager.startLevel("L1");
        StatisticsManager.finishLevel("L1");
        StatisticsManager.failLevel("L2");
        StatisticsManager.buy("sword", 2, 10.0);
        StatisticsManager.pay(4.99, 100.0, 1);
        StatisticsManager.use("potion", 1, 5.0);
        StatisticsManager.bonus(50.0, 2);
        String umeng = Unity.logs("Umeng").toString();
        for (String call : new String[]{"startLevel L1", "finishLevel L1", "failLevel L2", "buy sword 2 10.0",
                "pay 4.99 100.0 1", "use potion 1 5.0", "bonus 50.0 2"}) {
            assertTrue(call, umeng.contains("UMGameAgent." + call));
        }
        String firebase = Unity.logs("Firebase").toString();
        // Firebase gets level_start and level_end events, and success=0 appears among its lines.
        assertTrue(firebase.contains("logEvent level_start ") && firebase.contains("logEvent level_end "));
        assertTrue(firebase.contains("success=0") && firebase.contains("logEvent spend_virtual_currency "));
        // failLevel also reaches AppsFlyer, as the event um_plus_game_faillevel.
        assertTrue(Unity.logs("AppsFlyer").toString().contains("trackEvent um_plus_game_faillevel {"));
    }

    @Test
    public void buyProductForms() {
        // The amount is in micros: 4990000 / 1000000 = 4.99, logged with the given currency.
        StatisticsManager.buyProduct(4990000L, "gem_100", "EUR");
        assertTrue(lastLog("Facebook").startsWith("logPurchase 4.99 EUR"));
        assertTrue(lastLog("AppsFlyer").contains("af_revenue=4.99"));
        StatisticsManager.buyProduct("gem_200", "USD", "inapp", "9.99");
        assertTrue(lastLog("AppsFlyer").contains("af_content_id=gem_200"));
        // With only a price and a name the currency is USD.
        StatisticsManager.buyProduct("1.99", "coins");
        assertTrue(lastLog("Facebook").startsWith("logPurchase 1.99 USD"));
        int reported = Unity.logs("AppsFlyer").size();
        // The forms with a trailing true add no AppsFlyer line.
        StatisticsManager.buyProduct("1.99", true);
        StatisticsManager.buyProduct("gem_200", "USD", "inapp", "9.99", true);
        assertEquals(reported, Unity.logs("AppsFlyer").size());
    }

    @Test
    public void nothingIsReportedWithoutAnActivity() {
        // With no current activity none of these calls reports anything.
        SolneVikSdk.mActivity = null;
        int before = Unity.logs("AppsFlyer").size();
        StatisticsManager.customEvent("open_shop", "{}");
        StatisticsManager.startLevel("L1");
        StatisticsManager.buyProduct("1.99", "coins");
        assertEquals(before, Unity.logs("AppsFlyer").size());
    }

    private int storedType(String contentType) {
        StatisticsManager.validateAndTrackInAppPurchase("key", "sig", PURCHASE, 990000, "USD", contentType, "");
        // Read before idling: for inapp the idle runs the validation, after which PurchaseObj is
        // empty.
        int type = JSON.parseObject(SPUtils.getInstance().getString("PurchaseObj")).getIntValue("type");
        Unity.idle();
        return type;
    }

    @Test
    public void validateAndTrackInAppPurchaseTypesAndReportsOnce() {
        // Content type maps to the stored type: inapp 0, subs 1, anything else -1; 990000 micros
        // gives 0.99 USD in the Facebook purchase.
        assertEquals(0, storedType("inapp"));
        assertEquals(1, JSON.parseObject(Unity.last("PottingMobile", "Validate")).getIntValue("orderstate"));
        assertEquals("", SPUtils.getInstance().getString("PurchaseObj"));
        assertTrue(lastLog("Facebook").startsWith("logPurchase 0.99 USD"));
        int reported = Unity.logs("Facebook").size();
        // Neither the subs nor the other purchase adds a Facebook line.
        assertEquals(1, storedType("subs"));
        assertEquals(-1, storedType("other"));
        assertEquals(reported, Unity.logs("Facebook").size());
    }

    @Test
    public void deviceIds() {
        assertEquals(2, StatisticsManager.getTestDeviceInfo(activity).length);
        assertFalse(StatisticsManager.getUmengDeviceID(activity).isEmpty());
    }
}
