// Stand-in for AppsFlyer's ad revenue module: keeps the networks and the event listener that the
// game registered. The MoPub wrapper hands each MoPub impression to that listener as an
// AppsFlyerAdEvent (network MOPUB, the impression's JSON as payload, action "impression").
// Nothing leaves the machine.
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import androidx.core.util.Consumer;

import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdRevenueWrapperType;
import com.appsflyer.adrevenue.data.model.AppsFlyerAdEvent;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Impressions reach the game's listener only through ImpressionsEmitter in this process. Nothing
 * is sent to AppsFlyer, as the real module would do.
 */
public class AppsFlyerAdRevenue {
    private static AppsFlyerAdRevenue instance;

    private final List<AppsFlyerAdRevenueWrapperType> networks;
    private final Consumer<AppsFlyerAdEvent> listener;

    private AppsFlyerAdRevenue(Builder builder) {
        networks = builder.networks;
        listener = builder.listener;
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        instance = adRevenue;
        Log.i("AppsFlyer", "adRevenue initialize " + adRevenue.networks);
    }

    public static MoPubWrapper moPubWrapper() {
        return new MoPubWrapper();
    }

    public static class MoPubWrapper {
        public void recordImpressionData() {
            Log.i("AppsFlyer", "adRevenue recordImpressionData " + (instance != null && instance.networks.contains(AppsFlyerAdRevenueWrapperType.MOPUB)));
            ImpressionsEmitter.addListener(new ImpressionListener() {
                @Override
                public void onImpression(String adUnitId, ImpressionData impressionData) {
                    if (instance != null && instance.listener != null && impressionData != null) {
                        instance.listener.accept(new AppsFlyerAdEvent(AppsFlyerAdRevenueWrapperType.MOPUB.name(),
                                impressionData.getJsonRepresentation().toString(), "impression"));
                    }
                }
            });
        }
    }

    public static class Builder {
        private final List<AppsFlyerAdRevenueWrapperType> networks = new ArrayList<>();
        private Consumer<AppsFlyerAdEvent> listener;

        public Builder(Application application) {
        }

        public Builder addNetworks(AppsFlyerAdRevenueWrapperType... types) {
            networks.addAll(Arrays.asList(types));
            return this;
        }

        public Builder adEventListener(Consumer<AppsFlyerAdEvent> listener) {
            this.listener = listener;
            return this;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(this);
        }
    }
}
