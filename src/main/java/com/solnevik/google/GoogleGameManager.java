/*
 * Signs a player into Google Play Games, reports the account to LoginUtils, and reads and writes
 * saved-game snapshots and leaderboard data, replying to the game as JSON through
 * UnityPlayerBridge.sendMsg. loginConfig sets options, then loginSilently or loginGame builds a
 * GoogleSignInClient. A successful sign-in reaches onConnected, which stores mSignedInAccount and
 * creates mSnapshotsClient; every save and load depends on that client. The host activity must
 * forward its results to onActivityResult, which dispatches on request code. Saves and loads open
 * through waitForClosedAndOpen, and each public entry call overwrites the shared context and
 * currentSaveName fields.
 */
package com.solnevik.google;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.solnevik.core.UnityPlayerBridge;
import com.solnevik.core.utils.LogUtils;
import com.solnevik.core.utils.SPUtils;
import com.solnevik.login.LoginUtils;
import com.solnevik.statistics.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGameManager
{
	private static final String TAG = "GoogleGameManager";
	/**
	 * Rebuilt whenever userInfo differs from the value it was built with (lastNeedUserInfo),
	 * otherwise reused; it stays null until the first login call, so revokeAccess does nothing
	 * before that.
	 */
	private GoogleSignInClient mGoogleSignInClient;
	/**
	 * Holds whatever account onConnected last received; the leaderboard methods do nothing while
	 * it is null.
	 */
	static GoogleSignInAccount mSignedInAccount = null;
	/**
	 * A null value marks the player as not signed in for saves and loads, which then reply with
	 * Code -2; onDisconnected clears it and onAccountChanged sets it.
	 */
	private static SnapshotsClient mSnapshotsClient = null;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to
	 * route each result.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static final int RC_LIST_SAVED_GAMES = 9002;
	private static final int RC_SELECT_SNAPSHOT = 9003;
	private static final int RC_SAVE_SNAPSHOT = 9004;
	private static final int RC_LOAD_SNAPSHOT = 9005;
	private static final int RC_SAVED_GAMES = 9009;

	/**
	 * Last bytes handed to saveSnapshot, reused when a picker "new game" result or a resolved save
	 * conflict re-enters saveSnapshot without fresh data.
	 */
	private byte[] data;
	/**
	 * Set by loginConfig; true makes the next built client also request email and profile.
	 */
	private static boolean userInfo=false;
	/**
	 * Caps rounds of automatic conflict resolution in processSnapshotOpenResult, and is the retry
	 * count assumed when a result intent has no "retrycount" extra.
	 */
	static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 20;
	/**
	 * Read later inside the asynchronous failure listener, so a second loginSilently call before
	 * the first finishes changes how the first failure is handled.
	 */
	private static int loginType=0;
	/**
	 * Last activity passed to any entry method; callbacks, string lookups and the leaderboard
	 * methods all use it, and the leaderboard methods do nothing while it is null.
	 */
	private Activity context;
	/**
	 * Seconds before the interactive login is closed; zero or less starts no timer.
	 */
	private static int overTime;
	/**
	 * When it arrives as the request code, onActivityResult reports a login timeout error.
	 */
	public static final int TIME_OUT=9999;//超时code
	/**
	 * Started by loginGame and cancelled when the RC_SIGN_IN result arrives, so it only fires if
	 * no result came back in time.
	 */
	private CountDownTimer loginTimer;
	private static final String LOGIN_GAME="loginGame";
	/**
	 * Message names used for save and load replies; each reply is JSON with Code plus Msg or Data.
	 */
	private static final String SAVE_GAME="saveGame";
	private static final String LOAD_GAME="loadGame";
	private GoogleGameManager(){}

	private static GoogleGameManager instance;

	/**
	 * Lazy creation happens under the class lock, so concurrent first calls still share one
	 * instance.
	 */
	public static GoogleGameManager getInstance(){
		synchronized(GoogleGameManager.class){
			if(instance == null){
				instance = new GoogleGameManager();
			}
		}
		return instance;
	}
	/**
	 * The returned task is not observed, so callers get no signal of success or failure.
	 */
	public void revokeAccess(){
		if (mGoogleSignInClient != null)
		{
			mGoogleSignInClient.revokeAccess();
		}
	}
	/**
	 * userInfo value the current client was built with; starts false.
	 */
	private boolean lastNeedUserInfo;
	/**
	 * Starts the interactive sign-in screen on the given activity; the outcome arrives later
	 * through onActivityResult with RC_SIGN_IN.
	 */
	public void loginGame(final Activity context)
	{
		this.context=context;
		// Rebuilding when userInfo changed lets a loginConfig call between logins take effect;
		// otherwise the existing client and its options are reused.
		if (mGoogleSignInClient==null|| lastNeedUserInfo!=userInfo){
			lastNeedUserInfo=userInfo;
			// Email and profile scopes are requested only in this branch; the other branch asks
			// for the games sign-in and app-folder scope alone.
			if(userInfo){
				mGoogleSignInClient = GoogleSignIn.getClient(context,
						new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER)
								.requestEmail()
								.requestProfile()
								.build());
			}else{
				mGoogleSignInClient = GoogleSignIn.getClient(context,
						new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER)
								.build());
			}
		}
		// The result comes back to the activity's onActivityResult, which must forward it here so
		// the timer is cancelled and onConnected runs.
		context.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
		// 超时后关闭登录页面，超时时间由loginConfig配置
		if(overTime>0){
			loginTimer = new CountDownTimer(overTime * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					// Any exception from closing the login screen is swallowed, so a late timer on
					// a finished activity has no effect on callers.
					try {
						LogUtils.d(TAG,"倒计时结束");
						GoogleGameActivity.finishActivity(context,GoogleGameManager.this);
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}

	/**
	 * 配置
	 * @param second
	 */
	public void loginConfig(int second,boolean needUserInfo){
		userInfo=needUserInfo;
		overTime=second;
	}

	/**
	 * 静默登录
	 * @param context
	 */
	public void loginSilently(final Activity context) {
		// Type 0: silent sign-in first, and interactive login if the stored sign-in is no longer
		// valid.
		loginSilently(context,0);
	}

	/**
	 * 静默登录
	 * @param context
	 * @param type 0：先静默登录，登录失效去显示登录；1：显示登录；2：本地存储未登录去显示登录，登录过静默登录；3：静默登录；4：先静默登录，失败去显示登录
	 */
	public void loginSilently(final Activity context,int type) {
		// Types 1 and 2 with an empty stored value return early without building a client; types
		// 0, 3, 4 and any other value fall through to silent sign-in.
		loginType=type;
		this.context=context;
		if (loginType==1) {
			LogUtils.d(TAG,"loginType=1: 显示登录");
			GoogleGameActivity.loginGame(context,GoogleGameManager.this);
			return;
		} else if(loginType==2){
			LogUtils.d(TAG,"loginType=2: 本地存储是否登录状态，未登录去显示登录；登录过静默登录");
			// The check reads the string stored under the key TAG; an empty value sends the player
			// to the interactive login.
			if(TextUtils.isEmpty(SPUtils.getInstance().getString(TAG,""))){
				GoogleGameActivity.loginGame(context,GoogleGameManager.this);
				return;
			}
		}else if(loginType==3){
			LogUtils.d(TAG,"loginType=3: 静默登录");
		}else if(loginType==4){
			LogUtils.d(TAG,"loginType=4: 先静默登录，失败去显示登录");
		}else if(loginType==0){
			LogUtils.d(TAG,"loginType=0: 先静默登录，登录失效去显示登录");
		}

		// Same client rebuild rule as loginGame, so both paths share one client and options.
		if (mGoogleSignInClient==null|| lastNeedUserInfo!=userInfo){
			lastNeedUserInfo=userInfo;
			if(userInfo){
				mGoogleSignInClient = GoogleSignIn.getClient(context,
						new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER)
								.requestEmail()
								.requestProfile()
								.build());
			}else{
				mGoogleSignInClient = GoogleSignIn.getClient(context,
						new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER)
								.build());
			}
		}
		// Both listeners fire on failure: the activity-scoped complete listener calls
		// onDisconnected first, then the failure listener may still connect with a cached account.
		Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
		task.addOnCompleteListener(context, new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
				if (task.isSuccessful()) {
					LogUtils.d(TAG, "signInSilently(): success");
					onConnected(task.getResult());
				} else {
					LogUtils.e(TAG, "signInSilently(): failure", task.getException());
					onDisconnected();
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				// Falls back to the last signed-in account on this device, so a failed silent
				// sign-in can still reach onConnected.
				GoogleSignInAccount silentAccount = GoogleSignIn.getLastSignedInAccount(context);
				if (silentAccount != null) {
					onConnected(silentAccount);
				}else{
					LogUtils.e(TAG, e.getMessage());
					// Type 0 reopens the login only for SIGN_IN_REQUIRED, type 4 on any failure;
					// types 2, 3 and others report a login error instead.
					if (((ApiException)e).getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED && loginType==0) {
						GoogleGameActivity.loginGame(context,GoogleGameManager.this);
					}else if(loginType==4){
						GoogleGameActivity.loginGame(context,GoogleGameManager.this);
					}else {
						LoginUtils.getLoginError("GoogleGame登录获取用户信息失败",2);
					}
				}
			}
		});

	}


	/**
	 * The string is encoded with the platform default charset, and loadFromSnapshot decodes with
	 * the same default, so text round-trips between the two.
	 */
	public void saveGame(Activity context,String path,String bytes) {
		this.context=context;
		currentSaveName=path;
		saveSnapshot(null,bytes.getBytes());
	}

	/**
	 * Passes null metadata, so the snapshot is opened by the name in currentSaveName.
	 */
	public void loadGame(Activity context,String path) {
		this.context=context;
		currentSaveName=path;
		loadFromSnapshot(null);
	}

	/**
	 * Does nothing and sends no reply when there is no context or signed-in account; type outside
	 * 0 to 2 becomes 2, e.g. 5 becomes 2.
	 */
	public void loadLeaderBoard(String leaderboardId,int type) {
	   if(context!=null&&mSignedInAccount!=null) {
		   if(type!=0&&type!=1&&type!=2){
			   type=2;
		   }
		   Games.getLeaderboardsClient(context, mSignedInAccount).loadCurrentPlayerLeaderboardScore(leaderboardId,type,0)
				   .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
					   @Override
					   public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {
						   try {
							   // A failed task makes getResult throw, which the outer catch
							   // absorbs, while the failure listener sends the empty reply; a
							   // result whose get() is null sends nothing at all.
							   if (task.getResult() != null) {
								   LeaderboardScore lbScore = task.getResult().get();
							   if (lbScore != null) {
								   JSONObject jo = new JSONObject();
								   try {
									   jo.put("DisplayRank", lbScore.getDisplayRank());
									   jo.put("DisplayScore", lbScore.getDisplayScore());
									   jo.put("Rank", lbScore.getRank());
									   jo.put("RawScore", lbScore.getRawScore());
									   jo.put("DisplayName", lbScore.getScoreHolderDisplayName());
									   jo.put("IconImageUrl",  lbScore.getScoreHolderIconImageUrl());
									   LogUtils.d("PlayerLeaderboardScore", jo.toString());
									   UnityPlayerBridge.sendMsg("PottingMobile", "PlayerLeaderboardScore", jo.toString());
								   } catch (JSONException e) {
									   e.printStackTrace();
									   // An empty string is the failure reply on every path, so
									   // the receiver cannot tell a JSON error from a missing
									   // result.
									   UnityPlayerBridge.sendMsg("PottingMobile", "PlayerLeaderboardScore", "");
								   }
							   }


							   } else {
								   UnityPlayerBridge.sendMsg("PottingMobile", "PlayerLeaderboardScore", "");
								}
						   } catch (Exception e) {
							   e.printStackTrace();
						   }
					   }
				   }).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				UnityPlayerBridge.sendMsg("PottingMobile", "PlayerLeaderboardScore", "");
				handleException(e, "");

			}
		});

		}
	}
	// Open the popup UI showing leaderboards.
	public void showLeaderBoard() {

		// Code 1001 has no branch in onActivityResult, so whatever the leaderboard screen returns
		// is ignored.
		if (context!=null&&mSignedInAccount!=null){
			Games.getLeaderboardsClient(context, mSignedInAccount)
					.getAllLeaderboardsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							// Show list of leaderboards.
							context.startActivityForResult(intent, 1001);
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							handleException(e, context.getString( R.string.leaderboards_exception));
						}

					});
		}
	}

	/**
	 * Open the popup UI showing the leaderboard with id.
	 *
	 * @param leaderboardId - the leaderboard id to display.
	 * @param type       time span 0, 1 or 2; any other value is treated as 2
	 */
	public void showLeaderBoard(String leaderboardId, int type) {
		if (context != null && mSignedInAccount != null) {
			// Same clamping as loadLeaderBoard: any type outside 0 to 2 is shown as 2.
			if(type!=0&&type!=1&&type!=2){
				type=2;
			}
			Games.getLeaderboardsClient(context, mSignedInAccount)
					.getLeaderboardIntent(leaderboardId, type, 0)
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							context.startActivityForResult(intent, 1001);
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							handleException(e, context.getString(R.string.leaderboards_exception));
						}
					});
		}
	}

	/**
	 *
	 * @param leaderboardId The leaderboard ID.
	 * @param score 提交的分数
	 */
	public void submitLeaderBoardScore(String leaderboardId,long score){
		// The submit task is not observed, so nothing is reported back; with no context or account
		// the score is dropped silently.
		if (context!=null&&mSignedInAccount!=null ){
			Games.getLeaderboardsClient(context, mSignedInAccount)
					.submitScore(leaderboardId,score);
		}
	}





	/**
	 * Only the snapshot client is cleared; mSignedInAccount stays set, so the leaderboard methods
	 * keep working after a disconnect.
	 */
	private void onDisconnected() {
		LogUtils.d(TAG, "onDisconnected()");
				mSnapshotsClient = null;

	}
	/**
	 * Reports success to LoginUtils before mSignedInAccount and mSnapshotsClient are updated at
	 * the end, so code reacting synchronously to the login still sees the previous account.
	 */
	private void onConnected(GoogleSignInAccount googleSignInAccount) {
		LogUtils.d(TAG, "onConnected(): connected to Google APIs");
		if(googleSignInAccount!=null) {
			// Anchors Play Games popups to the current activity's window.
			Games.getGamesClient(context, googleSignInAccount).setViewForPopups(context.getWindow().getDecorView());
			LogUtils.d(TAG,
					googleSignInAccount.getEmail() +googleSignInAccount.getDisplayName()+googleSignInAccount.getId()+googleSignInAccount.getPhotoUrl());

			String playerId = googleSignInAccount.getId();

			JSONObject jo=new JSONObject();
			try {
				jo.put("id", playerId);
				jo.put("name", googleSignInAccount.getDisplayName());
				jo.put("email", googleSignInAccount.getEmail());
				jo.put("picture", googleSignInAccount.getPhotoUrl());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// With no id on the account the player id is looked up asynchronously; LoginUtils is
			// notified exactly once, by the complete listener on success or the failure listener
			// otherwise.
			if (TextUtils.isEmpty(playerId)){
				PlayersClient playersClient=Games.getPlayersClient(context, googleSignInAccount);
				playersClient.getCurrentPlayerId().addOnCompleteListener(new OnCompleteListener<String>() {

					@Override
					public void onComplete(@NonNull Task<String> task) {
						// A failed lookup is reported by the failure listener below.
						if (task.getException() != null) return;
						LogUtils.d(TAG, "playerId--" + task.getResult());
						try {
							// Replaces the empty id already in the JSON with the looked-up player
							// id.
							jo.put("id", task.getResult());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						LoginUtils.getLoginSuccess(jo, 2);
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						LoginUtils.getLoginSuccess(jo, 2);
					}
				});
			}else{
				LoginUtils.getLoginSuccess(jo, 2);
			}


		}else{
			LoginUtils.getLoginError("GoogleGame登录获取用户信息失败",2);
		}
		  // A reference comparison, so the same account object keeps the existing snapshot client;
		  // a null account also passes through here.
		  if (mSignedInAccount != googleSignInAccount) {

        mSignedInAccount = googleSignInAccount;
	      onAccountChanged(googleSignInAccount);
      }
	}


	/**
	 * Every snapshot save and load goes through the client created here for the new account.
	 */
	private void onAccountChanged(GoogleSignInAccount googleSignInAccount) {
		mSnapshotsClient = Games.getSnapshotsClient(context, googleSignInAccount);
	}


	/**
	 * Shows up to five saves with the given title; isNew and isDel are passed through as the
	 * picker's add and delete options, and the choice returns under RC_LIST_SAVED_GAMES.
	 */
	public void showSnapshots(String title,boolean isNew,boolean isDel){
		// 最多显示5个存档
		SnapshotCoordinator.getInstance().getSelectSnapshotIntent(mSnapshotsClient,title, isNew, isDel, 5)
				.addOnCompleteListener(new OnCompleteListener<Intent>() {
					@Override
					public void onComplete(@NonNull Task<Intent> task) {
						if (task.isSuccessful()){
							context.startActivityForResult(task.getResult(),
									RC_LIST_SAVED_GAMES);
						}else {
							handleException(task.getException(), context.getString(R.string.show_snapshots_error));
						}
					}
				});
	}
  /**
   * Defaults to "snapshotTemp"; overwritten by saveGame, loadGame, picker choices and new-game
   * names, and used whenever a snapshot is opened without metadata.
   */
  private String currentSaveName="snapshotTemp";



	/**
	 * The host activity must forward its results here; the branch is chosen by request code alone,
	 * and the response code is only checked in three branches.
	 */
	public void onActivityResult(int request, int response, Intent data) {
		if (request == TIME_OUT) {
			LoginUtils.getLoginError("GoogleGame登录获取用户信息超时",2);
		}else if (request == RC_SIGN_IN) {
				// Cancelling first stops the timer from closing the login screen after the result
				// has already arrived.
				if (loginTimer!=null)loginTimer.cancel();
				Task<GoogleSignInAccount> task =
						GoogleSignIn.getSignedInAccountFromIntent(data);


				try {
					// getResult throws ApiException on any sign-in failure, including a cancelled
					// screen; both branches finish the activity afterwards.
					GoogleSignInAccount account = task.getResult(ApiException.class);
					onConnected(account);
					if (context != null) {
						context.finish();
					}
				} catch (ApiException apiException) {

					String message = apiException.getMessage();
					if (message == null || message.isEmpty()) {
						message = "There was an issue with sign in. Please try again later";
					}
					LogUtils.e(message);
					onDisconnected();

					LoginUtils.getLoginError("GoogleGame登录获取用户信息失败",2);
					if (context != null) {
						context.finish();
					}
				}

		} else if (request == RC_LIST_SAVED_GAMES) {
			// A null intent, such as a dismissed picker, leaves both name and data untouched.
			if (data != null) {
				if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
					// Loading an existing saved game
					SnapshotMetadata metadata = data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
					// The picked save's name becomes current, so later saves without metadata
					// write to it.
					currentSaveName = metadata.getUniqueName();
					loadFromSnapshot(metadata);
				} else if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
					// Gameplay activity with "New game" pushed by the user.
					currentSaveName = "snapshotTemp-" + Long.toString(System.currentTimeMillis());
					// For example millis 12345 gives "snapshotTemp-12345"; the save then writes
					// the last bytes kept in data.
					saveSnapshot(null,this.data);

				}
			}
		} else if (request == RC_SELECT_SNAPSHOT) {
			LogUtils.d(TAG,"Selected a snapshot!");
			// Only an OK response with "snapshotmeta" loads; anything else just logs.
			if (response == Activity.RESULT_OK) {
				// If we got an ok result, process the snapshot returned in the onActivityResult handler

				if ((data != null) && (data.hasExtra("snapshotmeta"))) {
					SnapshotMetadata selectedSnapshot = data.getParcelableExtra("snapshotmeta");

					currentSaveName = selectedSnapshot.getUniqueName();
					LogUtils.d(TAG,"ok - loading " + currentSaveName);
					loadFromSnapshot(selectedSnapshot);
				} else {
					LogUtils.w(TAG,"Expected snapshot metadata but found none.");
				}
			}
		} else if (request == RC_LOAD_SNAPSHOT) {
			// 有关新保存或已解决的冲突的信息随Intent一起返回
			LogUtils.d(TAG,"Loading a snapshot resultCode = " + response);
			// Without a conflictId the snapshot is loaded; with one, the conflict is resolved
			// first, and resolveSnapshotConflict re-enters here with no conflictId to load.
			if ((response == Activity.RESULT_OK) && (data != null) && (data.hasExtra("snapshotmeta"))) {

				String conflictId = data.getStringExtra("conflictId");
				// A missing "retrycount" extra defaults to MAX_SNAPSHOT_RESOLVE_RETRIES (20).
				int retryCount = data.getIntExtra("retrycount", MAX_SNAPSHOT_RESOLVE_RETRIES);
				SnapshotMetadata snapshot = data.getParcelableExtra("snapshotmeta");

				if (conflictId == null) {
					loadFromSnapshot(snapshot);
				} else {

					LogUtils.d(TAG,"resolving " + snapshot);
					resolveSnapshotConflict(request,conflictId, retryCount, snapshot);
				}
			}
		}else if (request == RC_SAVE_SNAPSHOT) {// 有关新保存或已解决的冲突的信息随Intent一起返回

			// Mirrors the load branch but saves the bytes kept in data once the conflict is gone.
			if ((response == Activity.RESULT_OK) && (data != null) && (data.hasExtra("snapshotmeta"))) {

				String conflictId = data.getStringExtra("conflictId");
				int retryCount = data.getIntExtra("retrycount", MAX_SNAPSHOT_RESOLVE_RETRIES);
				SnapshotMetadata snapshot = data.getParcelableExtra("snapshotmeta");

				if (conflictId==null){
					saveSnapshot(snapshot,this.data);
				}else {

					LogUtils.d(TAG,"resolving " + snapshot);
					resolveSnapshotConflict(request,conflictId, retryCount, snapshot);
				}

			}
		}
	}
	/**
	 * Uses the last signed-in account on the device rather than mSnapshotsClient; RC_SAVED_GAMES
	 * has no branch in onActivityResult, so the picker result is ignored.
	 */
	private void showSavedGamesUI() {
		SnapshotsClient snapshotsClient =
				Games.getSnapshotsClient(context,
						GoogleSignIn.getLastSignedInAccount(context));
		int maxNumberOfSavedGamesToShow = 5;

		Task<Intent> intentTask = snapshotsClient.getSelectSnapshotIntent(
				"See My Saves", true, true, maxNumberOfSavedGamesToShow);

		intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				context.startActivityForResult(intent, RC_SAVED_GAMES);
			}
		});
	}

	void saveSnapshot(SnapshotMetadata snapshotMetadata,byte[] bt) {
		// Stored before the sign-in check so picker and conflict paths that re-enter saveSnapshot
		// reuse these bytes.
		this.data=bt;
		// Not signed in: replies Code -2, then logs through handleException, which sees status 0
		// because the exception is not an ApiException.
		if (mSnapshotsClient==null){
			JSONObject jo=new JSONObject();
			try {
				jo.put("Code",-2);
				jo.put("Msg","google game未登录");
				UnityPlayerBridge.sendMsg("PottingMobile",SAVE_GAME,jo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handleException(new NullPointerException(), context.getString(R.string.write_snapshot_error));
			return;
		}
		// Opens by the metadata's name when it has one, otherwise by currentSaveName.
		waitForClosedAndOpen(snapshotMetadata)
				.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
					@Override
					public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
						// A failed open is reported once, by the failure listener below.
						if (task.getException() != null) return;
						// A failed open returns early here and is reported once, by the failure
						// listener further down.
						SnapshotsClient.DataOrConflict<Snapshot> result=null;
						try {
							result = task.getResult();
						} catch (Exception e) {
							e.printStackTrace();
							JSONObject jo=new JSONObject();
							try {
								jo.put("Code",-1);
								jo.put("Msg","存档失败");
								UnityPlayerBridge.sendMsg("PottingMobile",SAVE_GAME,jo.toString());
							} catch (JSONException je) {
								je.printStackTrace();
							}

							handleException(task.getException(),
									context.getString(R.string.write_snapshot_error));
							return;
						}
						// A conflicted open returns null, so the method returns without writing
						// and without sending a save reply.
						Snapshot snapshot = processOpenDataOrConflict(RC_SAVE_SNAPSHOT,
								result,
								0);


						if (snapshot == null) {
							return;
						}

						// Write the new data to the snapshot
						LogUtils.d(TAG,"Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());

						// commitAndClose closes the snapshot, so a later open of the same name can
						// proceed; the outcome replies Code 200 or -1.
						writeSnapshot(snapshot, bt)
								.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
									@Override
									public void onComplete(@NonNull Task<SnapshotMetadata> task) {
										if(task.isSuccessful()){

											LogUtils.i(TAG,"Snapshot saved!");
											JSONObject jo=new JSONObject();
											try {
												jo.put("Code",200);
												jo.put("Msg","存档成功");
												UnityPlayerBridge.sendMsg("PottingMobile",SAVE_GAME,jo.toString());
											} catch (JSONException je) {
												je.printStackTrace();
											}
										}else{
											JSONObject jo=new JSONObject();
											try {
												jo.put("Code",-1);
												jo.put("Msg","存档失败");
												UnityPlayerBridge.sendMsg("PottingMobile",SAVE_GAME,jo.toString());
											} catch (JSONException je) {
												je.printStackTrace();
											}
											handleException(task.getException(),
													context.getString(R.string.write_snapshot_error));
										}

									}
								});
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						JSONObject jo=new JSONObject();
						try {
							jo.put("Code",-1);
							jo.put("Msg","存档失败");
							UnityPlayerBridge.sendMsg("PottingMobile",SAVE_GAME,jo.toString());
						} catch (JSONException je) {
							je.printStackTrace();
						}
						handleException(e, context.getString(R.string.write_snapshot_error));
					}
				});
	}

	Snapshot processOpenDataOrConflict(
			int requestCode,
			SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount) {
		// Calls starting from 0 begin resolution at 1; a conflict that keeps recurring ends the
		// task with an exception once the count reaches 20.
		retryCount++;
		// Only the conflict-free case hands a snapshot back; after a conflict the caller always
		// gets null.
		if (!result.isConflict()) {
			// There was no conflict, so return the result of the source.
			return result.getData();
		} else {
			LogUtils.i(TAG,"Open resulted in a conflict!");
			// There was a conflict.  Try resolving it.
			Task<Snapshot> resolveTask = processSnapshotOpenResult(result, retryCount);

			// The resolved snapshot is discarded and closed here rather than returned;
			// task.getResult throws on a failed resolution, which the catch logs.
			resolveTask.addOnCompleteListener(new OnCompleteListener<Snapshot>() {
				@Override
				public void onComplete(@NonNull Task<Snapshot> task) {
					try {
						if(task!=null&&task.getResult()!=null){
							SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient,task.getResult())
									.addOnFailureListener(new OnFailureListener() {
										@Override
										public void onFailure(@NonNull Exception e) {
											handleException(e, "There was a problem discarding the snapshot!");
											LogUtils.e(TAG,"There was a problem discarding the snapshot!"+e.getMessage());
										}
									});
						}
						} catch (Exception e) {
						e.printStackTrace();
						LogUtils.e(TAG,"The conflict that was being resolved doesn't exist");
						}
					}
			});
		}
		return null;
	}

	private Task<Snapshot> processSnapshotOpenResult(
			SnapshotsClient.DataOrConflict<Snapshot> result, final int retryCount
	) {
		Task<Snapshot> task;
		// A conflict-free result is wrapped in an already-completed task, which ends the
		// recursion.
		if (!result.isConflict()) {
			TaskCompletionSource<Snapshot> source=new TaskCompletionSource<>();
			source.setResult(result.getData());
			return source.getTask();
		}
		SnapshotsClient.SnapshotConflict conflict = result.getConflict();
		Snapshot snapshot = conflict.getSnapshot();
		Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

		// Resolve between conflicts by selecting the newest of the conflicting snapshots.
		Snapshot resolvedSnapshot = snapshot;

		// The newer last-modified time wins, e.g. 1000 against 2000 picks the conflicting
		// snapshot; equal times keep conflict.getSnapshot().
		if (snapshot.getMetadata().getLastModifiedTimestamp() <
				conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
			resolvedSnapshot = conflictSnapshot;
		}
		// Resolves with a client for the last signed-in account on the device; if resolveConflict
		// fails, task.getResult throws and fails the whole chain.
		task = Games.getSnapshotsClient(context,GoogleSignIn.getLastSignedInAccount(context))
				.resolveConflict(conflict.getConflictId(), resolvedSnapshot)
				.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
					@Override
					public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {

						// The count is checked before the new result, so the round at 20 throws
						// even when that result no longer conflicts.
						if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
							// Recursively attempt again
							return processSnapshotOpenResult(task.getResult(), retryCount+1);
						} else {
							// Failed, give up
							String timeoutMessage = "Could not resolve snapshot conflicts";
							throw new Exception(timeoutMessage);
						}
					}
				});


		return task;
	}
	private void selectSnapshotItem(int requestCode,
									ArrayList<Snapshot> metadataBuffer,
									String conflictId, int retryCount) {
		ArrayList<SnapshotMetadata> snapshotMetadataArrayList =
				new ArrayList<SnapshotMetadata>(metadataBuffer.size());

		// Metadata is frozen into copies so the list stays readable after the snapshots are
		// closed.
		for (Snapshot data : metadataBuffer) {
			SnapshotMetadata snapshotMetadata = data.getMetadata();
			//Need to freeze otherwise it references the buffer, and closing the buffer goes kaput.
			SnapshotMetadata snapshotMetadata2 = snapshotMetadata.freeze();
			snapshotMetadataArrayList.add(snapshotMetadata2);
		}

		// The extras carry the conflictId and retry count under the same keys the RC_LOAD_SNAPSHOT
		// and RC_SAVE_SNAPSHOT branches read back.
		Intent listSnapshotsIntent = new Intent(context, SelectSnapshotActivity.class);
		listSnapshotsIntent.putParcelableArrayListExtra("snapshotmetaList", snapshotMetadataArrayList);
		listSnapshotsIntent.putExtra("conflictId", conflictId);
		listSnapshotsIntent.putExtra("retrycount", retryCount);

		LogUtils.d(TAG, "Starting activity to select snapshot");
		context.startActivityForResult(listSnapshotsIntent, requestCode);
	}
	private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot, byte[] data) {
		// The bytes are written before the description change is built, and both are committed
		// together below.
		snapshot.getSnapshotContents().writeBytes(data);
		// The description records the local time of the write in the default toString format.
		String d = Calendar.getInstance().getTime().toString();
		SnapshotMetadataChange change = new SnapshotMetadataChange.Builder()
				.setDescription("Modified data at: " + d)
				.build();

		return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot, change);
	}

	/**
	 * Reopens the snapshot by its metadata and resolves conflictId with the reopened data. If that
	 * comes back clean, it re-enters onActivityResult with Activity.RESULT_OK and no
	 * "conflictId" extra. The RC_LOAD_SNAPSHOT or RC_SAVE_SNAPSHOT branch then loads or saves
	 * again as if the user had picked it.
	 */
	private Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveSnapshotConflict(final int requestCode, final String conflictId, final int retryCount, SnapshotMetadata snapshot) {
		// Starts from the retry count carried by the result intent, so rounds already used are
		// counted.
		LogUtils.i(TAG,"Resolving conflict retry count = " +retryCount + " conflictid = " +conflictId);
		Task<SnapshotsClient.DataOrConflict<Snapshot>> task =
				waitForClosedAndOpen(snapshot)
				.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
					@Override
					public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
							throws Exception {
						// The reopened snapshot's data is what resolves the conflict.
						Snapshot snapshot = task.getResult().getData();
						return SnapshotCoordinator.getInstance().resolveConflict(mSnapshotsClient,conflictId,
								snapshot).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
							@Override
							public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
								// A failed resolution is only logged, so nothing is replied to the
								// game on this path.
								if (!task.isSuccessful()){
									handleException(task.getException(),"There was a problem opening a file for resolving the conflict!");
									return;
								}
								// Only a conflict-free resolution yields a snapshot and re-enters
								// onActivityResult; a new conflict is handled in the background
								// and yields null.
								Snapshot snapshot = processOpenDataOrConflict(requestCode,task.getResult(),retryCount);

								LogUtils.d(TAG,
										"resolved snapshot conflict - snapshot is " + snapshot);
								if (snapshot != null) {

									// The intent has an empty action and exists only to carry the
									// frozen metadata back into onActivityResult.
									Intent i = new Intent("");
									i.putExtra("snapshotmeta", snapshot.getMetadata().freeze());
									onActivityResult(requestCode, Activity.RESULT_OK, i);
								}

							}
						});


					}
				});

		return task;

	}
	void loadFromSnapshot(SnapshotMetadata snapshotMetadata) {
		// Not signed in: replies Code -2 with a message, then logs through handleException.
		if (mSnapshotsClient==null){
			JSONObject jo=new JSONObject();
			try {
				jo.put("Code",-2);
				jo.put("Msg","google game未登录");
				UnityPlayerBridge.sendMsg("PottingMobile",LOAD_GAME,jo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			handleException(new NullPointerException(), context.getString(R.string.write_snapshot_error));
			return;
		}
		waitForClosedAndOpen(snapshotMetadata)
				.addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
					@Override
					public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> snapshotDataOrConflict) {

						// A conflicted open gives null here, so a load after a conflict always
						// replies Code -1.
						Snapshot snapshot = processOpenDataOrConflict(RC_LOAD_SNAPSHOT,snapshotDataOrConflict, 0);		
						// The reply uses the Data field for its text, unlike save replies, which
						// use Msg.
						if (snapshot == null){
							LogUtils.w(TAG,
										"Conflict was not resolved automatically, waiting for user to resolve.");
							JSONObject jo=new JSONObject();
							try{
								jo.put("Code",-1);
								jo.put("Data","拉取存档失败,存档不存在");
								UnityPlayerBridge.sendMsg("PottingMobile",LOAD_GAME,jo.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return;
						}

						try {

							    // Reads the whole snapshot and decodes it with the platform
							    // default charset, matching the encoding in saveGame.
							    byte[] bt=snapshot.getSnapshotContents().readFully();
							    String data = new String(bt);
								JSONObject jo=new JSONObject();
								jo.put("Code",200);
								jo.put("Data",data);
								UnityPlayerBridge.sendMsg("PottingMobile",LOAD_GAME,jo.toString());
								LogUtils.i(TAG,"Snapshot loaded:"+jo.toString());
						} catch (IOException | JSONException e) {
							LogUtils.e(TAG, "Error while reading snapshot contents: " + e.getMessage());
							JSONObject jo=new JSONObject();
							try{
								jo.put("Code",-1);
								jo.put("Data","拉取存档失败");
								UnityPlayerBridge.sendMsg("PottingMobile",LOAD_GAME,jo.toString());
							} catch (JSONException ie) {
								ie.printStackTrace();
							}
						}

						// Discarding after every read attempt, successful or not, closes the
						// snapshot so the next open of that name can proceed.
						SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient,snapshot)
								.addOnFailureListener(new OnFailureListener() {
									@Override
									public void onFailure(@NonNull Exception e) {
										handleException(e, "There was a problem discarding the snapshot!");
										LogUtils.e(TAG,"There was a problem discarding the snapshot!"+e.getMessage());
									}
								});
					}
				}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				LogUtils.e(TAG, "Error while reading snapshot contents: " + e.getMessage());
				JSONObject jo=new JSONObject();
				try{
					jo.put("Code",-1);
					jo.put("Data","拉取存档失败");
					UnityPlayerBridge.sendMsg("PottingMobile",LOAD_GAME,jo.toString());
				} catch (JSONException je) {
					je.printStackTrace();
				}
			}
		});
	}
	/**
	 * Opens by the supplied metadata when it carries a unique name, otherwise by currentSaveName.
	 * Waiting for the same name to close first keeps two opens of one snapshot from overlapping.
	 */
	private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(SnapshotMetadata snapshotMetadata) {
		// Metadata with a null unique name counts as absent, so the name in currentSaveName is
		// used.
		boolean hasMetadata = false;
		String filename = currentSaveName;
		if (snapshotMetadata != null && snapshotMetadata.getUniqueName() != null) {
			hasMetadata = true;
		}

		if (hasMetadata) {
			LogUtils.i(TAG, "Opening snapshot using metadata: " + snapshotMetadata);
		} else {
			LogUtils.i(TAG,"Opening snapshot using currentSaveName: " + currentSaveName);
		}
		if (hasMetadata) {
			filename = snapshotMetadata.getUniqueName();
		}

		// 不允许并发访问相同的快照
		final boolean useMetadata = hasMetadata;

		// The name is captured now, so a later change to currentSaveName does not affect this
		// open.
		String unique=filename;
		// 等待关闭快照，然后使用名称将其重新打开。
		return  SnapshotCoordinator.getInstance().waitForClosed(unique)
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						handleException(e, "There was a problem waiting for the file to close!");
						LogUtils.e(TAG,"There was a problem waiting for the file to close!"+e.getMessage());
					}
				})
				.continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
					@Override
					public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<Result> task) throws Exception {
						// The continuation does not inspect the wait task, so the open runs even
						// when waiting for the close failed.
						Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask =
								useMetadata ? SnapshotCoordinator.getInstance().open(mSnapshotsClient,snapshotMetadata)
										: SnapshotCoordinator.getInstance().open(mSnapshotsClient,unique, true);
						// Failures are logged here but still propagate, so callers' own failure
						// listeners also run.
						return openTask.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								LogUtils.e(TAG,e.getMessage());
								handleException(e, useMetadata ? context.getString( R.string.error_opening_metadata)
										: context.getString(R.string.error_opening_filename));
							}
						});
					}
				});
	}

	private void handleException(Exception exception, String details) {
		// Status stays 0 unless the exception is an ApiException, e.g. the NullPointerException
		// from the not-signed-in paths.
		int status = 0;

		if (exception instanceof ApiException) {
			ApiException apiException = (ApiException) exception;
			status = apiException.getStatusCode();
		}

		// The message is built from a string resource with details, status and exception, so
		// context must be set before any error is handled.
		String message = context.getString(R.string.status_exception_error, details, status, exception);
		LogUtils.e(TAG,message);
		

		// These three status codes also log a specific line; any other status logs only the
		// message above.
		if (status == 26570) {
			LogUtils.i(TAG,"Error: Snapshot not found");
		} else if (status == 26572) {
			LogUtils.i(TAG,"Error: Snapshot contents unavailable");
		} else if (status == 26575) {
			LogUtils.i(TAG,"Error: Snapshot folder unavailable");
		}
	}
}
