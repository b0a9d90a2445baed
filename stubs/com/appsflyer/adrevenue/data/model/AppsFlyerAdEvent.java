// Stand-in for AppsFlyer ad revenue's AppsFlyerAdEvent: one ad impression that earned revenue.
package com.appsflyer.adrevenue.data.model;

public class AppsFlyerAdEvent {
    private final String eventType;
    private final String payload;
    private final String actionName;

    public AppsFlyerAdEvent(String eventType, String payload, String actionName) {
        this.eventType = eventType;
        this.payload = payload;
        this.actionName = actionName;
    }

    public String getAdNetworkEventType() {
        return eventType;
    }

    public String getAdNetworkPayload() {
        return payload;
    }

    public String getAdNetworkActionName() {
        return actionName;
    }
}
