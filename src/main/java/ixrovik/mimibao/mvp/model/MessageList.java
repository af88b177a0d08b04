/*
 * Wrapper holding a list of Message records.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class MessageList {
    public List<Message> list;
}
