/*
 * Adapts an RxJava 1 Subscriber to a two-method callback with an optional loading dialog. When
 * flag is true the dialog is shown in onStart and dismissed in onCompleted or onError if still
 * showing. Each item goes straight to the listener's onNext, and an error first gets a Toast
 * chosen by exception type, then reaches the listener's onError.
 */
package ixrovik.mimibao.http;

import android.content.Context;
import android.widget.Toast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import rx.Subscriber;
import rx.exceptions.OnErrorFailedException;

import ixrovik.mimibao.utils.LoadingDialog;

public class ProgressSubscriber<T> extends Subscriber<T> {
    public boolean flag;
    private SubscriberOnNextListener listener;
    private final LoadingDialog loadingDialog;
    private Context context;
    private SubscriberOnNextListener subscriberOnNextListener;

    public ProgressSubscriber(Context context, SubscriberOnNextListener<? super T> listener, boolean flag) {
        this.context = context;
        this.listener = listener;
        this.loadingDialog = new LoadingDialog(context);
        this.flag = flag;
    }

    /**
     * RxJava calls onStart from subscribe before the source emits, so the dialog is visible before
     * any result can arrive.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (flag)
            loadingDialog.show();
    }

    @Override
    public void onCompleted() {
        if (flag)
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
    }

    /**
     * Every case other than the two network exceptions shows "error:" followed by getMessage(),
     * which reads "error:null" when the exception has no message.
     */
    @Override
    public void onError(Throwable e) {
        if (flag)
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        // A failing Toast still lets the listener see the original error. An exception from
        // listener.onError is caught too, and the listener is not called a second time.
        boolean toastDone = false;
        try {
            if (e instanceof SocketTimeoutException) {
                Toast.makeText(context, "连接超时，请检查您的网络状态", Toast.LENGTH_SHORT).show();
            } else if (e instanceof ConnectException) {
                Toast.makeText(context, "网络中断，请检查您的网络状态", Toast.LENGTH_SHORT).show();
            } else if (e instanceof OnErrorFailedException) {
                Toast.makeText(context, "error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            toastDone = true;
            if (listener != null)
                listener.onError(e);
        } catch (Throwable e1) {
            if (listener != null && !toastDone)
                listener.onError(e);
        }
    }

    /**
     * Items do not close the dialog; only onCompleted or onError dismisses it, so a source that
     * emits but never terminates leaves it showing.
     */
    @Override
    public void onNext(T t) {
        if (listener != null)
            listener.onNext(t);
    }

    public interface SubscriberOnNextListener<T> {
        public void onNext(T t);

        public void onError(Throwable e);
    }
}
