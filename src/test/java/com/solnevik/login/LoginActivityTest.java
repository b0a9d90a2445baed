/*
 * Drives LoginActivity under Robolectric: a GameActivity calls LoginActivity.jump or jumpShare,
 * and the test builds the LoginActivity from the intent that call started. It then reads the
 * sign-in or share screen that activity opened for a result and answers it through the shadow.
 * After each answer the main looper is idled so posted work runs. The outcome is checked as a JSON
 * message logged for the PottingMobile object: Code 200 on success and -1 on cancel or error.
 */
package com.solnevik.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evvofen.mylibrary.GameActivity;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.solnevik.core.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.Unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A fresh GameActivity per test, so the started-activity queues hold only that test's intents.
     */
    private Activity game;

    @Before
    public void start() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity pops the most recent intent the game started, so call this once per
     * jump and only after it.
     */
    private LoginActivity jumped() {
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /**
     * Also pops its intent: the screen LoginActivity opened for a result, to be passed on to
     * answer.
     */
    private Intent screen(LoginActivity login) {
        return shadowOf(login).getNextStartedActivityForResult().intent;
    }

    /**
     * receiveResult matches the given intent to the request code LoginActivity used, so the tests
     * never need that code.
     */
    private void answer(LoginActivity login, Intent screen, int resultCode, Intent data) {
        shadowOf(login).receiveResult(screen, resultCode, data);
        Unity.idle();
    }

    /**
     * Parses as JSON the text of the last message sent to PottingMobile with that method name.
     */
    private static JSONObject sent(String method) throws Exception {
        return new JSONObject(Unity.last("PottingMobile", method));
    }

    @Test
    public void facebookSignInSendsTheProfileAndFinishes() throws Exception {
        // Type 0 leads to the Facebook sign-in, as the checked method name shows.
        LoginActivity.jump(game, 0);
        LoginActivity login = jumped();
        // The picture URL is nested at picture.data.url in the profile extra and comes back flat
        // as PictureURL.
        answer(login, screen(login), Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_PROFILE,
                "{\"id\":\"42\",\"name\":\"Ann\",\"email\":\"ann@example.com\",\"picture\":{\"data\":{\"url\":\"https://pics.example/a.png\"}}}"));
        JSONObject result = sent("loginUseFacebookDidComplete");
        assertEquals(200, result.getInt("Code"));
        assertEquals("42", result.getString("UserID"));
        assertEquals("Ann", result.getString("UserName"));
        assertEquals("ann@example.com", result.getString("UserEmail"));
        assertEquals("https://pics.example/a.png", result.getString("PictureURL"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookCancelAndErrorSendCodeMinusOne() throws Exception {
        LoginActivity.jump(game, 0);
        LoginActivity login = jumped();
        Intent screen = screen(login);
        answer(login, screen, Activity.RESULT_CANCELED, null);
        assertEquals(-1, sent("loginUseFacebookDidComplete").getInt("Code"));
        assertTrue(login.isFinishing());

        // The same screen is answered again; with an error extra the Msg reads, in Chinese, that
        // getting the Facebook user info failed.
        answer(login, screen, Activity.RESULT_CANCELED, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
        assertEquals("Facebook用户信息获取失败", sent("loginUseFacebookDidComplete").getString("Msg"));
    }

    @Test
    public void googleSignInSendsTheAccountOrTheFailure() throws Exception {
        LoginActivity.jump(game, 1);
        LoginActivity login = jumped();
        Intent screen = screen(login);
        // Type 1 opens the Google sign-in, recognised by the intent's action.
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.getAction());
        // A result under request code 1234, which the activity never used, is ignored: no message
        // and the activity stays open.
        shadowOf(login).callOnActivityResult(1234, Activity.RESULT_OK, new Intent());
        assertNull(Unity.last("PottingMobile", "loginUseGoogleDidComplete"));
        assertFalse(login.isFinishing());

        answer(login, screen, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-7")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Bo").putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "https://pics.example/b.png"));
        JSONObject result = sent("loginUseGoogleDidComplete");
        assertEquals(200, result.getInt("Code"));
        assertEquals("g-7", result.getString("UserID"));
        assertEquals("https://pics.example/b.png", result.getString("PictureURL"));
        assertTrue(login.isFinishing());

        answer(login, screen, Activity.RESULT_CANCELED, null);
        assertEquals(-1, sent("loginUseGoogleDidComplete").getInt("Code"));
    }

    @Test
    public void jumpShareSharesThePhotoAndFinishes() throws Exception {
        // A real 8x8 PNG file is written so the share has an image to read from its path.
        File photo = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LoginActivity.jumpShare(game, photo.getAbsolutePath());
        LoginActivity login = jumped();
        Intent share = screen(login);
        assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
        assertEquals(1, share.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS).size());
        // The activity stays open while the share dialog is showing and finishes only once it is
        // answered.
        assertFalse(login.isFinishing());
        answer(login, share, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void gameLoginResultsGoToLoginGame() throws Exception {
        // Type 2 goes through LoginUtils with no activity: success stores the id under
        // GoogleGameManager and sends loginGame with Code 200, while an error with the same type
        // sends -1.
        LoginUtils.getLoginSuccess(new JSONObject("{\"id\":\"p-1\",\"name\":\"Cy\"}"), 2);
        assertEquals("p-1", SPUtils.getInstance().getString("GoogleGameManager"));
        assertEquals(200, sent("loginGame").getInt("Code"));
        LoginUtils.getLoginError("timeout", 2);
        assertEquals(-1, sent("loginGame").getInt("Code"));
    }
}
