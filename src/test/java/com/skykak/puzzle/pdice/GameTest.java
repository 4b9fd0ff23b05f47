package com.skykak.puzzle.pdice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.PlayStore;
import com.applovin.sdk.AppLovinSdk;

import app.config.GameConfig;
import app.state.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Starts the game as Android does and puts back the static state that a test changes. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    private final Map<Field, Object> config = new HashMap<>();
    protected UnityPlayerActivity activity;
    private long startedAt;

    @Before
    public void resetState() throws Exception {
        for (Field field : GameConfig.class.getFields()) {
            config.put(field, field.get(null));
        }
        AppState.nonOrganic = AppState.attributionReady = AppState.noWithTheWindSent = false;
        PlayStore.clear();
        AppLovinSdk.noFill = false;
        Adjust.attributionNetwork = "Organic";
    }

    @After
    public void restoreConfig() throws Exception {
        for (Map.Entry<Field, Object> entry : config.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    protected UnityPlayerActivity start() {
        startedAt = SystemClock.uptimeMillis();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        return activity;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until millis after the start. */
    protected void idleTo(long millis) {
        idle(startedAt + millis - SystemClock.uptimeMillis());
    }

    /** The messages Unity heard that start with prefix, oldest first. */
    protected static List<String> unity(String prefix) {
        List<String> messages = logged("Unity");
        messages.removeIf(m -> !m.startsWith(prefix));
        return messages;
    }

    /** The messages logged under tag, oldest first. */
    protected static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
