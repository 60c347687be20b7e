/*
 * A lazy singleton holds one SpeechRecognizer and the state of the current session: text, volume,
 * start and end times, and whether it is listening. The public JSAPI calls and the
 * RecognitionListener callbacks share that state. finish is the one place that closes a session
 * and answers the pending end call, so the page gets one answer per end request, whether
 * recognition succeeds or fails.
 */
package com.talvifen.mPaaSDemo.launcher.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.alibaba.fastjson.JSONObject;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.util.permission.AudioPermissionCheck;
import com.talvifen.mPaaSDemo.launcher.view.OnLoadFinishListener;

import java.util.ArrayList;

/**
 * Speech to text for the page (JSAPI speechTranscriber) on the system speech recognizer: "4"
 * initSdk checks that a recognizer exists, "1" start listens (after the microphone permission),
 * "2" end stops and answers when the final text is in, "3" getAudioInfo gives the text so far,
 * the level and the seconds listened. Calls come on the main thread.
 */
public class SpeechAudioUtil {

    private static final String TAG = "SpeechAudioUtil";

    /**
     * Not synchronized; it relies on every call coming on the main thread.
     */
    private static SpeechAudioUtil speechAudioUtil;
    /**
     * Created once by ensureRecognizer and reused by every later session.
     */
    private SpeechRecognizer recognizer;
    private boolean isListening;
    /**
     * The latest recognised text, from partial or final results; reset to "" at each start.
     */
    private String text = "";
    private int volume;
    /**
     * Zero means no session has started yet, and getAudioInfo then reports length 0.
     */
    private long startTime;
    /**
     * Zero while listening; set by finish so the reported length stops growing.
     */
    private long endTime;
    /**
     * The answer owed to endSpeechAudio. It is set only there and cleared by finish.
     */
    private OnLoadFinishListener endListener;

    public static SpeechAudioUtil getInstance() {
        if (speechAudioUtil == null) speechAudioUtil = new SpeechAudioUtil();
        return speechAudioUtil;
    }

    private SpeechAudioUtil() {
    }

    public void initSdk(Activity activity, JSONObject options, OnLoadFinishListener listener) {
        if (ensureRecognizer(activity)) {
            if (listener != null) listener.onSuccess(null);
        } else if (listener != null) {
            listener.onFailure(new EbeiErrorCode(2, "语音识别服务不可用"));
        }
    }

    /**
     * Option "language" (e.g. "zh-CN") picks the language, else the system's.
     */
    public void startSpeechAudio(final Activity activity, final JSONObject options, final OnLoadFinishListener listener) {
        new AudioPermissionCheck().checkPermission(new OnLoadFinishListener() {
            @Override
            public void onSuccess(Object result) {
                if (!ensureRecognizer(activity)) {
                    if (listener != null) listener.onFailure(new EbeiErrorCode(2, "语音识别服务不可用"));
                    return;
                }
                // Starting again mid-session cancels the old one; finish(0) first answers any
                // pending end call with the text so far.
                if (isListening) {
                    recognizer.cancel();
                    finish(0);
                }
                text = "";
                volume = 0;
                endListener = null;
                startTime = System.currentTimeMillis();
                endTime = 0;
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Partial results let getAudioInfo report text while the user is still speaking.
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                String language = options == null ? null : options.getString("language");
                if (!StringUtil.isStringNullOrEmpty(language)) {
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                }
                // Set before startListening, because a recognizer error ends in finish, which
                // clears it.
                isListening = true;
                recognizer.startListening(intent);
                if (listener != null) listener.onSuccess(null);
            }

            @Override
            public void onFailure(EbeiErrorCode error) {
                if (listener != null) listener.onFailure(new EbeiErrorCode(1, "没有权限"));
            }
        });
    }

    /**
     * Stops listening; the listener hears once the final text is in (or the recognizer failed).
     */
    public void endSpeechAudio(Activity activity, JSONObject options, OnLoadFinishListener listener) {
        if (!isListening) {
            if (listener != null) listener.onFailure(new EbeiErrorCode(1, "没有正在进行的语音识别"));
            return;
        }
        endListener = listener;
        // The answer comes later, from onResults or onError through finish.
        recognizer.stopListening();
    }

    public JSONObject getAudioInfo() {
        JSONObject resultObject = new JSONObject();
        resultObject.put("type", "3");
        resultObject.put("resultCode", "0");
        JSONObject dataJSON = new JSONObject();
        dataJSON.put("text", text);
        dataJSON.put("volume", volume + "");
        // While listening, or before any session has ended, the length runs to now. After the end
        // it uses endTime, so startTime 10000 and endTime 14500 give (14500 - 10000) / 1000 = 4
        // seconds, truncated.
        long end = isListening || endTime == 0 ? System.currentTimeMillis() : endTime;
        dataJSON.put("audioTimeLength", (startTime == 0 ? 0 : (end - startTime) / 1000) + "");
        resultObject.put("data", dataJSON);
        return resultObject;
    }

    private boolean ensureRecognizer(Activity activity) {
        if (recognizer != null) {
            return true;
        }
        // Nothing is created here, so recognizer stays null and the next call checks again.
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
            return false;
        }
        // The application context keeps the long-lived recognizer from holding the activity.
        recognizer = SpeechRecognizer.createSpeechRecognizer(activity.getApplicationContext());
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // Truncated to an int, so 6.8 dB reports 6; the value can be negative.
                volume = (int) rmsdB;
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                Log.i(TAG, "recognizer error " + error);
                // No speech heard is an empty text, not a failure.
                boolean noSpeech = error == SpeechRecognizer.ERROR_NO_MATCH
                        || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT;
                // Any other error is reported with the recognizer's own error number as the code.
                finish(noSpeech ? 0 : error);
            }

            @Override
            public void onResults(Bundle results) {
                // The final result overwrites whatever partial text was stored.
                readText(results);
                finish(0);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                readText(partialResults);
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        return true;
    }

    private void readText(Bundle results) {
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the first candidate is taken; missing or empty results keep the previous text.
        if (texts != null && !texts.isEmpty() && texts.get(0) != null) {
            text = texts.get(0);
        }
    }

    private void finish(int error) {
        isListening = false;
        endTime = System.currentTimeMillis();
        // The listener is taken and cleared before it is called, so a second finish, from a later
        // error or a restart, cannot answer it twice.
        OnLoadFinishListener listener = endListener;
        endListener = null;
        if (listener != null) {
            if (error == 0) {
                listener.onSuccess(text);
            } else {
                listener.onFailure(new EbeiErrorCode(error, "语音识别失败"));
            }
        }
    }
}
