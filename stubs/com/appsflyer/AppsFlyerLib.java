// Stand-in for AppsFlyer's AppsFlyerLib (attribution service, not served here). Each call is logged
// under "AppsFlyer" with its name and parameters; nothing leaves the machine. startTracking reports
// the install's attribution to the conversion listener on the main looper: organic, unless a test
// set other conversion data. A purchase is validated by checking its signature against the public
// key, and the result goes to the validator listener on the main looper.
package com.appsflyer;

import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Unlike the real AppsFlyer SDK, which sends installs, launches, events and purchases to
 * AppsFlyer's servers, every call here only writes a log line. The attribution comes from local
 * conversionData, not from any server.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib instance;

    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private Map<String, Object> conversionData = organic();

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /**
     * Fixed organic attribution. startTracking reports this for every install unless
     * setConversionData replaced it beforehand.
     */
    private static Map<String, Object> organic() {
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", true);
        return data;
    }

    /** Test hook: the attribution that the next startTracking reports. */
    public void setConversionData(Map<String, Object> data) {
        conversionData = data;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        Log.i(TAG, "init " + devKey);
    }

    public void startTracking(Application application) {
        Log.i(TAG, "startTracking " + application.getPackageName());
        final AppsFlyerConversionListener listener = conversionListener;
        final Map<String, Object> data = conversionData;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onConversionDataSuccess(data);
                }
            });
        }
    }

    public void trackAppLaunch(Context context, String devKey) {
        Log.i(TAG, "trackAppLaunch " + devKey);
    }

    public void sendDeepLinkData(Activity activity) {
        Log.i(TAG, "sendDeepLinkData " + activity);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + new TreeMap<>(eventValues));
    }

    /** A stable id for this install, made on first use. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                              String price, String currency, Map<String, String> additionalParameters) {
        Log.i(TAG, "validateAndTrackInAppPurchase " + price + " " + currency + " " + purchaseData);
        // The purchase is checked on the device, with SHA1withRSA against the given public key.
        // The real SDK validates purchases through AppsFlyer's servers instead.
        final String error = verify(publicKey, signature, purchaseData);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (validatorListener == null) {
                    return;
                }
                if (error == null) {
                    validatorListener.onValidateInApp();
                } else {
                    validatorListener.onValidateInAppFailure(error);
                }
            }
        });
    }

    private static String verify(String publicKey, String signature, String purchaseData) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT)) ? null : "signature does not match";
        } catch (Exception e) {
            return "cannot verify: " + e;
        }
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }
}
