package com.talvifen.mPaaSDemo.launcher.push;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.talvifen.library.util.Log;
import com.talvifen.mPaaSDemo.launcher.service.BaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues raw message strings from start intents and works through them on one background thread,
 * passing each to MessageHelper.
 */
public class MessageService extends BaseService {

    private MessageThread mMessageThread;
    private List<String> mMessageStrs = new ArrayList<>();
    private Context mContext;
    private MessageHelper mMessageHelper;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("MessageService onCreate");
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent. In that case
        // nothing is queued.
        mMessageHelper = MessageHelper.getInstance(this);
        if (intent != null) {

            String msgStr = intent.getStringExtra("messageStr");
            handleMessage(msgStr);
        }
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        Log.i("MessageService stopService");
        return super.stopService(name);
    }


    private void handleMessage(String msg) {
        mMessageStrs.add(msg);

        startMessageThread();
    }


    /**
     * A new thread starts only when none is running. Otherwise the running thread is flagged to
     * start another pass after it finishes.
     */
    private void startMessageThread() {
        if (mMessageThread == null || !mMessageThread.isRunning()) {
            mMessageThread = new MessageThread();
            mMessageThread.start();
        } else {
            mMessageThread.setHasMore(true);
        }
    }

    private class MessageThread extends Thread {

        private boolean isRunning = false;
        private boolean isHasMore = false;

        @Override
        public void run() {
            isRunning = true;
            // Keeps looping while strings remain, so ones added during a pass are handled in the
            // same run.
            do {
                handleMessage();
            } while (mMessageStrs.size() > 0);
            isRunning = false;

            Log.i("message thread is running finished");

            if (isHasMore) {
                startMessageThread();
            }
        }

        public boolean isRunning() {
            return isRunning;
        }

        public void setHasMore(boolean isHas) {
            isHasMore = isHas;
        }

        private void handleMessage() {
            // Each string is removed only after receiveMessage returns for it.
            synchronized (MessageThread.class) {
                for (int i = 0; i < mMessageStrs.size(); i++) {
                    String messageStr = mMessageStrs.get(i);
                    mMessageHelper.receiveMessage(messageStr);
                    mMessageStrs.remove(messageStr);
                }
            }
        }
    }

}
