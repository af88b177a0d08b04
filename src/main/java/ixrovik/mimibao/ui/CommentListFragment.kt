/*
 * Shows a dialog listing the forum posts for the "packetId" passed in its arguments, with a short
 * nested list of each post's comments. initData fetches pages of posts into mData, and mData backs
 * commonAdapter. XRefreshView's load-more callback moves page forward, and any RxBus event resets
 * the list to page 1. loadComment fetches more comments for one post and patches the entry at the
 * shared position field before refreshing the adapter. Taps open CommentFragment with the ids it
 * needs to add a comment or a reply.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.andview.refreshview.XRefreshView
import com.githang.statusbar.StatusBarCompat
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import rx.android.schedulers.AndroidSchedulers

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.RxBus
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Comment
import ixrovik.mimibao.mvp.model.ForumList
import ixrovik.mimibao.mvp.model.ForumList.Forum
import ixrovik.mimibao.utils.DateUtils
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils

/**
 * The arguments Bundle must hold "packetId": initData, the header click and the post click all
 * read it through arguments!!.
 */
class CommentListFragment : DialogFragment() {

    /**
     * Root view inflated in onCreateView; its layout params are set to fill the dialog.
     */
    private var inflate: View? = null
    private var commonAdapter: CommonAdapter<Forum>? = null
    /**
     * 1-based page of posts to request next. changeData resets it to 1, and on page 1 a non-empty
     * reply clears mData before the new posts are appended.
     */
    private var page: Int = 1
    private var rows = 10
    /**
     * Whether the last page request succeeded. onLoadMore moves page forward only when this is
     * true, so a failed page is requested again instead of being skipped.
     */
    var loadMoreSuccess = true
    /**
     * The list commonAdapter displays. It is changed in place and followed by
     * notifyDataSetChanged, so the adapter always sees the current contents.
     */
    var mData: ArrayList<Forum> = ArrayList()
    /**
     * Index in mData of the post whose comments loadComment is fetching. The marker-row click sets
     * it just before the call, and the callback reads it.
     */
    var position = -1

    override fun onAttach(context: Context?) {

        super.onAttach(context)


    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setCanceledOnTouchOutside(true)
        // onCreateView sets the soft input mode again, and that later call is the one left in
        // effect.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        // Removes the dialog's title bar; this must happen before the dialog's content view is
        // set.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        inflate = inflater.inflate(R.layout.fragment_comment_list, container)
        inflate!!.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)


        // Casts context to Activity, so this throws ClassCastException if the fragment is attached
        // to any other kind of context.
        StatusBarCompat.setStatusBarColor(context as Activity, Color.parseColor("#f43334"))
        // Every event on this subscription, whatever its content, reloads the list from page 1 on
        // the main thread.
        RxBus.getDefault().register<Any>(this).observeOn(AndroidSchedulers.mainThread()).subscribe { eventCenter -> changeData() }
        return inflate
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration from onCreateView, so the bus stops calling changeData once the
        // fragment is destroyed.
        RxBus.getDefault().unregister(this)
    }

    @SuppressLint("NewApi")
    override fun onStart() {
        super.onStart()
        // Pull-to-refresh is off; new data comes only from load-more at the bottom and from RxBus
        // events.
        view!!.findViewById<XRefreshView>(R.id.xRefreshView).setPullRefreshEnable(false)
        view!!.findViewById<XRefreshView>(R.id.xRefreshView).setEmptyView(R.layout.empty_view)
        // The adapter is rebuilt on every start but bound to the same mData, so the posts survive
        // and are fetched only while the list is still empty.
        initAdapter()
        if (mData.isEmpty())
            initData()
        val view_cancel = view!!.findViewById<View>(R.id.view_cancel)

        view_cancel.onClick { dismiss() }

        view!!.findViewById<XRefreshView>(R.id.xRefreshView).setXRefreshViewListener(object : XRefreshView.SimpleXRefreshListener() {

            override fun onRefresh(isPullDown: Boolean) {

            }

            override fun onLoadMore(isSilence: Boolean) {
                // Example: page 2 loads, so the next scroll asks for page 3. If page 3 fails,
                // loadMoreSuccess is false and the next scroll asks for page 3 again.
                if (loadMoreSuccess)
                    page++
                initData()
            }
        })
        val rl_comment = view!!.findViewById<RelativeLayout>(R.id.rl_comment)
        // The header tap passes only packetId. The post and comment taps instead pass forumId,
        // commentId and userName.
        rl_comment.onClick {
            val commentFragment = CommentFragment()
            val bundle = Bundle()
            bundle.putString("packetId", arguments!!.getString("packetId"))
            commentFragment.arguments = bundle
            commentFragment.show(childFragmentManager, "commentFragment")
        }
    }

    private fun changeData() {

        page = 1
        initData()
    }

    /**
     * Requests one page (page, rows) of posts for the packet. onNext and onError update mData, the
     * empty view and the load-more state.
     */
    private fun initData() {
        val map = HashMap<String, String>()
        map["packetId"] = arguments!!.getString("packetId")
        map["page"] = page.toString()
        map["rows"] = rows.toString()
        HttpMethods.getInstance().forumList(map, ProgressSubscriber<BaseModel<ForumList>>(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<ForumList>> {
            override fun onNext(t: BaseModel<ForumList>?) {

                if (t == null) throw NullPointerException()
                if (t.isSuccess) {
                    // With a non-empty result, page 1 replaces the list and later pages append to
                    // it. Each post gets page "1" and isMore true, so convert shows it collapsed
                    // and its first loadComment call asks for comment page 1.
                    if (null != t.data.list && !t.data.list.isEmpty()) {
                        if (page == 1)
                            mData.clear()
                        loadMoreSuccess(t.data.list)
                        for (forum in t.data.list) {
                            forum.page = "1"
                            forum.isMore = true
                            mData.add(forum)
                        }
                        commonAdapter?.notifyDataSetChanged()
                        view?.findViewById<XRefreshView>(R.id.xRefreshView)?.enableEmptyView(false)
                    } else {
                        // An empty result shows the empty view only on page 1. It then marks the
                        // load as failed, so the next load-more asks for the same page number.
                        if (page == 1)
                            view?.findViewById<XRefreshView>(R.id.xRefreshView)?.enableEmptyView(true)
                        loadMoreFail()
                    }
                } else {
                    // A failed reply reports the server's message and otherwise gets the same
                    // treatment as an empty one.
                    if (page == 1)
                        view?.findViewById<XRefreshView>(R.id.xRefreshView)?.enableEmptyView(true)
                    context?.toast(t.msg)
                    loadMoreFail()
                }
            }


            override fun onError(throwable: Throwable?) {
                if (page == 1)
                    view?.findViewById<XRefreshView>(R.id.xRefreshView)?.enableEmptyView(true)
                loadMoreFail()
            }
        }, false))
    }

    private fun loadMoreSuccess(data: List<*>) {
        // Fewer items than rows means this was the last page: for example, 7 of 10 marks loading
        // complete, so XRefreshView stops asking. A full first page clears that flag, which an
        // earlier load may have set.
        if (data.size < rows) {
            view?.findViewById<XRefreshView>(R.id.xRefreshView)?.setLoadComplete(true)
        } else if (page == 1) {
            view?.findViewById<XRefreshView>(R.id.xRefreshView)?.setLoadComplete(false)
        }
        view?.findViewById<XRefreshView>(R.id.xRefreshView)?.stopLoadMore()
        loadMoreSuccess = true
    }

    private fun loadMoreFail() {
        view?.findViewById<XRefreshView>(R.id.xRefreshView)?.stopLoadMore()
        loadMoreSuccess = false
    }

    private fun initAdapter() {
        // The outer adapter binds one row per post: avatar, name, text, relative time, and a
        // nested list of comments.
        commonAdapter = object : CommonAdapter<Forum>(context, R.layout.comment_list_item, mData) {
            override fun convert(holder: ViewHolder?, forum: Forum?, position: Int) {
                val imageView = holder!!.getView<ImageView>(R.id.iv_logo)
                GlideUtils.getInstance().initCircleImage(context, forum!!.userHeadimg, imageView)
                holder.setText(R.id.tv_name, forum.userNickname)
                        .setText(R.id.tv_content, forum.forumNews)
                        .setText(R.id.tv_time, DateUtils.friendlyTime(forum.createTime))
                imageView.onClick {
                    // Tapping your own avatar does nothing; any other avatar opens
                    // UserInfoActivity with that user's userId.
                    if (forum.userId == InfoUtils.getID())
                        return@onClick
                    val intent = Intent()
                    intent.setClass(context, UserInfoActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("userId", forum.userId)
                    intent.putExtras(bundle)
                    context!!.startActivity(intent)
                }
                val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)

                // Built fresh on each bind from forum.list, plus an optional marker Comment with
                // isCheck true. The inner click handler indexes this same list.
                val list = ArrayList<Comment>()
                // A post with page "1" and at least two comments shows the first two plus a
                // marker. Once loadComment has advanced page, all loaded comments show, with a
                // marker only while isMore is true. A single comment shows alone; none hides the
                // list. Example: 5 comments and page "1" give 3 rows, 2 comments and the marker.
                if (forum.list.size >= 2) {
                    if (forum.page == "1") {
                        recyclerView.visibility = View.VISIBLE
                        list.addAll(forum.list.subList(0, 2))
                        val comment = Comment()
                        comment.isCheck = true
                        comment.comment = "查看全部评论>>"
                        list.add(comment)
                        holder.setVisible(R.id.btn_load, true)
                    } else {
                        recyclerView.visibility = View.VISIBLE
                        list.addAll(forum.list)
                        if (forum.isMore) {
                            val comment = Comment()
                            comment.isCheck = true
                            comment.comment = "查看剩余评论>>"
                            list.add(comment)
                            holder.setVisible(R.id.btn_load, true)
                        }
                    }
                } else if (forum.list.isEmpty()) {
                    recyclerView.visibility = View.GONE
                    holder.setVisible(R.id.btn_load, false)
                } else {
                    holder.setVisible(R.id.btn_load, true)
                    recyclerView.visibility = View.VISIBLE
                    list.addAll(forum.list)
                }
                // Each bind of a post row creates a new layout manager and a new inner adapter.
                recyclerView.layoutManager = LinearLayoutManager(context)
                val adapter = object : CommonAdapter<Comment>(context, R.layout.comment_detail_item, list) {
                    override fun convert(holder1: ViewHolder, comment: Comment, position: Int) {

                        val comment_detail = holder1.getView<TextView>(R.id.tv)
                        // Marker rows render as small grey text; real comments render at 14sp with
                        // coloured nicknames.
                        if (comment.isCheck) {
                            comment_detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                            comment_detail.text = Html.fromHtml("<font color='#b7b7b7'>" + comment.comment + "</font>")

                        } else {
                            comment_detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

                            // reCommentId "0" gives the form "nickname: text". Any other value
                            // shows the commenter, the reply label and then the replied-to
                            // nickname before the text.
                            if (comment.reCommentId == "0") {
                                // Nicknames and comment text go through htmlText, so any markup
                                // they contain appears as literal text rather than being parsed by
                                // fromHtml.
                                comment_detail.text = Html.fromHtml("<font color='#4e8cee'>" + htmlText(comment.commUserNickname) + ":</font>" + htmlText(comment.comment))
                            } else {
                                comment_detail.text = Html.fromHtml("<font color='#4e8cee'>" + htmlText(comment.commUserNickname) + "</font>" +
                                        "<font color='#9a9a9a'>" + "回复" + "</font><font color='#4e8cee'>" + htmlText(comment.rcommUserNickname) + ":</font>" + htmlText(comment.comment))

                            }

                        }

                    }
                }
                adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, index: Int) {
                        // A marker tap saves the outer row's position and fetches more comments
                        // for that post. A tap on a real comment opens CommentFragment to reply to
                        // it.
                        if (list[index].isCheck) {
                            this@CommentListFragment.position = position
                            loadComment(this@CommentListFragment.mData[position])
                            return
                        }
                        val commentFragment = CommentFragment()
                        val bundle = Bundle()
                        bundle.putString("forumId", list[index].forumId)
                        bundle.putString("commentId", list[index].commentId)
                        bundle.putString("userName", list[index].commUserNickname)
                        commentFragment.arguments = bundle
                        commentFragment.show(childFragmentManager, "commentFragment")
                    }

                    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                        return false
                    }
                })
                recyclerView.adapter = adapter

            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = commonAdapter
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            // Tapping a post row opens CommentFragment with commentId "0", plus the post's forumId
            // and author nickname.
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val commentFragment = CommentFragment()
                val bundle = Bundle()
                bundle.putString("packetId", arguments!!.getString("packetId"))
                bundle.putString("userName", mData[position].userNickname)
                bundle.putString("commentId", "0")
                bundle.putString("forumId", mData[position].forumId)
                commentFragment.arguments = bundle
                commentFragment.show(childFragmentManager, "commentFragment")
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * htmlEncode escapes characters such as <, > and &. A null argument becomes the text "null"
     * through toString.
     */
    private fun htmlText(text: String?): String = TextUtils.htmlEncode(text.toString())

    /**
     * Fetches page forum.page of up to 10 comments for one post and writes the result into
     * mData[position]. The caller must set position to that post's index first.
     */
    fun loadComment(forum: ForumList.Forum) {
        val map = HashMap<String, String>()
        map["forumId"] = forum.forumId
        map["page"] = forum.page
        map["rows"] = "10"
        HttpMethods.getInstance().forumCommentList(map, ProgressSubscriber<BaseModel<ForumList.Forum>>(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<ForumList.Forum>> {
            override fun onNext(t: BaseModel<ForumList.Forum>?) {

                if (t == null) throw NullPointerException()
                if (t.isSuccess) {
                    // For page 1, the server's copy of the post replaces the whole entry. For
                    // later pages, the new comments are appended to the entry's existing comments.
                    if (forum.page.toInt() == 1) {
                        mData.removeAt(position)
                        mData.add(position, t.data)
                    } else {
                        val arrayList = ArrayList<Comment>()
                        arrayList.addAll(mData[position].list)
                        arrayList.addAll(t.data.list)
                        mData[position].list.clear()
                        mData[position].list.addAll(arrayList)
                    }
                    // A full page of 10 means more may follow. Example: page "1" returns 4
                    // comments, so isMore becomes false, page becomes "2", and the row shows all 4
                    // with no marker.
                    mData[position].isMore = t.data.list.size >= 10
                    mData[position].page = (forum.page.toInt() + 1).toString()
                    commonAdapter?.notifyDataSetChanged()
                } else {
                    context!!.toast(t.msg)
                }
            }

            override fun onError(throwable: Throwable?) {

            }
        }, false))
    }


}
