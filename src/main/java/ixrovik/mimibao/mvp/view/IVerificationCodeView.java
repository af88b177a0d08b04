/*
 * Callbacks VerificationPresenter uses for phone input, send results and countdown ticks.
 */
package ixrovik.mimibao.mvp.view;

public interface IVerificationCodeView extends IBaseView {
    void fail();
    String getPhone();
    void theCountDown(int time);
    void theCountDownCompleted();
    void smsCodeSendSuccess(String msg);
}
