/*
 * Holds a list of forum posts, where each Forum carries its own Comment list and paging state.
 */
package ixrovik.mimibao.mvp.model;

import java.io.Serializable;
import java.util.List;

public class ForumList {


    public List<Forum> list;

    /**
     * Non-static inner class, so a Forum needs an enclosing ForumList instance; page starts at "1"
     * and isMore starts true.
     */
    public class Forum implements Serializable {

        public String forumId;
        public String createTime;
        public String userNickname;
        public String forumNews;
        public String userId;
        public String userHeadimg;
        public String commentId;

        public List<Comment> list;

        public String page = "1";
        public boolean isMore = true;// 是否加载更多

    }
}
