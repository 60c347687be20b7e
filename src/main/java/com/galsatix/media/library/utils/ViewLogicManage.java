/*
 * Handles ring and screen for an incoming call: a one-stream SoundPool plays the ring in a loop,
 * and a wake lock plus a keyguard lock turn the screen on and lift the lock screen. Calls go in
 * pairs: initVoipCallMusic before playVoipCallMusic and stopVoipCallMusic, then closeVoipCallMusic
 * to free the pool, and wakeUpAndUnlock before releaseLock. All state lives in the instance
 * fields, so each pair must run on the same instance.
 */
package com.galsatix.media.library.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.PowerManager;

import com.galsatix.media.library.R;

public class ViewLogicManage {

    /**
     * Stream id from the last play, used by stopVoipCallMusic; it is -1 until play runs.
     */
    private int mStreamId = -1;
    private SoundPool mSoundPool;
    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock mKeyguardLock;

    /**
     * 关闭声音池
     */
    public void closeVoipCallMusic() {
        if (mSoundPool != null) {
            mSoundPool.release();
            // Nulling it makes later play and stop calls do nothing until initVoipCallMusic runs
            // again.
            mSoundPool = null;
        }
    }

    /**
     * 初始化音频文件
     * @param context
     */
    public void initVoipCallMusic(Context context) {
        //初始化soundpool 如果android版本高于5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入最多播放音频数量,
            builder.setMaxStreams(1);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            mSoundPool = builder.build();
        } else {
            //最多同时播放一个音频
            mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        }

        // 加载来电音乐
        mSoundPool.load(context, R.raw.voip_call_music, 1);
    }

    /**
     * 播放voip呼叫的音乐
     */
    public void playVoipCallMusic() {
        try {
            if (mSoundPool != null) {
                // Arguments: sound id 1, left and right volume 1, priority 0, loop -1 so the ring
                // repeats until stopped, rate 1.
                mStreamId = mSoundPool.play(1, 1, 1, 0, -1, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放唤醒锁
     */
    public void releaseLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
    }

    /**
     * 停止播放来电音乐
     */
    public void stopVoipCallMusic() {
        if (mSoundPool != null) {
            mSoundPool.stop(mStreamId);
        }
    }

    /**
     * 亮屏并解锁
     */
    @SuppressLint("InvalidWakeLockTag")
    public void wakeUpAndUnlock(Activity activity) {
        //电源管理器
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        //判断屏幕是否点亮
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
            //获取唤醒锁,ACQUIRE_CAUSES_WAKEUP这个参数能从黑屏唤醒屏幕
            mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            //点亮屏幕
            mWakeLock.acquire();
        }

        //屏锁管理器
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        //实例化该对象
        if (mKeyguardLock == null) {
            // Created once and reused, so reenableKeyguard in releaseLock acts on the same lock
            // disabled here.
            mKeyguardLock = km.newKeyguardLock("unLock");
        }
        //解锁显示
        mKeyguardLock.disableKeyguard();
    }
}
