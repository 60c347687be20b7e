// Stand-in for the BLE door-lock SDK's entry point (com.dranoto.smartlife.sdk.LopeAPI), which no
// registry serves. There is no Bluetooth radio here: the locks "in range" are the ones given to
// setLocksInRange (none by default). A scan reports them after its duration, opening a lock in
// range with a key succeeds, anything else fails; every event reaches the listener on the main
// thread as the SDK's would.
package com.dranoto.smartlife.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dranoto.smartlife.frame.model.Lock;

import java.util.ArrayList;
import java.util.List;

public class LopeAPI {

    /**
     * onOpenFailed code: the lock is not in range.
     */
    public static final int ERROR_NOT_FOUND = 1;
    /**
     * onOpenFailed code: no key given.
     */
    public static final int ERROR_KEY = 2;

    private static LopeAPI instance;
    private static final List<Lock> locksInRange = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ILopeStateListener listener;
    private boolean initialised;
    private Runnable pendingScan;

    private LopeAPI() {
    }

    public static synchronized void create(Context context, boolean debug) {
        if (instance == null) {
            instance = new LopeAPI();
        }
    }

    /**
     * @throws IllegalStateException before create
     */
    public static synchronized LopeAPI get() {
        if (instance == null) {
            throw new IllegalStateException("LopeAPI.create must be called first");
        }
        return instance;
    }

    public static void setLocksInRange(List<Lock> locks) {
        synchronized (locksInRange) {
            locksInRange.clear();
            locksInRange.addAll(locks);
        }
    }

    public void setListener(ILopeStateListener listener) {
        this.listener = listener;
    }

    public void init(final String appKey) {
        initialised = appKey != null && appKey.length() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (initialised) {
                    listener.onInitSuccess();
                } else {
                    listener.onInitFail();
                }
            }
        });
    }

    /**
     * Scans for durationMs; with reportEach every lock is also reported on its own as soon as seen.
     */
    public void startScan(int durationMs, final boolean reportEach) {
        stopScan();
        if (!initialised) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onScanFail(-1);
                }
            });
            return;
        }
        final List<Lock> seen;
        synchronized (locksInRange) {
            seen = new ArrayList<>(locksInRange);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onScanning();
                if (reportEach) {
                    for (Lock lock : seen) {
                        listener.onScanDetectedImmediately(lock);
                    }
                }
            }
        });
        pendingScan = new Runnable() {
            @Override
            public void run() {
                pendingScan = null;
                if (listener != null) listener.onScanDetectedTogether(seen);
            }
        };
        handler.postDelayed(pendingScan, durationMs);
    }

    public void stopScan() {
        if (pendingScan != null) {
            handler.removeCallbacks(pendingScan);
            pendingScan = null;
        }
    }

    public void openLock(final String mac, final String key, int fwVersion) {
        boolean inRange = false;
        synchronized (locksInRange) {
            for (Lock lock : locksInRange) {
                inRange |= lock.getMac().equals(mac);
            }
        }
        final int error = !inRange ? ERROR_NOT_FOUND : (key == null || key.length() == 0 ? ERROR_KEY : 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (error == ERROR_NOT_FOUND) {
                    listener.onOpenFailed(error);
                    return;
                }
                listener.onConnected();
                if (error == 0) {
                    listener.onOpenSuccess();
                } else {
                    listener.onOpenFailed(error);
                }
                listener.onDisconnected();
            }
        });
    }
}
