// Stand-in for the BLE door-lock SDK's listener (com.dranoto.smartlife.sdk.ILopeStateListener), which
// no registry serves.
package com.dranoto.smartlife.sdk;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.frame.model.Lock;

import java.util.List;

public interface ILopeStateListener {

    void onInitFail();

    void onInitSuccess();

    void onScanning();

    void onTagAccessNotify(List<Access> list);

    void onSetLockSetFail();

    void onSetLockSetSuccess();

    void onOpenFailed(int code);

    void onOpenSuccess();

    void onScanDetectedImmediately(Lock lock);

    void onScanDetectedTogether(List<Lock> list);

    void onConnected();

    void onDisconnected();

    void onScanFail(int code);
}
