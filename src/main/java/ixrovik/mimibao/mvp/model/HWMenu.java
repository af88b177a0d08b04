/*
 * A category, with its id and name, grouping its own list of Menu entries.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class HWMenu {
    public String categoryId;
    public String categoryName;
    public List<Menu> list;
}
