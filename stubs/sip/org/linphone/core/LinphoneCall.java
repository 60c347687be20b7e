// Stand-in for liblinphone's call type (org.linphone.core.LinphoneCall, the old Java API) under the
// Yephone SIP SDK, which no registry serves. Only the call states are used.
package org.linphone.core;

public interface LinphoneCall {

    enum State {
        Idle, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning, CallEnd, Error, CallReleased
    }
}
