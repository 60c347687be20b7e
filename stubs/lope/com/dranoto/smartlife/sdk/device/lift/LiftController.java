// Stand-in for com.dranoto.smartlife.sdk.device.lift.LiftController of the vendor's Lope smart-lock SDK (not
// obtainable here): the lift controller that BleAdvertiser reports its advertising events to.
package com.dranoto.smartlife.sdk.device.lift;

public class LiftController {
    /** Receives lift events: 2602 advertising started, 2603 advertising unavailable or failed (value = reason). */
    public EventListener eventListener;

    public interface EventListener {
        void onEvent(int code, long value);
    }
}
