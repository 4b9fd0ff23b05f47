package app.attribution;

import com.adjust.sdk.AdjustAttribution;

public interface AttributionListener {
    void onAttribution(AdjustAttribution attribution);
}
