/*
 * Lets the game pick an image from the gallery or take a photo, and reports the result to an
 * IAndroidCallback as code 1 with a file path or code 2 with a message. Each entry point first
 * asks for a permission through the inherited static requestPermissions; result 1 counts as
 * granted. On grant it starts the system activity and adds a one-shot IActivityResult to the
 * shared activityResults list, which it removes again once it has handled a result. The shared
 * static activity is used to launch intents, query content and reach app storage.
 */
package com.quasalin.unitybase;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.quasalin.unitybase.callback.IActivityResult;
import com.quasalin.unitybase.callback.IAndroidCallback;
import com.quasalin.unitybase.core.BaseActivity;
import com.quasalin.unitybase.util.Util;

import java.io.File;

public class GameActivity extends BaseActivity {


    /**
     * Two distinct request codes let each one-shot listener recognise its own result among the
     * others that pass through the shared list.
     */
    private static final int REQUEST_CODE_ALBUM = 20180501;
    private static final int REQUEST_CODE_CAMERA = 20180502;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a non-empty value of the app_wake_lock string resource keeps the screen on; an
        // empty value leaves the default behaviour.
        String isOpenScreenAwake = Util.getResourceStr(activity, "app_wake_lock");
        if (!isOpenScreenAwake.isEmpty()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * 打开相册
     */
    public static void openAbulm(final IAndroidCallback callback) {
        // Needs read access to external storage before the picker can be opened; a refusal reports
        // code 2 straight away, and the picker is never started.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new IAndroidCallback() {
            @Override
            public void onResult(int result, String message) {
                if (result == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
                    // The listener is added after the picker starts; this still works because the
                    // result only comes back later, after this callback has returned.
                    activityResults.add(new IActivityResult() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // Any result other than an OK pick with data, including one for
                            // another request code, reports code 2 with the result code; for
                            // example, a cancel gives RESULT_CANCELED, which is 0.
                            if (REQUEST_CODE_ALBUM == requestCode && resultCode == Activity.RESULT_OK && data != null) {
                                Uri uri = data.getData();
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
                                // Maps a null cursor to -1, so the single check below covers a
                                // null cursor, a missing DATA column and an empty result.
                                int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
                                if (columnIndex >= 0 && cursor.moveToFirst()) {
                                    // Takes the DATA column of the first row as the image's file
                                    // path.
                                    String imagePath = cursor.getString(columnIndex);
                                    cursor.close();
                                    callback.onResult(1, imagePath);
                                } else {
                                    // No cursor, no row or no path column: the pick answers code 2.
                                    if (cursor != null) cursor.close();
                                    callback.onResult(2, "图片路径读取失败");
                                }
                            } else {
                                callback.onResult(2, "错误码:" + resultCode);
                            }
                            // Removing itself makes the listener one-shot, so a later pick needs a
                            // fresh registration.
                            activityResults.remove(this);
                        }
                    });
                } else {
                    callback.onResult(2, "未授权");
                }
            }
        });
    }

    /**
     * 调用相机
     */
    public static void openCamera(final IAndroidCallback callback) {
        // Same flow as the album picker, but it asks for camera permission and saves the returned
        // image itself.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, new IAndroidCallback() {
            @Override
            public void onResult(int result, String message) {
                if (result == 1) {
                    final Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    activity.startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
                    activityResults.add(new IActivityResult() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
                                Bundle extras = data.getExtras();
                                if (extras != null) {
                                    // Because no output URI is passed to ACTION_IMAGE_CAPTURE, the
                                    // camera returns only a small bitmap in the "data" extra.
                                    Bitmap img = extras.getParcelable("data");
                                    //存储到手机
                                    String path = activity.getExternalFilesDir("").getAbsolutePath() + "/IMG";
                                    File file = new File(path);
                                    if (!file.exists()) {
                                        // mkdir creates only the last folder, so it relies on the
                                        // app's external files directory already existing.
                                        file.mkdir();
                                    }
                                    // Builds a unique name from the app name and the current time;
                                    // for example, app name Demo and time 123 give Demo_123.png.
                                    String filename = Util.getResourceStr(activity, "app_name") + "_" + Util.getUnixTime() + ".png";
                                    String imgPath = Util.saveImgTo(img, path, filename);
                                    // 将图片插入到系统图库
                                    try {
                                        // Also adds a copy to the system gallery; a failure here
                                        // is swallowed, and the saved path is still reported as
                                        // success.
                                        MediaStore.Images.Media.insertImage(activity.getContentResolver(), imgPath,
                                                filename, null);
                                    } catch (Exception e) {
                                    }
                                    callback.onResult(1, imgPath);
                                }
                            } else {
                                callback.onResult(2, "错误码:" + resultCode);
                            }
                            // Unregisters after handling, the same way the album listener does.
                            activityResults.remove(this);
                        }
                    });
                } else {
                    callback.onResult(2, "未授权");
                }
            }
        });
    }
}
