/*
 * Robolectric tests of GameActivity's keep-screen-on flag and its album and camera helpers. Each
 * helper takes a callback of result code and message, which record turns into lines such as "1
 * path" in answers. A test grants or withholds the permission, takes the activity the helper
 * started for a result, answers it through the shadow activity, and compares answers. Code 1
 * carries a file path, and code 2 carries an error text or a result code.
 */
package com.quasalin.unitybase;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Each callback answer, as the result code, a space, then the message.
     */
    private final List<String> answers = new ArrayList<>();
    private GameActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private void record(int result, String message) {
        answers.add(result + " " + message);
    }

    private void grant(String permission) {
        // Granting on the application's shadow lets a helper start its activity at once, while a
        // test without a grant sees a permission request instead.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(permission);
    }

    @Test
    public void appWakeLockSetKeepsTheScreenOn() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void appWakeLockEmptyLeavesTheScreenAlone() {
        // With the land qualifier, the flag must stay clear.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void openAbulmAnswersThePickedImagePath() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        GameActivity.openAbulm(this::record);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri image = Uri.parse("content://com.example.gallery/images/5");
        // The picked uri resolves through a cursor with one DATA row; that row's value is the path
        // the callback must receive.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{"/sdcard/DCIM/cat.jpg"}});
        shadowOf(activity.getContentResolver()).setCursor(image, cursor);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

        assertEquals(Collections.singletonList("1 /sdcard/DCIM/cat.jpg"), answers);
    }

    @Test
    public void openAbulmCancelledPickAnswersTheResultCode() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        GameActivity.openAbulm(this::record);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick answers code 2 with the result code in the message, which is 0 for
        // RESULT_CANCELED.
        assertEquals(Collections.singletonList("2 错误码:0"), answers);
    }

    @Test
    public void openAbulmPickWithoutAPathAnswersAFailure() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // This uri gets a cursor that has the DATA column but no rows.
        Uri empty = Uri.parse("content://com.example.gallery/images/6");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        shadowOf(activity.getContentResolver()).setCursor(empty, cursor);
        // The second uri has no cursor registered at all; both picks must fail with the same
        // message.
        for (Uri image : new Uri[]{empty, Uri.parse("content://com.example.gallery/images/7")}) {
            GameActivity.openAbulm(this::record);
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        }
        assertEquals(Arrays.asList("2 图片路径读取失败", "2 图片路径读取失败"), answers);
        // The empty cursor must be closed after the failed read.
        assertTrue(cursor.isClosed());
    }

    @Test
    public void refusedPermissionAnswersUnauthorised() {
        GameActivity.openAbulm(this::record);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // A denial answers code 2 and does not go on to the picker.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList("2 未授权"), answers);

        // An interrupted request answers with empty results.
        GameActivity.openAbulm(this::record);
        request = shadowOf(activity).getLastRequestedPermission();
        // Empty arrays, as an interrupted request delivers, also count as a refusal.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals(Arrays.asList("2 未授权", "2 未授权"), answers);
        // Whatever activity was started after the refusals is not a picker.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void openCameraSavesTheThumbnailAsPng() {
        grant(Manifest.permission.CAMERA);
        GameActivity.openCamera(this::record);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The thumbnail travels in the data extra, where ACTION_IMAGE_CAPTURE returns a small
        // bitmap when no output uri is given.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));

        assertEquals(1, answers.size());
        // Drops the "1 " prefix to leave the saved path.
        String path = answers.get(0).substring(2);
        assertTrue(answers.get(0).startsWith("1 "));
        // The file must sit in an IMG folder under the app's external files directory, start with
        // the fixed name prefix, end in .png and be non-empty.
        assertTrue(path.startsWith(activity.getExternalFilesDir("").getAbsolutePath() + "/IMG/DeadSpreadingSaving_"));
        assertTrue(path.endsWith(".png") && new File(path).length() > 0);
    }
}
