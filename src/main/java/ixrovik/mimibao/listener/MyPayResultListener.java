/*
 * Payment callbacks: payFor receives the order id and amount as strings, and payFail is overloaded
 * with an optional message.
 */
package ixrovik.mimibao.listener;

public interface MyPayResultListener {

    void payFor(String orderId, String orderAmount);

    void paySuccess();

    void payFail();

    void payFail(String message);

}
