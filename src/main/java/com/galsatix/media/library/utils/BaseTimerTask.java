/*
 * TimerTask adapter that forwards each run to the listener fixed at construction. A null listener
 * makes every run a no-op.
 */
package com.galsatix.media.library.utils;

import java.util.TimerTask;

/**
 * 每次定时触发时回调 ITimerListener.onTimer（在 Timer 的线程上）。
 */
public class BaseTimerTask extends TimerTask {
    private final ITimerListener listener;

    public BaseTimerTask(ITimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onTimer();
        }
    }
}
