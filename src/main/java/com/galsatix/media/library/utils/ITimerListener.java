/*
 * Single-method callback that TalkService gives BaseTimerTask to run its timer work.
 */
package com.galsatix.media.library.utils;

public interface ITimerListener {
    void onTimer();
}
