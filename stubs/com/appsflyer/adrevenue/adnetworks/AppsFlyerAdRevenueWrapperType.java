// Stand-in for AppsFlyer ad revenue's network names.
package com.appsflyer.adrevenue.adnetworks;

public enum AppsFlyerAdRevenueWrapperType {
    MOPUB
}
