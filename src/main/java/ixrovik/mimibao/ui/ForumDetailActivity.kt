/*
 * Shows one forum post with a paged list of its comments. init wires the back button, binds the
 * adapter to commentData and requests page 1. Each successful response either clears the list and
 * fills the post header (page 1) or drops the "more" row (later pages). It then appends the
 * returned comments and, when a full page came back, adds a synthetic isCheck row whose click
 * fetches the next page. Clicking a real comment opens CommentFragment to reply, and event code 2
 * resets to page 1 and reloads.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Comment
import ixrovik.mimibao.mvp.model.ForumList
import ixrovik.mimibao.utils.GlideUtils

/**
 * 文章：详情页
 */
class ForumDetailActivity : ToolsBaseActivity() {
    private var commentCommonAdapter: CommonAdapter<Comment>? = null
    /**
     * The next page to request. It starts at 1 and is advanced only after a successful response,
     * so a failed request can simply be retried.
     */
    private var page = 1
    /**
     * The same list instance is handed to the adapter, so any change here shows after
     * notifyDataSetChanged. Rows with isCheck set are local placeholders, not server comments.
     */
    private val commentData = arrayListOf<Comment>()
    /**
     * True when the last response held at least as many comments as the page size of 10 sent in
     * loadComment.
     */
    private var isMore: Boolean = true
    private var flag = true

    override fun getContentLayoutId(): Int {
        return R.layout.activity_forum_detail
    }

    override fun init() {
        val ivLeft = findViewById<ImageView>(R.id.iv_left)
        ivLeft.onClick { finish() }
        initAdapter()
        loadComment()
    }

    private fun initAdapter() {
        val commentRecycler = findViewById<RecyclerView>(R.id.comment_recycler)
        commentRecycler.layoutManager = LinearLayoutManager(this)
        commentCommonAdapter = object : CommonAdapter<Comment>(
            this, R.layout.comment_detail_item, commentData) {
            // Picks one of three renderings. A placeholder row is small grey text. A comment whose
            // reCommentId is "0" shows as "nickname:text". Any other comment shows as "nickname 回复
            // repliedNickname:text".
            override fun convert(holder: ViewHolder, comment: Comment, position: Int) {
                val tv = holder.getView<TextView>(R.id.tv)
                if (comment.isCheck) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                    tv.text = Html.fromHtml(
                        "<font color='#b7b7b7'>" + comment.comment + "</font>")
                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    if (comment.reCommentId == "0") {
                        tv.text = Html
                            .fromHtml("<font color='#4e8cee'>" + comment.commUserNickname
                                      + ":</font>" + comment.comment)
                    } else {
                        tv.text = Html
                            .fromHtml("<font color='#4e8cee'>" + comment.commUserNickname
                                      + "</font>" + "<font color='#9a9a9a'>回复</font>" + "<font color='#4e8cee'>"
                                      + comment.rcommUserNickname + ":</font>" + comment.comment)
                    }
                }
            }
        }
        commentCommonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, index: Int) {
                // A placeholder click calls loadComment directly: page was already incremented
                // after the previous load, so this fetches the next page.
                if (commentData[index].isCheck) {
                    loadComment()
                } else {
                    val fragment = CommentFragment()
                    val bundle = Bundle()
                    // These arguments identify the comment being replied to and are passed on to
                    // CommentFragment.
                    bundle.putString("forumId", commentData[index].forumId)
                    bundle.putString("commentId", commentData[index].commentId)
                    bundle.putString("userName", commentData[index].commUserNickname)
                    fragment.setArguments(bundle)
                    fragment.show(supportFragmentManager, "commentFragment")
                }
            }

            override fun onItemLongClick(
                view: View?,
                holder: RecyclerView.ViewHolder?,
                position: Int
            ): Boolean {
                // Returning false leaves the long press unconsumed.
                return false
            }
        })
        commentRecycler.adapter = commentCommonAdapter
    }

    private fun loadComment() {
        val map = hashMapOf<String, String>()
        // The activity must be started with a "forumId" extra; without it the !! calls throw.
        val forumId = intent.extras!!.getString("forumId")
        map["forumId"] = (forumId)!!
        map["page"] = page.toString()
        // Keep this page size in step with the threshold of 10 in onNext, which decides whether a
        // "more" row is added.
        map["rows"] = "10"
        HttpMethods.instance.forumCommentList(
            map,
            ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<ForumList.Forum>?> {
                override fun onNext(t: BaseModel<ForumList.Forum>?) {
                    if (t == null) {
                        throw NullPointerException()
                    }
                    if (t.isSuccess) {
                        // Page 1 rebuilds the list and the header. A later page only removes the
                        // old placeholder, so the new comments are not appended after a stale
                        // "more" row.
                        if (page == 1) {
                            commentData.clear()
                            changeUi(t.data)
                        } else {
                            commentData.removeAll { it.isCheck }
                        }
                        // For example, 10 returned comments give true and a new placeholder, while
                        // 7 give false. A last page of exactly 10 therefore offers one more fetch,
                        // which comes back short.
                        isMore = t.data.list.size >= 10
                        changeComment(t.data)
                        page++
                    } else {
                        toast(t.msg)
                    }
                }

                override fun onError(throwable: Throwable?) {
                }
            }, false)
        )
    }

    private fun changeComment(forum: ForumList.Forum) {
        // With two or more comments they are appended, plus a placeholder if isMore. An empty list
        // hides both the recycler and ll_comment. Exactly one comment is appended with no
        // placeholder, since isMore is false for fewer than 10.
        if (forum.list.size >= 2) {
            val commentRecycler = findViewById<RecyclerView>(R.id.comment_recycler)
            commentRecycler.visibility = View.VISIBLE
            commentData.addAll(forum.list)
            if (isMore) {
                val comment = Comment()
                comment.isCheck = true
                comment.comment = "查看剩余评论>>"
                commentData.add(comment)
                val llComment = findViewById<LinearLayout>(R.id.ll_comment)
                llComment.visibility = View.VISIBLE
            }
        } else if (forum.list.isEmpty()) {
            val commentRecycler = findViewById<RecyclerView>(R.id.comment_recycler)
            commentRecycler.visibility = View.GONE
            val llComment = findViewById<LinearLayout>(R.id.ll_comment)
            llComment.visibility = View.GONE
        } else {
            val commentRecycler = findViewById<RecyclerView>(R.id.comment_recycler)
            commentRecycler.visibility = View.VISIBLE
            commentData.addAll(forum.list)
            val llComment = findViewById<LinearLayout>(R.id.ll_comment)
            llComment.visibility = View.VISIBLE
        }
        // The refresh runs on every branch, including the empty one, so removals made in onNext
        // also reach the screen.
        commentCommonAdapter?.notifyDataSetChanged()
    }

    private fun changeUi(forum: ForumList.Forum) {
        // Called only for page 1, so the post header is filled once per reload.
        GlideUtils.getInstance().initCircleImage(this, forum.userHeadimg,
                findViewById<ImageView>(R.id.iv_header))
        findViewById<TextView>(R.id.tv_name).text = forum.userNickname
        findViewById<TextView>(R.id.tv_content).text = forum.forumNews
        findViewById<TextView>(R.id.tv_time).text = forum.createTime
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
        // Code 2 restarts paging. Because page is 1, the reload clears commentData and refreshes
        // the header before the new comments are added.
        if (eventCenter.eventCode == 2) {
            page = 1
            loadComment()
        }
    }

    override fun isBindEventBus(): Boolean {
        // Returning true registers the activity for events, which is what delivers them to
        // onEventComming.
        return true
    }
}
