/*
 * Shows the user's system messages as a paged, pull-to-refresh list, where each screen of results
 * is requested from the server with the user ID and the inherited page and rows values. Every
 * response passes through one callback. On page 1 it replaces the shared mData list, and on later
 * pages it appends to it; on failure it reports refresh failure or load-more failure depending on
 * the page. Tapping a row opens a detail screen. A long press asks for confirmation and then
 * deletes the message on the server before removing it from the list. An event with code 32
 * restarts loading from page 1.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.view.View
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
import ixrovik.mimibao.mvp.model.Message
import ixrovik.mimibao.mvp.model.MessageList
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.DateUtils
import ixrovik.mimibao.utils.InfoUtils

class MessageFragment : BasePullToRefreshFragment<Message>() {

    /**
     * Runs the same request as init; which page it fetches depends on the inherited page value at
     * the moment of the call.
     */
    override fun loadData() {
        initData()
    }

    override fun init() {

        // The adapter is built before the first request so that mData is already bound when a
        // response arrives and calls notifyDataSetChanged.
        initAdapter()

        initData()

        // The view is inflated with no parent and handed to the refresh view; it only appears once
        // initData enables it for an empty result.
        val emptyView = View.inflate(context, R.layout.message_empty_view, null)
        val tv_empty = emptyView.findViewById<TextView>(R.id.tv_empty)
        tv_empty.text = "暂无消息~"
        xRefreshView.setEmptyView(emptyView)

    }

    /**
     * The adapter is constructed over this exact list, so it must be changed in place (clear,
     * addAll, removeAt); assigning a new list would leave the adapter showing the old one.
     */
    var mData:ArrayList<Message> = arrayListOf()
    var commonAdapter: CommonAdapter<Message>? = null
    private fun initData() {
        val params = HashMap<String,String>()
        val userId = InfoUtils.getID()
        params.put("userId", userId)
        params.put("page",page.toString())
        params.put("rows",rows.toString())
        HttpMethods.getInstance().systemMessage(params,ProgressSubscriber(context,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<MessageList>>{
            override fun onNext(t: BaseModel<MessageList>?) {
                if (t!!.isSuccess()){
                    // A null or empty list counts as a failed load. It enables the empty view on
                    // any page, then reports refresh failure on page 1 or load-more failure
                    // otherwise.
                    if (t.data.list==null||t.data.list!!.isEmpty()){
                        xRefreshView.enableEmptyView(true)
                        if (page==1){
                            pullTorefreshFail()
                        }else {
                            loadMoreFail()
                        }
                    }else {
                        xRefreshView.enableEmptyView(false)
                        if (page==1){
                            // Page 1 replaces the contents: if 30 items are shown and a refresh
                            // returns 10, mData ends with those 10. Later pages append to what is
                            // already there.
                            mData.clear()
                            pullToRefreshSuccess(t.data.list!!)
                        }else{
                            loadMoreSuccess(t.data.list!!)
                        }
                        mData.addAll(t.data.list!!)
                        commonAdapter?.let { commonAdapter!!.notifyDataSetChanged() }

                    }
                }else{
                    // A response that is not a success is reported the same way as an empty one,
                    // but the empty view is left as it was.
                    if (page==1){
                        pullTorefreshFail()
                    }else {
                        loadMoreFail()
                    }
                }
            }

            // Network errors follow the same page-based split, so the refresh or load-more
            // indicator is still ended.
            override fun onError(throwable: Throwable?) {
                if (page==1){
                    pullTorefreshFail()
                }else {
                    loadMoreFail()
                }
            }

        },false))
    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<Message>(context, R.layout.message_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: Message?, position: Int) {
                // Title, detail and a friendly time are bound first; the when below may then
                // overwrite the title and set the icon.
                holder!!.setText(R.id.tv_message_title, t!!.messageTitle)
                .setText(R.id.tv_message_detail,t!!.messageMsg)
                .setText(R.id.tv_time, DateUtils.friendlyTime(t!!.createTime))


                // Types 2 to 5 get the wx or ali icon and a fixed title, and types 6 and 7 get the
                // task icon and a fixed title. Any other type keeps the server's messageTitle and
                // gets no explicit icon.
                when(t!!.messageType){
                    "2"->{
                        holder!!.setImageResource(R.id.iv_message_title,R.mipmap.iv_record_wx)
                                .setText(R.id.tv_message_title,"提现失败")}
                    "3"->{
                        holder!!.setImageResource(R.id.iv_message_title,R.mipmap.iv_record_wx)
                                .setText(R.id.tv_message_title,"提现成功")}
                    "4"->{
                        holder!!.setImageResource(R.id.iv_message_title,R.mipmap.iv_record_ali)
                                .setText(R.id.tv_message_title,"提现失败")}
                    "5"->{
                        holder!!.setImageResource(R.id.iv_message_title,R.mipmap.iv_record_ali)
                                .setText(R.id.tv_message_title,"提现成功")}
                    "6"->{
                        holder!!.setImageResource(R.id.iv_message_title,R.mipmap.iv_record_task)
                                .setText(R.id.tv_message_title,"任务奖励")}
                    "7"->{
                        holder!!.setImageResource(R.id.iv_message_title,R.mipmap.iv_record_task)
                                .setText(R.id.tv_message_title,"任务失败")}
                }
            }
        }

        // Depends on the fragment's view already existing, because view is dereferenced with !!.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = commonAdapter

        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // The adapter position is used directly as an index into mData.
                val message = mData[position]
                val bundle = Bundle()
                // Types 2 to 5 send detail type "1" and types 6 and 7 send "2". Any other type
                // adds no "type" key to the bundle.
                when(message.messageType){
                    "2"->  bundle.putString("type","1")
                    "3"->  bundle.putString("type","1")
                    "4"->  bundle.putString("type","1")
                    "5"->  bundle.putString("type","1")
                    "6"->  bundle.putString("type","2")
                    "7"->  bundle.putString("type","2")
                }

                bundle.putString("messageUrl",message.messageUrl)
                bundle.putString("messageId",message.messageId)
                readyGo(MessageDetailActivity::class.java,bundle)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {

                // Nothing is deleted on the long press itself; deletion starts only from okClick.
                val myDialogFragment = MyDialogFragment()
                myDialogFragment.setContent("确定删除该条消息吗？")
                myDialogFragment.setOkContent("确定")
                myDialogFragment.setCancelContent("取消")
                myDialogFragment.setClickListener(object : MyDialogFragment.ClickListener {
                    override fun cancelClick() {
                    }

                    override fun okClick() {
                        val params = HashMap<String, String>()
                        // The position was captured when the long press happened and is read again
                        // only once OK is pressed.
                        params.put("messageId", mData[position].messageId)
                        HttpMethods.getInstance().delMessage(params, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Message>> {
                            override fun onNext(t: BaseModel<Message>?) {
                                if (t!!.isSuccess()) {
                                    context!!.toast("消息删除成功")
                                    // The row is removed locally only after the server reports
                                    // success, so a failed delete leaves the list unchanged and
                                    // shows the server's message.
                                    mData.removeAt(position)
                                    commonAdapter?.let { commonAdapter!!.notifyDataSetChanged() }
                                } else {
                                    context!!.toast(t!!.msg)
                                }
                            }

                            // Errors are ignored here: the message stays in the list and no toast
                            // is shown.
                            override fun onError(throwable: Throwable?) {

                            }

                        }, false))
                    }
                })
                myDialogFragment.show(fragmentManager, "myDialogFragment")
                // Returning true consumes the long press.
                return true
            }

        })
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {
        // Code 32 resets to page 1 and reloads, which goes through the page-1 replace path; other
        // codes are ignored.
        if (eventCenter.eventCode==32){
            page = 1
            loadData()
        }
    }

    override fun isBindEventBus(): Boolean =true

    override fun getContentLayoutId(): Int= R.layout.fragment_message


}
