/*
 * Wrapper for a list of orders, where each Order holds identifiers, goods details, amounts, status
 * text and timestamps, all as strings.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class OrderList {
    public List<Order> list;

    /**
     * Order is a non-static inner class, so building one needs an enclosing OrderList instance.
     */
    public class Order {
        public String orderId;
        public String orderNum;
        public String goodsQuantity;
        public String promotionAmount;
        public String orderPayTime;
        public String orderAmount;
        public String goodsId;
        public String goodsPrice;
        public String goodsName;
        public String goodsThumbnailUrl;
        public String orderCreateTime;
        public String orderSn;
        public String orderGroupSuccessTime;
        public String orderVerifyTime;
        public String orderStatusDesc;
    }
}
