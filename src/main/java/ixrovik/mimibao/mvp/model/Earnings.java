/*
 * Earnings summary for one user: total money, commission totals by day and by month, the level
 * fee, counts of paying users and red-packet totals. Every amount is a String, so callers must
 * parse it before comparing or adding.
 */
package ixrovik.mimibao.mvp.model;

public class Earnings {

    public String totalMoney;

    public String createTime;

    public String totalPromotionAmount;  //提成总金额
    public String yesterdayPromotionAmount;  // 昨日提成金额
    public String todayPromotionAmount;  //今日提成
    public String thisMonthPromotionAmount;  //本月提成金额
    public String lastMonthPromotionAmount;  //上月提成金额
    public String lastMonthStatementPromotionAmount;  //上月提成结算

    public String userId;
    public String userHeadimg;
    public String userName;

    public String fee;//当前等级
    public String num;//创始数量

    public String yesterdayPayNum;
    public String todayPayNum;

    public String totalAmount;//上个月的星级金额

    public String totalPacketMoney;
    public String packetNum;
}
