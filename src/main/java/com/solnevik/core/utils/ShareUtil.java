/*
 * Routes the share dialog's outcome through a static CallbackManager, so the hosting activity must
 * pass its activity results to onActivityResult for the success, cancel or error callback to run.
 * shareFbPhoto has to come first, since it creates the manager. Each new share replaces the
 * manager, so results meant for an earlier share no longer reach that share's callback. All three
 * outcomes log and then finish the activity that was passed in.
 */
package com.solnevik.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares a photo through Facebook's share dialog from a trampoline activity, which finishes when the
 * share ends.
 */
public class ShareUtil {
    private static final String TAG = "ShareUtil";
    private static CallbackManager callbackManager;

    public static void shareFbPhoto(final Activity activity, String path) {
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtils.d(TAG, "分享成功 " + result.getPostId());
                activity.finish();
            }

            @Override
            public void onCancel() {
                LogUtils.d(TAG, "取消分享");
                activity.finish();
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.e(TAG, "分享失败 " + error.getMessage());
                activity.finish();
            }
        });
        // The file is decoded into a full bitmap in memory before the dialog opens.
        SharePhoto photo = new SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(path)).build();
        shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any share has started are ignored.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
