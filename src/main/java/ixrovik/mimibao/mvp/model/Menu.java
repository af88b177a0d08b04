/*
 * One menu entry shared by several sources: common category fields, then groups marked by the
 * inline comments for menus, commodities, and a title with image, id and URL.
 */
package ixrovik.mimibao.mvp.model;

public class Menu {


    public String categoryId;
    public String img;

    public String typeName;
    public String typeImg;

    /*菜单定义*/
    public String menuName;
    public String menuMsg;
    public String menuUrl;
    public String menuType;
    public String menuIcon;

    /*京东定义*/
    public String commodityId;
    public String commodityName;
    public String commodityLogo;

    //理财通
    public String title;
    public String bigImg;
    public String optId;
    public String url;

}
