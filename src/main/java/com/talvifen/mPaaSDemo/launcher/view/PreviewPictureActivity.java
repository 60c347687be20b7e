/*
 * Shows a list of attachment pictures full screen, one per ViewPager page, with a page counter
 * below. onCreate first puts its status-bar and permission options into the bundle that
 * BaseActivity.onCreate reads, then builds the layout in code, fills the pager through an adapter
 * that loads each file with Glide, and keeps the counter in step through a page-change listener.
 */
package com.talvifen.mPaaSDemo.launcher.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.bean.AttachmentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of pictures: extra "photos" (ArrayList of AttachmentBean) and "index" (the one
 * shown first). Swipe between them; a tap closes the viewer. The page number shows at the bottom
 * when there is more than one.
 */
public class PreviewPictureActivity extends BaseActivity {

    /**
     * Never null after onCreate; a missing extra becomes an empty list.
     */
    private List<AttachmentBean> photos;
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The options must be in the bundle before super.onCreate, because BaseActivity reads them
        // only there; a restored state gets the same three keys overwritten.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putInt("STATUS_BAR_COLOR", android.R.color.black);
        savedInstanceState.putBoolean("IS_LIGHT_STATUS_BAR", false);
        // The viewer asks for no storage permission of its own.
        savedInstanceState.putBoolean("isNeedPermission", false);
        super.onCreate(savedInstanceState);

        photos = (List<AttachmentBean>) getIntent().getSerializableExtra("photos");
        if (photos == null) {
            photos = new ArrayList<>();
        }
        // Clamps the starting page into the list: index 5 with 3 photos gives 2, -1 gives 0, and
        // an empty list gives min(x, -1) = -1, raised to 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra("index", 0), photos.size() - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager viewPager = new ViewPager(this);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tvIndex = new TextView(this);
        tvIndex.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indexParams.bottomMargin = ViewUtil.dp2px(this, 24);
        root.addView(tvIndex, indexParams);
        setContentView(root);

        // Each page is a new ImageView returned as its own key, which is why isViewFromObject can
        // compare by identity and destroyItem can remove the object directly.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PreviewPictureActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A tap on any picture closes the viewer.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                Glide.with(PreviewPictureActivity.this).load(photos.get(position).getFilePath()).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // When index is 0 the page does not change and onPageSelected is not called, so the
        // counter is set directly below.
        viewPager.setCurrentItem(index);
        showIndex(index);
    }

    private void showIndex(int position) {
        // Hidden for zero or one photo; for position 1 of 3 photos the text reads 2/3.
        tvIndex.setVisibility(photos.size() > 1 ? View.VISIBLE : View.GONE);
        tvIndex.setText((position + 1) + "/" + photos.size());
    }
}
