/*
 * Serializable comment record with ids, text, author details, reply-target nicknames and a typer
 * field. isCheck is a local selection flag that starts false.
 */
package ixrovik.mimibao.mvp.model;

import java.io.Serializable;

public class Comment implements Serializable {

    public String messageId; //红包id
    public String commentId;
    public String reCommentId;
    public String forumId;
    public String comment;
    public String userId;
    public String userHeadimg;
    public String userNickname;
    public String createTime;

    public String commUserId;
    public String rcommUserNickname;
    public String commUserNickname;

    public String typer;  //评论类型


    //是否是选中状态
    public boolean isCheck = false;
}
