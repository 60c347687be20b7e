/*
 * Wraps the default Bluetooth adapter's LE advertiser for a LiftController and reports advertising
 * outcomes through that controller's eventListener. On API 21 and later, the constructor fetches
 * the advertiser and a callback that sends event 2602 with 0 on start success, or 2603 with the
 * error code on failure. checkAdvertiseAvailable sends 2603 with 1 when the adapter is missing or
 * off or has no advertiser, and 2603 with 2 when there is no callback.
 */
package com.dranoto.smartlife.sdk.lift;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Build;
import android.util.Log;

import com.dranoto.smartlife.sdk.device.lift.LiftController;

public final class BleAdvertiser {

    public BluetoothAdapter adapter;
    public BluetoothLeAdvertiser advertiser;

    public AdvertiseCallback callback;

    public LiftController reporter;
    /**
     * 800 is also the value setInterval restores for input outside the allowed range.
     */
    public int interval = 800;

    public BleAdvertiser(LiftController r) {
        reporter = r;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Below API 21, or with no adapter, advertiser and callback stay null, so
        // checkAdvertiseAvailable later reports code 1.
        if (Build.VERSION.SDK_INT >= 21 && adapter != null) {
            advertiser = adapter.getBluetoothLeAdvertiser();
            if (Build.VERSION.SDK_INT >= 21) {
                callback = new AdvertiseCallback() {
                    @Override
                    public final void onStartFailure(int errorCode) {
                        Log.d("LiftStrategy", "onStartFailure errorCode=" + errorCode);
                        // reporter and its eventListener must be set before any advertising result
                        // arrives, or this call throws.
                        reporter.eventListener.onEvent(2603, errorCode);
                    }

                    @Override
                    public final void onStartSuccess(AdvertiseSettings settingInEffect) {
                        if (settingInEffect != null) {
                            Log.d("LiftStrategy", "onStartSuccess TxPowerLv=" + settingInEffect.getTxPowerLevel() + " mode=" + settingInEffect.getMode() + " timeout=" + settingInEffect.getTimeout());
                        } else {
                            Log.d("LiftStrategy", "onStartSuccess, settingInEffect is null");
                        }

                        reporter.eventListener.onEvent(2602, 0L);

                    }
                };
            } else
                callback = null;
        }
    }

    public final void setInterval(int interval) {
        // For example, 30 or 6000 end up as 800, while 50 and 5000 are kept as given.
        this.interval = interval;
        // Values outside 50..5000 fall back to the default
        if (interval < 50 || interval > 5000) {
            this.interval = 800;
        }
    }

    public final boolean checkAdvertiseAvailable() {
        if (adapter != null && adapter.isEnabled() && advertiser != null) {
            if (callback != null) {
                return true;
            }
            reporter.eventListener.onEvent(2603, 2);
            return false;
        }
        reporter.eventListener.onEvent(2603, 1);
        return false;
    }

}
