/*
 * Holds the API root and the relative path of each endpoint as string constants.
 */
package com.solnevik.api.config;

/**
 * The game API's address (set by ApiManager.init) and the path of each endpoint.
 */
public class UrlConfig {

    /**
     * Not final, so code can replace the root at run time; it has no trailing slash because every
     * path below starts with one, so a full address is the root followed by a path.
     */
    public static String URL_ROOT = "https://api.example";

    /**
     * Paths are used exactly as written and are case-sensitive; the user endpoints share the /user
     * prefix.
     */
    public static final String UserLogin = "/user/login";
    public static final String UserSync = "/user/sync";
    public static final String UserSyncStream = "/user/syncstream";
    public static final String UserHeartbeat = "/user/heartbeat";
    public static final String UserResumepurchase = "/user/resumepurchase";
    public static final String UserConsume = "/user/consume";
    public static final String UserQueryOrder = "/user/queryorder";
    public static final String UserLeaderboard = "/user/leaderboard";
    public static final String UserUploadScore = "/user/uploadscore";
    public static final String UserGetUserRank = "/user/getuserrank";
    public static final String UserGoogleValidate = "/user/googlevalidate";
    /**
     * The remaining paths sit under their own prefixes, each separate from the /user group.
     */
    public static final String ChannelpayOrder = "/channelpay/order";
    public static final String ChannelpayGetAppVersion = "/channelpay/getappversion";
    public static final String ConfigSync = "/config/sync";
    public static final String DedeemConsume = "/dedeem/consume";
    public static final String RedeemConsume = "/redeem/consume";
    public static final String RedeemUserConsume = "/redeem/userconsume";
    /**
     * A different path from UserGoogleValidate, which lives under /user.
     */
    public static final String GoogleValidate = "/google/validate";
    public static final String GamekeyinfoUpload = "/gamekeyinfo/upload";
    public static final String feedback = "/feedback/submit";
    public static final String getActivitiesWithChannel = "/activities/channel";
    public static final String gameAnoncementsWithChannel = "/anoncements/channel";
}
