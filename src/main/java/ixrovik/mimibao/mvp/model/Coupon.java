/*
 * One coupon record with order number, creation and due times, and recharge and cashback amounts,
 * with its type and status codes kept as strings.
 */
package ixrovik.mimibao.mvp.model;

public class Coupon {
    //优惠券记录类型，1使用记录，2获得记录
    public String recordType;

    public String orderNum;

    public String couponId;

    public String createTime;

    //到期时间
    public String dueTime;

    //充值金额
    public String rechargeMoney;

    //返利金额
    public String cashbackMoney;

    //优惠券状态，优惠券未使用0，已使用1
    public String recordStatus;
}
