// Stand-in for the AppLovin MAX ad SDK (an ad service, not to be had here): only what app.ads.AdManager calls.
package com.applovin.mediation;

/** One loaded ad: its unit id, the network that filled it and what its impression pays in USD. */
public class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    /**
     * A fixed revenue; MAX reports each impression's own estimate.
     */
    public double getRevenue() {
        return 0.0015;
    }
}
