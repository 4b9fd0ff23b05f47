package com.braraTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.WindowManager;

import com.skykak.puzzle.pdice.GameTest;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnityToWebviewTest extends GameTest {
    @Before
    public void startGame() {
        start();
    }

    private static CustomWebViewDialog_pdice dialog(String name) {
        return CustomWebViewManager_pdice.getInstance_pdice().getWebViewDialog_pdice(name);
    }

    @Test
    public void aNamedWebViewLoadsShowsAndHides() {
        UnityToWebview.pdiceu3d_initWebView("news");
        UnityToWebview.pdiceu3d_loadUrl("news", "https://example.test/news");
        assertEquals("https://example.test/news", shadowOf(dialog("news").webView).getLastLoadedUrl());
        assertTrue(dialog("news").webView.getSettings().getJavaScriptEnabled());
        UnityToWebview.pdiceu3d_showWebView("news");
        assertTrue(dialog("news").isShowing());
        UnityToWebview.pdiceu3d_hideWebView("news");
        assertFalse(dialog("news").isShowing());
    }

    @Test
    public void eachCallChangesOnlyItsOwnDialog() {
        UnityToWebview.pdiceu3d_initWebView("left");
        UnityToWebview.pdiceu3d_initWebView("right");
        List<Integer> taps = new ArrayList<>();
        dialog("left").webView.setOnTouchListener((view, event) -> taps.add(event.getAction()) && false);
        dialog("right").webView.setOnTouchListener((view, event) -> taps.add(-1) && false);

        UnityToWebview.pdiceu3d_setAlpha("left", 0.5f);
        UnityToWebview.pdiceu3d_setScrollTo("left", 0, 120);
        UnityToWebview.pdiceu3d_setWebViewPositionAndSize("left", 10, 20, 300, 400);
        UnityToWebview.pdiceu3d_touchEvent("left", 15f, 25f);

        CustomWebViewDialog_pdice left = dialog("left");
        WindowManager.LayoutParams window = left.getWindow().getAttributes();
        assertEquals(0.5f, left.webView.getAlpha(), 0f);
        assertEquals(120, left.webView.getScrollY());
        assertEquals(Arrays.asList(10, 20, 300, 400), Arrays.asList(window.x, window.y, window.width, window.height));
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), taps);
        CustomWebViewDialog_pdice right = dialog("right");
        assertEquals(1f, right.webView.getAlpha(), 0f);
        assertEquals(0, right.webView.getScrollY());
        assertEquals(0, right.getWindow().getAttributes().x);
    }

    @Test
    public void callsBeforeInitRunInOrderOnceItExists() {
        UnityToWebview.pdiceu3d_loadUrl("early", "https://example.test/1");
        UnityToWebview.pdiceu3d_showWebView("early");
        UnityToWebview.pdiceu3d_loadUrl("early", "https://example.test/2");
        UnityToWebview.pdiceu3d_hideWebView("early");
        assertNull(dialog("early"));
        UnityToWebview.pdiceu3d_initWebView("early");
        assertEquals("https://example.test/2", shadowOf(dialog("early").webView).getLastLoadedUrl());
        assertFalse(dialog("early").isShowing());
    }

    @Test
    public void closeRemovesTheDialogAndDropsLaterCalls() {
        UnityToWebview.pdiceu3d_initWebView("popup");
        CustomWebViewDialog_pdice popup = dialog("popup");
        UnityToWebview.pdiceu3d_showWebView("popup");
        UnityToWebview.pdiceu3d_closeWebView("popup");
        assertFalse(popup.isShowing());
        assertNull(dialog("popup"));
        UnityToWebview.pdiceu3d_showWebView("popup");
        UnityToWebview.pdiceu3d_initWebView("popup");
        assertFalse(dialog("popup").isShowing());
    }
}
