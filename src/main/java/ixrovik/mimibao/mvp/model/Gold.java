/*
 * One gold record: the coins gained, the balance afterwards and the creation time.
 */
package ixrovik.mimibao.mvp.model;

public class Gold {
    public String goldNum; //广告点击获得金币数量
    public String currentAmount; //当前账户金币数量
    public String createTime;

}
