/*
 * Drives SMS verification-code requests for a view. getVerificationCode checks the phone number
 * the view supplies and sends it with the send type through HttpMethods. On success it stores the
 * response and starts a TimerUtils countdown whose ticks and completion go to the view. A shared
 * flag rejects new requests while one is pending or the countdown runs, and stopTimer releases it
 * early.
 */
package ixrovik.mimibao.mvp.presenter;

import com.ixrovik.thetime.mvp.model.SmsBean;

import java.util.HashMap;

import ixrovik.mimibao.http.HttpMethods;
import ixrovik.mimibao.http.ProgressSubscriber;
import ixrovik.mimibao.mvp.model.BaseModel;
import ixrovik.mimibao.mvp.view.IVerificationCodeView;
import ixrovik.mimibao.utils.StringUtils;
import ixrovik.mimibao.utils.TimerUtils;

public class VerificationPresenter {
    /**
     * Holds the last successful send response, assigned in onNext.
     */
    private BaseModel<SmsBean> smsBean;
    private IVerificationCodeView iVerificationCodeView;
    /**
     * Current countdown; null until the first successful send, and replaced each time startTimer
     * runs.
     */
    private TimerUtils timerUtils;
    private boolean  flag = false;

    public VerificationPresenter(IVerificationCodeView iVerificationCodeView) {
        this.iVerificationCodeView = iVerificationCodeView;
    }

    public void getVerificationCode(int type) {
        // flag is set when a request is sent and on each timer tick, and cleared when the request
        // fails, the countdown completes or stopTimer is called.
        if (flag) {
            iVerificationCodeView.showError("60秒内不能重复发送");
            return;
        }
        // Checks run in order, empty number before format, so an empty number gets its own message
        // rather than the format error.
        if (StringUtils.isEmpty(iVerificationCodeView.getPhone())) {
            iVerificationCodeView.showError("手机号不能为空");
            return;
        }
        if (!StringUtils.isPhoneRegex(iVerificationCodeView.getPhone())) {
            iVerificationCodeView.showError("手机号格式不正确");
            return;
        }
        // Set before the request goes out so a second tap while the call is in flight is rejected;
        // a failed response or onError clears it again.
        flag = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("userMobile", iVerificationCodeView.getPhone());
        // The type is sent as its decimal string, so 2 becomes "2".
        params.put("sendType", type + "");
        HttpMethods.Companion.getInstance().getVerificationCode(params, new ProgressSubscriber(iVerificationCodeView.getContext(),
                new ProgressSubscriber.SubscriberOnNextListener<BaseModel<SmsBean>>() {
                    @Override
                    public void onNext(BaseModel<SmsBean> data) {
                        if (data.isSuccess()) {
                            smsBean = data;
                            // The countdown starts before the view hears of success, and flag
                            // stays set from the send onward.
                            startTimer();
                            iVerificationCodeView.smsCodeSendSuccess(data.msg);
                        } else {
                            // The server refused the send, so the block is released and the user
                            // can retry at once.
                            flag = false;
                            iVerificationCodeView.fail();
                            iVerificationCodeView.showError(data.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        flag = false;
                        iVerificationCodeView.fail();
                    }
                }, true));
    }


    /**
     * 停止倒计时
     */
    public void stopTimer() {
        // Does nothing before the first countdown exists, so in that case flag keeps its value,
        // including the true set by a pending request.
        if (null != timerUtils) {
            timerUtils.stop();
            flag = false;
        }

    }

    /**
     * 开始倒计时，倒计时期间不能重复发送
     */
    public void startTimer() {
        // An earlier countdown is stopped before a new one replaces it, so the old timer's ticks
        // do not also reach the view.
        if (null != timerUtils) {
            timerUtils.stop();
        }
        timerUtils = new TimerUtils();
        timerUtils.start(new TimerUtils.TimeListener() {
            @Override
            public void onNext(int time) {
                // This runs on every tick, not once at start. The block on resending is already
                // in place from the moment the request is sent.
                flag = true;
                iVerificationCodeView.theCountDown(time);
            }

            @Override
            public void onCompleted() {
                // The end of the countdown releases the block on resending.
                flag = false;
                iVerificationCodeView.theCountDownCompleted();
            }
        });
    }

}
