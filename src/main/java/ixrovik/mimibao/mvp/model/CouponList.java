/*
 * Wrapper holding a list of Coupon records.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class CouponList {

    public List<Coupon> list;
}
