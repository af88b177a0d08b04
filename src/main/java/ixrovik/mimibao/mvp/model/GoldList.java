/*
 * Wrapper holding a list of Gold records.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class GoldList {
    public List<Gold> list;
}
