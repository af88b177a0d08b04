/*
 * Handles taps on home menu items by taking the Menu at the tapped position and branching on
 * menuType. Type "0" opens a native screen chosen by menuUrl. Type "1" opens WebActivity with
 * menuUrl as content. Type "2" first asks the server for menu details and opens GameActivity with
 * the returned url. Type "3" opens WebShopActivity on a fixed coupon page, and "5" opens
 * GoodsActivity. Other types do nothing. Long clicks return false.
 */
package ixrovik.mimibao.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Menu

class HomeFragmentMenuItemListener(private val fragment: HomeFragment, private val list: List<Menu>) : MultiItemTypeAdapter.OnItemClickListener {
    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
        // The list must match the adapter's rows in order; a position beyond its size throws
        // IndexOutOfBoundsException.
        val menu = list[position]
        // In the "0" branch, menuUrl values other than "11001" and "11002" fall through without
        // opening anything.
        when (menu.menuType) {
            "0" ->
                when (menu.menuUrl) {
                    "11001" -> fragment.readyGo(TaskListActivity::class.java)
                    "11002" -> fragment.readyGo(NewsActivity::class.java)
                }
            "1" -> {
                val intent = Intent()
                // An empty title is passed; the page to load travels in the "content" extra.
                intent.putExtra("title", "")
                intent.putExtra("content", menu.menuUrl)
                intent.setClass(fragment.context, WebActivity::class.java)
                fragment.startActivity(intent)
                if (menu.menuUrl == "11001") {

                }
            }
            "2" -> {//小游戏任务
                val map: HashMap<String, String> = HashMap()
                map["menuUrl"] = menu.menuUrl
                // menuDetail is sent with menuUrl as its only parameter, and GameActivity opens
                // only from inside the callback, after a reply arrives.
                HttpMethods.getInstance().menuDetail(map, ProgressSubscriber(fragment.context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Menu>> {
                    override fun onNext(menuBaseModel: BaseModel<Menu>?) {
                        // A null reply throws; a failed reply or a network error leaves the user
                        // where they are.
                        if (menuBaseModel!!.isSuccess) {
                            val intent = Intent()
                            intent.putExtra("title", "")
                            intent.putExtra("content", menuBaseModel.data.url)
                            intent.setClass(fragment.context, GameActivity::class.java)
                            fragment.startActivity(intent)
                        }
                    }

                    override fun onError(e: Throwable?) {

                    }
                },false))
            }
            "3" -> {//大额优惠赚
                val intent = Intent()
                intent.putExtra("title", "大额优惠券")
                // Only this branch adds a "type" extra, set to "1", alongside title and content.
                intent.putExtra("type", "1")
                intent.putExtra("content", "https://mo.m.taobao.com/union/1111_quan?pid=YOUR_TAOBAO_PID")
                intent.setClass(fragment.context, WebShopActivity::class.java)
                fragment.startActivity(intent)
            }
            "5" -> {
                val intent = Intent()
                intent.setClass(fragment.context, GoodsActivity::class.java)
                fragment.startActivity(intent)
            }
        }

    }
}
