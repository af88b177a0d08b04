/*
 * Wrapper that pairs a list of Advertising entries with a timeMills string.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class AdvertisingList {
    public String timeMills;

    public List<Advertising> list;
}
