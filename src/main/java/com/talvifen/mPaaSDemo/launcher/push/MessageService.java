/*
 * Queues push strings delivered to this started service and passes them one at a time, in arrival
 * order, to MessageHelper.receiveMessage on a background thread. Each start command appends its
 * "messageStr" extra to a shared list. A worker is started only when none is running, and it
 * drains the list and ends once it finds it empty. The list object is the lock for every read and
 * write of the queue and for the running check.
 */
package com.talvifen.mPaaSDemo.launcher.push;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.talvifen.library.util.Log;
import com.talvifen.mPaaSDemo.launcher.service.BaseService;

import java.util.ArrayList;
import java.util.List;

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
        // START_STICKY lets the system restart the service with a null intent, which the null
        // check skips.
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
        synchronized (mMessageStrs) {
            mMessageStrs.add(msg);

            startMessageThread();
        }
    }


    /**
     * A new thread starts only when none is running. Otherwise the running thread takes the new
     * string before it ends, since it ends only on an empty list.
     */
    private void startMessageThread() {
        synchronized (mMessageStrs) {
            if (mMessageThread == null || !mMessageThread.isRunning()) {
                mMessageThread = new MessageThread();
                mMessageThread.start();
            }
        }
    }

    private class MessageThread extends Thread {

        private volatile boolean isRunning = true;

        @Override
        public void run() {
            isRunning = true;
            // isRunning is cleared under the list lock, the same lock startMessageThread holds
            // while it checks the flag. A string added before that check is drained by this
            // worker, and one added after it starts a new worker.
            do {
                handleMessage();
                synchronized (mMessageStrs) {
                    if (mMessageStrs.isEmpty()) {
                        isRunning = false;
                    }
                }
            } while (isRunning);

            Log.i("message thread is running finished");
        }

        public boolean isRunning() {
            return isRunning;
        }

        private void handleMessage() {
            // The class lock lets only one worker drain at a time when an ending worker and a new
            // one overlap.
            synchronized (MessageThread.class) {
                while (true) {
                    String messageStr;
                    synchronized (mMessageStrs) {
                        if (mMessageStrs.isEmpty()) {
                            break;
                        }
                        // The head is read but left in the list while it is processed. The list is
                        // therefore never empty mid-message, and receiveMessage runs without
                        // holding the list lock.
                        messageStr = mMessageStrs.get(0);
                    }
                    mMessageHelper.receiveMessage(messageStr);
                    synchronized (mMessageStrs) {
                        mMessageStrs.remove(0);
                    }
                }
            }
        }
    }

}
