// Stand-in for the Adjust attribution SDK (its servers cannot be reached here): only what app.attribution.AdjustTracker calls.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
    public String network;

    @Override
    public String toString() {
        return "adid:" + adid + " network:" + network;
    }
}
