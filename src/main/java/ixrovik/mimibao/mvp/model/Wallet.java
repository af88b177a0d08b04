/*
 * Serializable wallet record used for several kinds of rows: status and balance, task deal
 * records, cash withdrawals and ad click statistics, with each group marked by an inline heading.
 * All fields are Strings, so money and counts must be parsed before arithmetic.
 */
package ixrovik.mimibao.mvp.model;

import java.io.Serializable;

public class Wallet implements Serializable {

    public String status;
    public String statusMsg;
    public String money;
    public String msg;

    public String walletId;
    public String walletBalance;
    public String timeMills;
    public String imgUrl;
    public String title;
    public String createTime;

    public String recordFee;
    public String recordId;
    public String recordStatus;
    public String recordType;
    public String userAppName;//（用户名）

    //任务
    public String dealId;
    public String taskMoney;
    /**
     * Compare as a string code, for example "1" for task income.
     */
    public String dealType;//（1为任务收益 2为点击 3为广告）
    public String startTime;
    public String orderNum;
    public String userRealname;
    public String taskTitle;
    public String taskMsg;

    //提现
    public String cashingAmount;
    public String cashingType;
    public String cashingId;//提现记录id
    public String userAliName;
    public String cashingMoney;
    public String cashingMsg;
    public String userAliAcount;
    /**
     * Compare as a string code, for example "2" for a successful trade.
     */
    public String cashingStatus;  //0申请中,1提现失败,2交易成功

    //广告点击
    public String clickNum;  // 广告点击次数
    public String showNum;  //广告展示次数
    public String videoNum;  //广告视频播放次数
    public String remarks;  //点击备注
    public String basicGoldNum;//基础金币数量
    public String currentAmount;  // 总广告数量
    public String currentBalance; //当天点击次数
}
