/*
 * Adapter that shows one cell per OpenDoorBean, displaying its name. On the first inflate, getView
 * sizes cells from the screen width and caches the cell width in fields, plus a logo size when
 * that size is small enough; every later new cell reuses these fields. Recycled views keep their
 * sizes and only get new text through the ViewHolder stored in the view's tag. The context must be
 * an Activity because it is cast to one to read the screen size.
 */
package com.talvifen.mPaaSDemo.launcher.opendoor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvifen.library.util.ViewUtil;
import com.talvifen.mPaaSDemo.launcher.R;
import com.talvifen.mPaaSDemo.launcher.opendoor.data.OpenDoorBean;

import java.util.List;

public class OpenDoorAdapter extends BaseAdapter {
    private Context context;
    private List<OpenDoorBean> openDoorBeans;
    private int itemWidth;//条目的宽度
    private int logoWidth;//logo的宽度

    public OpenDoorAdapter(Context context, List<OpenDoorBean> openDoorBeans) {
        this.context = context;
        this.openDoorBeans = openDoorBeans;
    }

    @Override
    public int getCount() {
        return openDoorBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return openDoorBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Sizes are worked out once: after this, itemWidth is nonzero, so later inflations
            // skip this block even if the list size changes.
            if (itemWidth == 0) {//只需要计算一次就行
                int num = getCount();
                int widthNum = 0;
                // At most four cells share the width. With six items on a 1080 px wide screen,
                // each cell gets 1080 / 4 = 270 px; with two items, each gets 540 px.
                if (num > 4) {
                    widthNum = 4;
                } else {
                    widthNum = num;
                }
                itemWidth = ViewUtil.getScreenSize((Activity) context).widthPixels / widthNum;

                // This local hides the field of the same name, so the logo size is a quarter of
                // the screen minus 20 dp, whatever the item count.
                int itemWidth = ViewUtil.getScreenSize((Activity) context).widthPixels / 4 - ViewUtil.dp2px(context, 20.0F);
                int logoWidth = itemWidth;
                // The logo size is stored only when it is below 80 dp. Otherwise logoWidth stays
                // 0, and the layout's own logo size is kept below.
                if (logoWidth < ViewUtil.dp2px(context, 80.0F)) {
                    this.logoWidth = logoWidth;
                }
            }
            convertView = LayoutInflater.from(context).inflate(R.layout.item_open_door, null);
            viewHolder = new ViewHolder(convertView);
            View viewRoot = convertView.findViewById(R.id.view_root);
            // These casts assume that item_open_door places view_root inside a LinearLayout and
            // iv_logo inside a RelativeLayout.
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) viewRoot.getLayoutParams();
            linearLayoutParams.width = itemWidth;
            viewRoot.setLayoutParams(linearLayoutParams);

            if (logoWidth > 0) {
                ImageView ivLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivLogo.getLayoutParams();
                layoutParams.height = logoWidth;
                layoutParams.width = logoWidth;
                ivLogo.setLayoutParams(layoutParams);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OpenDoorBean openDoorBean = openDoorBeans.get(position);
        viewHolder.tvOpenDoorName.setText(openDoorBean.getName());

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tv_number)
        TextView tvNumber;

        @BindView(R.id.tv_open_door_name)
        TextView tvOpenDoorName;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
