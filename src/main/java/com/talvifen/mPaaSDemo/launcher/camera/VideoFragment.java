/*
 * A fragment that runs the legacy Camera API either to record short videos or to take still
 * photos; setIsVideo picks the mode before the view is built. onCreateView wires the controls and
 * asks for camera and microphone permission, and onResume opens the camera into the SurfaceView
 * and starts a timer-driven auto-focus loop. In video mode the start button toggles a
 * MediaRecorder writing an mp4, and "use" hands that path back to the host activity. In photo mode
 * a click asks the handler to focus, the focus callback takes the picture, and the saved JPEG path
 * goes to a preview activity whose result either allows more shots or ends with the photo list.
 * mCamera, mediarecorder, the focus flags and the Timer are shared by UI clicks, handler messages
 * and surface callbacks, and each release path nulls mCamera so initCamera can open it again.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvifen.library.constant.SPConstants;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.util.permission.DialogHelper;
import com.talvifen.mPaaSDemo.launcher.util.permission.PermissionUtils;
import com.talvifen.mPaaSDemo.launcher.view.OnInitializeListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class VideoFragment extends Fragment implements SurfaceHolder.Callback {
    /**
     * Tag used by the orientation listener's log lines.
     */
    private static final String TAG = "VideoActviity";
    
    
    private Context mContext;
    private ImageView start = null;//视频开始
    private View exit = null;//关闭按钮
    private View use = null;//视频发送
    /**
     * Created anew for each recording in startRecorder and released and nulled by stopRecord or
     * surfaceDestroyed, so non-null means a recording may still hold the camera.
     */
    private MediaRecorder mediarecorder = null;
    private SurfaceView surfaceview = null;
    private Camera mCamera = null;
    /**
     * Path of the latest mp4, set by prepareVideoRecorder; the exit and failed-start paths delete
     * it and useListener returns it. Empty until the first recording is prepared.
     */
    private String path = "";
    private Chronometer timer = null;//时间
    /**
     * Read by init to pick the surface size and UI, so setIsVideo must be called before
     * onCreateView.
     */
    private boolean isVideo = true;//视频or相机
    /**
     * Photo paths collected so far; replaced whole by the list the preview activity sends back,
     * and returned as PHOTOS_KEY only when non-empty.
     */
    private ArrayList<String> photos = null;
    /**
     * Defaults that init replaces with stored values; photo mode uses them both as the surface
     * size and as the target size in zoomImg.
     */
    private int IMAGE_WIDTH = 720;
    private int IMAGE_HEIGHT = 480;
    private View recodertext = null;//时间区域
    private View settingLayout = null;//设置区域
    private String[] settingLevels = null;
    private PopupWindow popupWindow = null;
    private OnInitializeListener mInitializeListener;
    /**
     * Preference keys for the stored photo size.
     */
    private final String PICTURE_WIDTH = "PICTURE_WIDTH";
    private final String PICTURE_HEIGHTH = "PICTURE_HEIGHTH";
    public static final String BITMAP_EXTRA = "bitmap extra";
    /**
     * Bundle key under which the saved JPEG path is passed to the preview activity.
     */
    public static final String BITMAP_PATH_EXTRA = "bitmap path extra";
    /**
     * Preference key holding "off" or "torch"; missing means "off".
     */
    private final String FLASH_LIGHT_SETTING = "FLASH_LIGHT_SETTING";
    /**
     * Zero degrees, the upright rotation for the on-screen buttons.
     */
    private static final int ROTATION_ORIGI = 0;
    
    /**
     * 闪光灯设置
     */
    private ImageView ivFlashLightSetting = null;
    /**
     * Used both as a handler message code and as the request code for the preview activity.
     */
    private static final int REQUEST_PREVIEW = 2321;
    /**
     * onResume reopens the camera only while this is true; onActivityResult clears it once the
     * preview is confirmed, so the resume that follows does not reopen a camera the fragment is
     * about to drop.
     */
    boolean shouldInit = true;
    @SuppressLint("NewApi")
    private OrientationEventListener mOrientationEventListener;

    /**
     * Starts true so the first onResume opens the camera; a denial sets it false and onResume then
     * skips the camera until onGranted sets it back.
     */
    private boolean isGranted = true;
    /**
     * 接收消息
     */
    private Handler handler = new Handler() {
        // Two message kinds arrive here: REQUEST_PREVIEW from the picture callback, and
        // REQUEST_AUTO_FOCUS from a photo click or from MyTimerTask.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (REQUEST_PREVIEW == what) {
                Intent intent = new Intent(mContext, QPIPicturePreviewActivity.class);
                Bundle bundle = msg.getData();
                intent.putExtras(bundle);
                // The current photo list goes along so the preview activity can add to it and send
                // the whole list back.
                intent.putExtra("PHOTOS_KEY", photos);
                startActivityForResult(intent, REQUEST_PREVIEW);
            } else if (REQUEST_AUTO_FOCUS == what) {
                if (mCamera == null) {
                    return;
                }
                try {
                    // isFocus blocks a second autoFocus while one is pending; autoFocusCb clears
                    // it when focusing ends.
                    if (!isFocus) {
                        isFocus = true;
                        mCamera.autoFocus(autoFocusCb);
                        // Each focus schedules the next one AUTO_FOCUS_DELAY (3600 ms) later, so
                        // timer and handler form a repeating refocus chain.
                        MyTimerTask mTimerTask = new MyTimerTask();
                        t.schedule(mTimerTask, AUTO_FOCUS_DELAY);
                    }
                } catch (Exception e) {
                    // If focusing throws, the flag is reset and a waiting photo is taken without
                    // focus, so the click is not lost.
                    e.printStackTrace();
                    isFocus = false;
                    if (shouldTakePhoto) {
                        takePhoto();
                        shouldTakePhoto = false;
                    }
                }
            }
        }
    };
    private SurfaceHolder surfaceHolder = null;

    /**
     * Returns the clockwise degrees for setDisplayOrientation from the sensor mounting and the
     * display rotation. Example: back camera mounted at 90 with display at ROTATION_0 gives (90 -
     * 0 + 360) % 360 = 90.
     */
    private int getCameraDisplayOrientation(Activity act, int id, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);

        int rotation = act.getWindowManager().getDefaultDisplay().getRotation();
        int degress = 0;
        switch (rotation) {
        case Surface.ROTATION_0:
            degress = 0;
            break;
        case Surface.ROTATION_90:
            degress = 90;
            break;
        case Surface.ROTATION_180:
            degress = 180;
            break;
        case Surface.ROTATION_270:
            degress = 270;
            break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: mounting 270 and display 90 give (270 + 90) % 360 = 0, then
            // (360 - 0) % 360 = 0.
            result = (info.orientation + degress) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // Adding 360 keeps the value non-negative before the modulo, e.g. mounting 90 and
            // display 270 give (90 - 270 + 360) % 360 = 180.
            result = (info.orientation - degress + 360) % 360;
        }
        return result;
    }

    @SuppressLint("NewApi")
    private void init(View view) {
        SPManager spManager = SPManager.getInstance(mContext);
        // Stored photo size, falling back to 720 x 480.
        IMAGE_WIDTH = spManager.get(PICTURE_WIDTH, 720);
        IMAGE_HEIGHT = spManager.get(PICTURE_HEIGHTH, 480);
        getActivity().getIntent();
        start = (ImageView) view.findViewById(R.id.start);
        start.setImageResource(R.drawable.ebei_vedio_start_selector);
        exit = view.findViewById(R.id.exit);
        use = view.findViewById(R.id.use);
        // "use" stays hidden until a recording has been stopped.
        use.setVisibility(View.GONE);
        view.findViewById(R.id.use_count).setVisibility(View.GONE);
        view.findViewById(R.id.view_use).setVisibility(View.VISIBLE);
        timer = (Chronometer) view.findViewById(R.id.recodertext);
        start.setOnClickListener(recordVideoListener);
        exit.setOnClickListener(exitRecordListener);
        use.setOnClickListener(useListener);
        surfaceview = (SurfaceView) view.findViewById(R.id.surfaceview);
        surfaceHolder = surfaceview.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers were required for camera preview surfaces on old API levels; newer ones
        // ignore the setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        recodertext = view.findViewById(R.id.recodertext);
        settingLayout = view.findViewById(R.id.ivSetting);
        settingLayout.setVisibility(View.GONE);
        if (this.isVideo) {
            // Fixed at 320 x 240 to match the recorder's video size in prepareVideoRecorder.
            surfaceHolder.setFixedSize(320, 240);
            int screenWidth = ViewUtil.getScreenSize(getActivity()).widthPixels;
            int screenHeight = ViewUtil.getScreenSize(getActivity()).heightPixels;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceview.getLayoutParams();
            // Sizes the view to a 3:4 portrait box that fits the screen. Example 1080 x 1920:
            // 345600 is not above 460800, so width 1080 and height 1080 * 320 / 240 = 1440. A
            // wider screen, 1080 x 1350, takes the first branch: width 1350 * 240 / 320 = 1012,
            // height 1350.
            if (320 * screenWidth > 240 * screenHeight) {
                layoutParams.width = (screenHeight * 240) / 320;
                layoutParams.height = screenHeight;
            } else {
                layoutParams.width = screenWidth;
                layoutParams.height = (screenWidth * 320) / 240;
            }
            surfaceview.setLayoutParams(layoutParams);
        } else {
            // Photo mode uses the stored picture size for the surface and has no recording timer.
            surfaceHolder.setFixedSize(IMAGE_WIDTH, IMAGE_HEIGHT);
            recodertext.setVisibility(View.GONE);
        }
        settingLevels = getResources().getStringArray(R.array.ebei_camera_setting_levels);
        ivFlashLightSetting = (ImageView) view.findViewById(R.id.ivFlashSetting);
        ivFlashLightSetting.setOnClickListener(new View.OnClickListener() {
            
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Toggles the flash; the analytics helper call only records the click.
                onFlashSettingLayoutClicked(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Buttons start upright; the orientation listener turns them afterwards.
        PublicUtil.setRotation(start, ROTATION_ORIGI);
        PublicUtil.setRotation(ivFlashLightSetting, ROTATION_ORIGI);
        PublicUtil.setRotation(use, ROTATION_ORIGI);
    }

    /**
     * 申请相机和麦克风权限
     */
    private void doPermission() {
        // Asks for the camera and microphone permission groups; the chain's callbacks may call
        // doPermission again, so the request repeats until granted or the activity closes.
        PermissionUtils.permission("android.permission-group.CAMERA", "android.permission-group.MICROPHONE")
                .rationale(
                        new PermissionUtils.OnRationaleListener() {
                            @Override
                            public void rationale(PermissionUtils utils, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                // The button passed here closes the host activity, so refusing the
                                // rationale exits the screen.
                                DialogHelper.showRationaleDialog(utils, shouldRequest, new DialogInterface.OnClickListener() {

                                    @SensorsDataInstrumented
                                    @Override
                                    public void onClick(DialogInterface dia, int which) {
                                        ((Activity)mContext).finish();
                                        SensorsDataAutoTrackHelper.trackDialog(dia, which);
                                    }
                                });
                            }
                        }).callback(new PermissionUtils.FullCallback() {
                                    // Set when the user picks the settings dialog's finishing
                                    // button, so the dismiss listener that fires next does not ask
                                    // again.
                                    private boolean isCancel;
                                    @Override
                                    public void onGranted(List<String> permissionsGranted) {
                                        Log.d("onGranted:" + permissionsGranted.toString());
                                        isGranted = true;
                                        // Opening waits on permission, so once granted onResume is
                                        // run directly to take the camera-opening path while no
                                        // camera is open yet.
                                        if (mCamera == null) {
                                            onResume();
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> permissionsDeniedForever,
                                                         List<String> permissionsDenied) {
                                        Log.d("onDenied:permissionsDeniedForever = "
                                                + permissionsDeniedForever.toString()
                                                + ", permissionsDenied = " + permissionsDenied);
                                        // Any permanent denial sends the user to app settings with
                                        // every permission still missing; a plain denial skips to
                                        // the immediate re-request below.
                                        if (!permissionsDeniedForever.isEmpty()) {
                                            List<String> permissionsNeeded = new ArrayList<>();
                                            permissionsNeeded.addAll(permissionsDeniedForever);
                                            permissionsNeeded.addAll(permissionsDenied);

                                            DialogHelper.showOpenAppSettingDialog(permissionsNeeded, new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            // Dismissing the settings dialog marks the
                                                            // permission as missing and asks again, unless the
                                                            // activity is already closing.
                                                            isGranted = false;
                                                            if (isCancel) {
                                                                return;
                                                            }
                                                            doPermission();
                                                        }
                                                    }
                                                    , new DialogInterface.OnClickListener() {

                                                        @SensorsDataInstrumented
                                                        @Override
                                                        public void onClick(DialogInterface dia, int which) {
                                                            isCancel = true;
                                                            ((Activity)mContext).finish();
                                                            SensorsDataAutoTrackHelper.trackDialog(dia, which);
                                                        }
                                                    });

                                            return;
                                        }
                                        isGranted = false;
                                        doPermission();

                                    }
                                }
                        ).request();
    }

    /**
     * Opens only when no camera is held. Order matters: the field is set first so
     * applyFlashSetting can use it, then orientation and preview surface are set before the
     * preview starts. Any failure releases whatever was opened and leaves mCamera null.
     */
    private void initCamera() {
        if (mCamera == null) {
            try {
                // Camera.open takes a camera id; the back-facing constant is passed as that id.
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                setCamera(mCamera);
                applyFlashSetting();
                mCamera.setDisplayOrientation(getCameraDisplayOrientation(getActivity(),
                        Camera.CameraInfo.CAMERA_FACING_BACK, mCamera));
                mCamera.setPreviewDisplay(surfaceHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                recycle();
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores a stored "torch" setting on a newly opened camera; "off" needs nothing because it
     * is the default. Failures from devices without flash are only logged.
     */
    private void applyFlashSetting() {
        String levelKey = SPManager.getInstance(mContext).get(FLASH_LIGHT_SETTING, "off");
        if (!"torch".equals(levelKey)) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(levelKey);
            mCamera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In video mode the button toggles recording; in photo mode each click goes to the
     * focus-then-capture path in startRecorder.
     */
    private View.OnClickListener recordVideoListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (isVideo) {
                if (!isVideoRecording) {
                    isVideoRecording = true;
                    recodertext.setVisibility(View.VISIBLE);
                    use.setVisibility(View.GONE);
                    startRecorder(v);
                } else {
                    // After a recording ends the button stays disabled, leaving only "use" or
                    // exit; stopRecord has also released the camera.
                    start.setEnabled(false);
                    stopRecord();
                    isVideoRecording = false;
                    use.setVisibility(View.VISIBLE);
                }
            } else {
                startRecorder(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * True from the click that starts a recording until it is stopped, fails to start, or is
     * discarded through exit.
     */
    boolean isVideoRecording = false;

    // 结束视频
    private View.OnClickListener stopRecordListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            stopRecord();
            start.setVisibility(View.GONE);
            use.setVisibility(View.VISIBLE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    // 退出录屏
    private View.OnClickListener exitRecordListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (isVideoRecording) {
                start.setEnabled(true);
                stopRecord();
                File file = new File(path);
                // The file may not exist if the recorder never wrote anything.
                if (file.exists()) {
                    file.delete();
                }
                // stopRecord released the camera, so it is reopened to show the preview again.
                initCamera();
                isVideoRecording = false;
                recodertext.setVisibility(View.GONE);
                use.setVisibility(View.GONE);
            } else {
                exit.setVisibility(View.VISIBLE);
                use.setVisibility(View.GONE);
                // RESULT_OK is set only when photos exist; otherwise the activity finishes with
                // its default RESULT_CANCELED.
                if (photos != null && photos.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("fileType", SPConstants.REQUEST_VIDEO);
                    intent.putExtra("PHOTOS_KEY", photos);
                    ((Activity)mContext).setResult(Activity.RESULT_OK, intent);
                }
                ((Activity)mContext).finish();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    // 视频返回
    private View.OnClickListener backListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            stopRecord();
            File file = new File(path);
            file.delete();
            initCamera();
            start.setVisibility(View.VISIBLE);
            exit.setVisibility(View.VISIBLE);
            use.setVisibility(View.GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void onBackPressed() {
        ((Activity)mContext).onBackPressed();

        if (photos != null && photos.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("fileType", SPConstants.REQUEST_VIDEO);
            intent.putExtra("PHOTOS_KEY", photos);
            ((Activity)mContext).setResult(Activity.RESULT_OK, intent);
        }
        ((Activity)mContext).finish();
    };

    // 视频准备
    private boolean prepareVideoRecorder() {
        try {
            mCamera.unlock();
        } catch (Exception e) {
        }
        // A fresh UUID name per recording, so each clip gets its own file.
        path = PublicUtil.getAppFile(mContext) + "/" + CommonUtil.getUUID() + ".mp4";
        mediarecorder.setCamera(mCamera);
        // Tags the file to play rotated 90 degrees, matching the portrait preview.
        mediarecorder.setOrientationHint(90);
        // Set source
        mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediarecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        // Set format
        mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // Set encode type
        mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Must agree with the 320 x 240 surface size set in init.
        mediarecorder.setVideoSize(320, 240);
        mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());
        mediarecorder.setOutputFile(path);
        try {
            mediarecorder.prepare();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stops and releases the camera; does nothing when none is held, so it can be called freely.
     */
    private void recycle() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Selects video (true) or photo (false); has effect only before onCreateView runs init.
     */
    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        start.setClickable(true);
        start.setOnClickListener(recordVideoListener);
        if (REQUEST_PREVIEW == requestCode) {
            boolean isTakeMore = false;
            if (QPIPicturePreviewActivity.RESULT_NEXT == resultCode) {
                isTakeMore = true;
            } else if (QPIPicturePreviewActivity.RESULT_RECAPURE == resultCode) {
                return;
            }
            ArrayList<String>previews = (ArrayList<String>) data.getSerializableExtra("PHOTOS_KEY");
            this.photos = previews;

            if (isTakeMore) {
                return;
            }
            // This result arrives before onResume, so clearing shouldInit keeps onResume from
            // reopening the camera just before finish.
            shouldInit = false;
            if (photos != null && photos.size() > 0) {
                Intent intent  =  new Intent();
                intent.putExtra("fileType", SPConstants.REQUEST_VIDEO);
                intent.putExtra("PHOTOS_KEY", photos);
                ((Activity)mContext).setResult(Activity.RESULT_OK, intent);
            }
            // Releases the recorder, if any, and the camera before the activity finishes.
            stopRecord();
            ((Activity)mContext).finish();
        }

    };

    /**
     * Returns the latest mp4 path under "mediapath" with the video file type, then closes the
     * activity.
     */
    private View.OnClickListener useListener = new View.OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("mediapath", path);
            intent.putExtras(bundle);
            intent.putExtra("fileType", SPConstants.REQUEST_VIDEO);
            ((Activity)mContext).setResult(Activity.RESULT_OK, intent);
            exit.setVisibility(View.VISIBLE);
            use.setVisibility(View.GONE);
            ((Activity)mContext).finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Video mode: resets the chronometer to zero, builds a new recorder and starts it; on any
     * failure releases everything, deletes the partial file, reopens the preview and shows an
     * error toast. Photo mode: only when PublicUtil.shouldCommit accepts the click, it blocks
     * further clicks and asks the handler to focus, and the focus callback then takes the picture.
     */
    private void startRecorder(View view) {
        if (isVideo) {
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();
            try {
                mediarecorder = new MediaRecorder();
                if (!prepareVideoRecorder()) {
                    // A failed prepare is turned into an exception so both failure kinds share the
                    // cleanup below.
                    throw new IllegalStateException("prepare failed");
                }
                mediarecorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                stopRecord();
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                initCamera();
                isVideoRecording = false;
                recodertext.setVisibility(View.GONE);
                Toast.makeText(mContext,R.string.ebei_camera_error_happen, Toast.LENGTH_LONG).show();
            }
        } else {
            if (PublicUtil.shouldCommit(view)) {
                start.setClickable(false);
                // The listener stays removed until the picture callback's failure path or
                // onActivityResult restores it.
                start.setOnClickListener(null);//防止连续双击
                // Consumed by autoFocusCb or by the handler's failure path, whichever runs first.
                shouldTakePhoto = true;
                Message autoFocusMsg = null;
                autoFocusMsg = handler.obtainMessage(REQUEST_AUTO_FOCUS);

                handler.sendMessage(autoFocusMsg);
            }
        }
    }

    /**
     * Waits one second on the calling thread, then stops and frees the recorder, releases the
     * camera and stops the chronometer. Every caller that wants a preview again must call
     * initCamera afterwards.
     */
    private void stopRecord() {
        if (mediarecorder != null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mediarecorder != null) {
                // The error listener is cleared before stop; stop throws when nothing was
                // recorded, and that exception is ignored so reset and release still run.
                mediarecorder.setOnErrorListener(null);
                try {
                    mediarecorder.stop();
                } catch (Exception e) {
                }
                mediarecorder.reset();
                mediarecorder.release();
                mediarecorder = null;
            }
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (timer !=  null) {
            timer.stop();
        }
    }

    /**
     * Empty shutter and raw callbacks; only the JPEG callback below does work.
     */
    private Camera.ShutterCallback shuttercallback = new Camera.ShutterCallback() {
        public void onShutter() {

        }
    };
    private Camera.PictureCallback rawcallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };
    /**
     * Decodes the JPEG, scales it to IMAGE_WIDTH x IMAGE_HEIGHT, redraws it into an ARGB_8888
     * bitmap with dithering and filtering, and writes it as quality-80 JPEG under a UUID name. It
     * then restarts the camera and posts the path to the handler, which opens the preview
     * activity.
     */
    private Camera.PictureCallback picturecallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap resizedBitmap = zoomImg(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT);
            // createBitmap may return its source unchanged, so the source is freed only when a new
            // bitmap came back.
            if (resizedBitmap != bitmap) {
                bitmap.recycle();
            }
            // 将缩放后的图片重绘到新位图上
            int width = resizedBitmap.getWidth();
            int height = resizedBitmap.getHeight();
            Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap2);
            Rect rect = new Rect(0, 0, width, height);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(resizedBitmap, rect, rect, paint);
            canvas.save();
            canvas.restore();
            if (bitmap2 != resizedBitmap) {
                resizedBitmap.recycle();
                resizedBitmap = bitmap2;
            }
            String filePath = PublicUtil.getAppFile(mContext) + "/" + CommonUtil.getUUID() + ".jpg";
            File file = new File(filePath);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, bos);
                } finally {
                    bos.close();
                }
                // A preview stops after takePicture, so the camera is released and opened again to
                // resume it.
                stopRecord();
                initCamera();
                // 完成后重新初始化摄像头
                if (file.exists()) {
                    // The handler opens the preview activity with this path plus the current photo
                    // list.
                    Message message = handler.obtainMessage(REQUEST_PREVIEW);
                    Bundle bundle = new Bundle();
                    bundle.putString(BITMAP_PATH_EXTRA,filePath);
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    Toast.makeText(mContext,R.string.ebei_camera_error_happen, Toast.LENGTH_LONG).show();
                    // No preview activity will run, so the click listener is restored here.
                    start.setOnClickListener(recordVideoListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopRecord();
                initCamera();
                start.setOnClickListener(recordVideoListener);
            }
            // Runs even when saving failed. The click listener is restored above on failure,
            // otherwise in onActivityResult.
            start.setEnabled(true);
            start.setClickable(true);
        }

    };

    /**
     * True while an autoFocus call is pending; set by the handler and cleared by autoFocusCb or
     * the handler's catch.
     */
    private boolean isFocus = false;
    /**
     * Set by a photo click; tells the next focus completion to take the picture.
     */
    private boolean shouldTakePhoto = false;
    /**
     * Message code for an auto-focus request.
     */
    private static final int REQUEST_AUTO_FOCUS = 2322;
    /**
     * Created in onResume and cancelled and nulled in onStop, ending the refocus chain.
     */
    private Timer t = null;
    /**
     * Milliseconds between focus attempts.
     */
    private static final int AUTO_FOCUS_DELAY = 3600;

    /**
     * 定时器
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            Message autoFocusMsg = handler.obtainMessage(REQUEST_AUTO_FOCUS);
            handler.sendMessage(autoFocusMsg);
        }
    }

    /**
     * Disables the button until the picture callback enables it again; does nothing when no camera
     * is open.
     */
    private void takePhoto() {
        if (mCamera != null) {
            start.setEnabled(false);
            start.setClickable(false);
            mCamera.takePicture(shuttercallback, rawcallback, picturecallback);
        }
    }

    /**
     * The success flag is not checked, so a waiting photo is taken whether or not focus locked.
     * Clearing isFocus last lets the next timer message focus again.
     */
    private Camera.AutoFocusCallback autoFocusCb = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            if (mCamera != null) {
                mCamera.setOneShotPreviewCallback(null);
            }
            if (shouldTakePhoto) {
                takePhoto();
                shouldTakePhoto = false;
            }
            isFocus = false;
        }
    };

    /**
     * A view that draws an unfilled rectangle outline in one color at the given offset and size.
     */
    class DrawCaptureRect extends View {
        private int mleft, mtop, mwidth, mheight;
        private int mcolorfill;

        public DrawCaptureRect(Context context, int left, int top, int w, int h, int color) {
            super(context);
            mcolorfill = color;
            mleft = left;
            mtop = top;
            mwidth = w;
            mheight = h;
        }

        protected void onDraw(Canvas canvas) {
            Paint p = new Paint();
            p.setColor(mcolorfill);
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(1);
            // Four one-pixel lines: top, right, left and bottom edges.
            canvas.drawLine(mleft, mtop, mleft + mwidth, mtop, p);
            canvas.drawLine(mleft + mwidth, mtop, mleft + mwidth, mtop + mheight, p);
            canvas.drawLine(mleft, mtop, mleft, mtop + mheight, p);
            canvas.drawLine(mleft, mtop + mheight, mleft + mwidth, mtop + mheight, p);
            super.onDraw(canvas);
        }

    }

    /**
     * Scales width and height by separate factors, so the aspect ratio may change. Example: 4000 x
     * 3000 to 720 x 480 uses 0.18 across and 0.16 down, giving 720 x 480. The final true turns on
     * bilinear filtering.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newBm;
    }

    /**
     * JPEG quality on the 0 to 100 scale.
     */
    private static final int IMAGE_QUALITY = 80;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is set first because init, the flash layout and the permission chain all use
        // it.
        mContext = getActivity();
        View view  = inflater.inflate(R.layout.ebei_activity_media_video, null);
        init(view);
        // Must follow init, which finds ivFlashLightSetting.
        setupFlashSettingLayout();
        mOrientationEventListener = new MyOrientationEventListener(mContext);
        mOrientationEventListener.enable();
        doPermission();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener holds a sensor registration, so it is turned off with the fragment.
        if (null != mOrientationEventListener) {
            mOrientationEventListener.disable();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // Without permission the camera is skipped; onGranted calls onResume again once access is
        // given.
        if (!isGranted) {
            SensorsDataAutoTrackHelper.trackFragmentResume(this);
            return;
        }
        if (shouldInit) {
            // recycle always leaves mCamera null, so each such resume opens a fresh camera and
            // notifies the listener whether or not opening succeeded.
            recycle();
            if (mCamera == null) {
                initCamera();
                if (null != mInitializeListener) {
                    mInitializeListener.onFinished();
                }
            }
            // Starts the refocus chain; the Timer is created again after onStop has cancelled it.
            MyTimerTask mTimerTask = new MyTimerTask();
            if (t == null) {
                t = new Timer();
            }
            t.schedule(mTimerTask, AUTO_FOCUS_DELAY); // 延时后触发自动对焦
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    /**
     * Orientation state: mScreenProtrait is the orientation last applied to the buttons, and
     * mLastRotation the sensor degrees at that change.
     */
    private boolean mCurrentOrient = false;
    private boolean mScreenProtrait = true; // mScreenProtrait = false,screen is landscape.
    private int mLastRotation;
    private static final int ROTATION_90 = 90;
    private static final int ROTATION_270 = 270;

    @SuppressLint("NewApi")
    class MyOrientationEventListener extends OrientationEventListener {
        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int rotation) {
            System.out.println("rotation =====>" + rotation);
            if (((rotation >= 0) && (rotation <= 45)) || (rotation >= 315) ||
                    ((rotation >= 135) && (rotation <= 225))) {
                mCurrentOrient = true; //portrait
                if (mCurrentOrient != mScreenProtrait) {
                    mScreenProtrait = mCurrentOrient;
                    Log.i(TAG, "竖屏");
                    PublicUtil.setRotation(start, ROTATION_ORIGI);
                    PublicUtil.setRotation(ivFlashLightSetting, ROTATION_ORIGI);
                    PublicUtil.setRotation(use, ROTATION_ORIGI);
                    mLastRotation = rotation;
                }
            } else if (((rotation > 45) && (rotation < 135)) || ((rotation > 225) && (rotation < 315))) {
                mCurrentOrient = false; // landscape
                // Landscape is also re-applied when the reading jumps more than 90 degrees from
                // the last one, e.g. 80 to 280, which flips the device to its other side.
                if ((Math.abs(mLastRotation - rotation) > 90) || (mCurrentOrient != mScreenProtrait)) {
                    mScreenProtrait = mCurrentOrient;
                    Log.i(TAG, "横屏");
                    int layoutRotation = ROTATION_90;
                    // Example: 80 degrees gives 270 for the buttons, 280 gives 90.
                    if (rotation < 135) {
                        layoutRotation = ROTATION_270;
                    }
                    PublicUtil.setRotation(start, layoutRotation);
                    PublicUtil.setRotation(ivFlashLightSetting, layoutRotation);
                    PublicUtil.setRotation(use, layoutRotation);
                    mLastRotation = rotation;
                }
            }
        }
    }

    /**
     * Notified from onResume after each camera open attempt.
     */
    public void setOnInitializeListener(OnInitializeListener initializeListener) {
        mInitializeListener = initializeListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        try {
            // Before permission is granted there is no camera; initCamera later binds the surface
            // itself.
            if (mCamera == null) {
                return;
            }
            mCamera.setPreviewDisplay(surfaceholder);
            mCamera.startPreview();
            try {
                mCamera.autoFocus(autoFocusCb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException exception) {
            // A failed surface binding releases the camera; the next onResume opens it again.
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // When the surface goes away the recorder and camera are both released and nulled; the
        // next onResume with shouldInit reopens the camera.
        if (mediarecorder != null) {
            try {
                mediarecorder.stop();
            } catch (Exception e) {
            }
            mediarecorder.release();
            mediarecorder = null;
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
        // Only restarts the preview; the new width and height are not applied.
        if (mCamera != null) {
            mCamera.startPreview();
        }
        Log.i("VideoFragment", "surfaceChanged");
    }

    /**
     * Stores the camera and asks the SurfaceView to lay out again.
     */
    public void setCamera(Camera camera) {
        this.mCamera = camera;
        if ((null != mCamera) && (surfaceview != null)) {
            surfaceview.requestLayout();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling the Timer ends the refocus chain; onResume builds a new one.
        if (t != null) {
            t.cancel();
            t = null;
        }
    }

    /**
     * Shows the flash icon for the stored value; any value other than "off" or "torch" leaves the
     * icon as it was.
     */
    private void setupFlashSettingLayout() {
        SPManager spManager = SPManager.getInstance(mContext);
        String levelKey = spManager.get(FLASH_LIGHT_SETTING, "off");
        Resources res = getResources();
        res.getColor(R.color.ebei_golden);
        if ("off".equals(levelKey)) {
            ivFlashLightSetting.setImageResource(R.drawable.ebei_camera_flash_off);
        } else if ("torch".equals(levelKey)) {
            res.getColor(R.color.ebei_video_text_color);
            ivFlashLightSetting.setImageResource(R.drawable.ebei_camera_flash_on);
        }
    }

    /**
     * Toggles "off" and "torch". The new value is stored only after the camera accepts it, so a
     * device without flash keeps its old setting and shows a toast. Nothing happens when no camera
     * is open.
     */
    public void onFlashSettingLayoutClicked(View v) {
        SPManager spManager = SPManager.getInstance(mContext);
        String levelKey = spManager.get(FLASH_LIGHT_SETTING, "off");
        String nextValue = levelKey;
        if ("off".equals(levelKey)) {
            nextValue = "torch";
        } else if ("torch".equals(levelKey)) {
            nextValue = "off";
        }
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            try {
                params.setFlashMode(nextValue);
                mCamera.setParameters(params);
                SPManager.getInstance(mContext).put(FLASH_LIGHT_SETTING, nextValue);
                setupFlashSettingLayout();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext,R.string.ebei_flashlight_unsurpported, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * These lifecycle overrides only pass their event to the analytics helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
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
