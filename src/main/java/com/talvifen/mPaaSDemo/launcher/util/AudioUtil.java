/*
 * Records audio to a WAV file in the app's file directory, tracks its volume and length while
 * recording, optionally converts the finished file, and plays the recording back. One lazily
 * created instance holds the recorder, timers, recording path and player, so every call shares
 * that state. startRecordAudio checks permission and then begins recording, getAudioInfo reads the
 * volume and seconds counted meanwhile, and endRecordAudio stops the recorder and hands the result
 * to the listener, converting it first when a format type was given. Results go back as JSON
 * strings whose "type" is 1 for start, 2 for end and 3 for info.
 */
package com.talvifen.mPaaSDemo.launcher.util;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.alibaba.fastjson.JSONObject;
import com.talvifen.library.constant.SPConstants;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.util.permission.AudioPermissionCheck;
import com.talvifen.mPaaSDemo.launcher.util.record.AudioRecorder;
import com.talvifen.mPaaSDemo.launcher.util.record.RecordInfoListener;
import com.talvifen.mPaaSDemo.launcher.util.record.RecordOperateListener;
import com.talvifen.mPaaSDemo.launcher.view.OnLoadFinishListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AudioUtil {

    private static final String TAG = "AudioUtil";

    /**
     * Created on the first getInstance call; later calls return this same object and so the same
     * recording state.
     */
    private static AudioUtil audioUtil;
    private AudioRecorder audioRecorder;
    private Timer recordTimer;
    private Timer recordVTimer;
    /**
     * Seconds counted by recordTimer; reset to 0 on each start and left at its last value after
     * the end, so getAudioInfo still reports it.
     */
    private int recordDuration;
    /**
     * Last volume reported by the recorder's listener, truncated to an int.
     */
    private int recordVolume;
    /**
     * Set only when recording begins and never changed to a converted file's path, so playAudio
     * plays the WAV file.
     */
    private String recordPath;
    private MediaPlayer mediaPlayer;
    /**
     * "1", "2" or "3" selects FLAC, MP3 or AAC in endRecordAudio; null or empty keeps the WAV
     * file.
     */
    private String recordFormateType;
    /**
     * Sample rate as text; when null or empty, 0 is passed to createAudio.
     */
    private String recordRate;

    public static AudioUtil getInstance() {
        if (audioUtil == null) audioUtil = new AudioUtil();
        return audioUtil;
    }

    private AudioUtil() {
    }

    /**
     * 开启录音
     **/
    public void startRecordAudio(final Activity activity, JSONObject options, final OnLoadFinishListener Listener) {
        // Counters restart at zero so getAudioInfo describes only the new recording.
        recordDuration = 0;
        recordVolume = 0;
        // A recording still running is stopped and dropped first; an exception while stopping is
        // only printed, so the new start still goes ahead.
        try {
            if (audioRecorder != null) {
                audioRecorder.stopRecord();
                audioRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The old one-second counter must be cancelled, or two timers would both increase
        // recordDuration.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordVTimer != null) {
            recordVTimer.cancel();
            recordVTimer = null;
        }
        AudioPermissionCheck audioPermissionCheck = new AudioPermissionCheck();
        final JSONObject finalOptions = options;
        // Recording begins only in the success callback; on refusal the listener gets a failure
        // whose message is a JSON string.
        audioPermissionCheck.checkPermission(new OnLoadFinishListener() {
            @Override
            public void onSuccess(Object object) {
                onBeginRecord(activity, finalOptions, Listener);
            }

            @Override
            public void onFailure(EbeiErrorCode error) {
                if (Listener != null) {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("type", "1");
                    // An error code of 0 is reported as resultCode 1, so a failure never carries
                    // the success code 0; the EbeiErrorCode passed on keeps the raw code.
                    resultObject.put("resultCode", error.getErrorCode() == 0 ? 1 : error.getErrorCode());
                    JSONObject dataJSON = new JSONObject();
                    resultObject.put("message", error.getErrorMsg());
                    resultObject.put("data", dataJSON);
                    Log.i(TAG, "startRecordAudio resultObject = " + resultObject);
                    Listener.onFailure(new EbeiErrorCode(error.getErrorCode(), resultObject.toString()));
                }
            }
        });
    }

    private void onBeginRecord(Activity activity, JSONObject options, final OnLoadFinishListener Listener) {
        // These reads come before the try, so a null options throws out of the permission callback
        // instead of reaching the listener.
        recordFormateType = options.getString("recordFormateType");//录音格式类型
        recordRate = options.getString("recordRate");//录音采样率
        // getBoolean can return null, and Boolean.TRUE.equals treats a missing or null flag as
        // false.
        boolean shouldVibarate = Boolean.TRUE.equals(options.getBoolean("shouldVibarate"));
        try {
            if (shouldVibarate) {
                CommonUtil.playVibrator(activity);
            }
            String uuid = CommonUtil.getUUID();
            // A fresh UUID names each file, so recordings never overwrite one another; createAudio
            // is given the same directory and UUID separately.
            recordPath = PublicUtil.getAppFile(activity) + "/" + uuid + ".wav";
            audioRecorder = AudioRecorder.getInstance();
            int rate = 0;
            if (!StringUtil.isStringNullOrEmpty(recordRate)) {
                rate = StringUtil.parseInt(recordRate);
            }
            audioRecorder.createAudio(PublicUtil.getAppFile(activity) + "/", uuid, 0, rate, 0, 0);
            audioRecorder.setRecordInfoListener(new RecordInfoListener() {

                @Override
                public void showVolume(double volume) {
                    // The cast drops the fraction, e.g. 42.7 becomes 42.
                    recordVolume = (int) volume;
                    Log.i(TAG, "startRecordAudio : recordVolume = " + recordVolume);
                }
            });
            audioRecorder.startRecord(null);
            recordTimer = new Timer();
            // The first tick fires at once and then every 1000 ms, so after 2.5 seconds the ticks
            // at 0, 1000 and 2000 ms give recordDuration 3.
            recordTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    recordDuration += 1;
                }
            }, 0, 1000);
        } catch (Exception e) {
            // Any failure during setup reports resultCode "3" in place of success and returns
            // before the success message.
            e.printStackTrace();
            JSONObject resultObject = new JSONObject();
            resultObject.put("type", "1");
            resultObject.put("resultCode", "3");
            JSONObject dataJSON = new JSONObject();
            resultObject.put("message", "发生异常");
            resultObject.put("data", dataJSON);
            if (Listener != null) {
                Listener.onFailure(new EbeiErrorCode(-1, resultObject.toString()));
            }
            Log.i(TAG, "startRecordAudio resultObject = " + resultObject);
            return;
        }
        // Reached only when every setup step finished without an exception.
        JSONObject resultObject = new JSONObject();
        resultObject.put("type", "1");
        resultObject.put("resultCode", "0");
        if (Listener != null) {
            Listener.onSuccess(resultObject.toString());
        }
        Log.i(TAG, "startRecordAudio resultObject = " + resultObject);
    }

    /**
     * 结束录音
     **/
    public void endRecordAudio(final Activity activity, JSONObject data, final OnLoadFinishListener Listener) {
        // The operate listener is set before stopRecord so that the stop result reaches it. With
        // no active recorder, Listener is never called, but the timers below are still cancelled.
        try {
            if (audioRecorder != null) {
                audioRecorder.setRecordOperateListener(new RecordOperateListener() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent();
                        intent.setAction("endRecordAudio");
                        // Starts as the WAV path; replaced by the converted file's path when
                        // conversion succeeds.
                        intent.putExtra("mediapath", recordPath);
                        intent.putExtra("fileType", SPConstants.REQUEST_VOICE);

                        // With a format type set, Listener hears back only through the converter
                        // callbacks, not from this branch directly.
                        if (!StringUtil.isStringNullOrEmpty(recordFormateType)) {
                            File wavFile = new File(recordPath);
                            IConvertCallback callback = new IConvertCallback() {
                                @Override
                                public void onFailure(Exception error) {
                                    error.printStackTrace();
                                    JSONObject resultObject = new JSONObject();
                                    resultObject.put("type", "2");
                                    resultObject.put("resultCode", "1");
                                    JSONObject dataJSON = new JSONObject();
                                    resultObject.put("message", "格式转换错误");
                                    resultObject.put("data", dataJSON);
                                    if (Listener != null) {
                                        Listener.onFailure(new EbeiErrorCode(-1, resultObject.toString()));
                                    }
                                }

                                @Override
                                public void onSuccess(File convertedFile) {
                                    Log.i(TAG, "AndroidAudioConverter onSuccess convertedFile = " + convertedFile.getPath());
                                    intent.putExtra("mediapath", convertedFile.getPath());
                                    if (Listener != null) {
                                        Listener.onSuccess(intent);
                                    }
                                }
                            };
                            // Any value other than "1", "2" or "3" leaves format null, and that
                            // null is passed to setFormat unchanged.
                            AudioFormat format = null;
                            if ("1".equals(recordFormateType)) {
                                format = AudioFormat.FLAC;
                            } else if ("2".equals(recordFormateType)) {
                                format = AudioFormat.MP3;
                            } else if ("3".equals(recordFormateType)) {
                                format = AudioFormat.AAC;
                            }
                            AndroidAudioConverter.with(activity).setFile(wavFile).setFormat(format).setCallback(callback).convert();
                            // Cleared once conversion has started; onBeginRecord reads it from
                            // options again on the next start.
                            recordFormateType = null;
                        } else {
                            if (Listener != null) {
                                Listener.onSuccess(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        JSONObject resultObject = new JSONObject();
                        resultObject.put("type", "2");
                        resultObject.put("resultCode", "1");
                        JSONObject dataJSON = new JSONObject();
                        resultObject.put("message", "录音错误");
                        resultObject.put("data", dataJSON);
                        if (Listener != null) {
                            Listener.onFailure(new EbeiErrorCode(-1, resultObject.toString()));
                        }
                    }
                });
                audioRecorder.stopRecord();
                // Clearing the field makes a second end call do nothing, since the check above
                // then fails.
                audioRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when no recorder existed or stopping threw; recordDuration keeps its final
        // count.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordVTimer != null) {
            recordVTimer.cancel();
            recordVTimer = null;
        }
    }

    /**
     * 获取录音信息
     **/
    public JSONObject getAudioInfo() {
        // Both numbers are sent as strings, e.g. volume 42 after 3 ticks gives
        // {"type":"3","resultCode":"0","data":{"volume":"42","audioTimeLength":"3"}}.
        JSONObject resultObject = new JSONObject();
        resultObject.put("type", "3");
        resultObject.put("resultCode", "0");
        JSONObject dataJSON = new JSONObject();
        dataJSON.put("volume", recordVolume + "");
        dataJSON.put("audioTimeLength", recordDuration + "");
        resultObject.put("data", dataJSON);
        return resultObject;
    }

    /**
     * 播放录音
     **/
    public void playAudio() {
        // Releasing any earlier player first means only one playback runs at a time.
        stopAudio();
        mediaPlayer = new MediaPlayer();
        // prepare is synchronous; if the path cannot be opened, the new player is released and
        // nothing plays.
        try {
            mediaPlayer.setDataSource(recordPath);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.start();
        // When playback ends the player stops and releases itself.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.stop();
                player.release();
            }
        });
    }

    /**
     * 停止播放录音
     **/
    public void stopAudio() {
        // Does nothing when no player exists; errors from stop or release are only printed.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 暂停录音播放
     **/
    public void pauseAudio() {
        // Pauses in place; a later playAudio releases this player and starts again from the
        // beginning.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
