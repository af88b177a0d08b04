/*
 * Wrapper holding a list of Goods items.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class GoodsList {
    public List<Goods> list;
}
