/*
 * Serializable check-in record. It covers totals, success and fail counts, a date and id, show and
 * click counts for tasks, and per-day profit, status, problem and answer fields. All of its values
 * are strings.
 */
package ixrovik.mimibao.mvp.model;

import java.io.Serializable;

public class PunchCard implements Serializable {

    public String totalMoney;
    public String totalNum;

    public String clockSuccessNum;
    public String clockFailNum;
    public String clockDate;
    public String clockId;

    //任务部分
    public String showNum;
    public String clickNum;
    public String successNum;

    public String orderNum;
    public String ctrShowNum;
    public String ctrClickNum;
    public String clockNum;

    //天
    public String totalProfitMoney;
    public String totalClockMoney;
    public String status;
    public String time;
    public String clockStatus;
    public String problem;
    public String answer;
}
