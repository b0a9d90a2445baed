package com.solnevik.advert.bean;

import java.util.List;

/**
 * The ad unit ids, parsed by Gson from initUnityAdSdk's JSON or the remote config value
 * "mopubIds", e.g. {"bannerIds":["b1"],"interstIds":["i1"],"videoIds":["v1","v2"]}.
 */
public class FireBaseConfigAdsBean {

    /**
     * Any list is null when its key is missing from the JSON, since Gson leaves the field unset.
     */
    private List<String> bannerIds;
    private List<String> interstIds;
    private List<String> videoIds;

    public List<String> getBannerIds() {
        return bannerIds;
    }

    public List<String> getInterstIds() {
        return interstIds;
    }

    public List<String> getVideoIds() {
        return videoIds;
    }
}
