package com.skykak.puzzle.pdice;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import app.ads.AdManager;
import app.ads.AdjustTracker;
import app.ads.ContextHolder;
import app.ads.IapBridge;

/**
 * The game's activity. It shows the Unity player and starts the Java side that Unity calls into.
 */
public class UnityPlayerActivity extends Activity {
    public static UnityPlayerActivity SUPActivity;

    public ContextHolder contextHolder = new ContextHolder();
    public AdjustTracker noAdjustSDK = new AdjustTracker();
    public AdManager adManager = new AdManager();
    public IapBridge iapBridge = new IapBridge();

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SUPActivity = this;
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        contextHolder.init(this, this);
        noAdjustSDK.init(this);
        adManager.attach(this);
        iapBridge.init(this);
    }
}
