/*
 * Counts down whole seconds and passes each one-second tick and the finish to the given listener,
 * which must not be null; the countdown begins only once start() is called.
 */
package com.mivorix.changehome.util.timer;

import android.os.CountDownTimer;

public class BaseCountDownTimer extends CountDownTimer {
    private ITimerListener mTimerListener;

    /**
     *
     * @param totalSeconds 计时总秒数
     * @param timerListener 计时监听器
     */
    public BaseCountDownTimer(int totalSeconds, ITimerListener timerListener) {
        // Converts seconds to milliseconds, so 5 becomes 5000 ms.
        super(totalSeconds * 1000, 1000);

        mTimerListener = timerListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division rounds down, so 4999 ms remaining is reported as 4 seconds.
        mTimerListener.onTimerTick(millisUntilFinished / 1000);
    }

    @Override
    public void onFinish() {
        mTimerListener.onTimerFinish();
    }

}
