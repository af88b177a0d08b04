/*
 * Serializable red-packet record that extends Packet and serves several views. It holds summary
 * money and counts, identity and status, the giver's details, engagement counts, banner and
 * location fields, then browse fields and a detail section with collect records and received and
 * given totals. Amounts and counts are all strings, so they must be parsed before any arithmetic.
 */
package ixrovik.mimibao.mvp.model;

import java.io.Serializable;
import java.util.List;

public class RedPacket extends Packet implements Serializable {


    public String totalMoney;
    public String num;
    public String money;

    public String recordId;
    public String dealId;
    public String packetId;
    public String orderNum;
    public String packetCategory;
    public String packetStatus;
    public String packetTitle;
    public String giveUserName;
    public String giveHeadImg;

    public String packetContent;
    public String userId;
    public String createTime;

    public String pageView;
    public String commentNum;
    public String forwardingNum;
    public String packetMoney;
    public String shareNum;

    public String btnMsg;
    public String packetCollectNum;
    public String packetCollectMoney;
    public String pacektCollectNum; //收藏总人数
    public String cashbackMoney;  //返现金额

    public String packetBannerTitle;//横幅标题
    public String packetBannerUrl;//横幅跳转url
    public String packetAddress;
    public String packetLng;
    public String packetLat;
    public String packetAddressRecommend; //地址描述


    //浏览
    public List<String> imgList;
    public String userHeadimg;
    public String userName;
    /**
     * Unlike the other flags here, these two are real booleans and default to false.
     */
    public boolean isCollect;
    public boolean isBest;
    public String collectId; //收藏标识
    public String collectMoney;  //收藏金额

    //明细
    public List<Collect> collectList;
    public String browseNum;
    public String receivedEnvelopeNum;
    public String receivedEnvelopeMoney;
    public String giveEnvelopeNum;
    public String giveEnvelopeMoney;


}
