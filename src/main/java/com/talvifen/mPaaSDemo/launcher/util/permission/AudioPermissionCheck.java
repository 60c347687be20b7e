/*
 * Decides whether the app can record audio by opening the microphone for a short real read; only
 * if that probe fails does it ask PermissionUtils for the microphone permission group.
 * checkPermission runs hasRecordPermission and reports success at once on 0. Otherwise the
 * rationale dialog, onGranted and onDenied each route an outcome to the OnLoadFinishListener.
 * Failures carry EbeiErrorCode 1, and some failure paths also show DialogHelper's settings dialog.
 */
package com.talvifen.mPaaSDemo.launcher.util.permission;

import android.Manifest;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.talvifen.library.util.TimeUtil;
import com.talvifen.mPaaSDemo.launcher.http.EbeiErrorCode;
import com.talvifen.mPaaSDemo.launcher.view.OnLoadFinishListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Arrays;
import java.util.List;

public class AudioPermissionCheck implements CheckListener {

    /**
     * Set by whichever of onGranted or onDenied runs first; every later one returns at once. The
     * rationale leaves it clear, since its OK asks again and the answer must still come through.
     * It is never reset, so an instance handles one request.
     */
    private boolean isFinished;

    @Override
    public void checkPermission(final OnLoadFinishListener listener) {
        // The probe opens and releases a real recorder, so this check performs a brief recording
        // even when permission is already held.
        int recordStatus = hasRecordPermission();
        boolean isHasPermi = recordStatus == 0;
        if (isHasPermi) {
            if (listener != null) {
                listener.onSuccess(null);
            }
        } else {
            // Only reached when the probe failed, so isHasPermi is false in every callback below.
            PermissionUtils.permission(Manifest.permission_group.MICROPHONE)
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(PermissionUtils utils, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                            if (isFinished) {
                                return;
                            }
                            // Cancel here reports failure through the listener and leaves
                            // isFinished clear. Because a click listener is passed, DialogHelper
                            // does not answer shouldRequest.again(false) itself.
                            DialogHelper.showRationaleDialog(utils, shouldRequest, new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    if (listener != null) {
                                        listener.onFailure(new EbeiErrorCode(1
                                                , "没有权限"));
                                    }
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            });
                        }
                    })
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            if (isFinished) {
                                return;
                            }
                            isFinished = true;
                            // isHasPermi is always false here, so below Android 8.0 the earlier
                            // failed probe, not the grant, decides the result and failure is
                            // reported. From 8.0 on the grant counts as success.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !isHasPermi) {
                                if (listener != null) {
                                    listener.onFailure(new EbeiErrorCode(1
                                            , "没有权限"));
                                }
                                // At -2 the recorder did start, only slowly, so no settings dialog
                                // follows; at -1 the dialog points to RECORD_AUDIO.
                                if (recordStatus != -2) {
                                    List<String> permissionFor8 = Arrays.asList(new String[]{
                                            Manifest.permission.RECORD_AUDIO
                                    });
                                    DialogHelper.showOpenAppSettingDialog(permissionFor8, null);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onSuccess(null);
                                }
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever
                                , List<String> permissionsDenied) {
                            if (isFinished) {
                                return;
                            }
                            isFinished = true;
                            List<String> permissionGroup = Arrays.asList(new String[]{
                                    Manifest.permission_group.MICROPHONE
                            });
                            // Any denial that gets past isFinished, permanent or not, shows the
                            // microphone settings dialog before failure is reported.
                            DialogHelper.showOpenAppSettingDialog(permissionGroup, null);
                            if (listener != null) {
                                listener.onFailure(new EbeiErrorCode(1
                                        , "没有权限"));
                            }
                        }
                    })
                    .request();
        }
    }

    /**
     * 判断当前设备是否有录音权限
     *
     * @return 0 表示有权限，-1 表示无权限，-2 表示启动录音超时但处于录音状态
     */
    public int hasRecordPermission() {
        int sampleRate = 8000;// 录音的采样频率
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;// 录音的编码格式
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;// 录音通道单声道
        // getMinBufferSize gives the smallest buffer the device accepts for this 8000 Hz mono
        // 16-bit format.
        int inputBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                channelConfig, audioEncoding);// 录音缓冲区
        // 640 bytes is 320 16-bit samples, which at 8000 Hz mono is 40 ms of audio read once.
        byte[] data = new byte[640];
        AudioRecord audioRecord = null;

        // An exception from construction or start ends as -1. The catch only releases, since the
        // recorder may never have started.
        try {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT, sampleRate, channelConfig,
                    audioEncoding, inputBufferSize);

            //开始录音
            String startTime = TimeUtil.getCurrentTime();
            audioRecord.startRecording();
            String endTime = TimeUtil.getCurrentTime();
            long diffTime = TimeUtil.calculateDiffTime(startTime, endTime, "millis");
            // A start that blocks over 500 ms is judged without a read: -1 if the recorder is not
            // recording, -2 if it is.
            if (diffTime > 500) {
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                    audioRecord.release();
                    return -1;
                }
                else {
                    audioRecord.stop();
                    audioRecord.release();
                    return -2;
                }
            }
        } catch (Exception e) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            return -1;
        }

		//检测是否可以获取录音结果
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			// Not recording after a quick start is reported as -1.
			audioRecord.stop();
			audioRecord.release();
			return -1;
		} else {
			// read returns the byte count, or 0 or a negative error code when nothing was
			// captured; either of those counts as no permission.
			if (audioRecord.read(data, 0, data.length) <= 0) {
				audioRecord.stop();
				audioRecord.release();
				return -1;
			}
		}
		// Each exit that holds a recorder releases it, so the microphone is not left open.
		audioRecord.stop();
		audioRecord.release();
		return 0;
    }
}
