// Stand-in for the BLE door-lock SDK's entry point (com.dranoto.smartlife.sdk.LopeAPI), which no
// registry serves. There is no Bluetooth radio here: the locks "in range", each with its key, are the
// ones given to setLocksInRange (none by default). A scan reports them after its duration; opening a
// lock in range with its key succeeds, a wrong key or a lock out of range fails; every event reaches
// the listener on the main thread as the SDK's would.
package com.dranoto.smartlife.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dranoto.smartlife.frame.model.Lock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LopeAPI {

    /**
     * onOpenFailed code: the lock is not in range.
     */
    public static final int ERROR_NOT_FOUND = 1;
    /**
     * onOpenFailed code: not the lock's key.
     */
    public static final int ERROR_KEY = 2;

    private static LopeAPI instance;
    private static final Map<Lock, String> locksInRange = new LinkedHashMap<>();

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

    /**
     * The locks in range from now on, in the order a scan reports them, each with its key.
     */
    public static void setLocksInRange(Map<Lock, String> keyOfLock) {
        synchronized (locksInRange) {
            locksInRange.clear();
            locksInRange.putAll(keyOfLock);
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
            seen = new ArrayList<>(locksInRange.keySet());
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

    /**
     * A batch of scan results the radio delivers late, after the scan was stopped or had reported.
     */
    public void reportLateScan(final List<Lock> seen) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onScanDetectedTogether(seen);
            }
        });
    }

    public void openLock(final String mac, final String key, int fwVersion) {
        String lockKey = null;
        boolean inRange = false;
        synchronized (locksInRange) {
            for (Map.Entry<Lock, String> lock : locksInRange.entrySet()) {
                if (lock.getKey().getMac().equals(mac)) {
                    inRange = true;
                    lockKey = lock.getValue();
                }
            }
        }
        final int error = !inRange ? ERROR_NOT_FOUND : (key == null || !key.equals(lockKey) ? ERROR_KEY : 0);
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
