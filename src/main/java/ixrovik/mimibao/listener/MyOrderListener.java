/*
 * Callback interface with one no-argument hook, createOrder, for starting an order.
 */
package ixrovik.mimibao.listener;

public interface MyOrderListener {

    void createOrder();

}
