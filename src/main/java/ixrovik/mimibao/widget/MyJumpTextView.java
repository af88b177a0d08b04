/*
 * Animates a number in a TextView from its current value to a target value over a fixed number of
 * equal steps. setShowNum parses and shows the start value, setEndNum sets the target, and
 * startRun posts the first message. The handler then repeats one step every delayMillis until the
 * step count runs out, then shows the target exactly, resets its state and notifies the listener.
 */
package ixrovik.mimibao.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import ixrovik.mimibao.utils.MyLog;

@SuppressLint("AppCompatCustomView")
public class MyJumpTextView extends TextView {

    //动画是否在进行中
    private boolean isAniming;
    //循环延迟
    private final int DELAY = 20;
    //要显示的小数位默认 位数
    private final int DECIMALS_COUNT = 2;
    //开始
    private final int START_RUN = 101;
    //结束
    private final int STOP_RUN = 102;
    //动画进行时次数
    private final int RUN_COUNT = 40;
    //此时显示的数字，每次运行完成后，赋值到这里
    private double startNum, speed;
    //最终要显示的数字
    private float endNum = 0;
    //要显示的小数位数
    private int decimals = DECIMALS_COUNT;
    //剩余的运行次数
    private int runCount = RUN_COUNT;
    //设定的运行次数，每次动画结束后用于恢复剩余次数
    private int totalRunCount = RUN_COUNT;
    //每次运行的间隔
    private int delayMillis = DELAY;

    private OnTextChangeListener listener;


    public MyJumpTextView(Context context) {
        super(context);
    }

    public MyJumpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyJumpTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        // Drops any pending step, so no further text update or onComplete happens after this.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_RUN) {
                // speed is zero only at the start of a run, so the step size is worked out once
                // from the full remaining count.
                if (speed == 0) {
                    speed = getSpeed();
                    MyLog.i("获取到的平均值为" + speed);
                }
                // running() returns true on the last step, so isAniming becomes false and no
                // further message is posted.
                isAniming = !running();
                if (isAniming) {
                    sendEmptyMessageDelayed(START_RUN, delayMillis);
                } else {
                    // Reset so the next animation works out its speed and step count again.
                    speed = 0;
                    runCount = totalRunCount;
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            }
        }
    };

    private boolean running() {
        // A negative speed, when the target is above the start, makes the value rise instead of
        // fall.
        startNum = startNum - speed;
        MyLog.i("显示的数字为" + startNum);
        setText("" + withDEC(startNum + ""));
        runCount--;
        if (runCount < 1) {
            // Showing endNum directly hides any drift left by the rounded step size.
            setText("" + withDEC(endNum + ""));
            return true;
        }
        return false;
    }

    //获取平均值
    private double getSpeed() {
        // For example, start 100, end 0 and 40 steps give 2.5 per step; rounding to five places
        // keeps long fractions short.
        double d = (startNum - endNum) / runCount;
        return (double) withDEC(d + "", 5).doubleValue();
    }

    private boolean isNumber(String str) {
        if (!"".equals(str) && str != null) {
            // Accepts only unsigned integers or decimals, so "-5" or "1e3" are rejected.
            Pattern p = Pattern.compile("^(\\d+|\\d+\\.\\d+)$");
            return p.matcher(str).find();
        }
        return false;
    }

    //四舍五入 保留设定的小数位数
    private BigDecimal withDEC(String num) {
        BigDecimal bNum = new BigDecimal(num);
        return bNum.setScale(decimals, BigDecimal.ROUND_HALF_UP);
    }

    //四舍五入 保留X为小数
    private BigDecimal withDEC(String num, int cut) {
        BigDecimal bNum = new BigDecimal(num);
        return bNum.setScale(cut, BigDecimal.ROUND_HALF_UP);
    }


    public void setShowNum(String num) {
        setShowNum(num, DECIMALS_COUNT);
    }

    public void setShowNum(String num, int point) {
        if (!isNumber(num)) {
            return;
        }
        startNum = Double.parseDouble(num);
        setText(num);
        // Runs after setText because setDecimals reformats the text already shown.
        setDecimals(point);
    }

    public void startRun() {
        if (isAniming) {
            return;
        }
        if (isNumber(getText().toString())) {
            mHandler.sendEmptyMessage(START_RUN);
        }
    }

    //设置显示的小数位数
    public void setDecimals(int decimals) {
        if (decimals >= 0) {
            this.decimals = decimals;
        }
        // Reformats the current text even when the given count is negative, so the text must
        // already be numeric or BigDecimal throws.
        setText("" + withDEC(getText().toString()));
    }

    //设置动画运行次数，非正数忽略
    public void setRunCount(int runCount) {
        if (runCount <= 0) {
            return;
        }
        // Sets both the remaining and the saved count, so a run started later uses the new value.
        this.runCount = runCount;
        this.totalRunCount = runCount;
    }

    //延迟
    public int getDelayMillis() {
        return delayMillis;
    }

    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    //终点数字
    public void setEndNum(int endNum) {
        this.endNum = endNum;
    }

    public interface OnTextChangeListener {
        void onComplete();
    }

}
