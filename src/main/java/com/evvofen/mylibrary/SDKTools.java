/*
 * Computes and logs the Base64 SHA-1 hash of each signing certificate of the app, returning the
 * last one.
 */
package com.evvofen.mylibrary;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SDKTools {

    /**
     * Not final, so its value can be changed at run time; every log line here goes out under this
     * tag.
     */
    static String TAG = "Unity";

    /**
     * The key hash Facebook asks for: Base64 of the SHA-1 of the app's signing certificate.
     * Returns "" when the package has no signature.
     */
    public static String printKeyHash(Context context) {
        // Stays "" when the package lookup or the digest fails, or when there are no signatures.
        String keyHash = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                // Each certificate gets a fresh digest; every hash is logged, but only the last
                // certificate's hash is returned.
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                    Log.d(TAG, "printKeyHash: KeyHash = " + keyHash);
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e(TAG, "printKeyHash: " + e);
        }
        return keyHash;
    }
}
