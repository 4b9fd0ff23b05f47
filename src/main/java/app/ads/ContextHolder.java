/*
 * Holds the Activity and Context given to init in public fields for other code to read.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

public class ContextHolder {

    public Context context;
    public Activity activity;

    public void init(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void reset() {
    }
}
