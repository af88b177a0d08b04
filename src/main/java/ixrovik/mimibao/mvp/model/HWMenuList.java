/*
 * Wrapper holding a list of HWMenu categories.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class HWMenuList {
    public List<HWMenu> list;
}
