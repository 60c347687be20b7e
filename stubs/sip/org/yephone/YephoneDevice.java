// Stand-in for the Yephone SIP SDK's device API (org.yephone.YephoneDevice, over liblinphone), which
// no registry serves. There is no SIP stack here: a registration with an account, password and
// proxy succeeds at once, a call goes straight to Connected, DTMF digits are only recorded, and
// every state change reaches the listeners on the main thread as the SDK's would.
package org.yephone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.linphone.core.LinphoneCall;

public class YephoneDevice {

    private static final String TAG = "YephoneDevice";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static volatile boolean initialised;
    private static YephoneManager.YephoneCallStateChangedListener callListener;
    private static YephoneManager.YephoneAccountStateChangedListener accountListener;
    private static String account;
    private static String voiceCode;
    private static int callId;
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
        final boolean ok = initialised && notEmpty(sipAccount) && notEmpty(password) && notEmpty(proxy);
        account = ok ? sipAccount : null;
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
     * Calls sipNumber; without a registered account the call fails (Error, CallReleased).
     */
    public static void creatCallout(final String sipNumber, boolean video) {
        final int cid = ++callId;
        sentDtmf.setLength(0);
        Log.i(TAG, "call " + sipNumber + " codec " + voiceCode + (video ? " video" : ""));
        if (account == null || !notEmpty(sipNumber)) {
            post(cid, LinphoneCall.State.Error, LinphoneCall.State.CallReleased);
        } else {
            post(cid, LinphoneCall.State.OutgoingInit, LinphoneCall.State.OutgoingProgress, LinphoneCall.State.Connected,
                    LinphoneCall.State.StreamsRunning);
        }
    }

    public static void sendDtmf(char digit) {
        synchronized (sentDtmf) {
            sentDtmf.append(digit);
        }
    }

    /**
     * The DTMF digits sent in the current call.
     */
    public static String getSentDtmf() {
        synchronized (sentDtmf) {
            return sentDtmf.toString();
        }
    }

    public static void hangUp() {
        post(callId, LinphoneCall.State.CallEnd, LinphoneCall.State.CallReleased);
    }

    /**
     * Releases the SDK: the account is dropped and the SDK must be initialised again.
     */
    public static void onDestroy() {
        account = null;
        initialised = false;
    }

    private static void post(final int cid, final LinphoneCall.State... states) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LinphoneCall.State state : states) {
                    if (callListener != null) {
                        callListener.state(state, account, String.valueOf(cid), cid);
                    }
                }
            }
        });
    }

    private static boolean notEmpty(String value) {
        return value != null && value.length() > 0;
    }
}
