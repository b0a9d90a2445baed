/*
 * Drives the game-service client end to end under Robolectric. Each test starts a local game API
 * server seeded from a content file, initialises the SDK and then ApiManager against it, calls a
 * client method and reads what came back. Answers reach the game in one of two ways. They arrive
 * either as a message to a Unity object and method, which sent reads after Unity.idle drains
 * pending work, or, for overloads taking a NetCallBack, as an entry in answers. The user id and
 * token that login stores in SPUtils are what user-scoped calls depend on; made without them,
 * those calls ask for login instead.
 */
package com.solnevik.api;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvofen.mylibrary.GameActivity;
import com.solnevik.api.config.PurchaseBean;
import com.solnevik.api.config.PurchaseObj;
import com.solnevik.callbcak.NetCallBack;
import com.solnevik.core.SolneVikSdk;
import com.solnevik.core.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import gameapi.GameApiServer;
import testsupport.Unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    private static final String GAME = "game1";
    private static final String SECRET = "s3cretKey9";
    /**
     * Unity object that most client answers are addressed to; sent(method) reads from it.
     */
    private static final String UNITY = ApiManager.UNITY_OBJECT;

    private GameApiServer server;
    private Activity activity;
    /**
     * Callback results in arrival order, each prefixed with "success " or "failed ", so tests
     * index them by the order of their calls.
     */
    private final List<String> answers = new ArrayList<>();
    private final NetCallBack callBack = new NetCallBack() {
        @Override
        public void success(String data) {
            answers.add("success " + data);
        }

        @Override
        public void failed(String error) {
            answers.add("failed " + error);
        }
    };

    @Before
    public void start() throws Exception {
        // The server gets the same game id and secret that ApiManager.init is given below.
        server = GameApiServer.start(0, GAME, SECRET, "stubs/gameapi/content.json");
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The SDK is initialised before the client, the order every setup in these tests keeps.
        SolneVikSdk.init(activity);
        ApiManager.init(activity, GAME, SECRET, server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject sent(String method) {
        return sent(UNITY, method);
    }

    private JSONObject sent(String object, String method) {
        // Drains queued work first, so the answer to a request made just before has been
        // delivered; the assertion names the method when nothing arrived.
        Unity.idle();
        String text = Unity.last(object, method);
        assertNotNull(method + " was not sent", text);
        return JSON.parseObject(text);
    }

    private void login() {
        ApiManager.userLogin("device-1", 0, "Ann", "icon.png");
        // The answer is read only to wait for login to finish, after which USER_ID and TOKEN are
        // stored for later calls.
        sent("UserLogin");
    }

    @Test
    public void userLoginStoresUserAndToken() {
        ApiManager.userLogin("device-1", 0, "Ann", "icon.png");
        JSONObject answer = sent("UserLogin");
        assertEquals("200", answer.getString("code"));
        // The returned user id and token are persisted under USER_ID and TOKEN, which later
        // user-scoped calls rely on.
        assertEquals(answer.getJSONObject("data").getString("userid"), SPUtils.getInstance().getString("USER_ID"));
        assertEquals(answer.getJSONObject("data").getString("tokenid"), SPUtils.getInstance().getString("TOKEN"));

        // With the callback overload an empty device id yields the failure that lands first in
        // answers, while the valid call that follows succeeds.
        ApiManager.userLogin("", 0, "Ann", "icon.png", callBack);
        ApiManager.userLogin("device-1", 0, "Ann", "icon.png", callBack);
        Unity.idle();
        assertEquals("failed 设备ID不能为空", answers.get(0));
        assertTrue(answers.get(1).startsWith("success {\"code\":\"200\""));
    }

    @Test
    public void callsBeforeLoginAskForIt() {
        // No idle is needed here: without a login, the Unity overload sends LoginStatus(0)
        // straight away, while the callback overload reports to the callback and sends nothing to
        // Unity, as the single message shows.
        ApiManager.userSync("{}", 1);
        ApiManager.userHeartbeat(callBack);
        assertEquals(Collections.singletonList("PottingMobileServices.LoginStatus(0)"), Unity.messages());
        assertEquals(Collections.singletonList("failed 请先登录"), answers);
    }

    @Test
    public void userSyncKeepsTheNewerArchive() {
        login();
        // Version 2 is uploaded first; the later version 1 upload is not applied, and its answer
        // carries the stored version 2 instead.
        ApiManager.userSync("{\"gold\":5}", 2);
        assertEquals("{\"gold\":5}", sent("UserSync").getJSONObject("data").getString("archive"));
        ApiManager.userSync("{\"gold\":1}", 1, callBack);
        Unity.idle();
        // substring(8) strips the 8-character "success " prefix, leaving the JSON body.
        JSONObject kept = JSON.parseObject(answers.get(0).substring(8)).getJSONObject("data");
        assertEquals(2, kept.getIntValue("archiveVersion"));
        // The stream variant with version 3, newer than the stored 2, is accepted and echoes 3.
        ApiManager.userSyncStream("{\"gold\":9}", 3);
        assertEquals(3, sent("UserSyncStream").getJSONObject("data").getIntValue("archiveVersion"));
    }

    @Test
    public void heartbeatScoresAndRank() {
        login();
        ApiManager.userHeartbeat();
        assertEquals(200, sent("UserHeartbeat").getIntValue("code"));
        ApiManager.userUploadScore(300, "lv3", "weekly");
        assertEquals(300, sent("UserUploadScore").getIntValue("score"));
        ApiManager.userGetUserRank("weekly");
        JSONObject rank = sent("UserGetUserRank").getJSONObject("data");
        assertEquals(300, rank.getIntValue("score"));
        // A single uploaded score of 300 on the weekly board puts this user at rank 1.
        assertEquals(1, rank.getIntValue("rank"));
    }

    @Test
    public void ordersConsumeAndResume() {
        login();
        ApiManager.channelPayOrder(3, "gem_100");
        String orderId = sent("ChannelpayOrder").getJSONObject("data").getString("orderid");
        ApiManager.userResumepurchase();
        // An order that has not been consumed is listed by resume-purchase, which is how it can be
        // found again.
        assertEquals(orderId, sent("UserResumepurchase").getJSONArray("data").getJSONObject(0).getString("orderid"));
        ApiManager.userConsume("gem_100", orderId);
        // Consuming sets state 2; the last resume call then answers with an empty data list, since
        // the only order has been consumed.
        assertEquals(2, sent("UserConsume").getJSONObject("data").getIntValue("state"));
        ApiManager.userQueryOrder("gem_100", orderId);
        assertEquals(orderId, sent("UserQueryOrder").getJSONObject("data").getString("orderid"));
        ApiManager.userResumepurchase(callBack);
        Unity.idle();
        assertEquals("success {\"code\":\"200\",\"data\":[]}", answers.get(0));
    }

    @Test
    public void failedAnswersReachTheFailureBranch() {
        login();
        ApiManager.userQueryOrder("gem_100", "no-such-order");
        Unity.idle();
        // On a failed answer the Unity message carries the error text itself rather than JSON.
        assertEquals("订单不存在", Unity.last(UNITY, "UserQueryOrder"));
        ApiManager.channelPayOrder(3, "gem_100", callBack);
        ApiManager.dedeemConsume("CODE", callBack);
        // The two calls made while the server ran still succeed, although Unity.idle runs only
        // after this stop; the two made after it fail with the ConnectException text as their
        // error.
        server.stop();
        ApiManager.channelPayOrder(3, "gem_100", callBack);
        ApiManager.dedeemConsume("CODE", callBack);
        Unity.idle();
        assertTrue(answers.get(0).startsWith("success "));
        assertTrue(answers.get(1).startsWith("success "));
        assertTrue(answers.get(2), answers.get(2).startsWith("failed java.net.ConnectException"));
        assertTrue(answers.get(3), answers.get(3).startsWith("failed java.net.ConnectException"));
    }

    @Test
    public void gameWideRequests() {
        // Game-wide requests need no login: configSync reports changed with the dailyBonus config
        // for version 1, and not changed for version 2.
        ApiManager.configSync("1.0", 1);
        JSONObject config = sent("ConfigSync").getJSONObject("data");
        assertTrue(config.getBooleanValue("changed"));
        assertEquals(50, config.getJSONObject("config").getIntValue("dailyBonus"));
        ApiManager.configSync("1.0", 2);
        assertFalse(sent("ConfigSync").getJSONObject("data").getBooleanValue("changed"));
        // Channels 3 and 7 get different app versions, activities and announcements from the
        // server content.
        ApiManager.channelPayGetAppVersion("3");
        assertEquals("1.2.0", sent("ChannelpayGetAppVersion").getString("appVersion"));
        ApiManager.channelPayGetAppVersion("7");
        assertEquals("1.1.5", sent("ChannelpayGetAppVersion").getString("appVersion"));
        ApiManager.redeemConsume("WELCOME", "3");
        assertEquals(1, sent("RedeemConsume").getJSONObject("data").getIntValue("state"));
        // A redeem code is accepted once, so the second use of WELCOME reports state 0.
        ApiManager.redeemConsume("WELCOME", "3");
        assertEquals(0, sent("RedeemConsume").getJSONObject("data").getIntValue("state"));
        ApiManager.redeemUserConsume("WELCOME", "3", "client-9");
        assertEquals(1, sent("RedeemUserConsume").getJSONObject("data").getIntValue("state"));
        ApiManager.dedeemConsume("GIFT");
        assertEquals("GIFT", sent("DedeemConsume").getJSONObject("data").getString("redeemcode"));
        ApiManager.getActivitiesWithChannel("3", "en");
        assertEquals("Weekend double gold", sent("GetActivitiesWithChannel").getJSONArray("data").getJSONObject(0).getString("title"));
        ApiManager.getActivitiesWithChannel("7", "en");
        assertEquals(2, sent("GetActivitiesWithChannel").getJSONArray("data").size());
        ApiManager.gameAnoncementsWithChannel("3", "1.0", "en");
        assertEquals(1, sent("GameAnoncementsWithChannel").getJSONArray("data").size());
        ApiManager.gameAnoncementsWithChannel("7", "1.0", "en");
        assertTrue(sent("GameAnoncementsWithChannel").getJSONArray("data").isEmpty());
        // With every field empty the text reply goes to feedbackSubmit, while a filled submission
        // answers on feedBackSubmitComplected with the stored id 1.
        ApiManager.feedbackSubmit("", "", "");
        Unity.idle();
        assertEquals("用户未填写任何信息", Unity.last(UNITY, "feedbackSubmit"));
        ApiManager.feedbackSubmit("crash on level 2", "ann@example.com", "log");
        JSONObject stored = sent("feedBackSubmitComplected");
        assertEquals(200, stored.getIntValue("code"));
        assertEquals(1, stored.getIntValue("id"));
    }

    @Test
    public void googleValidateAndGameInfo() {
        // The string-price overload answers orderstate 1 and uploadstate 0; the int-price overload
        // with a callback gets uploadstate 1 at the top level of its answer.
        ApiManager.googleValidate("token-1", "GPA.1", "gem_100", "0.99", 0, null);
        JSONObject first = sent("GoogleValidate").getJSONObject("data");
        assertEquals(1, first.getIntValue("orderstate"));
        assertEquals(0, first.getIntValue("uploadstate"));
        ApiManager.googleValidate("token-1", "GPA.1", "gem_100", 0, "", callBack);
        Unity.idle();
        assertEquals(1, JSON.parseObject(answers.get(0).substring(8)).getIntValue("uploadstate"));

        login();
        // Game info given as a JSON object is sent as key=value text, so {"level":"3"} arrives as
        // level=3.
        ApiManager.gameInfoUpload("{\"level\":\"3\"}");
        assertEquals("level=3", sent("GamekeyinfoUpload").getJSONObject("data").getString("infodata"));
    }

    @Test
    public void initWithoutGameIdThrows() {
        try {
            // An empty game id makes init throw a NullPointerException carrying the Chinese
            // message.
            ApiManager.init(activity, "", SECRET, server.url());
            fail();
        } catch (NullPointerException expected) {
            assertEquals("初始化参数有空", expected.getMessage());
        }
    }

    @Test
    public void signIsMd5OfSortedValues() throws Exception {
        // Index 0 and 1 are values added by getParamsList, and index 2 is the sign. The sign is
        // the MD5 of the caller's values, those two values, the game id and the secret, sorted and
        // joined with &. It is written as 32 lowercase hex digits, where %032x restores leading
        // zeros that BigInteger drops.
        List<String> params = ApiManager.getParamsList(false, "b", "a");
        List<String> signed = new ArrayList<>(Arrays.asList("b", "a", params.get(0), params.get(1), GAME, SECRET));
        Collections.sort(signed);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(String.join("&", signed).getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), params.get(2));
    }

    private void storePurchase() {
        PurchaseBean bean = new PurchaseBean();
        bean.setOrderId("GPA.7");
        bean.setProductId("gem_500");
        bean.setPurchaseToken("token-7");
        PurchaseObj obj = new PurchaseObj();
        obj.setPurchaseBean(bean);
        // The price is in micros: 4990000 / 1,000,000 gives the 4.99 revenue checked in the
        // purchase event.
        obj.setPrice(4990000);
        obj.setCurrency("USD");
        // Stored as JSON under PurchaseObj, the key init reads to re-upload a purchase.
        SPUtils.getInstance().put("PurchaseObj", JSON.toJSONString(obj));
    }

    @Test
    public void initReuploadsAStoredPurchase() {
        storePurchase();
        ApiManager.init(activity, GAME, SECRET, server.url());
        // Five seconds of main-looper time lets the delayed re-upload run; after it, PurchaseObj
        // is cleared to an empty string and a purchase event is logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, sent("PottingMobile", "Validate").getIntValue("orderstate"));
        assertEquals("", SPUtils.getInstance().getString("PurchaseObj"));
        assertTrue(Unity.logs("AppsFlyer").toString().contains("trackEvent af_purchase {af_content_type=gem_500, af_currency=USD, af_revenue=4.99"));
    }

    @Test
    public void failedReuploadKeepsThePurchase() {
        storePurchase();
        ApiManager.init(activity, GAME, SECRET, server.url());
        // Stopping the server before the delayed upload runs makes it fail, so the stored purchase
        // stays and a failure event is logged instead.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Unity.idle();
        assertTrue(SPUtils.getInstance().getString("PurchaseObj").contains("GPA.7"));
        assertTrue(Unity.logs("AppsFlyer").toString().contains("trackEvent youloftpayuploadfail {"));
    }
}
