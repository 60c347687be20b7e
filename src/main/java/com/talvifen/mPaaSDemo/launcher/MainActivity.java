package com.talvifen.mPaaSDemo.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.talvifen.library.util.SPManager;
import com.talvifen.library.util.StringUtil;
import com.talvifen.mPaaSDemo.launcher.bean.AdPageItem;
import com.talvifen.mPaaSDemo.launcher.util.PublicUtil;
import com.talvifen.mPaaSDemo.launcher.view.homepage.LoginActivity;

/**
 * Launcher entry. At a first start it asks for the agreement to the service protocol and privacy
 * policy (不同意 closes the app). With ads stored by the page (SP "adPage"), the first one shows
 * for its playInterval seconds; a tap on it keeps it as "adClickPage" for the page after log-in.
 * Then it hands over to LoginActivity with the preset H5 app and, when the app is opened from a
 * push notification, the push payload "pushMsg".
 */
public class MainActivity extends Activity {

    private static final String PRESET_APP_ID = "20190321";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SPManager.getInstance(this).get("isAgreePolicy", false)) {
            showAdPage();
            return;
        }
        PublicUtil.showPolicyDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPManager.getInstance(MainActivity.this).put("isAgreePolicy", true);
                showAdPage();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showAdPage() {
        JSONArray adPage = JSON.parseArray(SPManager.getInstance(this).get("adPage", ""));
        if (adPage == null || adPage.isEmpty()) {
            goLogin();
            return;
        }
        final AdPageItem item = new AdPageItem();
        item.initWithJson(adPage.getString(0));
        final ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(imageView);
        Glide.with(this).load(item.getPicture()).into(imageView);
        final Runnable timeUp = new Runnable() {
            @Override
            public void run() {
                // A Back or a rebuild while the ad showed ended this screen, so it hands over no more.
                if (!isDestroyed()) {
                    goLogin();
                }
            }
        };
        imageView.postDelayed(timeUp, StringUtil.parseInt(item.getPlayInterval()) * 1000L);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.removeCallbacks(timeUp);
                // sent to the page after log-in by AJNotificationReceiver (click_ADPage_notification)
                SPManager.getInstance(MainActivity.this).put("adClickPage", item.getJsonStr());
                SPManager.getInstance(MainActivity.this).put("adClickPageCount", 0);
                goLogin();
            }
        });
    }

    private void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("appId", PRESET_APP_ID);
        Bundle pushMsg = getIntent().getBundleExtra("pushMsg");
        if (pushMsg != null) {
            intent.putExtra("pushMsg", pushMsg);
        }
        startActivity(intent);
        finish();
    }
}
