/*
 * Lists the users that a given user follows, paged through the pull-to-refresh base class, and
 * lets the viewer follow or unfollow each one. init builds the adapter over mData and requests the
 * first page; loadData repeats the request for whatever page the base class holds. Each response
 * either replaces mData on page 1 or appends to it, and reports success or failure to the base
 * class. Follow toggles flip one user's isFollow in mData and redraw the list.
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
import kotlinx.android.synthetic.main.activity_fans.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.mvp.model.UserList
import ixrovik.mimibao.utils.GlideUtils

class AttentionActivity : BasePullToRefreshActivity<User>() {

    /**
     * Backing list shared with the adapter; every network callback changes it in place instead of
     * replacing it.
     */
    private var mData: ArrayList<User> = ArrayList()
    private var commonAdapter: CommonAdapter<User>? = null

    /**
     * Hook for refresh and load-more; sends the same request as init, using the current page
     * value.
     */
    override fun loadData() {
        initData()
    }

    override fun init() {
        super.init()
        iv_left.onClick {
            finish()
        }

        tv_title.text = "关注"
        // The adapter is created before the first request so a response can notify it.
        initAdapter()
        initData()
    }

    private fun initData() {
        val map = HashMap<String, String>()
        map["page"] = page.toString()

        map["rows"] = rows.toString()
        // Requires the launching Intent to carry a userId extra; it is sent as friendUserId, and
        // the item click below writes the same key for the next screen.
        val userId = intent.extras.getString("userId")
        map["friendUserId"] = userId

        HttpMethods.getInstance().attention(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<UserList>> {
            override fun onNext(t: BaseModel<UserList>?) {
                if (t!!.isSuccess) {
                    // A null list is treated as an empty page.
                    val list = t.data?.list ?: ArrayList()
                    // Page 1 means a refresh, so the old rows are dropped first. Example: with 10
                    // shown, page 1 returning 8 leaves 8 rows, while page 2 returning 8 gives 18.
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
                    if (page == 1) {
                        pullToRefreshFail()
                    } else {
                        loadMoreFail()
                    }
                }
            }

            // Network failures are routed the same way as an unsuccessful response, by page
            // number.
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
        // Built over mData itself, so changes to mData show up after notifyDataSetChanged.
        commonAdapter = object : CommonAdapter<User>(this, R.layout.fans_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: User?, position: Int) {
                // Exactly one of the two follow views is shown, chosen by isFollow; both click
                // handlers call the same toggle.
                if (t!!.isFollow) {
                    holder!!.setVisible(R.id.tv_un_attention, false)
                            .setVisible(R.id.tv_attention,true)
                } else {
                    holder!!.setVisible(R.id.tv_un_attention, true)
                            .setVisible(R.id.tv_attention,false)
                }
                val ivHeader = holder.getView<ImageView>(R.id.iv_header)
                GlideUtils.getInstance().initCircleImage(this@AttentionActivity, t.userHeadimg, ivHeader)
                holder.setText(R.id.tv_user,t.userName)
                holder.setOnClickListener(R.id.tv_attention, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        attention(t,position)
                    }
                })
                holder.setOnClickListener(R.id.tv_un_attention, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        attention(t,position)
                    }
                })
            }

        }
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                // position indexes mData, the list the adapter was built on.
                bundle.putString("userId", mData[position].userId)
                readyGo(UserInfoActivity::class.java, bundle)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {

                return false
            }

        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter
    }
    /**
     * Toggles following for one user. On success it flips isFollow and puts the user back at the
     * same index before redrawing. On failure it shows the server message, and transport errors
     * are ignored.
     */
    fun attention(user:User,position:Int){
        HttpMethods.getInstance().attentionUser(user.userId,ProgressSubscriber(this,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>>{
            override fun onNext(t: BaseModel<User>?) {
                if (t!!.isSuccess){
                    user.isFollow=!user.isFollow
                    mData.removeAt(position)
                    mData.add(position,user)
                    if (commonAdapter!=null) commonAdapter!!.notifyDataSetChanged()

                }else{
                    toast(t.msg)
                }
            }

            override fun onError(e: Throwable?) {

            }

        },false))
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_fans
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }
}
