/*
 * Wrapper holding a list of Bank task records.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class TaskList {
    public List<Bank> list;
}
