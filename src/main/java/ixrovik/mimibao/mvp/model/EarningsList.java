/*
 * Pairs overall totalMoney and totalNum strings with a list of Earnings rows.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class EarningsList {

    public String totalMoney;
    public String totalNum;

    public List<Earnings> list;
}
