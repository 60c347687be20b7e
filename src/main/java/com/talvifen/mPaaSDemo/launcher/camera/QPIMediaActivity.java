/*
 * Hosts a mode bar for switching among video, camera and voice capture, with the current mode's
 * fragment placed in a single media container. Intent extras decide which modes exist. initView
 * builds one label view per mode and a one-item-wide ViewPager over them, and onCreate shows the
 * fragment for the starting mode. Pager selections, taps on the bar and flings on the activity all
 * move the pager. onPageSelected then swaps fragments and sets isSwitching, which blocks further
 * moves until the incoming fragment reports it has initialized. Taps and pinches in camera mode go
 * to the camera fragment, and keys in voice mode go to the recorder fragment.
 */
package com.talvifen.mPaaSDemo.launcher.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.graphics.PixelFormat;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.view.BaseActivity;
import com.talvifen.mPaaSDemo.launcher.view.OnInitializeListener;

import java.util.ArrayList;
import java.util.List;

public class QPIMediaActivity extends BaseActivity{

    private static final String TAG = "QPIMediaActivity";

    /**
     * Bit flags that are combined in the mediaType extra. For example, 3 asks for camera and
     * video.
     */
    public static final int MEDIA_TYPE_CAMERA = 0x01;
    public static final int MEDIA_TYPE_VIDEO = 0x02;
    public static final int MEDIA_TYPE_VOICE = 0x04;
    /**
     * Mode types stored in MediaMode. These are separate from the MEDIA_TYPE flags above.
     */
    private static final int MEDIA_MODE_VIDEO = 0x00;
    private static final int MEDIA_MODE_CAMERA = 0x01;
    private static final int MEDIA_MODE_VOICE = 0x02;

    /**
     * Index into mModes of the mode whose fragment is shown. It is updated only when
     * onPageSelected completes a switch.
     */
    private int mLastPositon = MEDIA_MODE_CAMERA;

    private ViewPager mViewPager;
    private PagerAdapter mModeAdapter;
    private View mModeView;
    private List<MediaMode> mModes;
    private List<View> mModeViews;
    private int screenWidth;
    private int itemWidth;

    private QPICameraFragment mCameraFragment;
    private VideoFragment mVideoFragment;
    private MediaRecorderFragment mRecorderFragment;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;
    /**
     * Set when onPageSelected starts a switch and cleared by the new fragment's
     * OnInitializeListener. While it is set, touches on the mode bar are swallowed and taps and
     * flings do not move the pager.
     */
    private boolean isSwitching;//是否正在切换模式ing

    private void initView() {
        isSwitching = false;
        mModes = new ArrayList<>();
        Intent intent = getIntent();
        MediaMode videoMode = new MediaMode(getString(R.string.ebei_video),MEDIA_MODE_VIDEO);
        MediaMode cameraMode = new MediaMode(getString(R.string.ebei_camera),MEDIA_MODE_CAMERA);
        // The hide extras default to true, so a mode stays out unless its extra is false or the
        // mediaType bits below reveal it. The bits can only reveal modes, never hide them.
        boolean hideCamera = intent.getBooleanExtra("hideCamera",true);
        boolean hideVideo = intent.getBooleanExtra("hideVideo",true);
        boolean hideVoice = intent.getBooleanExtra("hideVoice",true);
        int mediaType = intent.getIntExtra("mediaType",MEDIA_TYPE_CAMERA);
        // Each chain lists every combination of the three flags that includes one bit, so for
        // values 1 to 7 it acts as a bit test. Example: mediaType 5 shows camera and voice but
        // leaves video to its extra.
        if(mediaType > 0){
            if((mediaType == MEDIA_TYPE_CAMERA)
                    || (mediaType == (MEDIA_TYPE_CAMERA|MEDIA_TYPE_VIDEO))
                    || (mediaType == (MEDIA_TYPE_CAMERA|MEDIA_TYPE_VOICE))
                    || (mediaType == (MEDIA_TYPE_CAMERA|MEDIA_TYPE_VIDEO|MEDIA_TYPE_VOICE))){
                hideCamera = false;
            }
            if((mediaType == MEDIA_TYPE_VIDEO)
                    || (mediaType == (MEDIA_TYPE_VIDEO|MEDIA_TYPE_CAMERA))
                    || (mediaType == (MEDIA_TYPE_VIDEO|MEDIA_TYPE_VOICE))
                    || (mediaType == (MEDIA_TYPE_VIDEO|MEDIA_TYPE_CAMERA|MEDIA_TYPE_VOICE))){
                hideVideo = false;
            }
            if((mediaType == MEDIA_TYPE_VOICE)
                    || (mediaType == (MEDIA_TYPE_VOICE|MEDIA_TYPE_CAMERA))
                    || (mediaType == (MEDIA_TYPE_VOICE|MEDIA_TYPE_VIDEO))
                    || (mediaType == (MEDIA_TYPE_VOICE|MEDIA_TYPE_CAMERA|MEDIA_TYPE_VIDEO))){
                hideVoice = false;
            }
        }

        // Modes are appended in the fixed order video, camera, voice. List index and MEDIA_MODE
        // value therefore agree only when all three are present.
        if(!hideVideo){
            mModes.add(videoMode);
        }
        if(!hideCamera){
            mModes.add(cameraMode);
        }
        if(!hideVoice){
            mModes.add(new MediaMode(getString(R.string.ebei_recording),MEDIA_MODE_VOICE));
        }
        // Starts on camera when camera is one of several modes, otherwise on index 0. Example:
        // mediaType 3 gives [video, camera] and index 1, while mediaType 1 gives [camera] and
        // index 0. MediaMode has no equals, so contains and indexOf match this same cameraMode
        // instance.
        if(mModes.contains(cameraMode) && mModes.size() > 1){
            mLastPositon = mModes.indexOf(cameraMode);
        }else{
            mLastPositon = MEDIA_MODE_VIDEO;
        }
        mModeViews = new ArrayList<>();
        screenWidth = ViewUtil.getScreenSize(this).widthPixels;
        mGestureDetector = new GestureDetector(this,new MyOnGestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(this,mScaleGestureListener);

        int txtHeight = 0;
        // Builds one label view per mode. The selected label gets the highlight color and keeps
        // its default text size, and the others drop to 14sp.
        for(int i=0; i<mModes.size(); i++){
            View view = getLayoutInflater().inflate(R.layout.ebei_view_media_mode, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_dot);
            MediaMode mode = mModes.get(i);
            TextView textView = (TextView) view.findViewById(R.id.tv_mode);
            textView.setGravity(Gravity.CENTER);
            textView.setText(mode.getName());
            if(i == mLastPositon){
                textView.setTextColor(getResources().getColor(R.color.ebei_camera_mode_text_color));
            }
            // Each label is measured before any size change, so its width reflects the default
            // text size. itemWidth is overwritten on each pass and ends as the last label's width
            // plus 16dp, which then sizes every page and the pager.
            textView.measure(0,0);
            itemWidth = textView.getMeasuredWidth() + ViewUtil.dp2px(this,16);
            // Every label uses the first label's text height as its minimum height.
            if(txtHeight == 0){
                txtHeight = (int) ViewUtil.getTextHeight(textView.getPaint());
            }
            textView.setMinHeight(txtHeight);
            if(i != mLastPositon){
                textView.setTextSize(14);
            }

            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
            mModeViews.add(view);
        }

        // The three fragments are created once and reused. Each reports through
        // OnInitializeListener when it has finished starting, which ends the switch lock.
        mCameraFragment = new QPICameraFragment();
        mVideoFragment = new VideoFragment();
        mRecorderFragment = new MediaRecorderFragment();
        mCameraFragment.setOnInitializeListener(new OnInitializeListener() {
            @Override
            public void onFinished() {
                isSwitching = false;
            }
        });
        mVideoFragment.setOnInitializeListener(new OnInitializeListener() {
            @Override
            public void onFinished() {
                isSwitching = false;
            }
        });
        mRecorderFragment.setOnInitializeListener(new OnInitializeListener() {
            @Override
            public void onFinished() {
                isSwitching = false;
            }
        });
        mVideoFragment.setIsVideo(true);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_mode);
        mModeView = findViewById(R.id.container_mode);
        // With a single mode there is nothing to switch, so the mode bar is hidden. onTouchEvent
        // also skips gestures in that case.
        if(mModes.size() < 2){
            mViewPager.setVisibility(View.GONE);
            mModeView.setVisibility(View.GONE);
        }
        // The pager is exactly one label wide, and its left margin centers it. For example, a
        // screen of 1080 and itemWidth of 200 give a margin of 440. Because every page is kept
        // offscreen-alive, scrolling never destroys the views in mModeViews.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        params.width = itemWidth;
        params.leftMargin = (screenWidth - params.width)/2;
        mViewPager.setLayoutParams(params);
        mViewPager.setOffscreenPageLimit(mModes.size());
        mViewPager.setPageMargin(0);
        // Touches anywhere on the mode bar are forwarded to the pager, so swipes outside its
        // narrow bounds still scroll it. During a switch these touches are consumed and dropped.
        // An exception from the pager's dispatch is printed and the touch is reported unconsumed.
        mModeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isSwitching){
                    return true;
                }
                boolean consume = false;
                try{
                    consume = mViewPager.dispatchTouchEvent(event);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return consume;
            }
        });
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release, a tap outside the centered item jumps by the number of item widths
                // between the tap and the center item, rounded up. With a screen of 1080 and
                // itemWidth of 200, the center spans 440 to 640. A tap at x 300 is 140 away, and
                // (140+199)/200 = 1 step back. A tap at x 900 is 260 past, and (260+199)/200 = 2
                // steps forward. Targets out of range are ignored.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    int x = (int) event.getRawX();
                    int index = mViewPager.getCurrentItem();
                    if (x < (screenWidth-itemWidth)/2){
                        index -= ((screenWidth-itemWidth)/2 - x + itemWidth - 1)/itemWidth;
                        //滑动到前一个item
                        if(!isSwitching){
                            if(index > -1 && index < mModes.size()){
                                mViewPager.setCurrentItem(index);
                            }
                        }
                    }else if(x > (screenWidth+itemWidth)/2){
                        int len = x - (screenWidth+itemWidth)/2;
                        index += (len + itemWidth - 1)/itemWidth;
                        //滑动到后一个item
                        if(!isSwitching){
                            if(index > -1 && index < mModes.size()){
                                mViewPager.setCurrentItem(index);
                            }
                        }
                    }
                    Log.i(TAG,"onTouch : index = " + index);
                }

                // Returning false lets the pager still process the same event as a drag.
                return false;
            }
        });
        mModeAdapter = new MediaViewPager();
        mViewPager.setAdapter(mModeAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Work is done only for a real change of position while no switch is pending. The
                // old and new labels are restyled, the pages are rebuilt, the fragments are
                // swapped, and then the new position is recorded.
                MediaMode mode = mModes.get(position);
                if(mLastPositon != position){
                    if(isSwitching){
                        return;
                    }else{
                        if(!isSwitching){
                            isSwitching = true;
                        }
                        TextView textView = (TextView) mModeViews.get(mLastPositon).findViewById(R.id.tv_mode);
                        textView.setTextColor(getResources().getColor(R.color.ebei_white));
                        textView.setTextSize(14);
                        textView = (TextView) mModeViews.get(position).findViewById(R.id.tv_mode);
                        textView.setTextColor(getResources().getColor(R.color.ebei_camera_mode_text_color));
                        textView.setTextSize(16);
                        // getItemPosition returns POSITION_NONE, so this call makes the pager
                        // re-instantiate its pages and pick up the new label styles.
                        mModeAdapter.notifyDataSetChanged();
                        // The old fragment is removed in its own transaction before the new one is
                        // added. Both are committed in that order, so the container ends with one
                        // fragment.
                        onViewUnSelected(mModes.get(mLastPositon).getType());//切换前页面执行的操作
                        onViewSelected(mode.getType());//切换后页面执行的操作

                        mLastPositon = position;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Adds the fragment for a mode type to the media container in one committed transaction. An
     * unknown type commits an empty transaction.
     */
    private void onViewSelected(int type){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (type){
            case MEDIA_MODE_CAMERA:
                fragmentTransaction.add(R.id.media_container,mCameraFragment);
                break;
            case MEDIA_MODE_VIDEO:
                fragmentTransaction.add(R.id.media_container,mVideoFragment);
                break;
            case MEDIA_MODE_VOICE:
                fragmentTransaction.add(R.id.media_container,mRecorderFragment);
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * Removes the fragment for a mode type and is the counterpart to onViewSelected.
     */
    private void onViewUnSelected(int type){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (type){
            case MEDIA_MODE_VIDEO:
                fragmentTransaction.remove(mVideoFragment);
                break;
            case MEDIA_MODE_CAMERA:
                fragmentTransaction.remove(mCameraFragment);
                break;
            case MEDIA_MODE_VOICE:
                fragmentTransaction.remove(mRecorderFragment);
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        // These settings go into the bundle passed to super.onCreate. A null bundle is replaced
        // first so the puts have somewhere to go.
        savedInstanceState.putInt("STATUS_BAR_COLOR", R.color.black);
        savedInstanceState.putBoolean("IS_LIGHT_STATUS_BAR", false);
        savedInstanceState.putBoolean("isNeedPermission", false);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ebei_activity_media);

        initView();

        // The pager is set to mLastPositon first, so onPageSelected, if it fires, sees no change
        // and starts no switch. The initial fragment is then added directly.
        mViewPager.setCurrentItem(mLastPositon);
        // 重建时移除恢复出来的旧页面，避免与新页面叠加
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.media_container);
        if (restored != null) {
            getSupportFragmentManager().beginTransaction().remove(restored).commit();
        }
        onViewSelected(mModes.get(mLastPositon).getType());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In voice mode the recorder fragment handles keys and its result is returned as is, so
        // the activity's default key handling, including back, is skipped.
        if(mModes.get(mViewPager.getCurrentItem()).getType() == MEDIA_MODE_VOICE){
            return mRecorderFragment.onKeyDown(keyCode, event);
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures matter only when there are several modes. In that case both detectors see every
        // event and the event is always consumed.
        if (mModes.size() < 2){
            return super.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);
        return true;
    }

    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            int index = mViewPager.getCurrentItem();
            // A fling counts when the finger moved more than 50 pixels horizontally. Leftward
            // movement (start x greater) goes to the next mode and rightward to the previous. For
            // example, a fling from x 600 to 500 moves from index 1 to 2 if index 2 exists.
            if (e1.getX() - e2.getX() > 50) {
                //滑动到后一个item
                index += 1;
                if(!isSwitching){
                    if(index > -1 && index < mModes.size()){
                        mViewPager.setCurrentItem(index);
                    }
                }
            } else if (e1.getX() - e2.getX() < -50) {
                //滑动到前一个item
                index -= 1;
                if(!isSwitching){
                    if(index > -1 && index < mModes.size()){
                        mViewPager.setCurrentItem(index);
                    }
                }
            }

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps go to the camera fragment only when the committed mode, not the pager item, is
            // camera.
            if(mModes.get(mLastPositon).getType() == MEDIA_MODE_CAMERA){
                mCameraFragment.onSingleTapUp(e);
            }
            return false;
        }
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Pinches reach the camera fragment only when the committed mode is camera.
            if(mModes.get(mLastPositon).getType() == MEDIA_MODE_CAMERA){
                mCameraFragment.onScale(detector);
            }
            return false;
        }
    };

    /**
     * The pages are the prebuilt label views. Because POSITION_NONE makes every
     * notifyDataSetChanged remove and re-add them, destroyItem and instantiateItem move the same
     * view objects out of and into the container.
     */
    class MediaViewPager extends PagerAdapter{

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mModeViews.get(position));
        }

        @Override
        public int getCount() {
            return mModeViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mModeViews.get(position));
            return mModeViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Pairs a display name with a MEDIA_MODE type. Equality is identity, which the contains and
     * indexOf calls in initView rely on.
     */
    class MediaMode{

        /** 媒体模式名称 */
        private String name;
        /** 媒体模式类型{@link #MEDIA_MODE_CAMERA}{@link #MEDIA_MODE_VIDEO}{@link #MEDIA_MODE_VOICE} */
        private int type;

        public MediaMode(){

        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public MediaMode(String name, int type) {
            this.name = name;
            this.type = type;
        }
    }
}
