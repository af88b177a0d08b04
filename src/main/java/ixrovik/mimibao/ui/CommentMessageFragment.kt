/*
 * Shows a paged list of the current user's comment and reply messages, fetched over HTTP into a
 * pull-to-refresh list. init binds the adapter to mData before the first request, so each response
 * only has to change mData and notify the adapter. Page 1 results replace mData and later pages
 * append to it. Tapping a row opens the forum post behind it, and a long press asks for
 * confirmation before deleting the message on the server and then locally. An event with code 32
 * resets to page 1 and reloads.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Comment
import ixrovik.mimibao.mvp.model.CommentList
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.DateUtils
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils

class CommentMessageFragment : BasePullToRefreshFragment<Comment>() {

    private var commonAdapter: CommonAdapter<Comment>? = null

    /**
     * The adapter holds this same list, so rows change only by changing mData and then calling
     * notifyDataSetChanged.
     */
    var mData = ArrayList<Comment>()

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_comment_message
    }

    override fun loadData() {
        initData()
    }

    override fun init() {
        // The adapter is built first so that commonAdapter is non-null when the first response
        // calls notifyDataSetChanged.
        initAdapter()
        initData()

        //创建一个空View
        val inflate = View.inflate(context, R.layout.message_empty_view, null)
        // The empty view stays hidden until enableEmptyView(true) is called, either for an empty
        // page or after the last item is deleted.
        xRefreshView.setEmptyView(inflate)
        val text = inflate.findViewById<TextView>(R.id.tv_empty)
        text.text = "暂无评论~"
    }


    private fun initData() {
        val map = HashMap<String, String>()
        map["userId"] = InfoUtils.getID()
        // page and rows come from the base class, and page 1 means a fresh pull-to-refresh rather
        // than load-more.
        map["page"] = page.toString()
        map["rows"] = rows.toString()
        HttpMethods.instance.commentList(map, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<CommentList>>{
            override fun onNext(t: BaseModel<CommentList>?) {
                if (t!!.isSuccess()) {
                    if (t.data.list != null && !t.data.list.isEmpty()) {
                        xRefreshView.enableEmptyView(false)
                        // Clearing only on page 1 keeps a refresh from duplicating old rows.
                        if (page == 1) {
                            mData.clear()
                            pullToRefreshSuccess(t.data.list)
                        } else {
                            loadMoreSuccess(t.data.list)
                        }
                        // For example, a first page of 10 rows leaves mData at 10, and a second
                        // page of 5 rows grows it to 15.
                        mData.addAll(t.data.list)
                        if (commonAdapter != null) {
                            commonAdapter!!.notifyDataSetChanged()
                        }
                    } else {
                        xRefreshView.enableEmptyView(true)
                        if (page == 1) {
                            pullTorefreshFail()
                        } else {
                            loadMoreFail()
                        }
                    }
                } else {
                    // A response the server marks as unsuccessful ends the refresh or load-more
                    // the same way as an empty page, but it does not change the empty view.
                    if (page == 1) {
                        pullTorefreshFail()
                    } else {
                        loadMoreFail()
                    }
                }
            }

            // Network errors end the refresh or load-more state by the same page-based rule.
            override fun onError(throwable: Throwable?) {
                if (page == 1) {
                    pullTorefreshFail()
                } else {
                    loadMoreFail()
                }
            }
        }, false))
    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<Comment>(context, R.layout.comment_message_list, mData) {
            override fun convert(holder: ViewHolder?, t: Comment?, position: Int) {
                val avatar = holder!!.getView<ImageView>(R.id.iv_avatar)
                GlideUtils.getInstance().initCircleImage(context, t!!.userHeadimg, avatar)
                holder.setText(R.id.tv_time, DateUtils.friendlyTime(t.createTime))
                        .setText(R.id.tv_name, t.userNickname)

                val type = t.typer //"0" 为评论，其余为回复
                // Only typer equal to "0" gets the comment prefix, and every other value, null
                // included, is shown as a reply.
                holder.setText(R.id.tv_msg, if (type == "0") "评论:${t.comment}" else "回复:${t.comment}")
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = commonAdapter
        // Both handlers index mData with the adapter position, so positions must match mData one
        // to one, with no header rows.
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                val fragment = MyDialogFragment()
                fragment.setContent("确定删除这条评论消息吗?")
                fragment.setClickListener(object : MyDialogFragment.ClickListener {
                    override fun okClick() {
                        delComment(position)
                    }

                    override fun cancelClick() {

                    }
                })
                fragment.show(childFragmentManager, "myDialogFragment")
                // Returning true consumes the long press, so Android does not also deliver a click
                // that would open the post.
                return true
            }

            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                bundle.putString("forumId", mData[position].forumId)
                readyGo(ForumDetailActivity::class.java, bundle)
            }

        })
    }

    /**
     * The item is removed only after the server confirms, by the position captured when the dialog
     * opened. Errors are ignored and leave the list unchanged.
     */
    fun delComment(position: Int) {
        HttpMethods.instance.delComment(mData[position].messageId, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Comment>> {
            override fun onNext(t: BaseModel<Comment>?) {
                if (t!!.isSuccess()) {
                    mData.removeAt(position)
                    if (commonAdapter != null) {
                        commonAdapter!!.notifyDataSetChanged()
                    }
                    // Deleting the last row shows the empty view again, since no reload follows a
                    // delete.
                    if (mData.isEmpty()) {
                        xRefreshView.enableEmptyView(true)
                    }
                } else {
                    context!!.toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {

            }
        }, false))
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {
        // A reload from page 1 clears mData on success, so the list is rebuilt instead of appended
        // to.
        if (eventCenter.eventCode == 32) {
            page = 1
            loadData()
        }
    }

    /**
     * Returning true subscribes this fragment to the event bus, which is how onEventComing
     * receives the reload event.
     */
    override fun isBindEventBus(): Boolean {
        return true
    }
}
