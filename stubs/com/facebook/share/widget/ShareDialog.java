// Stand-in for the Facebook SDK's ShareDialog. A share opens the share screen (an activity started
// for a result, carrying the photos); a result with RESULT_OK is a post (its id in EXTRA_POST_ID),
// EXTRA_ERROR a failure, anything else a cancel. Content without a photo fails at once.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_POST_ID = "postId";
    public static final String EXTRA_ERROR = "error";
    public static final int SHARE_REQUEST_CODE = 0xface + 1;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerHandler(SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> photos = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            if (photo.getBitmap() != null) {
                photos.add(photo.getBitmap());
            }
        }
        if (photos.isEmpty()) {
            callback.onError(new FacebookException("no photo to share"));
            return;
        }
        // The bitmaps travel inside the Intent to a local share screen, where the real dialog
        // opens Facebook's own share UI.
        activity.startActivityForResult(new Intent(ACTION_SHARE).putParcelableArrayListExtra(EXTRA_PHOTOS, photos),
                SHARE_REQUEST_CODE);
    }
}
