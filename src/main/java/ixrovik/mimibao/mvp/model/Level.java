/*
 * Agent level summary: a total count, per-level counts for levels one to four, and the user's
 * identity and contact fields.
 */
package ixrovik.mimibao.mvp.model;

public class Level {

    public String totalNum;
    public String levelOneNum;
    public String levelTwoNum;
    public String levelThreeNum;
    public String levelFourNum;
    public String userId;
    public String userName;
    public String userHeadimg;
    public String userMobile;

}
