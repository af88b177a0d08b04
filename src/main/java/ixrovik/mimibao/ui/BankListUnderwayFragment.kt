/*
 * Loads the records with recordStatus "1" into a pull-to-refresh list, and its rows open the same
 * detail screen as the done list. initData runs on init, on loadData, whenever the fragment is
 * shown again and on event code 8. Its listener passes any non-null list to initAdapter. Each call
 * of initAdapter creates a new adapter over that list. The adapter binds each row's icon, title
 * and highlighted reward. It is attached to the RecyclerView with a click listener that reads
 * recordId from the same list.
 */
package ixrovik.mimibao.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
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
import ixrovik.mimibao.mvp.model.Bank
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.TaskList
import ixrovik.mimibao.utils.GlideUtils

/**
 * Fills in the base fragment's hooks in the same way as the done list, with a different status
 * filter.
 */
class BankListUnderwayFragment: BasePullToRefreshFragment<Bank>() {
    override fun loadData() {
        initData()
    }

    override fun init() {
        initData()
    }

    /**
     * Reloads each time the fragment becomes visible again. Hiding it triggers nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initData()
        }
    }

    private fun initData() {
        val params = HashMap<String, String>()
        // This status value selects the underway records. The done list sends "2" to the same
        // endpoint.
        params["recordStatus"] = "1"
        HttpMethods.getInstance().bankPartList(params, ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<TaskList>> {
            override fun onNext(t: BaseModel<TaskList>?) {
                if (t != null) {
                    if (t.isSuccess) {
                        // A null list keeps the adapter already attached. An empty one replaces it,
                        // so no finished task stays shown. The refresh indicator is still finished
                        // below.
                        if (t.data.list != null) {
                            initAdapter(t.data.list)
                        }
                        pullToRefreshSuccess(false)
                    }else context!!.toast(t.msg)
                }else throw NullPointerException()
            }

            override fun onError(e: Throwable?) {

            }

        }, false))
    }

    private fun initAdapter(taskList: List<Bank>) {
        // A new adapter is built per load. Item positions index the same taskList that the click
        // listener reads.
        val adapter: CommonAdapter<Bank> = object :CommonAdapter<Bank>(context,R.layout.bank_list_item,taskList) {
            override fun convert(holder: ViewHolder?, t: Bank?, position: Int) {
                if (holder != null) {
                    val ivIcon = holder.getView<ImageView>(R.id.iv_bank_icon)
                    // The item must be non-null. The icon is loaded from taskImg as a circle
                    // image.
                    GlideUtils.getInstance().initCircleImage(this@BankListUnderwayFragment.context, t!!.taskImg, ivIcon)
                    holder.setText(R.id.tv_bank_title, t!!.taskTitle).setText(R.id.bt_join, "查看")
                    val tvContent = holder.getView<TextView>(R.id.tv_bank_content)
                    val content = SpannableStringBuilder()
                    content.append("完成任务奖励${t.taskMoney}元")
                    // For taskMoney "12" the text is 完成任务奖励12元 and the span runs from 6 to 8,
                    // covering just the amount. A null taskMoney throws at setSpan.
                    val span = ForegroundColorSpan(Color.parseColor("#f43334"))
                    // 高亮奖励金额
                    content.setSpan(span, "完成任务奖励".length, "完成任务奖励".length + t.taskMoney!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvContent.setText(content)
                }else throw NullPointerException()
            }
        }
        // Requires the fragment's view to exist, because casting a null result to RecyclerView
        // throws.
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView) as RecyclerView
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        recyclerView!!.adapter = adapter
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                bundle.putString("type", "2")
                // recordId comes from the list captured when this adapter was built, so it matches
                // the tapped row.
                bundle.putString("recordId", taskList[position].recordId)
                readyGo(Bank2Activity::class.java, bundle)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                // Long presses are left unhandled.
                return false
            }

        })
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {
        when (eventCenter.eventCode) {
            // Other event codes are ignored.
            8 -> initData()
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_bank_list
    }

    override fun isBindEventBus(): Boolean {
        // Registers on the event bus so that event code 8 can trigger a reload.
        return true
    }

}
