/*
 * A titled list of Menu entries.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class MenuList {
    public String title;
    public List<Menu> list;
}
