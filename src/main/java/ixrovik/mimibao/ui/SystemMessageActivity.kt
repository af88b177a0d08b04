/*
 * A pull-to-refresh list of notices. init builds a CommonAdapter over mData, attaches it with a
 * vertical LinearLayoutManager and loads the first page. loadData, the base class's hook, fetches
 * the same way with the base class's page and rows. Each reply either adds to mData and reports
 * success to the base class, or reports a failure for the current page.
 */
package ixrovik.mimibao.ui

import androidx.recyclerview.widget.LinearLayoutManager

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_system_message.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Message
import ixrovik.mimibao.mvp.model.MessageList

/**
 * 系统公告: the notices behind the home notice bar, page by page from homeNoticeList.
 */
class SystemMessageActivity : BasePullToRefreshActivity<Message>() {
    private var commonAdapter: CommonAdapter<Message>? = null
    /**
     * The same list instance is handed to the adapter, so rows change by editing it and calling
     * notifyDataSetChanged.
     */
    private var mData = ArrayList<Message>()

    override fun init() {
        super.init()
        iv_left.onClick { finish() }
        commonAdapter = object : CommonAdapter<Message>(this, R.layout.system_message_item, mData) {
            override fun convert(holder: ViewHolder?, t: Message?, position: Int) {
                // Binds one Message's title, time and text to a row.
                holder!!.setText(R.id.tv_message_title, t!!.messageTitle)
                        .setText(R.id.tv_time, t.createTime)
                        .setText(R.id.tv_message_detail, t.messageMsg)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter
        // The first fetch runs directly, with whatever page the base class holds at this point.
        initData()
    }

    override fun loadData() {
        initData()
    }

    private fun initData() {
        val map = HashMap<String, String>()
        // page 1 marks a refresh and any higher page a load-more; the same test picks every branch
        // in the reply handlers.
        map["page"] = page.toString()
        map["rows"] = rows.toString()
        HttpMethods.getInstance().homeNoticeList(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<MessageList>> {
            override fun onNext(t: BaseModel<MessageList>?) {
                if (t!!.isSuccess) {
                    // A null or empty page counts as a failed refresh / load-more, like the other lists.
                    if (t.data.list != null && t.data.list.isNotEmpty()) {
                        if (page == 1) {
                            // A refresh clears the old rows so the reply replaces the list, while
                            // later pages append: 10 rows and then a 5-row page 2 leave 15.
                            mData.clear()
                            pullToRefreshSuccess(t.data.list)
                        } else {
                            loadMoreSuccess(t.data.list)
                        }
                        mData.addAll(t.data.list)
                        // The adapter is redrawn only after mData holds the new rows.
                        commonAdapter?.notifyDataSetChanged()
                    } else {
                        if (page == 1) pullToRefreshFail() else loadMoreFail()
                    }
                } else {
                    toast(t.msg)
                    // A failed reply shows the server's msg and still ends the refresh or
                    // load-more.
                    if (page == 1) pullToRefreshFail() else loadMoreFail()
                }
            }

            override fun onError(throwable: Throwable?) {
                // A network error ends the refresh or load-more the same way, but without a toast.
                if (page == 1) pullToRefreshFail() else loadMoreFail()
            }
        }, false))
    }

    override fun getContentLayoutId(): Int = R.layout.activity_system_message

    override fun isBindEventBus(): Boolean = false

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }
}
