/*
 * Records a voice clip from the microphone into an AMR file and returns its path to the host
 * Activity. onCreateView wires the buttons and starts the permission request; AudioListerner
 * toggles the start button between recording and stopped, the exit button discards a stopped clip
 * or closes the screen, and use sends the clip back. The handlers share recorder, path, isStart
 * (recorder running) and isRecorded (a clip was started), plus the status text, which the exit
 * button reads to tell recording from stopped. The recorder is stopped by the second start press,
 * by finish or by onDestroy, and each of them checks isStart.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvifen.library.constant.SPConstants;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.Log;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.util.permission.DialogHelper;
import com.talvifen.mPaaSDemo.launcher.util.permission.PermissionUtils;
import com.talvifen.mPaaSDemo.launcher.view.OnInitializeListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaRecorderFragment extends Fragment {

    // 录音相关变量
    private MediaRecorder recorder;
    /**
     * File of the current clip, a new UUID-named .amr in the app file directory for each
     * recording; exit and abortAudio delete it and use returns it.
     */
    private String path;
    // 是否正在录音
    private boolean isStart = false;
    // 是否已经录制
    private boolean isRecorded = false;
    // 开始按钮
    private ImageView button_start;
    // 取消按钮
    private ImageView button_exit;
    // 录音状态的标签
    private TextView mStatusText;
    // 录音时间计时器，仅有显示功能
    private Chronometer timer;
    // 使用按钮
    private View use;
    private OnInitializeListener mInitializeListener;
    private Context mContext;
    private boolean isGranted = false;

    /**
     * Requests the microphone group and keeps asking: a plain denial requests again at once, and a
     * permanent denial shows the settings dialog and requests again when it closes; the cancel
     * buttons end this by closing the Activity.
     */
    private void doPermission() {
        PermissionUtils.permission("android.permission-group.MICROPHONE").rationale(new PermissionUtils.OnRationaleListener() {
            @Override
            public void rationale(PermissionUtils permissionUtils, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                DialogHelper.showRationaleDialog(permissionUtils, shouldRequest, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mContext).finish();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
            }
        }).callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                Log.d("onGranted:" + permissionsGranted.toString());
                isGranted = true;
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                Log.d("onDenied:permissionsDeniedForever = " + permissionsDeniedForever.toString() + ", permissionsDenied = " + permissionsDenied);
                // The system no longer shows a prompt for permanently denied permissions, so the
                // settings dialog lists them together with the plainly denied ones.
                if (!permissionsDeniedForever.isEmpty()) {
                    List<String> permissionsDeniedList = new ArrayList<>();
                    permissionsDeniedList.addAll(permissionsDeniedForever);
                    permissionsDeniedList.addAll(permissionsDenied);
                    DialogHelper.showOpenAppSettingDialog(permissionsDeniedList, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Each dismiss of the settings dialog requests again unless its cancel
                            // button was pressed.
                            isGranted = false;
                            if (isCancel) {
                                return;
                            }
                            doPermission();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before finishing so that a dismiss following the click does not
                            // request again.
                            isCancel = true;
                            ((Activity) mContext).finish();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                } else {
                    // A plain denial is followed straight away by a new request.
                    isGranted = false;
                    doPermission();
                }
            }

            // Belongs to this callback object, so each doPermission call starts with it false.
            private boolean isCancel;
        })
                .request();
    }

    private void init(View rootView) {
        // Stored first because every listener below casts it to the host Activity.
        mContext = getActivity();
        if (this.mInitializeListener != null) {
            this.mInitializeListener.onFinished();
        }
        button_start = (ImageView) rootView.findViewById(R.id.start);
        button_exit = (ImageView) rootView.findViewById(R.id.exit);
        timer = (Chronometer) rootView.findViewById(R.id.recodertext);
        mStatusText = (TextView) rootView.findViewById(R.id.textView1);
        button_start.setImageResource(R.drawable.ebei_voice_start_before);
        button_start.setOnClickListener(new AudioListerner());
        mStatusText.setVisibility(View.GONE);
        button_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 录制完成后点击则删除录音文件并重置，否则直接关闭
                if (isRecorded && !mContext.getString(R.string.ebei_recording_doing).equals(mStatusText.getText().toString())) {
                    isRecorded = false;
                    use.setVisibility(View.GONE);
                    button_start.setImageResource(R.drawable.ebei_voice_start_before);
                    button_exit.setImageResource(R.drawable.ebei_camera_exit_selector);
                    mStatusText.setText(R.string.ebei_recording_end);
                    mStatusText.setVisibility(View.GONE);
                    timer.setBase(SystemClock.elapsedRealtime());
                    // The clip is deleted and the screen returns to its initial look, so the next
                    // start press records into a new file.
                    new File(path).delete();
                } else {
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        use = rootView.findViewById(R.id.use);
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Disabled so that no further press can change or delete the clip while the
                // Activity closes.
                button_start.setEnabled(false);
                button_exit.setEnabled(false);
                use.setVisibility(View.GONE);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The clip path goes in the extras under "mediapath" and the type under
                // "fileType".
                bundle.putString("mediapath", path);
                intent.putExtras(bundle);
                intent.putExtra("fileType", SPConstants.REQUEST_VOICE);
                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // use appears only after a recording is stopped; use_count is INVISIBLE, which keeps its
        // space in the layout.
        use.setVisibility(View.GONE);
        rootView.findViewById(R.id.view_use).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.use_count).setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the host first and then stops and releases the recorder if it is running;
     * Activity.finish only schedules the close, so this code still runs.
     */
    public void finish() {
        ((Activity) mContext).finish();
        if (recorder != null && isStart) {
            recorder.stop();
            recorder.release();
            isStart = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.ebei_activity_media_mediarecorder, null);
        init(rootView);
        doPermission();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases a recorder still running when the fragment is destroyed without finish having
        // stopped it.
        if (recorder != null && isStart) {
            recorder.stop();
            recorder.release();
            isStart = false;
        }
    }

    /**
     * This is not a Fragment callback, so the host has to forward key events. Back runs the exit
     * button and then falls through, so Back is consumed together with Home, Call, Star and Sym.
     * Other keys are left unhandled for the window's default (volume etc.); handing them back to
     * the host's onKeyDown would loop, since the host forwards them here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (null != button_exit) {
                    // With a stopped clip, Back deletes it and stays on the screen; otherwise it
                    // closes the screen.
                    button_exit.performClick();
                }
                // 返回键同样被消费
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_SYM:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 录音监听
     */
    class AudioListerner implements View.OnClickListener {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Only button_start uses this listener.
            if (v == button_start) {
                // The first press starts recording and the second stops it. isRecorded is set
                // before prepare(), and a failed start resets it so the next press tries again.
                if (!isRecorded) {
                    // The UI and chronometer switch to recording before the recorder exists, so
                    // abortAudio has to undo them if the start fails.
                    isRecorded = true;
                    mStatusText.setText(R.string.ebei_recording_doing);
                    mStatusText.setVisibility(View.VISIBLE);
                    button_start.setImageResource(R.drawable.ebei_voice_start_doing);
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.start();
                    initializeAudio();
                } else {
                    // isStart guards stop, which MediaRecorder allows only after a successful
                    // start.
                    if (recorder != null && isStart) {
                        if (recorder != null) {
                            recorder.stop();
                            recorder.release();
                            isStart = false;
                        }
                    }
                    // The status text now shows the end string, which the exit listener reads to
                    // treat the clip as finished; the chronometer stops but keeps showing the
                    // length.
                    use.setVisibility(View.VISIBLE);
                    button_exit.setImageResource(R.drawable.ebei_camera_delete_selector);
                    button_start.setImageResource(R.drawable.ebei_voice_start_after);
                    mStatusText.setText(R.string.ebei_recording_end);
                    timer.stop();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * MediaRecorder needs this order: source, then format, then encoder and output file, then
         * prepare and start.
         */
        private void initializeAudio() {
            recorder = new MediaRecorder();
            // 设置音频录入来源
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置音频输出格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // 设置音频编码方式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            String uuid = CommonUtil.getUUID();
            // The .amr extension matches the AMR_NB format set above.
            path = PublicUtil.getAppFile(mContext) + "/" + uuid + ".amr";
            recorder.setOutputFile(path);
            try {
                recorder.prepare();
                recorder.start();
                // isStart becomes true only after start succeeds, and every stop path checks it.
                isStart = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                abortAudio();
            } catch (IOException e) {
                e.printStackTrace();
                abortAudio();
            }
        }

        /**
         * Releases the recorder, deletes any partial file, clears isRecorded and returns the UI to
         * its initial look, so the next press tries a fresh start.
         */
        private void abortAudio() {
            recorder.release();
            recorder = null;
            new File(path).delete();
            isRecorded = false;
            timer.stop();
            timer.setBase(SystemClock.elapsedRealtime());
            mStatusText.setText(R.string.ebei_recording_end);
            mStatusText.setVisibility(View.GONE);
            button_start.setImageResource(R.drawable.ebei_voice_start_before);
        }

    }


    /**
     * Must be set before onCreateView, because init reports onFinished there.
     */
    public void setOnInitializeListener(OnInitializeListener onInitializeListener) {
        this.mInitializeListener = onInitializeListener;
    }

    /**
     * This and the three overrides below call super and then report the event to the auto-track
     * helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(MediaRecorderFragment.this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
