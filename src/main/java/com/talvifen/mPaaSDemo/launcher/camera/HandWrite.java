/*
 * Lets the user draw freehand lines over a picture loaded from a file and writes the result back
 * as a full-resolution JPEG. setBitmapPath starts LoadBitmapTask, which decodes originalBitmap and
 * a mutable copy in the background and then sizes the view to fit the screen. The first onDraw
 * rescales that copy to the view's size, so touch coordinates land directly on its pixels. Each
 * finger move invalidates the view, and onDraw first calls HandWriting to add one segment to the
 * copy and then paints it. getCurrentBitmap and saveBitmap scale the view-sized copy back up to
 * the picture's original size, and a successful save releases both bitmaps.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvifen.library.ui.dialog.CommonAlertDialog;
import com.talvifen.library.util.CommonUtil;
import com.talvifen.library.util.StringUtil;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 对图片进行涂鸦的自定义控件。使用时调用setBitmapPath(String)方法在achity的onCreate()传入图片路径即可。
 */
public class HandWrite extends View {
    /**
     * Rebuilt by HandWriting on every redraw, so a change from setColor or setStrokeWidth applies
     * to the next segment drawn, even in the middle of a stroke.
     */
    Paint paint = null;
    /**
     * Full-size decode of picPath; it is the source for every rescale and for clear, and it sets
     * the output size of getCurrentBitmap and saveBitmap.
     */
    private Bitmap originalBitmap = null;
    /**
     * 该Bitmap是在原始Bitmap的基础上copy的，每次View重绘的时候都会往上画图。
     */
    private Bitmap newBitmap = null;
    /**
     * Latest touch position in view coordinates; once the copy matches the view size after the
     * first draw, these are also its pixel coordinates.
     */
    private float clickX = 0.0F;
    private float clickY = 0.0F;
    /**
     * Previous point of the stroke; -1 means there is none, and HandWriting then draws nothing.
     */
    private float startX = -1.0F;
    private float startY = -1.0F;
    /**
     * Set by MOVE and cleared by DOWN; while it is false HandWriting draws nothing, so a tap alone
     * leaves no mark.
     */
    private boolean isMove = false;
    private int color = Color.RED;
    private float strokeWidth = 4.0F;
    private String picPath = null;
    /**
     * The area the view paints into, taken from the layout params in LoadBitmapTask and from the
     * bounds in onLayout.
     */
    private Rect viewRect = null;
    /**
     * Source area within newBitmap; it stays null until loading succeeds, which keeps onDraw from
     * drawing, and a size that differs from viewRect makes onDraw rebuild the copy.
     */
    private Rect imageRect = null;
    Paint photoPaint = null;
    /**
     * True once a segment has been drawn since loading or the last clear; it decides whether clear
     * does anything and whether saveBitmap writes to a new file.
     */
    private boolean doModified = false;
    private CommonAlertDialog progressDialog = null;
    private int screenWidth;
    private int screenHeight;
    private OnModifyListener mModifyListener;
    /**
     * Set by clear and reset by onDraw after it has called onClear; it stays set while no listener
     * is attached.
     */
    private boolean isClear;

    public HandWrite(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewRect = new Rect();
        photoPaint = new Paint();
        photoPaint.setDither(true);
        photoPaint.setFilterBitmap(true);
        // The context must be an Activity or this cast throws; the screen size is read once here
        // and used to fit the picture in LoadBitmapTask.
        Activity activity = (Activity) context;
        this.screenWidth = ViewUtil.getScreenSize(activity).widthPixels;
        this.screenHeight = ViewUtil.getScreenSize(activity).heightPixels;
    }

    /**
     * Only runs from onDraw, so it draws at most one straight segment per frame: if several MOVE
     * events arrive before a redraw, only the latest point is used and the segment runs from the
     * last drawn point to it.
     */
    public void HandWriting() {
        if (newBitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(newBitmap);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);

        if (isMove && startX != -1 && startY != -1) {
            canvas.drawLine(startX, startY, clickX, clickY, paint);
            if (!doModified) {
                doModified = true;
            }
            // onModify fires for every segment drawn, not only the first.
            if (doModified && mModifyListener != null) {
                this.mModifyListener.onModify();
            }
        }

        // The current point becomes the start of the next segment.
        startX = clickX;
        startY = clickY;

    }

    /**
     * Acts only when something was drawn: the copy is reset to a full-size copy of originalBitmap,
     * and because imageRect then differs from viewRect, the next onDraw scales it down to the view
     * again. isClear is set either way, but this method only asks for the redraw that reports
     * onClear when something was drawn.
     */
    public void clear() {
        isClear = true;
        if (doModified) {
            newBitmap = Bitmap.createBitmap(originalBitmap).copy(Bitmap.Config.ARGB_8888, true);
            int width = newBitmap.getWidth();
            int height = newBitmap.getHeight();
            imageRect = new Rect(0, 0, width, height);
            invalidate();
            doModified = false;
        }
    }

    public int getColor() {
        return color;
    }

    /**
     * Needs picPath and a loaded originalBitmap; the view-sized copy is stretched to the picture's
     * size, so a 3000x4000 picture shown at 1080x1440 scales each drawn pixel by about 2.78 on
     * both axes.
     */
    public Bitmap getCurrentBitmap() {
        if (StringUtil.isStringNullOrEmpty(picPath)) {
            Toast.makeText(getContext(), R.string.ebei_camera_error_happen, Toast.LENGTH_LONG).show();
            return null;
        }

        if (newBitmap == null) {
            newBitmap = Bitmap.createBitmap(originalBitmap).copy(Bitmap.Config.ARGB_8888, true);
        }
        int orgWidth = originalBitmap.getWidth();
        int orgHeight = originalBitmap.getHeight();
        Bitmap afterBitmap = Bitmap.createBitmap(orgWidth, orgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(afterBitmap);
        Rect temprect = new Rect(0, 0, orgWidth, orgHeight);
        canvas.drawBitmap(newBitmap, null, temprect, photoPaint);
        canvas.save();
        canvas.restore();
        return afterBitmap;
    }

    /**
     * Both getters read originalBitmap, which is null before loading finishes and after a
     * successful saveBitmap.
     */
    public int getPictureHeight() {
        return originalBitmap.getHeight();
    }

    public int getPictureWidth() {
        return originalBitmap.getWidth();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageRect == null) {
            return;
        }
        // Called before the copy is painted, so the segment from the latest MOVE appears in this
        // same frame.
        HandWriting();
        if (originalBitmap == null) {
            return;
        }
        int viewWidth = viewRect.width();
        int viewHeight = viewRect.height();
        int oriWidth = originalBitmap.getWidth();
        int oriHeight = originalBitmap.getHeight();

        // Runs on the first draw after loading or clear and after any change in view size; the
        // copy is rebuilt from originalBitmap scaled to the view, so strokes in the old copy are
        // not carried over.
        if (newBitmap == null || viewRect.height() != imageRect.height() || viewRect.width() != imageRect.width()) {
            newBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
            Canvas newBmpCanvas = new Canvas(newBitmap);
            Rect oripot = new Rect(0, 0, oriWidth, oriHeight);
            Rect viewpot = new Rect(0, 0, viewWidth, viewHeight);
            newBmpCanvas.drawBitmap(originalBitmap, oripot, viewpot, photoPaint);
            imageRect.top = 0;
            imageRect.bottom = (0 + newBitmap.getHeight());
            imageRect.left = 0;
            imageRect.right = (0 + newBitmap.getWidth());
        }
        // imageRect and viewRect now have equal sizes, so the copy is painted 1:1.
        canvas.drawBitmap(newBitmap, imageRect, viewRect, null);
        // onClear is reported only after the reset picture has been painted.
        if (isClear) {
            if (mModifyListener != null) {
                mModifyListener.onClear();
                isClear = false;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // viewRect follows the layout only when the bounds changed; LoadBitmapTask also sets it
        // directly.
        if (changed) {
            viewRect.left = 0;
            viewRect.top = 0;
            viewRect.right = right - left;
            viewRect.bottom = bottom - top;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        this.clickX = ev.getX();
        this.clickY = ev.getY();
        switch (ev.getAction()) {
            // UP is left to super; the stroke ends because the next DOWN resets the start point
            // and isMove.
            case MotionEvent.ACTION_UP:
                break;
            // MOVE only records the point and asks for a redraw; the drawing itself happens in
            // onDraw through HandWriting.
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                invalidate();
                return true;
            // Returning true for DOWN is what makes the view receive the MOVE and UP events that
            // follow.
            case MotionEvent.ACTION_DOWN:
                startX = clickX;
                startY = clickY;
                isMove = false;
                invalidate();
                return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isMove = false;
            startX = -1.0F;
            startY = -1.0F;
            clickX = -1.0F;
            clickY = -1.0F;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Builds the same full-size image as getCurrentBitmap and then releases the working copy. If
     * anything was drawn, it writes a new UUID-named JPEG in the app file directory and deletes
     * the old picture only after that write succeeded; otherwise it re-encodes over picPath.
     * Returns the path written, or null on failure.
     */
    public String saveBitmap() {
        if (StringUtil.isStringNullOrEmpty(picPath)) {
            Toast.makeText(getContext(), R.string.ebei_camera_error_happen, Toast.LENGTH_LONG).show();
            return null;
        }
        if (newBitmap == null) {
            newBitmap = Bitmap.createBitmap(originalBitmap).copy(Bitmap.Config.ARGB_8888, true);
        }
        int orgWidth = originalBitmap.getWidth();
        int orgHeight = originalBitmap.getHeight();
        Bitmap afterBitmap = Bitmap.createBitmap(orgWidth, orgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(afterBitmap);
        Rect temprect = new Rect(0, 0, orgWidth, orgHeight);
        canvas.drawBitmap(newBitmap, null, temprect, photoPaint);
        canvas.save();
        canvas.restore();
        if (newBitmap != afterBitmap && !newBitmap.isRecycled()) {
            newBitmap.recycle();
            newBitmap = null;
        }
        String oldPicPath = null;
        if (doModified) {
            oldPicPath = picPath;
            picPath = PublicUtil.getAppFile(getContext()) + "/" + CommonUtil.getUUID() + ".jpg";
        }
        File photoFile = new File(picPath);
        FileOutputStream fileStream = null;
        try {
            if (!photoFile.exists()) {
                photoFile.createNewFile();
            }
            fileStream = new FileOutputStream(photoFile);
            // Quality 100 is the highest JPEG setting, but the image is still re-encoded.
            afterBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
            fileStream.flush();
            fileStream.close();
            if (!StringUtil.isStringNullOrEmpty(oldPicPath)) {
                File oldFile = new File(oldPicPath);
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            }
            if (null != afterBitmap && !afterBitmap.isRecycled()) {
                afterBitmap.recycle();
            }
            // After success both bitmaps are gone, so the view can neither draw nor save again
            // until setBitmapPath loads a picture anew.
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
                originalBitmap = null;
            }
            return picPath;
        } catch (Exception e) {
            e.printStackTrace();
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception ignored) {
                }
            }
            // 保存失败时恢复原图路径，重试时原图仍会被删除
            if (oldPicPath != null) {
                photoFile.delete();
                picPath = oldPicPath;
            }
        }
        return null;
    }

    /**
     * Must be called on the UI thread, as AsyncTask.execute requires; each call starts another
     * load that replaces originalBitmap and the copy.
     */
    public void setBitmapPath(String path) {
        this.picPath = path;
        new LoadBitmapTask().execute();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOnModifyListener(OnModifyListener l) {
        this.mModifyListener = l;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Same effect as setStrokeWidth.
     */
    public void setstyle(float width) {
        this.strokeWidth = width;
    }

    /**
     * Both callbacks run on the UI thread from onDraw: onModify once per segment, onClear on the
     * first draw after clear.
     */
    public interface OnModifyListener {
        void onModify();

        void onClear();
    }

    /**
     * Loads the picture off the UI thread, then on the UI thread either closes the host Activity
     * when decoding failed or sizes the view to fit the screen.
     */
    private class LoadBitmapTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ViewUtil.showProgressDialog(getContext(), -1, R.string.ebei_please_wait_for_a_sec);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!StringUtil.isStringNullOrEmpty(picPath)) {
                // Decodes at full resolution with no downsampling and writes both bitmap fields
                // from the background thread.
                originalBitmap = BitmapFactory.decodeFile(picPath);
                if (originalBitmap != null) {
                    newBitmap = Bitmap.createBitmap(originalBitmap).copy(Bitmap.Config.ARGB_8888, true);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ViewUtil.dismissDialog(progressDialog);
            if (newBitmap != null) {
                int width = newBitmap.getWidth();
                int height = newBitmap.getHeight();
                imageRect = new Rect(0, 0, width, height);
            } else {
                // A null copy means the file could not be decoded, so the host Activity is closed.
                Log.i("dev log", "" + picPath);
                Toast.makeText(getContext(), R.string.ebei_camera_error_happen, Toast.LENGTH_LONG).show();
                ((Activity) getContext()).finish();
                return;
            }
            int picHeight = originalBitmap.getHeight();
            int picWidth = originalBitmap.getWidth();
            // The parent must be a RelativeLayout for this cast.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            // Compares the screen's and the picture's aspect ratios by cross-multiplying. On a
            // 1080x1920 screen, a 1000x3000 picture gives 3,240,000 > 1,920,000, so the view is
            // 640x1920, while a 3000x4000 picture gives 4,320,000 against 5,760,000, so it is
            // 1080x1440; integer division truncates.
            if (screenWidth * picHeight > screenHeight * picWidth) {
                params.width = screenHeight * picWidth / picHeight;
                params.height = screenHeight;
            } else {
                params.width = screenWidth;
                params.height = screenWidth * picHeight / picWidth;
            }
            // Set directly so the next onDraw rescales to the new size even if onLayout reports no
            // change.
            viewRect.left = 0;
            viewRect.top = 0;
            viewRect.right = params.width;
            viewRect.bottom = params.height;
            setLayoutParams(params);
            invalidate();
        }
    }
}
