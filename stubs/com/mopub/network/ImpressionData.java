// Stand-in for MoPub's ImpressionData: the ad unit and its format for one ad shown. No revenue
// figures: those come from MoPub's server, which is not part of this.
package com.mopub.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject json = new JSONObject();

    public ImpressionData(String adUnitId, String adUnitFormat) {
        try {
            json.put("adunit_id", adUnitId);
            json.put("adunit_format", adUnitFormat);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject getJsonRepresentation() {
        return json;
    }
}
