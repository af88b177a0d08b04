/*
 * Loads the full bank task list from the server and shows it as a clickable RecyclerView list
 * inside a pull-to-refresh fragment. initData is the single fetch path. It is called on first
 * init, from loadData, whenever the fragment is shown again, and when an event with code 8
 * arrives. Each successful response builds a fresh adapter in initAdapter, and every outcome
 * (success, failure or error) ends the refresh with pullToRefreshSuccess(false). Tapping a row
 * opens Bank2Activity with type "1" and that row's taskId.
 */
package ixrovik.mimibao.ui

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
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

class BankListAllFragment : BasePullToRefreshFragment<Bank>() {

    override fun loadData() {
        initData()
    }

    override fun init() {
        initData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initData()
        }
    }

    private fun initData() {
        HttpMethods.getInstance().bankAllList(ProgressSubscriber(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<TaskList>> {
            override fun onNext(t: BaseModel<TaskList>?) {
                // The response is forced non-null, so a null response object throws here.
                if (t!!.isSuccess) {
                    // A null result keeps whatever adapter is already shown, and an empty one
                    // replaces it. The refresh is still marked finished.
                    if (t.data.list != null) {
                        initAdapter(t.data.list)
                    }
                    pullToRefreshSuccess(false)
                } else {
                    // On failure the refresh is marked finished and the message is shown.
                    pullToRefreshSuccess(false)
                    context!!.toast(t.msg)
                    return
                }

            }

            override fun onError(throwable: Throwable?) {
                // Errors only end the refresh; unlike a failed response, no message is shown.
                pullToRefreshSuccess(false)
            }

        }, false))
    }

    private fun initAdapter(list: List<Bank>) {
        // A new adapter is built for each response and bound to that response's list, so item
        // clicks index into the same list the rows display.
        val adapter = object : CommonAdapter<Bank>(context, R.layout.bank_list_item, list) {
            override fun convert(holder: ViewHolder?, t: Bank?, position: Int) {
                GlideUtils.getInstance().initCircleImage(context, t!!.taskImg, holder!!.getView<ImageView>(R.id.iv_image))
                holder.setText(R.id.tv_title, t.taskTitle)
                val tvHint = holder.getView<TextView>(R.id.tv_task_hint)
                val stringBuilder = SpannableStringBuilder()
                // The fixed prefix before the amount is six characters long, which is why the
                // colour span below starts at index 6.
                stringBuilder.append("完成任务奖励" + t.taskMoney + "元")
                val colorSpan = ForegroundColorSpan(Color.parseColor("#f43334"))
                // The span covers exactly the amount: for taskMoney "20" the text has nine
                // characters and indices 6 and 7 are coloured red. A null taskMoney is appended as
                // text first, then throws at the forced non-null check.
                stringBuilder.setSpan(colorSpan, 6, t.taskMoney!!.length + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvHint.text = stringBuilder
            }
        }
        // Nothing is bound if the fragment view is gone when the response arrives.
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                // Bank2Activity receives type "1" and the task id of the tapped row, read from the
                // list this adapter was built with.
                bundle.putString("type", "1")
                bundle.putString("taskId", list[position].taskId)
                readyGo(Bank2Activity::class.java, bundle)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                // Returning false leaves long presses unconsumed.
                return false
            }

        })
    }

    override fun onEventComing(eventCenter: EventCenter<*>) {
        // Only event code 8 triggers a reload; events reach this method because isBindEventBus
        // returns true.
        if (eventCenter.eventCode == 8)
            initData()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_bank_list
    }

    override fun isBindEventBus(): Boolean {
        return true
    }
}
