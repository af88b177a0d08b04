/*
 * One message with title, body, type, URL, time and id, plus an isRead flag kept as a string.
 */
package ixrovik.mimibao.mvp.model;

public class Message {

    public String messageTitle;
    public String messageMsg;
    public String messageType;
    public String messageUrl;
    public String createTime;
    public String messageId;
    public String isRead;

}
