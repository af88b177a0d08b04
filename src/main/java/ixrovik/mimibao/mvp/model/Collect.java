/*
 * One collect entry: an amount, an isBest flag kept as a string, a time and the collecting user.
 */
package ixrovik.mimibao.mvp.model;

public class Collect {

    public String collectId;
    public String collectMoney;
    public String isBest;
    public String createTime;
    public String userName;
    public String userId;
    public String userHeadimg;

}
