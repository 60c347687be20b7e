/*
 * Shows a photo for marking up, then either saves it and records its path or discards it, and
 * returns a result to the caller. setupViews reads the photo path from the launching intent,
 * finishes as cancelled when the path is missing, and wires the buttons to one shared click
 * listener. The next, use and exit buttons all end in done(). For OK or NEXT, done() saves the
 * edited bitmap and appends its path to a semicolon-separated list stored in SPManager under
 * PHOTOS_KEY; for any other code it deletes the photo file. It then sets the result and finishes.
 * An orientation listener turns the button icons to match how the device is held.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.view.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

public class QPIPicturePreviewActivity extends BaseActivity
{

    public static final String TAG = "QPIPicturePreviewActivity";
    private static final int IMAGE_QUALITY = 80;

    /**
     * Custom result codes used alongside RESULT_OK and RESULT_CANCELED: done() keeps the photo for
     * RESULT_NEXT, as it does for RESULT_OK, and deletes it for RESULT_RECAPURE.
     */
    public static final int RESULT_RECAPURE = 282;
    public static final int RESULT_NEXT = 281;

    private ImageView start, clear, delete;
    private View use;
    private TextView useCount;

    /**
     * Starts as the path from the launching intent; after a successful save done() replaces it
     * with the saved path, which is then returned to the caller.
     */
    private String picPath = null;
    private HandWrite handWrite = null;

    public static final String FILE_PATH_SEPARATOR = ";";
    private boolean saveresult = false;

    /**
     * True means portrait; mScreenProtrait starts true, so a first portrait reading rotates
     * nothing.
     */
    private boolean mCurrentOrient = false;
    private boolean mScreenProtrait = true;
    private OrientationEventListener mOrientationEventListener;

    /**
     * Sensor angle at which the icons were last rotated; it starts at 0.
     */
    private int mLastRotation;
    private String mRepairOrderCode,
            mLocationName;

    @Override
    protected void onCreate(Bundle bundle)
    {
        // The incoming bundle is null on a fresh start, so a new one is made to carry the status
        // bar settings into super.onCreate.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("STATUS_BAR_COLOR", R.color.black);
        bundle.putBoolean("IS_LIGHT_STATUS_BAR", false);

        super.onCreate(bundle);
        setContentView(R.layout.ebei_activity_media_picture_preview);
        setupViews();
    }

    /**
     * The start and use taps disable both buttons before done() runs, so a second tap cannot save
     * again while the activity is finishing; done() turns them back on only if the save fails.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.start:
                    start.setEnabled(false);
                    use.setEnabled(false);
                    onBtnNextClicked(v);
                    break;
                case R.id.ivDelete:
                    onClearClick(v);
                    break;
                case R.id.exit:
                    onBtnRecaptureClicked(v);
                    break;
                case R.id.view_use:
                    start.setEnabled(false);
                    use.setEnabled(false);
                    onBtnConfirmClicked(v);
                    break;
            }
            // Reached for every click, including ids not matched by the switch.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private void done(int resultCode)
    {
        if (RESULT_OK == resultCode || RESULT_NEXT == resultCode)
        {
            // An empty or null path means the save failed; the buttons are re-enabled and the
            // activity stays open.
            String savedPath = handWrite.saveBitmap();
            if (StringUtil.isStringNullOrEmpty(savedPath)) {
                start.setEnabled(true);
                use.setEnabled(true);
                return;
            }
            picPath = savedPath;

            String detailsValue;
            // Appends rather than overwrites, e.g. stored "a.jpg" plus new "b.jpg" gives
            // "a.jpg;b.jpg".
            String photos = SPManager.getInstance(this).get("PHOTOS_KEY", "");

            if (!StringUtil.isStringNullOrEmpty(photos)) {
                detailsValue = photos + FILE_PATH_SEPARATOR + picPath;
            } else {
                detailsValue = picPath;
            }
            SPManager.getInstance(this).put("PHOTOS_KEY", detailsValue);
        }
        else
        {
            // On cancel or recapture picPath is still the incoming path, so the original photo
            // file is removed.
            File file = new File(picPath);
            if (file.exists())
            {
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The result extra uses the same key as the incoming extra; it is set for every result
        // code, including the deletion cases.
        Intent intent = new Intent();
        intent.putExtra("bitmap path extra", picPath);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Returns the number of the next photo: 1 when nothing is stored, 2 for a single path,
     * otherwise the count of parts plus one, e.g. "a;b" splits into 2 and gives 3.
     */
    private int getPictureCount() {
        String picPath = SPManager.getInstance(this).get("PHOTOS_KEY", "");
        if (!StringUtil.isStringNullOrEmpty(picPath)) {
            int index = picPath.contains(FILE_PATH_SEPARATOR) ?
                    picPath.split(FILE_PATH_SEPARATOR).length + 1 : 2;
            return index;
        } else {
            return 1;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setupViews() {
        Intent intent = getIntent();
        if (intent != null) {
            picPath = intent.getStringExtra("bitmap path extra");
            mRepairOrderCode = intent.getStringExtra("repairOrderCode");
            mLocationName = intent.getStringExtra("locationName");
            // A missing path or a missing intent both end the activity as cancelled before any
            // view is touched, which leaves handWrite and the orientation listener unset.
            if (StringUtil.isStringNullOrEmpty(picPath)) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        handWrite = (HandWrite) findViewById(R.id.handwrite);
        handWrite.setBitmapPath(picPath);
        // Shows the clear button once the image is modified and hides it again when it is cleared.
        handWrite.setOnModifyListener(new HandWrite.OnModifyListener() {
            @Override
            public void onClear() {
                Log.i(TAG, "setOnModifyListener : onClear()");
                clear.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onModify() {
                Log.i(TAG, "setOnModifyListener : onModify()");
                clear.setVisibility(View.VISIBLE);
            }
        });

        start = (ImageView) findViewById(R.id.start);
        clear = (ImageView) findViewById(R.id.ivDelete);
        delete = (ImageView) findViewById(R.id.exit);
        use = findViewById(R.id.view_use);
        useCount = (TextView) findViewById(R.id.use_count);
        start.setEnabled(true);
        use.setEnabled(true);
        start.setImageResource(R.drawable.ebei_camera_recapture_selector);
        clear.setImageResource(R.drawable.ebei_camera_clear_selector);
        delete.setImageResource(R.drawable.ebei_camera_delete_selector);

        // measure(0, 0) passes an unspecified measure spec, so the use view's own size is taken
        // and copied onto the tappable use container.
        View tempView = findViewById(R.id.use);
        tempView.measure(0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) use.getLayoutParams();
        layoutParams.width = tempView.getMeasuredWidth();
        layoutParams.height = tempView.getMeasuredHeight();
        use.setLayoutParams(layoutParams);

        // Clear starts hidden and appears only through onModify.
        clear.setVisibility(View.INVISIBLE);
        use.setVisibility(View.VISIBLE);
        useCount.setVisibility(View.VISIBLE);
        findViewById(R.id.ivSetting).setVisibility(View.GONE);
        findViewById(R.id.ivFlashSetting).setVisibility(View.GONE);

        start.setOnClickListener(mOnClickListener);
        clear.setOnClickListener(mOnClickListener);
        use.setOnClickListener(mOnClickListener);
        delete.setOnClickListener(mOnClickListener);

        mOrientationEventListener = new MyOrientationEventListener(this);
        mOrientationEventListener.enable();

        // Displays the number this photo will get in the stored list.
        useCount.setText("" + getPictureCount());
    }

    public void onBtnBackClicked(View view) {
        done(RESULT_CANCELED);
    }

    public void onBtnCancelClicked(View v) {
        done(RESULT_CANCELED);
    }

    public void onBtnConfirmClicked(View v) {
        done(RESULT_OK);
    }

    public void onBtnNextClicked(View v) {
        done(RESULT_NEXT);
    }

    public void onBtnRecaptureClicked(View v) {
        done(RESULT_RECAPURE);
    }

    public void onClearClick(View v) {
        // Hides the clear button directly as well, since the onClear callback is not relied on
        // here.
        handWrite.clear();
        clear.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("NewApi")
    class MyOrientationEventListener extends OrientationEventListener {
        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Angles within 45 degrees of 0 or 180 count as portrait; ORIENTATION_UNKNOWN (-1)
            // matches neither branch and changes nothing.
            if ((orientation >= 0 && orientation <= 45) || orientation >= 315 || (orientation >= 135
                    && orientation <= 225)) {
                mCurrentOrient = true;
                // Rotates only on a switch from landscape, so repeated portrait readings do
                // nothing.
                if (mCurrentOrient != mScreenProtrait) {
                    mScreenProtrait = mCurrentOrient;
                    Log.i(TAG, "竖屏");
                    int rotation = 0;
                    PublicUtil.setRotation(start, rotation);
                    PublicUtil.setRotation(clear, rotation);
                    PublicUtil.setRotation(delete, rotation);
                    PublicUtil.setRotation(use, rotation);
                    mLastRotation = orientation;
                }
            } else if ((orientation > 45 && orientation < 135) || (orientation > 225 && orientation < 315)) {
                mCurrentOrient = false;
                // Also re-rotates on a jump of more than 90 degrees within landscape, e.g. from 90
                // to 270 gives a difference of 180, flipping the icons from 270 to 90.
                if (Math.abs(mLastRotation - orientation) > 90 || mCurrentOrient != mScreenProtrait) {
                    mScreenProtrait = mCurrentOrient;
                    Log.i(TAG, "横屏");
                    int rotation = 90;
                    // Angles between 45 and 135 rotate the icons 270 degrees; angles between 225
                    // and 315 rotate them 90.
                    if (orientation < 135) {
                        rotation = 270;
                    }
                    PublicUtil.setRotation(start, rotation);
                    PublicUtil.setRotation(clear, rotation);
                    PublicUtil.setRotation(delete, rotation);
                    PublicUtil.setRotation(use, rotation);
                    mLastRotation = orientation;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early finish in setupViews, where no listener was created;
        // disabling stops sensor callbacks after the views are gone.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // All keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
