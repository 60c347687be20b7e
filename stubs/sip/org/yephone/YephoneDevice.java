// Stand-in for the Yephone SIP SDK's device API (org.yephone.YephoneDevice, over liblinphone), which
// no registry serves. There is no SIP stack here: the SIP server is the door platform's stand-in
// (DoorServer). A registration succeeds when DoorServer holds the account with that password at
// that proxy; a call from a registered account goes straight to Connected when the number is one
// of that account's doors, else it fails. DTMF digits sent during a call are recorded; every state
// change reaches the listeners on the main thread as the SDK's would.
package org.yephone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.kingold.community.stub.DoorServer;

import org.linphone.core.LinphoneCall;

public class YephoneDevice {

    private static final String TAG = "YephoneDevice";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static volatile boolean initialised;
    private static YephoneManager.YephoneCallStateChangedListener callListener;
    private static YephoneManager.YephoneAccountStateChangedListener accountListener;
    private static DoorServer.User account;
    private static String voiceCode;
    private static int callId;
    private static volatile boolean inCall;
    private static final StringBuilder sentDtmf = new StringBuilder();

    public static boolean isinitSdk() {
        return initialised;
    }

    static void setInitialised(boolean value) {
        initialised = value;
    }

    /**
     * Starts the SDK's service; the SDK is ready from then on.
     */
    public static void initSdk(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
        initialised = true;
    }

    public static void setcallstate(YephoneManager.YephoneCallStateChangedListener listener) {
        callListener = listener;
    }

    public static void setAccountState(YephoneManager.YephoneAccountStateChangedListener listener) {
        accountListener = listener;
    }

    /**
     * @param proxy "host:port" of the SIP proxy
     */
    public static void registerSip(final String sipAccount, String password, String proxy) {
        DoorServer.User user = initialised ? DoorServer.userBySipAccount(String.valueOf(sipAccount)) : null;
        final boolean ok = user != null && user.sipPwd.equals(password)
                && (user.sipProxAddr + ":" + user.sipPort).equals(proxy);
        account = ok ? user : null;
        Log.i(TAG, "register " + sipAccount + "@" + proxy + (ok ? " ok" : " failed"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (accountListener != null) {
                    accountListener.state(ok ? 1 : 0, sipAccount, sipAccount);
                }
            }
        });
    }

    public static void setVoiceCode(String codec) {
        voiceCode = codec;
    }

    /**
     * Calls sipNumber; without a registered account, or to a number that is none of its doors, the
     * call fails (Error, CallReleased).
     */
    public static void creatCallout(final String sipNumber, boolean video) {
        final int cid = ++callId;
        synchronized (sentDtmf) {
            sentDtmf.setLength(0);
        }
        Log.i(TAG, "call " + sipNumber + " codec " + voiceCode + (video ? " video" : ""));
        inCall = account != null && account.doors.contains(sipNumber);
        if (!inCall) {
            post(cid, LinphoneCall.State.Error, LinphoneCall.State.CallReleased);
        } else {
            post(cid, LinphoneCall.State.OutgoingInit, LinphoneCall.State.OutgoingProgress, LinphoneCall.State.Connected,
                    LinphoneCall.State.StreamsRunning);
        }
    }

    public static void sendDtmf(char digit) {
        synchronized (sentDtmf) {
            if (inCall) {
                sentDtmf.append(digit);
            }
        }
    }

    /**
     * The DTMF digits sent in the last call.
     */
    public static String getSentDtmf() {
        synchronized (sentDtmf) {
            return sentDtmf.toString();
        }
    }

    /**
     * Whether a call is connected now.
     */
    public static boolean isInCall() {
        return inCall;
    }

    public static void hangUp() {
        inCall = false;
        post(callId, LinphoneCall.State.CallEnd, LinphoneCall.State.CallReleased);
    }

    /**
     * Releases the SDK: the account is dropped and the SDK must be initialised again.
     */
    public static void onDestroy() {
        account = null;
        inCall = false;
        initialised = false;
    }

    private static void post(final int cid, final LinphoneCall.State... states) {
        final String csid = account == null ? null : account.sipAccount;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LinphoneCall.State state : states) {
                    if (callListener != null) {
                        callListener.state(state, csid, String.valueOf(cid), cid);
                    }
                }
            }
        });
    }
}
