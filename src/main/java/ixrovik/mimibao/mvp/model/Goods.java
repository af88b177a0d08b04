package ixrovik.mimibao.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so a whole item can be stored or passed intact.
 */
public class Goods implements Serializable {

    public String goods_id; //商品id
    public String goods_name; //商品名称
    public String goods_desc;  // 商品描述
    public String goods_thumbnail_url; //商品主图缩略图url

    /**
     * Price is in fen, so "990" means 9.90 yuan.
     */
    public String min_group_price; //商品拼团最低价，单位为分
    public String sold_quantity; //商品已售数量
    public List<String> goods_gallery_urls; //商品图片url,未拼接前缀

    public String mall_id; //店铺id
    public String mall_name; //店铺名称
    public String mall_logo; //店铺头像

    public String desc_txt;    //店铺描述服分单位，5分制，例如4.7
    public String serv_txt;    //商家服务分，同上
    public String lgst_txt;    //店铺物流分，同上

    //获取佣金区间，值为采集@promotion_rate:最大佣金比例，单位为千分比,例如，值为100：10%
    public String promotion_rate;
    public String short_url;//优惠券短链接
    public String coupon_end_time;//优惠券结束时间
    public String coupon_start_time;//优惠券开始时间
    public String coupon_discount; //商品优惠券

    public String sales_tip;


}
