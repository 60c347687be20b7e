// Stand-in for the Yephone SIP SDK's listener types (org.yephone.YephoneManager), which no registry
// serves.
package org.yephone;

import org.linphone.core.LinphoneCall;

public class YephoneManager {

    public interface YephoneCallStateChangedListener {
        void state(LinphoneCall.State state, String csid, String callid, int cid);
    }

    /**
     * state 1: registered; 0: registration failed or cleared.
     */
    public interface YephoneAccountStateChangedListener {
        void state(int state, String csid, String authId);
    }
}
