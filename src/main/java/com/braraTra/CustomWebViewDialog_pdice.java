package com.braraTra;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * One named web view, in a dialog that floats over the game without dimming it and lets touches
 * outside it through to the game.
 */
public class CustomWebViewDialog_pdice extends Dialog {
    final String name;
    final WebView webView;

    public CustomWebViewDialog_pdice(Activity activity, String name) {
        super(activity);
        this.name = name;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the web view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        setCancelable(false);
    }

    public void loadUrl_pdice(String url) {
        webView.loadUrl(url);
    }

    public void showWebView_pdice() {
        show();
    }

    public void hideWebView_pdice() {
        hide();
    }

    public void closeWebView_pdice() {
        dismiss();
        webView.destroy();
    }

    public void setAlpha_pdice(float alpha) {
        webView.setAlpha(alpha);
    }

    public void setScrollTo_pdice(int x, int y) {
        webView.scrollTo(x, y);
    }

    public void setWebViewPositionAndSize_pdice(int x, int y, int width, int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
    }

    // A tap: a down and an up at x, y.
    public void touchEvent_pdice(float x, float y) {
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0);
        webView.dispatchTouchEvent(down);
        webView.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
