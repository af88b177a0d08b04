/*
 * Shows a paged list of users below the current user in one of two modes chosen by the "type"
 * argument, plus a header with head counts and the high-VIP user's avatar and name. init reads the
 * mode, attaches the adapter, then starts a count request and the first page request. Later pages
 * come through loadData. Both list requests fill the shared mData list that the adapter renders,
 * and report to the inherited success or fail hooks depending on whether page is 1. The count
 * requests write their results straight into header TextViews.
 */
package ixrovik.mimibao.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Level
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.mvp.model.UserList
import ixrovik.mimibao.utils.DateUtils
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils

class GroupListFragment : BasePullToRefreshFragment<User>() {
    private var commonAdapter: CommonAdapter<User>? = null

    /**
     * Stays -1 until init runs; after that, 0 selects the direct-team requests and 1 the team
     * requests.
     */
    private var type: Int = -1//0:直属团队，1：团队
    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_group_list
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {
    }

    override fun init() {
        // arguments!! throws if the fragment was created without a bundle; a missing "type" key
        // reads as 0, giving the direct-team mode.
        type = arguments!!.getInt("type")
        // The adapter is attached before any request starts, and it calls requireView, so init
        // must run after the view exists.
        initAdapter()
        if (type == 0) {
            getUserNextTotalNum()
            initData()
        } else if (type == 1) {
            getGroupTotalNum()
            initGroupData()
        }
        GlideUtils.getInstance()
            .initCircleImage(context, InfoUtils.getHighVipHeadimg(), requireView().findViewById<ImageView>(R.id.iv))

        requireView().findViewById<TextView>(R.id.tv_name).text = InfoUtils.getHighVipName()
    }

    /**
     * Sends the inherited page and rows values plus the current user id, all as strings, and
     * handles the reply like initData.
     */
    private fun initGroupData() {
        val map = hashMapOf(
            "pageNum" to page.toString(), "pageSize" to rows.toString(), "userId" to InfoUtils.getID().toString()
        )
        HttpMethods.getInstance().groupNextList(map, ProgressSubscriber<BaseModel<UserList>>(
            context, object :
                ProgressSubscriber.SubscriberOnNextListener<BaseModel<UserList>> {
                override fun onNext(t: BaseModel<UserList>?) {
                    if (t!!.isSuccess) {
                        // A null or empty list counts as a failure on either page, so running out
                        // of data on a later page is reported through loadMoreFail.
                        if (t.data.list != null && t.data.list.size != 0) {
                            if (page == 1) {
                                // On page 1 the old rows are cleared first, so a refresh replaces
                                // the list instead of appending to it.
                                mData!!.clear()

                                pullToRefreshSuccess(t.data.list)
                            } else {

                                loadMoreSuccess(t.data.list)
                            }
                            // Rows are appended after the hook runs; for example, 10 rows already
                            // shown plus 10 on page 2 leaves mData with 20.
                            mData!!.addAll(t.data.list)

                            if (commonAdapter != null) {
                                commonAdapter!!.notifyDataSetChanged()
                            }
                        } else {
                            if (page == 1) {

                                pullTorefreshFail()
                            } else {

                                loadMoreFail()
                            }
                        }
                    } else {

                        // When the server rejects the request, its message is shown as a toast;
                        // context!! throws if the fragment is already detached.
                        context!!.toast(t.msg)
                        if (page == 1) {

                            pullTorefreshFail()
                        } else {

                            loadMoreFail()
                        }


                    }
                }

                // A network error shows no message and only ends the refresh or load-more state
                // for the current page.
                override fun onError(e: Throwable?) {

                    if (page == 1) {
                        pullTorefreshFail()
                    } else {
                        loadMoreFail()
                    }


                }


            }, false
        ))
    }

    /**
     * The adapter holds this same list instance, so clearing or adding to it and then calling
     * notifyDataSetChanged is how the screen updates.
     */
    private var mData = arrayListOf<User>()

    /**
     * On success, writes the team total and hides the per-level row R.id.ll. A failure leaves the
     * header unchanged.
     */
    private fun getGroupTotalNum() {
        HttpMethods.getInstance().groupNextTotal(InfoUtils.getID(), ProgressSubscriber<BaseModel<Level>>(
            context, object :
                ProgressSubscriber.SubscriberOnNextListener<BaseModel<Level>> {
                override fun onNext(t: BaseModel<Level>?) {
                    if (t!!.isSuccess) {
                        requireView().findViewById<TextView>(R.id.tv_total_people).text =
                                "当前团队共" + t.data.totalNum + "人(目前列表只展示二级)"
                        requireView().findViewById<LinearLayout>(R.id.ll).visibility=View.GONE

                    }
                }

                override fun onError(e: Throwable?) {
                }


            }, false
        ))

    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<User>(context, R.layout.user_next_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: User?, position: Int) {

                val ivTx = holder!!.getView<ImageView>(R.id.iv)
                val ivLevel = holder.getView<ImageView>(R.id.iv_level)

                GlideUtils.getInstance().initCircleImage(context, t!!.userHeadimg, ivTx)
                holder.setText(R.id.tv_name, t.userName)
                    .setText(R.id.tv_time, DateUtils.getStringByFormat(t.createTime, "MM-dd HH:mm:ss"))
                // Visibility is reset first because holders are recycled, and a row last bound to
                // a level "1" user would otherwise keep its badge hidden.
                ivLevel.visibility = View.VISIBLE
                // Level "1" shows no badge, and levels "2" to "4" load the vip1 to vip3 images.
                when (t.userLevel) {
                    "1" -> ivLevel.visibility = View.GONE
                    "2" -> GlideUtils.getInstance().initImage(context, R.mipmap.vip1, ivLevel)
                    "3" -> GlideUtils.getInstance().initImage(context, R.mipmap.vip2, ivLevel)
                    "4" -> GlideUtils.getInstance().initImage(context, R.mipmap.vip3, ivLevel)

                }

            }


        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = commonAdapter
    }

    /**
     * Any type other than 0 takes the team request, so an unset -1 would also fetch team data.
     */
    override fun loadData() {
        if (type == 0) {
            initData()
        } else {
            initGroupData()
        }
    }

    /**
     * Same paging and failure handling as initGroupData, but calls userNextList for direct members
     * only.
     */
    private fun initData() {

        val map = hashMapOf(
            "pageNum" to page.toString(), "pageSize" to rows.toString(), "userId" to InfoUtils.getID().toString()
        )
        HttpMethods.getInstance().userNextList(map, ProgressSubscriber<BaseModel<UserList>>(
            context, object :
                ProgressSubscriber.SubscriberOnNextListener<BaseModel<UserList>> {
                override fun onNext(t: BaseModel<UserList>?) {
                    if (t!!.isSuccess) {
                        if (t.data.list != null && t.data.list.size != 0) {
                            if (page == 1) {
                                mData!!.clear()

                                pullToRefreshSuccess(t.data.list)
                            } else {

                                loadMoreSuccess(t.data.list)
                            }
                            mData!!.addAll(t.data.list)

                            if (commonAdapter != null) {
                                commonAdapter!!.notifyDataSetChanged()
                            }
                        } else {
                            if (page == 1) {

                                pullTorefreshFail()
                            } else {

                                loadMoreFail()
                            }
                        }
                    } else {

                        context!!.toast(t.msg)
                        if (page == 1) {

                            pullTorefreshFail()
                        } else {

                            loadMoreFail()
                        }


                    }
                }

                override fun onError(e: Throwable?) {

                    if (page == 1) {
                        pullTorefreshFail()
                    } else {
                        loadMoreFail()
                    }


                }


            }, false
        ))


    }

    /**
     * Fills the direct-team total and the per-level counts; errors leave the header as it is.
     */
    private fun getUserNextTotalNum() {
        HttpMethods.getInstance().userNextTotal(InfoUtils.getID(), ProgressSubscriber<BaseModel<Level>>(
            context, object :
                ProgressSubscriber.SubscriberOnNextListener<BaseModel<Level>> {
                override fun onNext(t: BaseModel<Level>?) {
                    // The reply can arrive after the view is destroyed, and requireView would then
                    // throw, so it returns early.
                    if (view == null) return
                    if (t!!.isSuccess) {
                        requireView().findViewById<TextView>(R.id.tv_total_people).text =
                                "当前直属团队共" + t.data.totalNum + "人"
                        // levelTwoNum to levelFourNum go to tv_vip1 to tv_vip3 in order; for
                        // example, levelTwoNum 5 shows "5人".
                        requireView().findViewById<TextView>(R.id.tv_vip1).text = t.data.levelTwoNum.toString() + "人"
                        requireView().findViewById<TextView>(R.id.tv_vip2).text = t.data.levelThreeNum.toString() + "人"
                        requireView().findViewById<TextView>(R.id.tv_vip3).text = t.data.levelFourNum.toString() + "人"

                    }
                }

                override fun onError(e: Throwable?) {
                }


            }, false
        ))
    }


}
