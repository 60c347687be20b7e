/*
 * Shows a camera preview in a single SurfaceView child, sized and centered to match the preview's
 * aspect ratio. setCamera attaches a camera to the surface. onMeasure then reads the camera's
 * current preview and picture sizes, and onLayout fits the surface using those sizes rotated a
 * quarter turn. surfaceChanged writes the sizes back to the camera and starts the preview. The
 * surface callbacks attach the camera when the surface appears and stop the preview when it goes
 * away. changeCamera releases the open camera and opens the first camera facing the other way,
 * with cameraPosition tracking which way is current.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QPICameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    private final String TAG = "Preview";

    SurfaceView mSurfaceView;
    SurfaceHolder mHolder;
    /**
     * The current preview and picture sizes. onMeasure reads them from the camera's parameters,
     * and surfaceChanged writes them back.
     */
    Size mPreviewSize;
    /**
     * setCamera fills these from the camera's supported size lists. Each call clears them, and
     * they stay empty when the camera reports no sizes.
     */
    public List<Size> mSupportedPreviewSizes;
    public List<Size> mSupportedPictureSizes;
    Size mPictureSize;
    Camera mCamera;

    //前后摄像头
    private int cameraPosition = 1;//0代表前置摄像头，1代表后置摄像头

    public QPICameraPreview(Context context) {
        super(context);

        init(context);
    }

    public QPICameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public QPICameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private Size getOptimalPreviewSize(List<Size> sizes, int width, int height) {

        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;
        if (sizes == null) return null;
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;


        double minDiffHeight = Double.MAX_VALUE;
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - height) < minDiffHeight) {
                optimalSize = size;
                minDiffHeight = Math.abs(size.height - height);
            }
        }

        if (optimalSize == null) {

            for (Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    /**
     * All three constructors share this setup. The size lists start empty. The single SurfaceView
     * becomes child 0, which onLayout positions. Registering this view as the holder callback ties
     * the surface lifecycle to the camera.
     */
    private void init(Context context) {
        mSupportedPreviewSizes = new ArrayList<Size>();
        mSupportedPictureSizes = new ArrayList<Size>();

        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);

        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /** 前后摄像头切换功能 */
    public void changeCamera() {
        // Scans camera indices for the first camera facing opposite to cameraPosition. If none is
        // found, the current camera keeps running and cameraPosition is unchanged.
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            cameraInfo = new Camera.CameraInfo();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            cameraCount = Camera.getNumberOfCameras();// get cameras number
        }
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Camera.getCameraInfo(camIdx, cameraInfo);// get camerainfo
            }
            if (cameraPosition == 1) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // Camera.open fails while the device is held, so the current camera has its
                    // callback cleared and is stopped and released before the new index is opened.
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        mCamera = Camera.open(camIdx);
                    }
                    try {
                        mCamera.setPreviewDisplay(mHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // setCamera refreshes the supported-size lists for the new device.
                    // requestLayout then makes onMeasure read the new sizes and onLayout re-center
                    // the surface.
                    setCamera(mCamera);
                    mCamera.startPreview();
                    requestLayout();
                    cameraPosition = 0;
                    break;
                }
            } else {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        mCamera = Camera.open(camIdx);
                    }
                    try {
                        mCamera.setPreviewDisplay(mHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    setCamera(mCamera);
                    mCamera.startPreview();
                    requestLayout();
                    cameraPosition = 1;
                    break;
                }
            }

        }
    }

    /**
     * Exposes the holder of the inner SurfaceView, which the camera draws into.
     */
    public SurfaceHolder getHolder(){
        return mHolder;
    }

    /**
     * Does nothing until onMeasure has read a preview size. The camera size's width and height are
     * swapped, and the surface is fitted inside this view and centered. Example: a 1080x2160 view
     * with a 1920x1080 preview gives 2160*1080 > 1080*1920, so scaledHeight = 1080*1920/1080 =
     * 1920, and the surface spans y 120 to 2040.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mPreviewSize == null) return;
        final View child = getChildAt(0);

        final int width = r - l;
        final int height = b - t;

        int previewWidth = mPreviewSize.height;
        int previewHeight = mPreviewSize.width;

        // Center the child surface within the parent
        if (height * previewWidth > width * previewHeight) {
            final int scaledHeight = width * previewHeight / previewWidth;
            child.layout(0, (height - scaledHeight) / 2,
                    width, (height + scaledHeight) / 2);
        } else {
            final int scaledWidth = height * previewWidth / previewHeight;
            child.layout((width - scaledWidth) / 2, 0,
                    (width + scaledWidth) / 2, height);
        }
        Log.i(TAG, "onLayout : child layout width = " + child.getWidth() + " , height = " + child.getHeight());
    }

    /**
     * Takes whatever size the parent's specs allow. If a camera is set, it then copies the
     * camera's current preview and picture sizes for onLayout and surfaceChanged. A
     * RuntimeException from getParameters leaves the previous sizes in place.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (mCamera == null) return;
        try {

            mPreviewSize = mCamera.getParameters().getPreviewSize();
            mPictureSize = mCamera.getParameters().getPictureSize();
            Log.i(TAG, "onMeasure : mPreviewSize width = " + mPreviewSize.width + " , height = " + mPreviewSize.height);
            Log.i(TAG, "onMeasure : mPictureSize width = " + mPictureSize.width + " , height = " + mPictureSize.height);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null camera only clears the field. For a real camera, the supported sizes are copied into
     * the public lists and the camera is attached to the holder. An IOException is logged, and
     * surfaceCreated attaches the camera again when the surface appears.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
        if (mCamera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<Size> previewSizes = parameters.getSupportedPreviewSizes();
            List<Size> pictureSizes = parameters.getSupportedPictureSizes();
            mSupportedPreviewSizes.clear();
            if (previewSizes != null && previewSizes.size() > 0) {
                mSupportedPreviewSizes.addAll(previewSizes);
            }

            mSupportedPictureSizes.clear();
            if (pictureSizes != null && pictureSizes.size() > 0) {
                mSupportedPictureSizes.addAll(pictureSizes);
            }
            try {
                mCamera.setPreviewDisplay(mHolder);
            } catch (IOException e) {
                Log.e(TAG, "IOException caused by setPreviewDisplay()", e);
            }
        }
    }

    /**
     * Forces the inner SurfaceView's layout params to 200 by 200 pixels. When the view has no
     * params, nothing changes except a log line.
     */
    public void setPreviewSize(){
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        if(params!=null){
            params.width = 200;
            params.height = 200;
            mSurfaceView.setLayoutParams(params);
        }else{
            Log.i("tiger log","params is null");
        }
    }

    /**
     * The camera may still be null here if setCamera has not run yet.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
        }
    }

    /**
     * The camera is stopped but not released here.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        }
    }

    /**
     * Needs onMeasure to have run with this camera so mPreviewSize and mPictureSize are set. A
     * failing startPreview is logged and otherwise ignored.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // Applies back the sizes onMeasure read, so the camera keeps its current sizes. The
            // surface's w and h are not used.
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            parameters.setPictureSize(mPictureSize.width, mPictureSize.height);
            requestLayout();
            mCamera.setParameters(parameters);
            try {
                mCamera.startPreview();
            }catch (Exception e){
                Log.e(TAG, "Exception caused by startPreview()", e);
            }
        }
    }

    /**
     * Adopts a camera opened elsewhere. setCamera already attaches it to the holder, and the later
     * setPreviewDisplay repeats that before the preview starts. Unlike in surfaceChanged, a
     * failing startPreview here propagates. A null camera is ignored.
     */
    public void switchCamera(Camera camera) {
        if (camera != null) {
            setCamera(camera);
            try {
                camera.setPreviewDisplay(mHolder);
            } catch (IOException exception) {
                Log.e(TAG, "IOException caused by setPreviewDisplay()", exception);
            }
            camera.startPreview();
        }
    }

}
