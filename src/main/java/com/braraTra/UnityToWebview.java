/*
 * Gives static entry points, one per manager command, each taking a web view name; every one
 * fetches the shared manager and forwards its arguments unchanged, so all queueing and UI-thread
 * handling happens in the manager.
 */
package com.braraTra;

public class UnityToWebview {
    public static void pdiceu3d_closeWebView(String name) {
        CustomWebViewManager_pdice.getInstance_pdice().closeWebView_pdice(name);
    }

    public static void pdiceu3d_hideWebView(String name) {
        CustomWebViewManager_pdice.getInstance_pdice().hideWebView_pdice(name);
    }

    /**
     * A name must go through this call before its other commands reach a dialog; commands sent
     * earlier are queued by the manager and run once the dialog exists.
     */
    public static void pdiceu3d_initWebView(String name) {
        CustomWebViewManager_pdice.getInstance_pdice().initWebView_pdice(name);
    }

    public static void pdiceu3d_loadUrl(String name, String url) {
        CustomWebViewManager_pdice.getInstance_pdice().loadUrl_pdice(name, url);
    }

    public static void pdiceu3d_setAlpha(String name, float alpha) {
        CustomWebViewManager_pdice.getInstance_pdice().setAlpha_pdice(name, alpha);
    }

    public static void pdiceu3d_setScrollTo(String name, int x, int y) {
        CustomWebViewManager_pdice.getInstance_pdice().setScrollTo_pdice(name, x, y);
    }

    public static void pdiceu3d_setWebViewPositionAndSize(String name, int x, int y, int width, int height) {
        CustomWebViewManager_pdice.getInstance_pdice().setWebViewPositionAndSize_pdice(name, x, y, width, height);
    }

    public static void pdiceu3d_showWebView(String name) {
        CustomWebViewManager_pdice.getInstance_pdice().showWebView_pdice(name);
    }

    public static void pdiceu3d_touchEvent(String name, float x, float y) {
        CustomWebViewManager_pdice.getInstance_pdice().touchEvent_pdice(name, x, y);
    }
}
