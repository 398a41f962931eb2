package com.mivorix.changehome.util.timer;

/**
 * Callbacks from BaseCountDownTimer; tick receives seconds left, rounded down.
 */
public interface ITimerListener {
    /**
     * 定时器每次回调
     * @param tick 剩余秒数
     */
    void onTimerTick(long tick);

    /**
     * 定时器结束
     */
    void onTimerFinish();
}
