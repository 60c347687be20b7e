/*
 * Runs the photo-capture screen. It asks for camera permission, opens the back camera (or the one
 * a tap switched to) and shows a preview. On the shutter button it captures a JPEG, rotates it to
 * match the device, saves it under the app's file folder and opens QPIPicturePreviewActivity on
 * it. Results come back through onActivityResult, which either refreshes the count of collected
 * photos or finishes the host activity with the semicolon-separated list stored under
 * "PHOTOS_KEY". A Handler serializes preview launches and autofocus requests from a Timer, the
 * light sensor and preview clicks, and isFocusing keeps one autoFocus call in flight at a time.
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
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvifen.library.constant.SPConstants;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.Log;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 拍照界面
 */
@TargetApi(9)
public class QPICameraFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "QPICameraActivity";

    /**
     * Stored values of the picture-size level under PICTURE_SIZE_SETTING; popup rows 0, 1 and 2
     * map to these three, and the size pickers translate them to levels 0, 1 and 2.
     */
    public static final int _LOW_ = 258;

    public static final int _MID_ = 259;

    public static final int _HIGH_ = 260;

    public static final String PICTURE_SIZE_SETTING = "PICTURE_SIZE_SETTING";

    /**
     * Bundle key under which goCameraPreview passes the saved JPEG path to
     * QPIPicturePreviewActivity.
     */
    public static final String BITMAP_PATH_EXTRA = "bitmap path extra";

    /**
     * Used both as the compression quality when the rotated photo is written and as the camera's
     * jpeg-quality parameter.
     */
    private static final int IMAGE_QUALITY = 100;

    private static final int AUTO_FOCUS_DELAY = 3600;

    /**
     * Index of the camera to open. setupViews sets it to the last back-facing index found and a
     * tap switch replaces it, so initCamera reopens the same camera after a pause and the picture
     * callback reads this camera's sensor orientation.
     */
    int defaultCameraId;

    /**
     * The open camera, or null after recycle or before onResume opens it; every camera call goes
     * through this single instance.
     */
    Camera mCamera;

    /**
     * Sizes chosen by setUpCurrentPreviewSize (or setupCurrentSize) and written into the camera
     * parameters; null until a choice is made.
     */
    Camera.Size currentPictureSize = null;

    Camera.Size currentPreviewSize = null;

    private QPICameraPreview mPreview;

    private View start = null;

    private View topView = null;

    /**
     * Fires one delayed autofocus request after onResume; onPause cancels it and drops the
     * reference because a cancelled Timer cannot schedule again.
     */
    private Timer timer = null;

    /**
     * Recycled in onDestroy; the picture callback works on its own local bitmap instead of this
     * field.
     */
    private Bitmap bitmap;

    private ImageView ivFlashLightSetting, ivSettingSetting, mImageView;

    private View use, delete, exit;

    private Context mContext;

    /**
     * Runs on the thread whose Looper was current when the fragment was constructed, so autofocus
     * requests posted from the Timer thread and preview launches posted from the picture callback
     * are handled there in order. REQUEST_PREVIEW opens the preview screen; REQUEST_AUTO_FOCUS
     * starts autofocus if the camera lists FOCUS_MODE_AUTO.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (REQUEST_PREVIEW == what) {
                goCameraPreview();
            } else if (REQUEST_AUTO_FOCUS == what) {
                if (mCamera != null) {
                    try {
                        // Each request reads fresh parameters, so a camera reopened after a switch
                        // is checked on its own focus modes.
                        List<String> focusModes = mCamera.getParameters().getSupportedFocusModes();
                        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            // isFocusing blocks a second autoFocus call while one is pending;
                            // autoFocusCb clears it when the camera reports back.
                            if (!isFocusing) {
                                isFocusing = true;
                                mCamera.autoFocus(autoFocusCb);
                            }
                            // Returns even when a focus is already running, so a pending capture
                            // waits for autoFocusCb instead of firing here.
                            return;
                        }
                    } catch (RuntimeException e) {
                        // A failed parameter read or autoFocus call clears isFocusing so later
                        // requests can try again, then falls through to the direct-capture path
                        // below.
                        isFocusing = false;
                        e.printStackTrace();
                    } catch (Exception e) {
                        isFocusing = false;
                        e.printStackTrace();
                    }
                    // 无法自动对焦时直接拍照
                    if (shouldTakePhoto) {
                        isFocusing = false;
                        takePhoto();
                        shouldTakePhoto = false;
                    }
                }
            }
        }
    };

    /**
     * Angle in degrees (0, 90 or 270) that the orientation listener applies to the on-screen
     * controls; the picture callback subtracts it from the sensor orientation to rotate the saved
     * photo.
     */
    private float mCurrentRotation;

    /**
     * mScreenProtrait records the orientation last acted on and mCurrentOrient the one just
     * sensed; the listener only re-lays out the controls when they differ.
     */
    private boolean mScreenProtrait = true, mCurrentOrient = false;

    private TextView useCount;

    private GestureDetector mGestureDetector;

    private ViewGroup mContentView;

    private ListView mListView;

    private OnInitializeListener mInitializeListener;

    private OrientationEventListener mOrientationEventListener;

    private ScaleGestureDetector mScaleDetector;

    float startLenth = 0;

    float endLenth = 0;

    /**
     * When true, the next autofocus completion, or a focus request on a camera without auto focus,
     * captures a photo and resets this flag.
     */
    private boolean shouldTakePhoto = false;

    /**
     * Set by the permission callbacks; onResume, the tap switch and the pinch handler leave the
     * camera alone while it is false.
     */
    private boolean isGranted;

    int numberOfCameras;

    private String[] settingLevels = null;

    /**
     * Serves as both the Handler message code and the request code for the preview activity, so
     * onActivityResult recognizes that screen's result by the same value.
     */
    private static final int REQUEST_PREVIEW = 2321;

    private static final int REQUEST_AUTO_FOCUS = 2322;

    /**
     * The picture-size popup, kept so the orientation listener and onSettingLayoutClicked can
     * close a showing one before building a new one.
     */
    private PopupWindow popupWindow = null;

    private boolean isFocusing = false;

    private SurfaceHolder holder;

    /**
     * Path of the most recently saved photo, handed to the preview screen and deleted by
     * onDeleteClicked.
     */
    private String picturePath;

    /**
     * Device angle at the last landscape or portrait re-layout, used to notice a flip between the
     * two landscape sides.
     */
    private int mLastRotation;

    private static final int ROTATION_ORIGI = 0;

    private String locationName;

    /**
     * Camera-supported sizes in ascending pixel area, taken from mPreview by initCamera.
     */
    private List<Camera.Size> mSupporttedPreviewSize = null;

    private List<Camera.Size> mSupporttedPictureSize = null;

    /**
     * Key for the saved flash mode; values are Camera.Parameters flash-mode strings, with
     * FLASH_MODE_OFF as the default.
     */
    private final String FLASH_LIGHT_SETTING = "FLASH_LIGHT_SETTING";

    /**
     * The id of the camera initCamera opened; used to compute that camera's display orientation.
     */
    int cameraCurrentlyLocked;

    private String mRepairOrderCode;

    /**
     * Reads repairOrderCode and locationName from the host activity's intent, which
     * goCameraPreview forwards to the preview screen. It then builds the views, starts the
     * orientation listener and requests permission. The camera itself is opened later, in onResume
     * or after permission is granted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mRepairOrderCode = getActivity().getIntent().getStringExtra("repairOrderCode");
        locationName = getActivity().getIntent().getStringExtra("locationName");
        View view = LayoutInflater.from(mContext).inflate(R.layout.ebei_activity_media_camera, null);
        setupViews(view);
        setupFlashSettingLayout();
        mGestureDetector = new GestureDetector(mContext, mGestureDetectorListener);
        mScaleDetector = new ScaleGestureDetector(mContext, mScaleGestureListener);
        mOrientationEventListener = new MyOrientationEventListener(mContext);
        mOrientationEventListener.enable();
        doPermission();
        return view;
    }

    private boolean flag = false;

    /**
     * Requests the camera permission group and keeps asking until it is granted or the user
     * leaves. The rationale dialog's button finishes the activity, and a plain denial asks again
     * at once. A permanent denial shows the settings dialog, which asks again when dismissed
     * unless its button has finished the activity.
     */
    private void doPermission() {
        PermissionUtils.permission("android.permission-group.CAMERA").rationale(new PermissionUtils.OnRationaleListener() {
            @Override
            public void rationale(PermissionUtils permissionUtils, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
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
                // onResume returned early while permission was missing, so it is run again here to
                // open the camera; the null check keeps a camera that is already open.
                if (mCamera == null) {
                    onResume();
                }
            }

            // Lives on this callback object and is never reset, so once the settings dialog's
            // button is pressed, later dismissals do not request again.
            private boolean isCancel;

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                Log.d("onDenied:permissionsDeniedForever = " + permissionsDeniedForever.toString() + ", permissionsDenied = " + permissionsDenied);
                //显示禁用权限并且不再询问的说明dialog
                if (!permissionsDeniedForever.isEmpty()) {
                    // Both denied lists are passed together to the settings dialog.
                    List<String> permissions = new ArrayList<>();
                    permissions.addAll(permissionsDeniedForever);
                    permissions.addAll(permissionsDenied);

                    DialogHelper.showOpenAppSettingDialog(permissions, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isGranted = false;
                            if (isCancel) {
                                return;
                            }
                            //未取消时重新申请权限
                            doPermission();
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            isCancel = true;
                            ((Activity) mContext).finish();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                }
                //用户拒绝了权限，但未选择不再询问
                else {
                    isGranted = false;
                    doPermission();
                }

            }
        }).request();
    }

    /**
     * A single tap switches between the front and back cameras. It reads the facing of the camera
     * at defaultCameraId, then walks the camera ids for the first one facing the other way,
     * releases the current camera and opens that one in its place. If no camera faces the other
     * way, nothing changes.
     */
    private GestureDetector.SimpleOnGestureListener mGestureDetectorListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (isGranted && mCamera != null) {
                // Clears the flag so the zoom-unsupported toast may show again for the newly
                // opened camera.
                flag = false;
                Camera.CameraInfo info = null;
                if (Build.VERSION.SDK_INT >= 9) {
                    info = new Camera.CameraInfo();
                }
                int num = 0;
                if (Build.VERSION.SDK_INT >= 9) {
                    num = Camera.getNumberOfCameras();
                }
                // defaultCameraId is the index of the open camera; its facing decides the target.
                Camera.CameraInfo current = new Camera.CameraInfo();
                Camera.getCameraInfo(defaultCameraId, current);
                for (int i = 0; i < num; i++) {
                    if (Build.VERSION.SDK_INT >= 9) {
                        Camera.getCameraInfo(i, info);
                    }
                    // The front-to-back and back-to-front branches run the same steps; only the
                    // facing they look for differs.
                    if (current.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            // The preview callback is cleared, the preview stopped and the camera
                            // released before the field is nulled, so nothing keeps using the
                            // released camera.
                            mCamera.setPreviewCallback(null);
                            mCamera.stopPreview();
                            mCamera.release();

                            mCamera = null;
                            if (Build.VERSION.SDK_INT >= 9) {
                                mCamera = Camera.open(i);
                            }
                            try {
                                // The new camera is attached to the existing preview surface
                                // before mPreview.switchCamera is given it; an IOException is only
                                // logged.
                                mCamera.setPreviewDisplay(mPreview.getHolder());
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            mPreview.switchCamera(mCamera);
                            // Recording the new id makes later pauses reopen this camera and makes
                            // saved photos use its sensor orientation.
                            defaultCameraId = i;
                            mCamera.setDisplayOrientation(getCameraDisplayOrientation(getActivity(), defaultCameraId, mCamera));
                            // Sizes and flash mode are applied again because a freshly opened
                            // camera starts with its own default parameters.
                            setUpCurrentPreviewSize();
                            applyFlashSetting();
                            return false;
                        }
                    } else {
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            mCamera.setPreviewCallback(null);
                            mCamera.stopPreview();
                            mCamera.release();

                            mCamera = null;
                            if (Build.VERSION.SDK_INT >= 9) {
                                mCamera = Camera.open(i);
                            }
                            try {
                                mCamera.setPreviewDisplay(mPreview.getHolder());
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            mPreview.switchCamera(mCamera);
                            defaultCameraId = i;
                            mCamera.setDisplayOrientation(getCameraDisplayOrientation(getActivity(), defaultCameraId, mCamera));
                            setUpCurrentPreviewSize();
                            applyFlashSetting();
                            return false;
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Pinch handler that compares the current finger span with the previous one and steps zoom in
     * when it grew, out otherwise. Returning false tells the detector the event was not handled,
     * so the previous span stays at the point where the gesture began and the direction is
     * measured from there.
     */
    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (isGranted && mCamera != null) {
                mScaleFactor = 1;
                if (isSupportZoom()) {
                    endLenth = detector.getCurrentSpan();
                    float span = detector.getCurrentSpan() - detector.getPreviousSpan();
                    if (span > 0) {
                        setZoom(true);
                    } else {
                        setZoom(false);
                    }
                } else {
                    // When zoom is unsupported the toast shows once; flag suppresses repeats until
                    // a camera switch clears it.
                    if (!flag) {
                        Toast.makeText(mContext, "在此模式下无法进行缩放", Toast.LENGTH_SHORT).show();
                        flag = true;
                    }
                }
            }
            return false;
        }
    };

    // 光线变化时模拟点击预览，触发对焦
    SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Every light reading fires a click on the preview, which onClick turns into an
            // autofocus request; isFocusing keeps these requests from stacking autoFocus calls.
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                mPreview.performClick();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private float mScaleFactor = 1;

    /**
     * Euclidean distance between the first two pointers; the event must hold at least two. For
     * pointers at (0,0) and (3,4) it returns 5.
     */
    public float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Lets a caller forward a tap into the camera-switch logic.
     */
    public void onSingleTapUp(MotionEvent e) {
        mGestureDetectorListener.onSingleTapUp(e);

    }

    /**
     * Lets a caller forward a pinch into the zoom logic.
     */
    public void onScale(ScaleGestureDetector detector) {
        mScaleGestureListener.onScale(detector);
    }

    /**
     * @param add 判断是放大还是缩小
     */
    private void setZoom(boolean add) {
        // Moves zoom by two steps per call, clamped to 0..getMaxZoom(); a camera reporting maxZoom
        // 0 is left alone. With maxZoom 30: zoom 29 goes in to 30, zoom 30 stays, zoom 1 goes out
        // to 0.
        if (isSupportZoom()) {
            try {
                Camera.Parameters params = mCamera.getParameters();
                int maxZoom = params.getMaxZoom();
                if (maxZoom == 0) {
                    return;
                }
                int zoom = params.getZoom();

                if (add) {
                    if (zoom >= maxZoom) {
                        return;
                    }
                    zoom = Math.min(zoom + 2, maxZoom);
                } else {
                    if (zoom <= 0) {
                        return;
                    }
                    zoom = Math.max(zoom - 2, 0);
                }
                params.setZoom(zoom);
                mCamera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reports whether the open camera supports zoom; any failure reading parameters, including a
     * null camera, counts as unsupported and shows the toast once.
     */
    public boolean isSupportZoom() {
        boolean isSupport = false;
        try {
            Camera.Parameters param = mCamera.getParameters();
            isSupport = param.isZoomSupported();
        } catch (Exception e) {
            if (!flag) {
                Toast.makeText(mContext, "在此模式下无法进行缩放", Toast.LENGTH_SHORT).show();
                flag = true;
            }
        }
        return isSupport;
    }

    /**
     * The shutter and raw callbacks do nothing; only the JPEG callback below processes the
     * picture.
     */
    private Camera.ShutterCallback shuttercallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };

    private Camera.PictureCallback rawcallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    /**
     * Receives the JPEG bytes after takePicture. It decodes them and rotates the bitmap by the
     * camera's sensor orientation minus the on-screen rotation. It writes the result as a new JPEG
     * named with a random UUID under the app's file folder, then posts REQUEST_PREVIEW so the
     * preview screen opens from the Handler. The failure paths restore shutter button state that
     * takePhoto removed and show a toast.
     */
    private Camera.PictureCallback picturecallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // 生成Bitmap
            Bitmap bitmap;
            try {
                // An OutOfMemoryError from decoding a large JPEG is caught separately here so the
                // user can try again instead of the process ending.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (OutOfMemoryError e) {
                start.setClickable(true);
                start.setOnClickListener(QPICameraFragment.this);
                Toast.makeText(mContext, R.string.ebei_out_of_memery, Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                start.setClickable(true);
                start.setOnClickListener(QPICameraFragment.this);
                Toast.makeText(mContext, R.string.ebei_out_of_memery, Toast.LENGTH_LONG).show();
                return;
            }
            // The logged size comes from the camera's current parameters, for comparison with the
            // decoded bitmap size logged after saving.
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                Camera.Size size = parameters.getPictureSize();
                Log.i(TAG, "onPictureTaken : currentPictureSize width = " + size.width
                        + " , height = " + size.height);
            }
            // 保存图片
            try {
                String name = PublicUtil.getAppFile(mContext) + "/" + CommonUtil.getUUID() + ".jpg";
                File szfile = new File(name);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(szfile));
                try {
                Matrix matrix = new Matrix();

                Camera.CameraInfo info =
                        new Camera.CameraInfo();
                Camera.getCameraInfo(defaultCameraId, info);
                // 按摄像头方向和当前屏幕旋转角度校正图片
                float rotate = info.orientation - getRotation();

                // Example: a back camera with sensor orientation 90 held upright (rotation 0)
                // turns the photo by 90; held in landscape with rotation 270 it turns by -180.
                matrix.setRotate(rotate);

                // Creates a rotated, filtered copy; for a 90 or 270 degree turn the width and
                // height swap.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),

                        bitmap.getHeight(), matrix, true);

                bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, bos);
                } finally {
                    // Closing in finally flushes the buffered JPEG and releases the file even if
                    // compress throws.
                    bos.close();
                }
                Log.i(TAG, "bitmap : width = " + bitmap.getWidth()
                        + " , height = " + bitmap.getHeight());
                // Only a file that exists becomes picturePath; otherwise the buttons are enabled
                // again and an error is shown.
                if (szfile.exists()) {
                    picturePath = name;
                    // Sent through the Handler rather than starting the activity here, so the
                    // launch runs as its own message after this callback returns.
                    handler.sendEmptyMessage(REQUEST_PREVIEW);
                } else {
                    use.setEnabled(true);
                    start.setEnabled(true);
                    Toast.makeText(mContext, R.string.ebei_camera_error_happen, Toast.LENGTH_LONG).show();
                }

            } catch (OutOfMemoryError e) {
                use.setEnabled(true);
                start.setEnabled(true);
                start.setClickable(true);
                start.setOnClickListener(QPICameraFragment.this);
                Toast.makeText(mContext, R.string.ebei_out_of_memery, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (Exception e) {
                use.setEnabled(true);
                start.setEnabled(true);
                start.setClickable(true);
                start.setOnClickListener(QPICameraFragment.this);
                Toast.makeText(mContext, R.string.ebei_out_of_memery, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }
    };

    private float getRotation() {
        return mCurrentRotation;
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Starts capture with the three callbacks. Shutter and use are disabled until the picture
        // callback or onActivityResult enables them again, so a second takePicture cannot start
        // while one is running. If takePicture throws, the flash is turned off and the screen
        // exits through onBackPressed, which returns any photos already collected.
        if (mCamera != null) {
            try {
                mCamera.takePicture(shuttercallback, rawcallback, picturecallback);
                use.setEnabled(false);
                start.setEnabled(false);
                start.setClickable(false);
                start.setOnClickListener(null);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, R.string.ebei_camera_error_happen, Toast.LENGTH_LONG).show();
                if (mCamera != null) {
                    try {
                        Camera.Parameters parame = mCamera.getParameters();
                        parame.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(parame);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                onBackPressed();
            }
        }
    }

    /**
     * 设置View
     */
    private void setupViews(View view) {
        // Starts at 0 so every rotated control is upright until the orientation listener reports
        // otherwise.
        mCurrentRotation = ROTATION_ORIGI;
        mPreview = (QPICameraPreview) view.findViewById(R.id.surfaceview);
        start = view.findViewById(R.id.start);
        topView = view.findViewById(R.id.view_top);
        start.setOnClickListener(this);
        PublicUtil.setRotation(start, mCurrentRotation);
        ivFlashLightSetting = (ImageView) view.findViewById(R.id.ivFlashSetting);
        PublicUtil.setRotation(ivFlashLightSetting, mCurrentRotation);
        use = view.findViewById(R.id.view_use);
        useCount = (TextView) view.findViewById(R.id.use_count);
        PublicUtil.setRotation(use, mCurrentRotation);
        use.setOnClickListener(this);
        // This local use shadows the field: the inner R.id.use view is measured unconstrained and
        // its size copied onto the outer view_use container.
        View use = view.findViewById(R.id.use);
        use.measure(0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.use.getLayoutParams();
        params.width = use.getMeasuredWidth();
        params.height = use.getMeasuredHeight();
        this.use.setLayoutParams(params);
        delete = view.findViewById(R.id.ivDelete);
        PublicUtil.setRotation(delete, mCurrentRotation);
        delete.setOnClickListener(this);
        mImageView = (ImageView) view.findViewById(R.id.imageview);
        ivSettingSetting = (ImageView) view.findViewById(R.id.ivSetting);
        exit = view.findViewById(R.id.exit);
        // Picks the last back-facing camera id in index order; with no back camera defaultCameraId
        // keeps its default of 0.
        numberOfCameras = Camera.getNumberOfCameras();
        settingLevels = getResources().getStringArray(R.array.ebei_camera_setting_levels);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                defaultCameraId = i;
            }
        }
        ivSettingSetting.setOnClickListener(this);
        ivFlashLightSetting.setOnClickListener(this);
        exit.setOnClickListener(this);
        mPreview.setOnClickListener(this);
        // Touches feed only the scale detector; returning false leaves the event unconsumed, so
        // the preview's click listener still fires and requests autofocus.
        mPreview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScaleDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    // 设置闪光灯状态
    private void setupFlashSettingLayout() {
        // Reads the saved flash mode, off by default, and shows the off or on icon; a saved mode
        // other than off or torch leaves the current icon in place.
        SPManager mSPManager = SPManager.getInstance(mContext);
        String mFlashLightSetting = mSPManager.get(
                FLASH_LIGHT_SETTING,
                Camera.Parameters.FLASH_MODE_OFF);
        Resources res = getResources();
        int mColorNormal = res.getColor(R.color.ebei_golden),
                mColorSelected = res.getColor(R.color.ebei_video_text_color);
        if (Camera.Parameters.FLASH_MODE_OFF.equals(mFlashLightSetting)) {
            ivFlashLightSetting
                    .setImageResource(R.drawable.ebei_camera_flash_off);
        } else if (Camera.Parameters.FLASH_MODE_TORCH
                .equals(mFlashLightSetting)) {
            ivFlashLightSetting
                    .setImageResource(R.drawable.ebei_camera_flash_on);
        }
    }

    /**
     * Sizes the popup list as a square: the first row is measured and multiplied by the number of
     * levels for both width and height, so a 40 px row with three levels gives a 120 by 120 list.
     * In landscape the list is rotated by the current angle, and the popup is shown against
     * topView 5 dp from the left.
     */
    private void updateView() {
        BaseAdapter adapter = (BaseAdapter) mListView.getAdapter();
        View listItem = adapter.getView(0, null, null);
        listItem.measure(0, 0);
        int itemHeight = listItem.getMeasuredHeight();
        int listHeight = itemHeight * settingLevels.length;
        float imageSize = getResources().getDimension(R.dimen.ebei_title_bar_image_size);
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        listParams.width = listHeight;
        listParams.height = listHeight;
        if (!mScreenProtrait) {
            PublicUtil.setRotation(mListView, getRotation());
        }
        mListView.setLayoutParams(listParams);
        mContentView.measure(0, 0);
        int offX = ViewUtil.dp2px(mContext, 5);
        int offY = 0;
        popupWindow = ViewUtil.showPopupWindowWithView(mContentView, topView, listHeight, mContentView.getMeasuredHeight(), Gravity.LEFT | Gravity.TOP, offX, offY);
    }

    /**
     * Turns raw device angles into a portrait or landscape state and rotates the shutter, flash,
     * use and delete controls to match. Angles 0..45, 315..359 and 135..225 count as portrait;
     * 46..134 and 226..314 count as landscape. ORIENTATION_UNKNOWN (-1) matches neither branch and
     * is ignored.
     */
    @SuppressLint("NewApi")
    class MyOrientationEventListener extends OrientationEventListener {

        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int rotation) {
            // 如果是手机正方向摆放
            if (((rotation >= 0) && (rotation <= 45))
                    || (rotation >= 315)
                    || ((rotation >= 135) && (rotation <= 225))) // 屏幕方向是正向的
            {
                mCurrentOrient = true;
                // Portrait re-lays out only on a change from landscape, so small movements within
                // portrait do nothing.
                if (mCurrentOrient != mScreenProtrait) {
                    mScreenProtrait = mCurrentOrient;
                    Log.i(TAG, "竖屏");
                    mCurrentRotation = 0;
                    PublicUtil.setRotation(start, 0);
                    PublicUtil.setRotation(ivFlashLightSetting, 0);
                    PublicUtil.setRotation(use, 0);
                    PublicUtil.setRotation(delete, 0);
                    if (popupWindow != null
                            && popupWindow.isShowing()) {
                        // A showing size popup is rebuilt so its list takes the new rotation.
                        onSettingLayoutClicked(null);
                    }
                    mLastRotation = rotation;
                }
            } else if (((rotation > 45) && (rotation < 135)) // 屏幕方向是横向的
                    || ((rotation > 225) && (rotation < 315))) {
                mCurrentOrient = false;
                // Also re-lays out when the angle moves more than 90 degrees while staying
                // landscape, which catches a flip from one side to the other: from 90 to 270 the
                // difference is 180.
                int abs = Math.abs(mLastRotation - rotation);
                if (abs > 90
                        || mCurrentOrient != mScreenProtrait) {
                    mScreenProtrait = mCurrentOrient;

                    Log.i(TAG, "横屏");
                    mLastRotation = rotation;
                    int tarDegree = 0;
                    // Example: a device angle of 90 gives 270 for the controls and the photo, and
                    // an angle of 270 gives 90.
                    if (rotation < 135) tarDegree = 270;
                    else tarDegree = 90;
                    mCurrentRotation = tarDegree;
                    PublicUtil.setRotation(start, tarDegree);
                    PublicUtil.setRotation(ivFlashLightSetting, tarDegree);
                    PublicUtil.setRotation(use, tarDegree);
                    PublicUtil.setRotation(delete, tarDegree);
                    if (popupWindow != null
                            && popupWindow.isShowing()) {
                        onSettingLayoutClicked(null);
                    }
                }
            }
        }

    }

    /**
     * Runs on the Timer thread, so it only posts a message and leaves the camera call to the
     * Handler.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Message message = handler.obtainMessage(REQUEST_AUTO_FOCUS);
            handler.sendMessage(message);
        }
    }

    /**
     * Handles the return from the preview screen. Shutter and use come back enabled and any stale
     * focus state is cleared. For REQUEST_PREVIEW, a result of RESULT_NEXT or RESULT_RECAPURE
     * keeps the camera screen and updates the photo counter. Any other result code returns the
     * stored photo list to the caller, clears it and finishes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        use.setEnabled(true);
        start.setEnabled(true);
        {
            start.setClickable(true);
            start.setOnClickListener(this);
        }
        isFocusing = false;
        if (REQUEST_PREVIEW == requestCode) {
            boolean isOverLimit = !(QPIPicturePreviewActivity.RESULT_NEXT == resultCode
                    || QPIPicturePreviewActivity.RESULT_RECAPURE == resultCode);
            if (isOverLimit) {
                ArrayList<String> filePaths = getFilePaths();
                // RESULT_OK is only set when paths exist; with none, the activity finishes with
                // whatever result it already had.
                if (filePaths != null && filePaths.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("fileType", SPConstants.REQUEST_CAMERA);
                    intent.putExtra("PHOTOS_KEY", filePaths);
                    intent.putExtra("isFromCamera", true);
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                }
                recycle();
                SPManager.getInstance(mContext).removeKeyAndValue("PHOTOS_KEY");
                ((Activity) mContext).finish();
            } else {
                // 刷新布局
                ArrayList<String> filePaths = getFilePaths();
                if (filePaths != null && filePaths.size() > 0) {
                    // Shows how many paths are stored; the use button is hidden when there are
                    // none.
                    useCount.setText("" + filePaths.size());
                    use.setVisibility(View.VISIBLE);
                } else {
                    use.setVisibility(View.INVISIBLE);
                }
            }
        }

    }


    /**
     * Turns the flash off before releasing the camera, then clears the stored photo list so a
     * later camera session starts empty.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCamera != null) {
            try {
                Camera.Parameters parame = mCamera.getParameters();
                parame.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parame);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        recycle();
        SPManager.getInstance(mContext).removeKeyAndValue("PHOTOS_KEY");
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Releases what onResume acquires: the timer, the camera and the light-sensor listener, so the
     * camera is free while this screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isFocusing = false;
        recycle();
        unregisterLightSensor();
    }

    /**
     * Opens the camera at defaultCameraId when none is open; with clean set, any open camera is
     * released first, so the call always reopens. An open failure leaves mCamera null and returns
     * without touching the preview. On success it hands the camera to mPreview, takes and sorts
     * its size lists, sets the display orientation and applies the stored size level and flash
     * mode.
     */
    private void initCamera(boolean clean) {
        if (clean) {
            recycle();
        }
        if (mCamera == null) {
            try {

                // Reopens the camera last chosen (the back one at first, or the one switched to),
                // so that defaultCameraId names the camera whose orientation the photos use.
                mCamera = Camera.open(defaultCameraId);
                if (null == mCamera) {
                    return;
                }
            } catch (Exception e) {
                recycle();
                return;
            }
            cameraCurrentlyLocked = defaultCameraId;
            mPreview.setCamera(mCamera);
            mSupporttedPreviewSize = mPreview.mSupportedPreviewSizes;
            // Sorting works on the same list objects that mPreview holds, so its lists are
            // reordered as well.
            sortSize(mSupporttedPreviewSize);
            mSupporttedPictureSize = mPreview.mSupportedPictureSizes;
            sortSize(mSupporttedPictureSize);
            // 设置预览旋转方向
            mCamera.setDisplayOrientation(getCameraDisplayOrientation(getActivity(), cameraCurrentlyLocked, mCamera));
            setUpCurrentPreviewSize();
            applyFlashSetting();
        }
    }

    // 将保存的闪光灯模式应用到新打开的摄像头
    private void applyFlashSetting() {
        // Applies the stored mode only when the camera lists it as supported, otherwise the camera
        // keeps its default; errors are logged and ignored so a flash problem does not stop the
        // camera from opening.
        try {
            String flashMode = SPManager.getInstance(mContext).get(FLASH_LIGHT_SETTING,
                    Camera.Parameters.FLASH_MODE_OFF);
            Camera.Parameters flashParams = mCamera.getParameters();
            List<String> flashList = flashParams.getSupportedFlashModes();
            if (flashList != null && flashList.contains(flashMode)) {
                flashParams.setFlashMode(flashMode);
                mCamera.setParameters(flashParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the clockwise angle for setDisplayOrientation so the preview looks upright at the
     * current display rotation. A front camera is mirrored, so its angle is negated: sensor 270 at
     * rotation 0 gives (360 - 270) % 360 = 90. A back camera uses (orientation - degrees + 360) %
     * 360, so sensor 90 at ROTATION_90 gives 0.
     */
    private int getCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Leaves the camera alone until permission is granted; onGranted calls this again. Otherwise
     * it reopens the camera, reports to the initialize listener, starts the preview, schedules one
     * autofocus 500 ms later and registers the light sensor. A startPreview failure is ignored and
     * the remaining steps still run.
     */
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        if (!isGranted) {
            SensorsDataAutoTrackHelper.trackFragmentResume(QPICameraFragment.this);
            return;
        }
        initCamera(true);
        if (mInitializeListener != null) {
            mInitializeListener.onFinished();
        }
        if (mCamera != null) {
            try {
                mCamera.startPreview();
            } catch (Exception e) {
            }
            MyTimerTask timerTask = new MyTimerTask();
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(timerTask, 500);
        }
        registerLightSensor();

        SensorsDataAutoTrackHelper.trackFragmentResume(QPICameraFragment.this);
    }

    /**
     * Orders sizes by pixel area, smallest first: 640x480 (307200) comes before 1280x720 (921600).
     * Collections.sort is stable, so sizes of equal area keep their list order.
     */
    private class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return lhs.width * lhs.height - rhs.width * rhs.height;
        }
    }


    /**
     * Null or empty lists are left as they are.
     */
    private void sortSize(List<Camera.Size> listSize) {
        if (null == listSize || listSize.size() == 0) {
            return;
        }
        Collections.sort(listSize, new SizeComparator());
    }

    /**
     * Registers the light listener only when the device has a light sensor; errors are swallowed,
     * so without a sensor there is simply no light-triggered focusing.
     */
    public void registerLightSensor() {
        try {
            SensorManager sensorManager = (SensorManager) getActivity()
                    .getSystemService(Context.SENSOR_SERVICE);
            Sensor lightSensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor != null) {
                sensorManager.registerListener(sensorEventListener,
                        lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Called from onPause so no light events arrive while paused; errors are swallowed.
     */
    public void unregisterLightSensor() {
        try {
            SensorManager sensorManager = (SensorManager) getActivity()
                    .getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(sensorEventListener);
        } catch (Exception e) {
        }
    }

    /**
     * Detaches the camera from mPreview, clears the preview callback, stops the preview, releases
     * the camera and nulls the field. With no camera open it does nothing, so callers may invoke
     * it repeatedly.
     */
    private void recycle() {
        if (mCamera != null) {
            mPreview.setCamera(null);
            mCamera.setPreviewCallback(null);

            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Routes clicks by view identity. The use button returns the stored photo list as RESULT_OK
     * when it is non-empty, clears it and finishes; a click on the preview requests autofocus
     * through the Handler.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v == start) {
            onStartClicked(v);
        } else if (v == delete) {
            onDeleteClicked(v);
        } else if (v == use) {
            // Both buttons are disabled before finishing so no further capture starts from this
            // screen.
            start.setEnabled(false);
            use.setEnabled(false);
            ArrayList<String> filePaths = getFilePaths();
            if (filePaths != null && filePaths.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("fileType", SPConstants.REQUEST_CAMERA);
                intent.putExtra("PHOTOS_KEY", filePaths);
                intent.putExtra("isFromCamera", true);
                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            }
            recycle();
            SPManager.getInstance(mContext).removeKeyAndValue("PHOTOS_KEY");
            ((Activity) mContext).finish();
        } else if (v == ivSettingSetting) {
            onSettingLayoutClicked(v);
        } else if (v == ivFlashLightSetting) {
            onFlashSettingLayoutClicked(v);
        } else if (v == exit) {
            onExitClicked(v);
        } else if (v == mPreview) {
            Message msg = handler.obtainMessage(REQUEST_AUTO_FOCUS);
            handler.sendMessage(msg);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void onExitClicked(View v) {
        onBackPressed();
    }

    /**
     * Disables shutter and use before capture; the picture callback or onActivityResult enables
     * them again.
     */
    public void onStartClicked(View v) {
        start.setEnabled(false);
        use.setEnabled(false);
        takePhoto();
    }

    /**
     * Builds a new popup on each call: it closes any showing one, inflates the bubble layout,
     * centers its arrow under the settings icon and fills a list with the size-level labels. The
     * arrow margin is (icon width - arrow width) / 2 + 19 dp, so a 48 px icon and a 12 px arrow
     * give 18 px plus 19 dp. updateView then sizes and shows the popup.
     */
    @SuppressLint("NewApi")
    public void onSettingLayoutClicked(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        Log.i("falcon log", "before x: " + 0 + " y: " + 0);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        mContentView = (ViewGroup) inflater.inflate(R.layout.view_pop_bg, null);
        View view_arrow = mContentView.findViewById(R.id.view_arrow);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) view_arrow.getLayoutParams();
        ivSettingSetting.measure(0, 0);
        view_arrow.measure(0, 0);
        imageParams.leftMargin = (ivSettingSetting.getMeasuredWidth() - view_arrow.getMeasuredWidth()) / 2 + ViewUtil.dp2px(mContext, 19);
        view_arrow.setLayoutParams(imageParams);
        mListView = (ListView) mContentView.findViewById(R.id.listView);
        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return settingLevels != null ? settingLevels.length : 0;
            }

            @Override
            public Object getItem(int position) {
                return settingLevels != null ? settingLevels[position] : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // Reuses row views; each new row hides its image and gets 10 dp by 5 dp padding.
            @Override
            public View getView(int position, View view, ViewGroup arg2) {
                if (view == null) {
                    view = inflater.inflate(R.layout.view_list_pop_item,
                            null);
                    View img = view.findViewById(R.id.pop_item_img);
                    img.setVisibility(View.GONE);
                    view.setPadding(ViewUtil.dp2px(mContext, 10), ViewUtil.dp2px(mContext, 5), ViewUtil.dp2px(mContext, 10), ViewUtil.dp2px(mContext, 5));
                }

                TextView tv = (TextView) view.findViewById(R.id.pop_item_tv);
                tv.setText(settingLevels[position]);
                return view;
            }

        };

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0, 1 and 2 store LOW, MID and HIGH, and any other row stores LOW;
                // setUpCurrentPreviewSize applies the new level to the open camera at once.
                popupWindow.dismiss();
                popupWindow = null;
                int pictureSizeSetting = _LOW_;
                if (position == 0) {
                    pictureSizeSetting = _LOW_;
                } else if (1 == position) {
                    pictureSizeSetting = _MID_;
                } else if (2 == position) {
                    pictureSizeSetting = _HIGH_;
                }
                SPManager.getInstance(mContext).put(PICTURE_SIZE_SETTING, pictureSizeSetting);

                setUpCurrentPreviewSize();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }

        });
        // Measured with unspecified specs so getMeasuredWidth reports the content's natural width
        // for the log.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, // widthSpec
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, // heightSpec
                        View.MeasureSpec.UNSPECIFIED));
        Log.i("falcon log", "listView width: " + mContentView.getMeasuredWidth());
        DisplayMetrics screenSize = ViewUtil.getScreenSize(getActivity());
        Log.i("falcon log", "screen width: " + screenSize.widthPixels
                + " Screen height: " + screenSize.heightPixels);
        updateView();
    }

    /**
     * 设置摄像头分辨率
     */
    public void setupCurrentSize() {
        // Picks a picture size by the stored level from the ascending picture-size list. With more
        // than five sizes the search starts near the middle at (size - 3) / 2, then adds the level
        // (0, 1 or 2) and clamps to the last index. For 9 sizes and MID: (9 - 3) / 2 = 3, plus 1
        // gives index 4. An unknown stored level leaves the camera's picture size unchanged.
        SPManager mSPManager = SPManager.getInstance(mContext);
        int mPictureSizeSetting = mSPManager.get(PICTURE_SIZE_SETTING, _LOW_);
        int size = mSupporttedPictureSize.size();
        int offset = size > 5 ? (size - 3) / 2 : 0;
        int level;
        switch (mPictureSizeSetting) {
            case _LOW_:
                level = 0;
                break;
            case _MID_:
                level = 1;
                break;
            case _HIGH_:
                level = 2;
                break;
            default:
                level = -1;
                break;
        }
        if (-1 != level) {
            offset += level;
            offset = offset > size - 1 ? size - 1 : offset;
            currentPictureSize = mSupporttedPictureSize.get(offset);
            // A choice below 640x480 (307200 pixels) moves up to the first size strictly larger
            // than that, then adds the level again and clamps; if no size is larger, the last one
            // is used.
            if (currentPictureSize.height * currentPictureSize.width < 640 * 480) {
                int i = offset + 1;
                while (i < size) {
                    if (640 * 480 < mSupporttedPictureSize.get(i).height
                            * mSupporttedPictureSize.get(i).width) {
                        break;
                    }
                    i++;
                }
                i += level;
                i = i < size ? i : size - 1;
                currentPictureSize = mSupporttedPictureSize.get(i);
            }
        } else {
            currentPictureSize = null;
        }
        if (mCamera != null) {
            Camera.Parameters parame = mCamera.getParameters();
            parame.setPictureFormat(PixelFormat.JPEG);
            parame.set("jpeg-quality", IMAGE_QUALITY);
            if (currentPictureSize != null) {
                parame.setPictureSize(currentPictureSize.width,
                        currentPictureSize.height);
            }
            try {
                mCamera.setParameters(parame);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses a preview size and a matching picture size by the stored level and applies both.
     * Candidates are first the sizes supported for both preview and picture. If there are none,
     * each preview size is paired with the first picture size, in ascending area, of the same
     * aspect ratio, giving two parallel lists. If there are still none, the middle entry of each
     * supported list is used.
     */
    public void setUpCurrentPreviewSize() {
        List<Camera.Size> mResultSizes = new ArrayList<Camera.Size>();
        if (mSupporttedPreviewSize != null) {
            for (int i = 0; i < mSupporttedPreviewSize.size(); i++) {
                Camera.Size size = mSupporttedPreviewSize.get(i);
                // Camera.Size equality compares width and height, so this keeps the sizes present
                // in both lists.
                if (mSupporttedPictureSize.contains(size)) {
                    mResultSizes.add(size);
                }
            }
        }
        List<Camera.Size> mResultPictureSizes = new ArrayList();
        if (mResultSizes.size() == 0 && mSupporttedPreviewSize != null) {
            for (int i = 0; i < mSupporttedPreviewSize.size(); i++) {
                Camera.Size sizePreview = mSupporttedPreviewSize.get(i);
                int heightPreview = sizePreview.height;
                int widthPreview = sizePreview.width;
                for (Camera.Size sizePicture : mSupporttedPictureSize) {
                    int heightPicture = sizePicture.height;
                    int widthPicture = sizePicture.width;
                    // Cross-multiplication tests equal aspect ratios without division: 1280x720
                    // and 1920x1080 match because 1280 * 1080 == 720 * 1920.
                    if ((widthPreview * heightPicture) == (heightPreview * widthPicture)) {
                        // 当数据相同时，顺序是和预览一致的。
                        mResultSizes.add(sizePreview);
                        mResultPictureSizes.add(sizePicture);
                        break;
                    }
                }
            }
        }

        int mPictureSizeSetting = SPManager.getInstance(mContext).get(PICTURE_SIZE_SETTING, _LOW_);
        // position starts at the first candidate of at least 640x480, or stays 0 if none is that
        // large.
        int position = 0;
        for (int i = 0; i < mResultSizes.size(); i++) {
            Camera.Size size = mResultSizes.get(i);
            if ((size.height * size.width) >= 640 * 480) {
                position = i;
                break;
            }
        }
        if (mResultSizes.size() == 0) {
            if (mSupporttedPreviewSize != null) {
                currentPreviewSize = mSupporttedPreviewSize.get(mSupporttedPreviewSize.size() / 2);
            }

            if (mSupporttedPictureSize != null) {
                currentPictureSize = mSupporttedPictureSize.get(mSupporttedPictureSize.size() / 2);
            }
        } else {
            // LOW uses that position; MID moves halfway toward the end; HIGH moves one step
            // further, clamped to the last index. With 8 candidates and position 2, MID gives 2 +
            // (8 - 1 - 2) / 2 = 4 and HIGH gives 5. Any other stored value keeps the previous
            // currentPreviewSize.
            switch (mPictureSizeSetting) {
                case _LOW_:
                    currentPreviewSize = mResultSizes.get(position);
                    break;
                case _MID_:
                    position += (mResultSizes.size() - 1 - position) / 2;
                    currentPreviewSize = mResultSizes.get(position);
                    break;
                case _HIGH_:
                    position += (mResultSizes.size() - 1 - position) / 2 + 1;
                    position = position > mResultSizes.size() - 1 ? mResultSizes.size() - 1
                            : position;
                    currentPreviewSize = mResultSizes.get(position);
                    break;
            }
            // In the aspect-ratio case the picture size comes from the parallel list at the
            // preview size's index; otherwise preview and picture share one size.
            if (mResultPictureSizes.size() > 0) {
                currentPictureSize = mResultPictureSizes.get(mResultSizes.indexOf(currentPreviewSize));
            } else {
                currentPictureSize = currentPreviewSize;
            }
        }
        if (mCamera != null) {
            Camera.Parameters parame = mCamera.getParameters();
            parame.setPictureFormat(PixelFormat.JPEG);
            parame.set("jpeg-quality", IMAGE_QUALITY);
            if (currentPreviewSize != null) {
                parame.setPreviewSize(currentPreviewSize.width, currentPreviewSize.height);
            }
            if (currentPictureSize != null) {
                parame.setPictureSize(currentPictureSize.width,
                        currentPictureSize.height);
            }
            try {
                mCamera.setParameters(parame);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Asks mPreview to lay out again for the new preview size.
            mPreview.requestLayout();
        }
        if (currentPreviewSize != null) {
            Log.i(TAG, "setUpCurrentPreviewSize : currentPreviewSize width = " + currentPreviewSize.width
                    + " , height = " + currentPreviewSize.height);
        }
        if (currentPictureSize != null) {
            Log.i(TAG, "setUpCurrentPreviewSize : currentPictureSize width = " + currentPictureSize.width
                    + " , height = " + currentPictureSize.height);
        }
        if (mCamera != null) {
            Camera.Parameters parame = mCamera.getParameters();
            Log.i(TAG, "setUpCurrentPreviewSize : Parameters PreviewSize width ==> " + parame.getPreviewSize().width
                    + " , height = " + parame.getPreviewSize().height);
            Log.i(TAG, "setUpCurrentPreviewSize : Parameters PictureSize width ==> " + parame.getPictureSize().width
                    + " , height = " + parame.getPictureSize().height);
        }
    }

    /**
     * True when the camera's current picture size equals the given one.
     */
    private boolean isPictureSizeValid(Camera.Size size) {
        return mCamera.getParameters().getPictureSize().equals(size);
    }

    /**
     * 切换闪光灯
     */
    public void onFlashSettingLayoutClicked(View v) {
        // Toggles between off and torch, and keeps any other stored mode. The new mode is saved
        // and the icon updated only after the camera accepts it, so the stored value is one this
        // camera took. Without an open camera nothing happens.
        String currentFlashMode = SPManager.getInstance(mContext).get(FLASH_LIGHT_SETTING,
                Camera.Parameters.FLASH_MODE_OFF);
        String nextFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        if (Camera.Parameters.FLASH_MODE_OFF.equals(currentFlashMode)) {
            nextFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
        } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(currentFlashMode)) {
            nextFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        } else {
            nextFlashMode = currentFlashMode;
        }
        Camera.Parameters parame;
        if (mCamera != null) {
            parame = mCamera.getParameters();
            List<String> flashList = parame.getSupportedFlashModes();
            if (flashList != null
                    && flashList.contains(nextFlashMode)) {
                try {
                    parame.setFlashMode(nextFlashMode);
                    mCamera.setParameters(parame);
                    SPManager.getInstance(mContext).put(FLASH_LIGHT_SETTING, nextFlashMode);
                    setupFlashSettingLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.ebei_flashlight_unsurpported, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, R.string.ebei_flashlight_unsurpported, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 删除拍摄的图片并恢复预览
     *
     * @param v
     */
    private void onDeleteClicked(View v) {
        // Removes the photo file just shown, then restores the capture controls and reopens the
        // camera so the preview runs again.
        if (!StringUtil.isStringNullOrEmpty(picturePath)) {
            File realFile = new File(picturePath);
            if (realFile.exists()) {
                try {
                    realFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ivFlashLightSetting.setVisibility(View.VISIBLE);
        ivSettingSetting.setVisibility(View.VISIBLE);
        start.setEnabled(true);
        start.setOnClickListener(this);
        use.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        mImageView.setVisibility(View.GONE);
        mPreview.setVisibility(View.VISIBLE);
        isFocusing = false;
        // initCamera(true) releases and reopens the camera, and the new instance is then handed to
        // mPreview.
        initCamera(true);
        mPreview.switchCamera(mCamera);
    }

    public void setOnInitializeListener(OnInitializeListener l) {
        mInitializeListener = l;
    }

    /**
     * Scales a bitmap to exactly newWidth by newHeight without keeping the aspect ratio: a 200x100
     * bitmap scaled to 100x100 uses factors 0.5 and 1.0.
     */
    static public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * Passes the photo path and the repair order and location extras to the preview screen; its
     * result comes back to onActivityResult under REQUEST_PREVIEW.
     */
    private void goCameraPreview() {
        Intent intent = new Intent(mContext, QPIPicturePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(BITMAP_PATH_EXTRA, picturePath);
        bundle.putString("repairOrderCode", mRepairOrderCode);
        bundle.putString("locationName", locationName);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /**
     * Returns the stored photos as RESULT_OK with isCancel set, or RESULT_CANCELED when there are
     * none. It then clears the stored list, releases the camera and finishes the activity.
     */
    public void onBackPressed() {
        ArrayList<String> filePaths = getFilePaths();
        if (filePaths != null && filePaths.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("fileType", SPConstants.REQUEST_CAMERA);
            intent.putExtra("PHOTOS_KEY", filePaths);
            intent.putExtra("isFromCamera", true);
            intent.putExtra("isCancel", true);
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
        } else {
            ((Activity) mContext).setResult(Activity.RESULT_CANCELED, null);
        }
        SPManager.getInstance(mContext).removeKeyAndValue("PHOTOS_KEY");
        recycle();
        ((Activity) mContext).finish();
    }

    /**
     * Splits the value stored under PHOTOS_KEY on semicolons: "a.jpg;b.jpg" yields two paths, a
     * value without a semicolon yields one, and an empty value returns null. String.split drops
     * trailing empty parts, so "a.jpg;" yields one path.
     */
    private ArrayList<String> getFilePaths() {
        String mPhotoKey = SPManager.getInstance(mContext).get("PHOTOS_KEY", "");
        if (!StringUtil.isStringNullOrEmpty(mPhotoKey)) {
            ArrayList<String> filePaths = new ArrayList<String>();
            if (mPhotoKey.contains(";")) {
                String[] paths = mPhotoKey.split(";");
                for (String path : paths) {
                    filePaths.add(path);
                }
            } else {
                filePaths.add(mPhotoKey);
            }
            return filePaths;
        }
        return null;
    }

    /**
     * Called by the camera when autofocus ends, whether or not it succeeded; it clears isFocusing
     * so the next request can focus, and takes a photo if one is pending.
     */
    private android.hardware.Camera.AutoFocusCallback autoFocusCb = new android.hardware.Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean arg0, Camera camera) {
            isFocusing = false;
            if (shouldTakePhoto) {
                takePhoto();
                shouldTakePhoto = false;
            }
        }

    };

    /**
     * These three lifecycle overrides only call super and report the event to the analytics
     * helper.
     */
    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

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
}
