/*
 * Lists, page by page, the users tied to the id in the "userId" extra, with a follow toggle on
 * each row. The page and rows counters and the refresh and load-more callbacks come from
 * BasePullToRefreshActivity. Both init and loadData run initData, which fetches one page and
 * merges it into mData, the list the adapter was built on. Row buttons call attention to flip the
 * follow state on the server and then locally, and tapping a row opens UserInfoActivity for that
 * row's user.
 */
package ixrovik.mimibao.ui

import android.os.Bundle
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
import android.view.View

class FansActivity : BasePullToRefreshActivity<User>() {
    /**
     * Reloads through initData, which reads the current page to choose between the refresh path
     * and the load-more path.
     */
    override fun loadData() {
        initData()
    }

    override fun init() {
        super.init()
        iv_left.onClick { finish() }
        initAdapter()
        initData()
    }

    /**
     * This is the list the adapter was built on: initData clears and refills it, and attention
     * replaces entries in place.
     */
    private var mData: ArrayList<User> = ArrayList()
    private var commonAdapter: CommonAdapter<User>? = null
    private fun initData() {
        val map = HashMap<String, String>()
        // Requests a single page of size rows; later, page == 1 marks the response as a refresh.
        map["page"] = page.toString()
        map["rows"] = rows.toString()
        val userId = intent.extras.getString("userId")
        // The id from the extras is sent as friendUserId, and the same "userId" key is used when a
        // row opens UserInfoActivity.
        map["friendUserId"] = userId
        HttpMethods.getInstance()
                .fansList(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<UserList>> {
                    override fun onNext(t: BaseModel<UserList>?) {
                        if (t!!.isSuccess) {
                            (t.data.list ?: ArrayList<User>()).let {
                                // An empty or null list is handled as an empty page.
                                // Page 1 is a refresh, so old rows are cleared before the new ones
                                // are appended. Later pages only append.
                                if (page == 1) {
                                    mData.clear()
                                    pullToRefreshSuccess(it)
                                } else {
                                    loadMoreSuccess(it)
                                }
                                // Rows are appended after the base callback in both cases. For
                                // example, a refresh that returns 20 users leaves exactly 20 rows
                                // because of the clear above, while a second page of 20 brings the
                                // total to 40.
                                mData.addAll(it)
                                commonAdapter?.notifyDataSetChanged()
                            }
                        } else {
                            // A response that is not a success is reported to the base class the
                            // same way as a network error, with page deciding which fail callback
                            // runs.
                            if (page == 1) {
                                pullToRefreshFail()
                            } else {
                                loadMoreFail()
                            }
                        }
                    }

                    override fun onError(throwable: Throwable?) {
                        if (page == 1) {
                            pullToRefreshFail()
                        } else {
                            loadMoreFail()
                        }
                    }
                }, false))
    }

    private fun initAdapter() {
        commonAdapter = object : CommonAdapter<User>(this, R.layout.fans_list_item, mData) {
            override fun convert(holder: ViewHolder?, t: User?, position: Int) {
                // Exactly one of the two buttons is visible, chosen by isFollow, and both lead to
                // attention, which flips that flag.
                if (t!!.isFollow) {
                    holder!!.setVisible(R.id.tv_un_attention, false)
                    holder.setVisible(R.id.tv_attention, true)
                } else {
                    holder!!.setVisible(R.id.tv_un_attention, true)
                    holder.setVisible(R.id.tv_attention, false)
                }
                val smallImage = holder.getView<ImageView>(R.id.small_image)
                GlideUtils.getInstance().initCircleImage(this@FansActivity, t.userHeadimg, smallImage)
                holder.setText(R.id.name, t.userName)
                holder.setOnClickListener(R.id.tv_attention) {
                    attention(t, position)
                }
                holder.setOnClickListener(R.id.tv_un_attention) {
                    attention(t, position)
                }
            }
        }
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {

            override fun onItemClick(view: View?,
                                     holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                // The position indexes mData, so the opened profile matches the tapped row.
                bundle.putString("userId", mData[position].userId)
                readyGo(UserInfoActivity::class.java,bundle)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?,
                                         position: Int): Boolean {
                return false
            }

        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter
    }

    fun attention(user: User, position: Int) {
        // The same request is sent whether following or unfollowing, and the local state flips
        // only when the server reports success.
        HttpMethods.getInstance().attentionUser(user.userId,
                ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                    override fun onNext(t: BaseModel<User>?) {
                        if (t!!.isSuccess) {
                            user.isFollow = !user.isFollow
                            // Removing and reinserting the same user at position keeps the list
                            // order, and notifyDataSetChanged then rebinds the row so that the
                            // other button shows.
                            mData.removeAt(position)
                            mData.add(position, user)
                            commonAdapter?.notifyDataSetChanged()
                        } else {
                            toast(t.msg)
                        }
                    }

                    // On an error isFollow stays unchanged, so the row keeps its current button.
                    override fun onError(throwable: Throwable?) {
                    }
                }, false))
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
