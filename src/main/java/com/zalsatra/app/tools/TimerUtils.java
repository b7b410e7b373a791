package com.zalsatra.app.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Beats every period on the main thread (onTimeBeat). With timeout detection on, each beat uses up
 * one of the N beats set by setDefaultNTimeOut; when none is left, onTimeOut runs and the beats stop.
 * Calling setDefaultNTimeOut again (on a sign of life) gives back the full N.
 */
public class TimerUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean nTimeOutDetect;
    private int nTimeOut;
    private int beatsLeft;
    private int period;
    private TimeOutListener timeOutListener;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            if (nTimeOutDetect && --beatsLeft < 0) {
                stopSend();
                if (timeOutListener != null) {
                    timeOutListener.onTimeOut();
                }
                return;
            }
            handler.postDelayed(this, period);
            if (timeOutListener != null) {
                timeOutListener.onTimeBeat();
            }
        }
    };

    public void setNTimeOutDetect(boolean nTimeOutDetect) {
        this.nTimeOutDetect = nTimeOutDetect;
    }

    public void setDefaultNTimeOut(int nTimeOut) {
        this.nTimeOut = nTimeOut;
        this.beatsLeft = nTimeOut;
    }

    public void setTimeOutListener(TimeOutListener timeOutListener) {
        this.timeOutListener = timeOutListener;
    }

    /** First beat after delay ms, then one every period ms. */
    public void sendWithTime(int delay, int period) {
        stopSend();
        this.period = period;
        beatsLeft = nTimeOut;
        handler.postDelayed(beat, delay);
    }

    public void stopSend() {
        handler.removeCallbacks(beat);
    }

    public interface TimeOutListener {
        void onTimeOut();

        void onTimeBeat();
    }
}
