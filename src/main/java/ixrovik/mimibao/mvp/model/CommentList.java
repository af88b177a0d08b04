/*
 * Wrapper holding a list of Comment records.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class CommentList {
    public List<Comment> list;
}
