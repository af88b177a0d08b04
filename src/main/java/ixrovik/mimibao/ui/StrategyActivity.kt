/*
 * Lists strategy images fetched from the server and opens a detail screen for the one tapped. init
 * wires the back button and calls howToUsed through a ProgressSubscriber. On a successful
 * BaseModel, initAdapter builds a CommonAdapter over the returned Menu list, which loads each
 * item's img with GlideUtils. A tap passes that item's title and bigImg to StrategyDetailActivity
 * under "title" and "content".
 */
package ixrovik.mimibao.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_strategy.*

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Menu
import ixrovik.mimibao.mvp.model.MenuList
import ixrovik.mimibao.utils.GlideUtils

class StrategyActivity : ToolsBaseActivity() {

    /**
     * Runs once per successful response and sets both the layout manager and the adapter; the
     * click listener captures the same list, so position indexes the item that was shown.
     */
    private fun initAdapter(list:List<Menu>){
        val myAdapter: CommonAdapter<Menu> = object : CommonAdapter<Menu>(this,
                R.layout.layout_image, list) {
            override fun convert(holder: ViewHolder?, t: Menu?, position: Int) {
                val imageView = holder!!.getView<ImageView>(R.id.image)
                // Assumes every Menu in the list is non-null, because of the !! on t.
                GlideUtils.getInstance().initImage(this@StrategyActivity, t!!.img, imageView)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = myAdapter
        myAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {

            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {

                val bundle = Bundle()
                bundle.putString("title",list[position].title)
                // bigImg goes out under "content", and StrategyDetailActivity loads that value as
                // its WebView URL.
                bundle.putString("content",list[position].bigImg)
                readyGo(StrategyDetailActivity::class.java,bundle)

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
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_strategy
    }

    /**
     * Without event bus binding, the empty onEventComming below receives nothing.
     */
    override fun isBindEventBus() = false

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun init() {
        iv_left.onClick {
            finish()
        }
        HttpMethods.getInstance().howToUsed(ProgressSubscriber(this,
                object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<MenuList>> {
                    override fun onNext(t: BaseModel<MenuList>?) {
                        // Only a successful response builds the list; otherwise recyclerView is
                        // left without an adapter.
                        if(t!!.isSuccess) {
                            initAdapter(t.data.list)
                        }
                    }

                    // Errors are swallowed, so a failed request leaves the screen empty with no
                    // message.
                    override fun onError(throwable: Throwable?) {

                    }
                }, false))
    }

}
