/*
 * Wrapper holding a list of PunchCard records.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class PunchCardList {
    public List<PunchCard> list;

}
