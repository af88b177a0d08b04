/*
 * Wrapper holding a list of User records.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class UserList {
    public List<User> list;
}
