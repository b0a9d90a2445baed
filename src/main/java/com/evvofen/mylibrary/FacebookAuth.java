/*
 * Bridges Facebook login, profile lookup and app-event logging to a Unity game through static
 * state. Init sets up the SDK from the application. onCreate stores the activity, creates the
 * callback manager and event logger, and registers the login callback, so it must run before
 * Login, Logevent or any forwarded result. Login either starts the read-permission login flow or,
 * with a live token, goes straight to getFBdata; a successful login also ends in getFBdata, which
 * fetches the profile asynchronously, flattens it to a JSON string and hands it to LoginFBCallback
 * for delivery to Unity on the UI thread.
 */
package com.evvofen.mylibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuth {


    /**
     * Set by onCreate and read by Login and LoginFBCallback; stays null until onCreate runs.
     */
    private static Activity activity = null;

    private static String TAG = "FacebookAuth";

    /**
     * Created in onCreate; onActivityResult does nothing while it is null.
     */
    private static CallbackManager callbackManager = null;

    /**
     * Created in onCreate; Logevent dereferences it, so events can only be logged after onCreate.
     */
    private static AppEventsLogger logger = null;

    public static void Init(Application app){
        FacebookSdk.sdkInitialize(app.getApplicationContext());
        AppEventsLogger.activateApp(app);
    }

    public static void onCreate(Activity inact) {
        activity =inact;

        callbackManager = CallbackManager.Factory.create();
        // The login outcome reaches this callback only through callbackManager, which is fed by
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String userid="";
                        String accessToken="";
                        AccessToken accetoken = loginResult.getAccessToken();
                        {
                            userid=accetoken.getUserId();
                            accessToken=accetoken.getToken();

                        }
                        // Success does not notify Unity directly; the message is sent only once
                        // the profile request in getFBdata completes.
                        getFBdata(accetoken);

                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG, "onCancel: ");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // An authorization error logs the user out, clearing the stored token so
                        // the next Login starts a fresh login flow.
                        if(exception instanceof FacebookAuthorizationException){
                            Logout();
                        }

                        Log.e(TAG, "onError: exception = "+exception );
                    }
                });

        logger = AppEventsLogger.newLogger(activity);


    }

    private static void getFBdata(AccessToken currentAccessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                currentAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        Log.d(TAG, "onCompleted: object = "+object);

                        // the request failed, there is no user data to read
                        if(object == null){
                            return;
                        }

                        // Missing fields fall back to defaults: the name becomes "nickname", and
                        // email and picture URL become empty strings.
                        try {
                            String nickname="nickname";
                            if(object.has("name")){
                                nickname = object.getString("name");
                            }

                            String email="";
                            if(object.has("email")){
                                email = object.getString("email");
                            }

                            String picurl="";

                            JSONObject picobj = null;
                            // The picture URL sits two levels down, under picture.data.url; each
                            // level is checked, so a missing node leaves picurl empty instead of
                            // throwing.
                            if(object.has("picture")) {
                                picobj = (JSONObject) object.get("picture");
                            }else {
                                Log.d(TAG, "onCompleted: no picture node ");
                            }

                            JSONObject picdata=null;
                            if(picobj!=null && picobj.has("data")) {
                                picdata = (JSONObject) picobj.get("data");
                            }

                            if(picdata!=null && picdata.has("url")) {
                                picurl = picdata.getString("url");
                            }


                            // Country and language come from the device default locale, not from
                            // the Facebook profile.
                            String locale = Locale.getDefault().getCountry();
                            String language = Locale.getDefault().getLanguage();

                            // Example: a profile with name "Ann" and no email or picture becomes
                            // {"nickname":"Ann","email":"","picURL":"","picLocalPath":"",...} plus
                            // the device language and country.
                            JSONObject obj = new JSONObject();
                            obj.put("nickname",nickname);
                            obj.put("email",email);
                            obj.put("picURL",picurl);
                            obj.put("picLocalPath","");
                            obj.put("language",language);
                            obj.put("country",locale);

                            Log.d(TAG, "onCompleted: obj = "+obj.toString());

                            LoginFBCallback(obj.toString());
                        } catch (JSONException e) {
                            // On a JSON error Unity receives no LoginFBCallback for this login.
                            e.printStackTrace();
                        }
                    }
                });

        // set parameters to retrieve
        Bundle parameters = new Bundle();
        // This list decides which keys onCompleted can find; id is requested but not read there.
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        // send GraphRequest
        request.executeAsync();
    }



    /**
     * The host activity must forward its results here; before onCreate the call is ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(callbackManager !=null){
            callbackManager.onActivityResult(requestCode,resultCode,data);
        }
    }



    public static void Login(){

        // 若用户没有登录，会返回null， 也有可能是token过期
        Log.d(TAG, "Login: 0");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A stored but expired token counts as logged out and triggers a new login.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        if(!isLoggedIn){
            LoginManager manager = LoginManager.getInstance();
            manager.setDefaultAudience(manager.getDefaultAudience());
            manager.setLoginBehavior(manager.getLoginBehavior());
            // Uses the activity stored by onCreate; the outcome arrives later through the
            // registered callback.
            manager.logInWithReadPermissions(activity, Arrays.asList("public_profile","email"));
            Log.d(TAG, "Login: 1");
        }else{
            // With a valid token no login UI is shown; the profile is fetched directly and Unity
            // gets the same message as after a new login.
            getFBdata(accessToken);
            Log.d(TAG, "Login: 2");
        }
    }

    static void LoginFBCallback(final String msg){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The receiving Unity object's name comes from a string resource, and
                // "LoginFBCallback" must match a method on that object.
                UnityPlayer.UnitySendMessage(activity.getString(R.string.callbackobj_name),
                        "LoginFBCallback", msg);
            }
        });
    }

    public static void Logout(){
        LoginManager.getInstance().logOut();
    }

    public static void InviteFriends(){
    }

    /**
     * eventdes is a JSON object string whose keys become string event parameters; an empty string
     * logs the event with the single parameter Type=NoData.
     */
    public static void Logevent(String eventname,String eventdes){

        Bundle bundle = JsonToBundle(eventdes);
        Log.d(TAG, "Logevent: bundle = "+bundle.toString());
        logger.logEvent(eventname, bundle);

    }

    private static Bundle JsonToBundle(String str) {

        Bundle bundle=new Bundle();

        // str must not be null; only the empty case is handled specially.
        if(str.isEmpty()){
            bundle.putString("Type","NoData");
        }else {

            try {
                JSONObject jsonObject = new JSONObject(str);
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // getString yields the text form of any non-null value, so numbers and
                    // booleans are stored as strings.
                    String value = jsonObject.getString(key);
                    bundle.putString(key,value);
                }
            } catch (Exception e) {
                // A parse error is only logged; keys already copied stay, so an unparsable string
                // yields an empty bundle.
                Log.d(TAG, "JsonToBundle: Exception = "+e);
            }
        }
        return bundle;
    }

    /**
     * Only writes to the debug log; no toast is shown.
     */
    private static void Toast(String msg){
        Log.d(TAG, "Toast: "+msg);
    }

}
