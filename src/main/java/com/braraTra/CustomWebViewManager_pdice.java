/*
 * Routes web view commands to dialogs kept by name, running each dialog call on the UI thread of
 * Unity's current activity. initWebView marks a name not ready and posts creation of its dialog.
 * Until that posted step stores the dialog and sets the ready flag, every command for the name is
 * wrapped in a Runnable and queued. The posted step then replays the queue in order, and each
 * replayed call re-enters its public method, which now finds the name ready and forwards to the
 * dialog. All three maps are read and written only while holding this instance's lock.
 */
package com.braraTra;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class CustomWebViewManager_pdice {
    /**
     * Created on first use by getInstance_pdice and shared by every later call.
     */
    private static CustomWebViewManager_pdice instance;
    /**
     * Holds one dialog per name; initWebView's posted step adds or replaces the entry, and
     * closeWebView's posted step removes it.
     */
    private HashMap<String, CustomWebViewDialog_pdice> webViewDialogMap;
    /**
     * A name with no entry counts as not ready; an entry is false from initWebView until its
     * posted step has stored the dialog.
     */
    private HashMap<String, Boolean> webViewInitialized;
    // Calls made before a web view finished initializing, replayed once it is ready
    private HashMap<String, Queue<Runnable>> pendingTasks;

    public CustomWebViewManager_pdice() {
        this.webViewDialogMap = new HashMap<>();
        this.webViewInitialized = new HashMap<>();
        this.pendingTasks = new HashMap<>();
    }

    /**
     * Creates the name's queue on first use; a LinkedList keeps tasks in the order the calls
     * arrived.
     */
    private void enqueueTask_pdice(String name, Runnable task) {
        if (!this.pendingTasks.containsKey(name)) {
            this.pendingTasks.put(name, new LinkedList<>());
        }
        this.pendingTasks.get(name).offer(task);
    }

    /**
     * Drains the queue front to back on the UI thread. Each task calls its public method again,
     * which now sees the name ready, so nothing is queued again; the empty queue stays in the map
     * for a later initWebView.
     */
    private void executePendingTasks_pdice(String name) {
        Queue<Runnable> tasks = this.pendingTasks.get(name);
        if (tasks != null) {
            while (!tasks.isEmpty()) {
                tasks.poll().run();
            }
        }
    }

    /**
     * Lazily creates the single manager; later calls return the same object.
     */
    static CustomWebViewManager_pdice getInstance_pdice() {
        if (instance == null) {
            instance = new CustomWebViewManager_pdice();
        }
        return instance;
    }

    private static Activity getUnityActivity_pdice() {
        return UnityPlayer.currentActivity;
    }

    /**
     * An unknown name reads as false, so commands for a name never passed to initWebView stay
     * queued until initWebView is called with it.
     */
    private boolean isInitialized_pdice(String name) {
        return this.webViewInitialized.containsKey(name) ? this.webViewInitialized.get(name) : false;
    }

    synchronized void addWebViewDialog_pdice(String name, CustomWebViewDialog_pdice dialog) {
        this.webViewDialogMap.put(name, dialog);
    }

    /**
     * Looks up the dialog now, then closes it and drops its map entry on the UI thread. The ready
     * flag stays true, so later commands for the name find no dialog and return without being
     * queued.
     */
    public synchronized void closeWebView_pdice(final String name) {
        if (isInitialized_pdice(name)) {
            final CustomWebViewDialog_pdice dialog = getWebViewDialog_pdice(name);
            if (dialog != null) {
                getUnityActivity_pdice().runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.closeWebView_pdice();
                        CustomWebViewManager_pdice.this.removeWebViewDialog_pdice(name);
                    }
                });
                return;
            }
            return;
        }
        enqueueTask_pdice(name, () -> {
            closeWebView_pdice(name);
        });
    }

    /**
     * Null, empty or unknown names give null, which the callers treat as nothing to do.
     */
    synchronized CustomWebViewDialog_pdice getWebViewDialog_pdice(String name) {
        if (name == null || name.length() == 0 || !this.webViewDialogMap.containsKey(name)) {
            return null;
        }
        return this.webViewDialogMap.get(name);
    }

    public synchronized void hideWebView_pdice(final String name) {
        if (isInitialized_pdice(name)) {
            final CustomWebViewDialog_pdice dialog = getWebViewDialog_pdice(name);
            if (dialog != null) {
                getUnityActivity_pdice().runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.hideWebView_pdice();
                    }
                });
                return;
            }
            return;
        }
        enqueueTask_pdice(name, () -> {
            hideWebView_pdice(name);
        });
    }

    /**
     * Marks the name uninitialized before posting, so calls made while the dialog is being built
     * are queued. Calling this again for an existing name queues calls again until the new dialog
     * replaces the old one in the map, and the old one is closed.
     */
    public synchronized void initWebView_pdice(final String name) {
        this.webViewInitialized.put(name, false);
        getUnityActivity_pdice().runOnUiThread(new Runnable() {
            public void run() {
                // A dialog still open under this name is closed before the new one replaces it.
                CustomWebViewDialog_pdice old = CustomWebViewManager_pdice.this.getWebViewDialog_pdice(name);
                if (old != null) old.closeWebView_pdice();
                CustomWebViewDialog_pdice dialog = new CustomWebViewDialog_pdice(CustomWebViewManager_pdice.getUnityActivity_pdice(), name);
                CustomWebViewManager_pdice.this.addWebViewDialog_pdice(name, dialog);
                // The flag flips only after the dialog is in the map, so replayed tasks find it.
                // Flip and replay hold the lock that the calls hold while they check and queue,
                // so no call from Unity's thread is queued after the replay.
                synchronized (CustomWebViewManager_pdice.this) {
                    CustomWebViewManager_pdice.this.webViewInitialized.put(name, true);
                    CustomWebViewManager_pdice.this.executePendingTasks_pdice(name);
                }
            }
        });
    }

    /**
     * Unlike the other commands, the dialog is looked up when the posted step runs, not at call
     * time. Example: initWebView("a") then loadUrl("a", u) before the UI thread runs; the flag is
     * false, so the call is queued; the init step stores the dialog, sets the flag and replays it,
     * and the replay posts a lookup that finds the new dialog.
     */
    public synchronized void loadUrl_pdice(String name, String url) {
        if (isInitialized_pdice(name)) {
            getUnityActivity_pdice().runOnUiThread(() -> {
                CustomWebViewDialog_pdice dialog = getWebViewDialog_pdice(name);
                if (dialog != null) {
                    dialog.loadUrl_pdice(url);
                }
            });
        } else {
            enqueueTask_pdice(name, () -> {
                loadUrl_pdice(name, url);
            });
        }
    }

    /**
     * Removing a name that is not in the map does nothing.
     */
    synchronized void removeWebViewDialog_pdice(String name) {
        if (this.webViewDialogMap.containsKey(name)) {
            this.webViewDialogMap.remove(name);
        }
    }

    /**
     * The alpha value goes to the dialog unchanged; no range is checked here.
     */
    public synchronized void setAlpha_pdice(final String name, final float alpha) {
        if (isInitialized_pdice(name)) {
            final CustomWebViewDialog_pdice dialog = getWebViewDialog_pdice(name);
            if (dialog != null) {
                getUnityActivity_pdice().runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.setAlpha_pdice(alpha);
                    }
                });
                return;
            }
            return;
        }
        enqueueTask_pdice(name, () -> {
            setAlpha_pdice(name, alpha);
        });
    }

    public synchronized void setScrollTo_pdice(final String name, final int x, final int y) {
        if (isInitialized_pdice(name)) {
            final CustomWebViewDialog_pdice dialog = getWebViewDialog_pdice(name);
            if (dialog != null) {
                getUnityActivity_pdice().runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.setScrollTo_pdice(x, y);
                    }
                });
                return;
            }
            return;
        }
        enqueueTask_pdice(name, () -> {
            setScrollTo_pdice(name, x, y);
        });
    }

    public synchronized void setWebViewPositionAndSize_pdice(String name, final int x, final int y, final int width, final int height) {
        if (isInitialized_pdice(name)) {
            final CustomWebViewDialog_pdice dialog = getWebViewDialog_pdice(name);
            if (dialog != null) {
                getUnityActivity_pdice().runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.setWebViewPositionAndSize_pdice(x, y, width, height);
                    }
                });
                return;
            }
            return;
        }
        enqueueTask_pdice(name, () -> {
            setWebViewPositionAndSize_pdice(name, x, y, width, height);
        });
    }

    public synchronized void showWebView_pdice(final String name) {
        if (isInitialized_pdice(name)) {
            final CustomWebViewDialog_pdice dialog = getWebViewDialog_pdice(name);
            if (dialog != null) {
                getUnityActivity_pdice().runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.showWebView_pdice();
                    }
                });
                return;
            }
            return;
        }
        enqueueTask_pdice(name, () -> {
            showWebView_pdice(name);
        });
    }

    /**
     * Coordinates are forwarded as received; if the name is ready but has no dialog, as after
     * closeWebView, the event is dropped.
     */
    public synchronized void touchEvent_pdice(final String name, final float x, final float y) {
        if (isInitialized_pdice(name)) {
            final CustomWebViewDialog_pdice dialog = getWebViewDialog_pdice(name);
            if (dialog != null) {
                getUnityActivity_pdice().runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.touchEvent_pdice(x, y);
                    }
                });
                return;
            }
            return;
        }
        enqueueTask_pdice(name, () -> {
            touchEvent_pdice(name, x, y);
        });
    }
}
