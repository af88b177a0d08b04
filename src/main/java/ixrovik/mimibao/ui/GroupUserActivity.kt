/*
 * Shows a paged list of users in a RecyclerView, choosing between two server lists by the launch
 * extra "type": 0 requests userNextList (members) and any other value requests groupNextList
 * (team), with the ll_group section shown only for the team list. init reads the extras, builds
 * the adapter over mData, then fetches the first page. Both fetchers send the same paging, user id
 * and level parameters, write the results into mData (which the adapter shares) and then notify
 * the adapter. Each row can open a dialog that dials that user's mobile number.
 */
package ixrovik.mimibao.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_group_user.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.mvp.model.UserList
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.Utils

class GroupUserActivity : BasePullToRefreshActivity<User>() {

    /**
     * Repeats init's type check, so every later request goes to the same endpoint that was chosen
     * at launch.
     */
    override fun loadData() {
        if (type == 0) {
            initData()
        } else {
            initGroupData()
        }
    }

    /**
     * Created in initAdapter, which init calls before the first request is sent.
     */
    private var commonAdapter: CommonAdapter<User>? = null
    /**
     * Stays -1 until init reads the extra; 0 selects the members list, and any other value selects
     * the team list.
     */
    private var type = -1
    private var userLevel = ""
    /**
     * The adapter reads this list directly, so it is changed in place rather than replaced.
     */
    private var mData = ArrayList<User>()
    override fun init() {
        super.init()
        // Requires the launching Intent to carry extras; the !! throws if it has none.
        type = intent.extras!!.getInt("type")
        userLevel = intent.extras!!.getString("userLevel")
        val describe = intent.extras!!.getString("describe")
        initAdapter()
        iv_left.onClick {
            finish()
        }
        tv_title.text = describe
        if (type == 0) {
            ll_group.visibility = View.GONE
        } else {
            ll_group.visibility = View.VISIBLE
        }
        //我的会员
        if (type == 0) {
            initData()
        } else {
            //我的团队
            initGroupData()
        }
    }

    /**
     * 我的团队
     */
    private fun initGroupData() {
        // If page is 2 and rows is 20, the server receives pageNum=2 and pageSize=20, plus the
        // current user's id and the level passed at launch.
        val map = HashMap<String, String>()
        map["pageNum"] = page.toString()
        map["pageSize"] = rows.toString()
        map["userId"] = InfoUtils.getID().toString()
        map["userLevel"] = userLevel
        HttpMethods.getInstance().groupNextList(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<UserList>> {
            override fun onNext(t: BaseModel<UserList>?) {
                if (t!!.isSuccess()) {
                    var data = t.data
                    var list = data!!.list
                    // A missing or empty list counts as a failure: on page 1 it is a failed
                    // refresh, on later pages a failed load-more, and mData is left as it was.
                    if (list == null || list.size == 0) {
                        if (page == 1) {
                            pullToRefreshFail()
                        } else {
                            loadMoreFail()
                        }
                        return
                    }
                    // Page 1 replaces all rows, so mData is cleared before the new list is
                    // appended, while later pages append to the end of the existing rows.
                    if (page == 1) {
                        mData.clear()
                        pullToRefreshSuccess(list)
                    } else {
                        loadMoreSuccess(list)
                    }
                    mData.addAll(list)
                    if (commonAdapter != null) {
                        commonAdapter!!.notifyDataSetChanged()
                    }
                } else {
                    // A response that is not a success shows the server's message, then follows
                    // the same page-dependent failure path as an empty list.
                    toast(t.msg)
                    if (page == 1) {
                        pullToRefreshFail()
                    } else {
                        loadMoreFail()
                    }
                }
            }

            // Network or parsing errors take the failure path without showing a toast.
            override fun onError(e: Throwable?) {
                if (page == 1) {
                    pullToRefreshFail()
                } else {
                    loadMoreFail()
                }
            }
        }, false))
    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<User>(this, R.layout.group_user_item_layout, mData) {
            override fun convert(holder: ViewHolder?, t: User?, position: Int) {
                holder!!.setText(R.id.userName, t!!.userName).setText(R.id.createTime, t.createTime)
                var imageView = holder.getView<ImageView>(R.id.ivHeader)
                GlideUtils.getInstance().initCircleImage(this@GroupUserActivity, t.userHeadimg, imageView)
                var callNumber = t.userMobile
                // A row whose mobile number is an empty string hides its call button, so that row
                // never offers dialling.
                if (callNumber.length > 0) {
                    holder.setVisible(R.id.callNumber, true)
                } else {
                    holder.setVisible(R.id.callNumber, false)
                }
                // The listener uses the row's own User t, so the number in the dialog belongs to
                // the row that was tapped.
                holder.setOnClickListener(R.id.callNumber, View.OnClickListener {
                    var fragment = MyDialogFragment()
                    fragment!!.setContent(t.userMobile)
                    fragment!!.setOkContent("拨打")
                    fragment!!.setCancelContent("取消")
                    fragment!!.show(supportFragmentManager, "myDialogFragment")
                    fragment!!.setClickListener(object : MyDialogFragment.ClickListener {
                        override fun okClick() {
                            // ACTION_DIAL only opens the dialer with the number filled in (for
                            // example, 12345 becomes tel:12345), and the user still places the
                            // call there.
                            Utils.jumpWeb(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + t.userMobile)), this@GroupUserActivity)
                        }

                        override fun cancelClick() {

                        }

                    })

                })
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter
    }

    /**
     * 我的会员
     */
    private fun initData() {
        val map = HashMap<String, String>()
        map["pageNum"] = page.toString()
        map["pageSize"] = rows.toString()
        map["userId"] = InfoUtils.getID().toString()
        map["userLevel"] = userLevel
        // This is the same request as initGroupData, sent to userNextList, and its response
        // handling is identical.
        HttpMethods.getInstance().userNextList(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<UserList>> {
            override fun onNext(t: BaseModel<UserList>?) {
                if (t!!.isSuccess()) {
                    var data = t.data
                    var list = data!!.list
                    if (list == null || list.size == 0) {
                        if (page == 1) {
                            pullToRefreshFail()
                        } else {
                            loadMoreFail()
                        }
                        return
                    }
                    if (page == 1) {
                        mData.clear()
                        pullToRefreshSuccess(list)
                    } else {
                        loadMoreSuccess(list)
                    }
                    mData.addAll(list)
                    if (commonAdapter != null) {
                        commonAdapter!!.notifyDataSetChanged()
                    }
                } else {
                    toast(t.msg)
                    if (page == 1) {
                        pullToRefreshFail()
                    } else {
                        loadMoreFail()
                    }
                }
            }

            override fun onError(e: Throwable?) {
                if (page == 1) {
                    pullToRefreshFail()
                } else {
                    loadMoreFail()
                }
            }
        }, false))
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_group_user
    }

    /**
     * The activity does not register with the event bus, so onEventComming below is left empty.
     */
    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }
}
