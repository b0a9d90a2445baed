/*
 * Tests Google sign-in, saved games and leaderboards through the GoogleGameManager singleton under
 * Robolectric. Interactive sign-in goes through a trampoline activity that the manager starts from
 * the game activity; the trampoline starts the sign-in screen for a result, and the test plays
 * that result back. Answers reach the game as JSON messages to the PottingMobile Unity object, and
 * sent reads the latest one for a method. Because the singleton keeps its signed-in account and
 * stores the player id in SPUtils across tests, start() resets both before each test.
 */
package com.solnevik.google;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evvofen.mylibrary.GameActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.solnevik.core.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;

import testsupport.Unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameManagerTest {
    private static final String PLAYER = "g-player-1";

    /**
     * One instance shared by every test, which is why start() must undo sign-in state.
     */
    private final GoogleGameManager manager = GoogleGameManager.getInstance();
    private Activity game;
    private Intent screen;

    @Before
    public void start() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Resets the login configuration that failedSignInAndTimeout changes to (5, true), since
        // the singleton keeps it.
        manager.loginConfig(0, false);
        // Signs out whatever an earlier test signed in, and forgets the player that this stored.
        manager.loginSilently(game, 3);
        Unity.idle();
        manager.revokeAccess();
        manager.loginSilently(game, 3);
        Unity.idle();
        // Clearing the stored player id matters because a type-2 silent sign-in succeeds without a
        // screen when an id is stored.
        SPUtils.getInstance().put("GoogleGameManager", "");
        ShadowLog.clear();
        shadowOf(game).clearNextStartedActivities();
    }

    /** The trampoline that the manager opened, started; its sign-in screen is kept in screen. */
    private GoogleGameActivity trampoline() {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(GoogleGameActivity.class.getName(), started.getComponent().getClassName());
        GoogleGameActivity trampoline = Robolectric.buildActivity(GoogleGameActivity.class, started).setup().get();
        // The trampoline starts the sign-in screen for a result; its intent is kept so signIn can
        // answer it.
        screen = shadowOf(trampoline).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.getAction());
        // Cleared so later checks on the game activity see only what is started afterwards.
        shadowOf(game).clearNextStartedActivities();
        return trampoline;
    }

    private GoogleGameActivity signIn(Intent account) {
        // Type 1 opens the trampoline at once, without Unity.idle, when no account is signed in.
        manager.loginSilently(game, 1);
        GoogleGameActivity trampoline = trampoline();
        // The extras act as the chosen account; an empty Intent instead makes sign-in fail.
        shadowOf(trampoline).receiveResult(screen, Activity.RESULT_OK, account);
        Unity.idle();
        return trampoline;
    }

    private static Intent account() {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, PLAYER).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Bo");
    }

    private static JSONObject sent(String method) throws Exception {
        return new JSONObject(Unity.last("PottingMobile", method));
    }

    @Test
    public void signInThenSilentSignIn() throws Exception {
        GoogleGameActivity trampoline = signIn(account());
        assertTrue(trampoline.isFinishing());
        assertEquals(PLAYER, sent("loginGame").getString("UserID"));
        assertEquals(PLAYER, SPUtils.getInstance().getString("GoogleGameManager"));

        manager.loginSilently(game, 0);
        Unity.idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        // The second message is the silent login's success; no screen was started because an
        // account is already signed in.
        assertEquals(2, Unity.messages().size());
        assertEquals(200, sent("loginGame").getInt("Code"));
    }

    @Test
    public void silentSignInWithoutAccountByType() throws Exception {
        // With no account, types 0 and 4 open the trampoline only after idle, types 1 and 2 at
        // once, and none of them sends a Unity message.
        manager.loginSilently(game, 0);
        Unity.idle();
        trampoline();
        manager.loginSilently(game, 4);
        Unity.idle();
        trampoline();
        manager.loginSilently(game, 1);
        trampoline();
        manager.loginSilently(game, 2);
        trampoline();
        assertTrue(Unity.messages().isEmpty());

        // Type 3 instead reports Code -1 without a screen, and type 2 with a stored player id
        // signs in silently.
        manager.loginSilently(game, 3);
        Unity.idle();
        assertEquals(-1, sent("loginGame").getInt("Code"));
        SPUtils.getInstance().put("GoogleGameManager", PLAYER);
        manager.loginSilently(game, 2);
        Unity.idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(2, Unity.messages().size());
    }

    @Test
    public void failedSignInAndTimeout() throws Exception {
        GoogleGameActivity failed = signIn(new Intent());
        assertTrue(failed.isFinishing());
        assertEquals("GoogleGame登录获取用户信息失败", sent("loginGame").getString("Msg"));

        // After loginConfig(5, true), a trampoline left without a result finishes once 5 seconds
        // of main-looper time pass, reporting the timeout message.
        manager.loginConfig(5, true);
        manager.loginSilently(game, 1);
        GoogleGameActivity waiting = trampoline();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(waiting.isFinishing());
        assertEquals("GoogleGame登录获取用户信息超时", sent("loginGame").getString("Msg"));
    }

    @Test
    public void savesNeedSignInThenLoadWhatWasSaved() throws Exception {
        // Without sign-in, save and load fail at once with Code -2, with no idle needed.
        manager.saveGame(game, "slot1", "{\"gold\":5}");
        assertEquals(-2, sent("saveGame").getInt("Code"));
        manager.loadGame(game, "slot1");
        assertEquals(-2, sent("loadGame").getInt("Code"));

        signIn(account());
        manager.saveGame(game, "slot1", "{\"gold\":5}");
        Unity.idle();
        assertEquals(200, sent("saveGame").getInt("Code"));
        manager.loadGame(game, "slot1");
        Unity.idle();
        assertEquals(200, sent("loadGame").getInt("Code"));
        assertEquals("{\"gold\":5}", sent("loadGame").getString("Data"));
    }

    @Test
    public void conflictKeepsTheNewerSnapshot() throws Exception {
        signIn(account());
        manager.saveGame(game, "slot2", "mine");
        Unity.idle();
        // Another device writes slot2 with a timestamp 60000 ms ahead of now, making its copy
        // newer; the first load reports the conflict as Code -1, and the retry returns the newer
        // data.
        SnapshotsClient.writeFromAnotherDevice(PLAYER, "slot2", "theirs".getBytes(), System.currentTimeMillis() + 60000);
        manager.loadGame(game, "slot2");
        Unity.idle();
        assertEquals(-1, sent("loadGame").getInt("Code"));
        manager.loadGame(game, "slot2");
        Unity.idle();
        assertEquals("theirs", sent("loadGame").getString("Data"));

        // A conflicting copy with timestamp 1 is older, so after the conflict load and the retry
        // the data is still theirs.
        SnapshotsClient.writeFromAnotherDevice(PLAYER, "slot2", "stale".getBytes(), 1);
        manager.loadGame(game, "slot2");
        Unity.idle();
        manager.loadGame(game, "slot2");
        Unity.idle();
        assertEquals("theirs", sent("loadGame").getString("Data"));
    }

    @Test
    public void leaderboardScores() throws Exception {
        signIn(account());
        manager.loadLeaderBoard("weekly_best", 1);
        Unity.idle();
        // Before any score is submitted, loading the board sends no PlayerLeaderboardScore
        // message.
        assertNull(Unity.last("PottingMobile", "PlayerLeaderboardScore"));
        manager.submitLeaderBoardScore("weekly_best", 300);
        manager.loadLeaderBoard("weekly_best", 7);
        Unity.idle();
        JSONObject score = sent("PlayerLeaderboardScore");
        // The one submitted score of 300 ranks 1 and carries the signed-in display name.
        assertEquals(300, score.getLong("RawScore"));
        assertEquals(1, score.getLong("Rank"));
        assertEquals("Bo", score.getString("DisplayName"));
        assertTrue(Unity.logs("PlayGames").contains("loadCurrentPlayerLeaderboardScore weekly_best 2 0"));
    }

    @Test
    public void leaderboardAndSnapshotScreens() throws Exception {
        signIn(account());
        manager.saveGame(game, "slot3", "level 9");
        Unity.idle();
        manager.saveGame(game, "slot4", "level 12");
        Unity.idle();
        manager.showLeaderBoard();
        manager.showLeaderBoard("weekly_best", 1);
        manager.showSnapshots("Saves", true, true);
        Unity.idle();
        // The snapshot picker is the first result intent taken, then the named board, then the
        // all-boards screen.
        Intent select = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("weekly_best", shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
        assertEquals(LeaderboardsClient.ACTION_VIEW_LEADERBOARDS, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        ArrayList<SnapshotMetadata> saves = select.getParcelableArrayListExtra(SnapshotsClient.EXTRA_SNAPSHOTS);
        // slot4 is picked from the picker's metadata so the test can check that the chosen save's
        // data is what gets loaded.
        SnapshotMetadata picked = saves.stream().filter(save -> save.getUniqueName().equals("slot4")).findFirst().get();

        // The picker's result reaches the app's activity, which hands it on.
        shadowOf(game).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, picked));
        Unity.idle();
        assertEquals("level 12", sent("loadGame").getString("Data"));
    }

    @Test
    public void selectSnapshotReturnsTheChosenOne() {
        ArrayList<SnapshotMetadata> saves = new ArrayList<>();
        saves.add(new SnapshotMetadata("slot1", "", 1));
        saves.add(new SnapshotMetadata("slot2", "", 2));
        Intent intent = new Intent(game, SelectSnapshotActivity.class).putParcelableArrayListExtra("snapshotmetaList", saves)
                .putExtra("conflictId", "c-1").putExtra("retrycount", 3);
        SelectSnapshotActivity select = Robolectric.buildActivity(SelectSnapshotActivity.class, intent).setup().get();
        ListView list = (ListView) shadowOf(select).getContentView();
        // Position 1 is the second entry, slot2; conflictId and retrycount come back in the result
        // unchanged.
        list.performItemClick(null, 1, 1);
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("slot2", ((SnapshotMetadata) result.getParcelableExtra("snapshotmeta")).getUniqueName());
        assertEquals("c-1", result.getStringExtra("conflictId"));
        assertEquals(3, result.getIntExtra("retrycount", 0));
        assertTrue(select.isFinishing());
    }
}
