/*
 * Plain record of one ad slot: its type, its source, and its show, click and video counts, all
 * held as strings.
 */
package ixrovik.mimibao.mvp.model;

public class Advertising {
    public String advertisingPosition;
    public String advertisingType;
    public String advertisingSource;
    public String showNum;
    public String clickNum;
    public String videoNum;
}
