/*
 * Robolectric tests of the Facebook sign-in bridge as driven from GameActivity. Each test starts a
 * fresh activity and logs out. It calls FacebookAuth.Login to capture the sign-in intent, answers
 * it with a result, and reads what reached Unity through the messages and logs kept by
 * testsupport.Unity. Other tests check app start-up, the keep-screen-on flag per configuration,
 * event logging, link sharing and the key hash.
 */
package com.evvofen.mylibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.MessageDigest;
import java.util.Arrays;

import testsupport.Unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookAuthTest {
    /**
     * Holds a name, email and nested picture url, so every mapped field of the callback payload
     * can be checked.
     */
    private static final String PROFILE = "{\"id\":\"42\",\"name\":\"Ann\",\"email\":\"ann@example.com\","
            + "\"picture\":{\"data\":{\"url\":\"https://pics.example/ann.png\"}}}";

    private GameActivity activity;

    @BeforeClass
    public static void forgetTheIdThatOtherTestsSet() {
        // Runs once before the class and clears any app id already in the SDK, so the start-up
        // check sees the id the application sets itself.
        FacebookSdk.setApplicationId(null);
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Logging out first keeps a token from an earlier test from letting Login skip the sign-in
        // screen.
        FacebookAuth.Logout();
    }

    private Intent login() {
        FacebookAuth.Login();
        // Login is expected to start the sign-in activity for a result; the returned intent is
        // what answer() replies to.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void answer(Intent signIn, int resultCode, Intent result) {
        shadowOf(activity).receiveResult(signIn, resultCode, result);
        // Drains queued Unity work so callbacks posted by the result handler have run before any
        // assertion.
        Unity.idle();
    }

    private static Intent account(String profile) {
        // The profile JSON travels in the result extra that the login code reads.
        return new Intent().putExtra(LoginManager.EXTRA_PROFILE, profile);
    }

    @Test
    public void appStartsFromManifestWithFacebookReady() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // The first Facebook log line comes from SDK initialisation at application start and
        // carries the package name and the app id resource.
        assertEquals("sdkInitialize com.evvofen.deadspreadingsaving appId=" + activity.getString(R.string.facebook_app_id),
                Unity.logs("Facebook").get(0));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void keepScreenOnFalseLeavesTheFlagOff() {
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void loginSendsProfileThenReusesCachedToken() throws Exception {
        Intent signIn = login();
        assertEquals(LoginManager.ACTION_LOGIN, signIn.getAction());
        assertEquals(Arrays.asList("public_profile", "email"), signIn.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        answer(signIn, Activity.RESULT_OK, account(PROFILE));

        // The callback payload is JSON; language and country come from the default locale, which
        // is en-US under Robolectric.
        JSONObject sent = new JSONObject(Unity.last("FacebookAuth", "LoginFBCallback"));
        assertEquals("Ann", sent.getString("nickname"));
        assertEquals("ann@example.com", sent.getString("email"));
        assertEquals("https://pics.example/ann.png", sent.getString("picURL"));
        assertEquals("en", sent.getString("language"));
        assertEquals("US", sent.getString("country"));

        // A second Login with a live token must send the same payload again without starting any
        // activity, leaving exactly two identical messages.
        FacebookAuth.Login();
        Unity.idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, Unity.messages().size());
        assertEquals(Unity.messages().get(0), Unity.messages().get(1));
    }

    @Test
    public void profileWithoutPictureOrNameGetsDefaults() throws Exception {
        // A profile with only an id: a missing name falls back to the literal text nickname, and a
        // missing email or picture falls back to empty strings.
        answer(login(), Activity.RESULT_OK, account("{\"id\":\"7\"}"));
        JSONObject sent = new JSONObject(Unity.last("FacebookAuth", "LoginFBCallback"));
        assertEquals("", sent.getString("picURL"));
        assertEquals("nickname", sent.getString("nickname"));
        assertEquals("", sent.getString("email"));
    }

    @Test
    public void cancelSendsNothing() {
        // Cancelling sends no message and stores no token.
        answer(login(), Activity.RESULT_CANCELED, null);
        assertTrue(Unity.messages().isEmpty());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void authorizationErrorLogsOutAndLogoutClearsTheToken() {
        Intent signIn = login();
        answer(signIn, Activity.RESULT_OK, account(PROFILE));
        assertFalse(AccessToken.getCurrentAccessToken().isExpired());

        // Answering the same request again with an error extra must clear the token that the first
        // answer stored.
        answer(signIn, Activity.RESULT_CANCELED, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
        assertNull(AccessToken.getCurrentAccessToken());

        answer(login(), Activity.RESULT_OK, account(PROFILE));
        FacebookAuth.Logout();
        assertNull(AccessToken.getCurrentAccessToken());
        // After Logout, Login must start the sign-in activity again instead of reusing a token.
        assertEquals(LoginManager.ACTION_LOGIN, login().getAction());
    }

    @Test
    public void logeventTurnsJsonIntoParameters() {
        // Each JSON member becomes a bundle entry, while an empty string logs a single Type=NoData
        // entry instead.
        FacebookAuth.Logevent("level_up", "{\"lv\":\"3\",\"mode\":\"hard\"}");
        FacebookAuth.Logevent("opened", "");
        // A Bundle does not fix its key order, so both orders are accepted.
        assertTrue(Unity.logs("Facebook").contains("logEvent level_up Bundle[{lv=3, mode=hard}]")
                || Unity.logs("Facebook").contains("logEvent level_up Bundle[{mode=hard, lv=3}]"));
        assertTrue(Unity.logs("Facebook").contains("logEvent opened Bundle[{Type=NoData}]"));
    }

    @Test
    public void shareLinkStartsChooserWithTheUrl() {
        // Only the end of the shared text is checked; it must finish with the given url.
        activity.ShareLink("https://game.example/play");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://game.example/play"));
    }

    @Test
    public void printKeyHashIsBase64Sha1OfTheSignature() throws Exception {
        // With no signatures in the package info, the hash is empty.
        assertEquals("", activity.printKeyHash());
        Signature signature = new Signature("3082010a0282010100c0ffee");
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[]{signature};
        // Expected value: SHA-1 of the signature bytes, Base64-encoded without line breaks.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
        assertEquals(Base64.encodeToString(sha1, Base64.NO_WRAP), activity.printKeyHash());
    }
}
