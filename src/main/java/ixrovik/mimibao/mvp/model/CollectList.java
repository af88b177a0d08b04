/*
 * Wrapper holding the list of Collect entries.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class CollectList {

    public List<Collect> list;

}
