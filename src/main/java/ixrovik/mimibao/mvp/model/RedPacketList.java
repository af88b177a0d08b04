/*
 * Sorts red packets into nation, city and district lists, plus a general list.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class RedPacketList {

    public List<RedPacket> nation;
    public List<RedPacket> city;
    public List<RedPacket> district;
    public List<RedPacket> list;
}
