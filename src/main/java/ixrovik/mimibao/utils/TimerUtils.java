/*
 * Runs a countdown. start schedules a java.util.Timer task that, 100 ms after starting and every
 * 1000 ms after that, subtracts count from time on the timer thread and posts message 1 to a
 * Handler. handleMessage then reports the value to the listener on the Handler's thread. When time
 * reaches zero or below, the handler cancels the timer, restores timeCount and calls onCompleted.
 * stop cancels without resetting, so a later start resumes from the remaining value.
 */
package ixrovik.mimibao.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtils {

    private TimerUtils instance;
    private Timer timer;
    private TimeListener listener;
    /**
     * time is the running value and timeCount the value it resets to; the (time, count)
     * constructor sets both to the given start time.
     */
    private int time = 60;
    private int timeCount = 60;
    private int type = 0; // 0倒计时结束后回调完成，非0每次重置时间
    private int count = 1;

    public TimerUtils() {

    }

    public TimerUtils(int type) {
        this.type = type;
    }

    public TimerUtils(int time, int count) {
        this.time = time; // 自定义起始时间和每次递减量
        this.timeCount = time;
        this.count =count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With the defaults 60 and 1, ticks report 59 down to 1, and the 60th tick
                    // completes.
                    if (time > 0) {
                        if (listener != null) {
                            listener.onNext(time);
                        }
                        // With a nonzero type the value is restored on every tick, so onNext
                        // always receives timeCount minus count, and completion happens only if
                        // count is at least timeCount.
                        if (type != 0) {// 重置时间，循环计时
                            time = timeCount;
                        }
                    } else {
                        timer.cancel();
                        time = timeCount;
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }
                    break;

                default:
                    break;
            }

        }

    };

    public void start(TimeListener listener) {
        this.listener = listener;
        timer = new Timer();

        TimerTask task = new TimerTask() {
            public void run() {
                time -= count;
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        timer.schedule(task, 100, 1000);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public interface TimeListener {
        void onCompleted();

        void onNext(int timeSecond);
    }
}
