/*
 * Shows the current user's referrer and per-level member counts for a group screen, and routes
 * taps to calling the referrer, binding one, or listing members of a level. init reads the "type"
 * argument, which picks one of two count endpoints. It then requests the user's details, and sets
 * click handlers that depend on the flag and nextUserPhone fields filled in by that response.
 * onPause sets tag so that each later onResume requests the user details again, while the first
 * resume relies on the request made in init.
 */
package ixrovik.mimibao.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.fragment_group_fragment2.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Level
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.Utils

/**
 * 分身
 */
class GroupFragment2 : BaseFragment() {

    //是否已绑定
    private var flag = false

    /**
     * Becomes true at the first onPause and stays true, so onResume reloads the referrer only on
     * resumes that follow a pause.
     */
    private var tag = false

    /**
     * Stays -1 until init reads it. Type 0 loads counts from userNextTotal and 1 from
     * groupNextTotal. Any other value loads no counts but is still forwarded by the four row
     * clicks.
     */
    private var type = -1

    //推荐人联系电话
    var nextUserPhone = ""

    override fun getContentLayoutId(): Int = R.layout.fragment_group_fragment2

    override fun isBindEventBus(): Boolean = false

    override fun onEventComing(eventCenter: EventCenter<*>) {
    }

    override fun init() {
        // The !! throws when the fragment has no arguments bundle. A bundle without "type" yields
        // 0, so it behaves like type 0.
        type = arguments!!.getInt("type")
        //加载下级人数
        if (type == 0) {
            getUserNextTotalNum()
        } else if (type == 1) {
            getGroupTotalNum()
        }

        initUser()

        bt_bind.onClick {

            // flag is true only after initUser found a referrer with a non-empty mobile number.
            // Otherwise the button opens the binding screen.
            if (flag) {
                // The phone stays empty until initUser's response arrives, so an early tap stops
                // here with a toast.
                if (nextUserPhone.isEmpty()) {
                    context!!.toast("未获取到上级信息、请返回上级页面再试")
                    return@onClick
                }
                val dialog = MyDialogFragment()
                dialog.setContent(nextUserPhone)
                dialog.setOkContent("拨打")
                dialog.setCancelContent("取消")
                dialog.show(childFragmentManager, "myDialogFragment")

                // Only the OK choice acts: it dials the stored number through a tel: URI. Cancel
                // does nothing beyond what the dialog itself does.
                dialog.setClickListener(object : MyDialogFragment.ClickListener {
                    override fun okClick() {
                        Utils.jumpWeb(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$nextUserPhone")), context)
                    }

                    override fun cancelClick() {
                    }
                })
            } else {
                readyGo(BindNextUserActivity::class.java)
            }

        }

        // Each of the four rows forwards the same type, a level code equal to its row number ("1"
        // to "4"), and that level's display label.
        rl_1.onClick {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("userLevel", "1")
            bundle.putString("describe", "普通会员")
            readyGo(GroupUserActivity::class.java, bundle)
        }

        rl_2.onClick {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("userLevel", "2")
            bundle.putString("describe", "创客")
            readyGo(GroupUserActivity::class.java, bundle)
        }

        rl_3.onClick {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("userLevel", "3")
            bundle.putString("describe", "经理")
            readyGo(GroupUserActivity::class.java, bundle)
        }

        rl_4.onClick {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("userLevel", "4")
            bundle.putString("describe", "合伙人")
            readyGo(GroupUserActivity::class.java, bundle)
        }
    }

    override fun onResume() {
        super.onResume()
        if (tag) {
            initUser()
        }
    }

    override fun onPause() {
        super.onPause()
        tag = true
    }

    //个人信息
    private fun initUser() {
        HttpMethods.getInstance().mineDetail(InfoUtils.getID(),
                ProgressSubscriber<BaseModel<User>>(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                    override fun onError(e: Throwable?) {
                    }

                    // An agentInfo.userId of "0" means no referrer, so a default image and
                    // placeholder name are shown. Otherwise the avatar and name are shown, and the
                    // button becomes a call button only when a mobile number exists; without one
                    // it is hidden.
                    override fun onNext(t: BaseModel<User>?) {
                        if (t!!.isSuccess) {
                            if (t.data.agentInfo.userId == "0") {
                                //未绑定
                                flag = false
                                tv_name.text = "暂无推荐人"
                                GlideUtils.getInstance().initImage(context, R.mipmap.iv_group_normal, iv_header)
                            } else {
                                GlideUtils.getInstance().initCircleImage(context, t.data.agentInfo.userHeadimg, iv_header)
                                tv_name.text = t.data.agentInfo.userName
                                if (t.data.agentInfo.userMobile.isNotEmpty()) {
                                    flag = true
                                    bt_bind.text = "联系TA"
                                    nextUserPhone = t.data.agentInfo.userMobile
                                } else {
                                    bt_bind.visibility = View.GONE
                                }
                            }

                        } else {
                            // An unsuccessful response shows the server's message. Errors reach
                            // onError, which ignores them.
                            context!!.toast(t.msg)
                        }
                    }
                }, true))
    }

    //获取下四级总个数
    private fun getUserNextTotalNum() {
        HttpMethods.getInstance().userNextTotal(InfoUtils.getID(),
                ProgressSubscriber<BaseModel<Level>>(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Level>> {
                    override fun onError(e: Throwable?) {
                    }

                    // Unsuccessful or failed count requests are ignored, so the count views keep
                    // whatever text they already had.
                    override fun onNext(t: BaseModel<Level>?) {
                        if (t!!.isSuccess) {
                            changeVipPeople(t.data)
                        }
                    }
                }, false))
    }

    //改变各等级人数
    private fun changeVipPeople(level: Level) {
        //设置vip
        tv_people_1.text = "${level.levelOneNum}人"
        // Each count is shown with the 人 suffix, e.g. levelTwoNum 12 becomes "12人".
        tv_people_2.text = "${level.levelTwoNum}人"
        tv_people_3.text = "${level.levelThreeNum}人"
        tv_people_4.text = "${level.levelFourNum}人"
    }

    //获取分身下级总个数
    private fun getGroupTotalNum() {
        // Uses the same Level handling as getUserNextTotalNum but a different endpoint. It passes
        // true as the subscriber's last argument, where that method passes false.
        HttpMethods.getInstance().groupNextTotal(InfoUtils.getID(),
                ProgressSubscriber<BaseModel<Level>>(context, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<Level>> {
                    override fun onError(e: Throwable?) {
                    }

                    override fun onNext(t: BaseModel<Level>?) {
                        if (t!!.isSuccess) {
                            changeVipPeople(t.data)
                        }
                    }
                }, true))
    }
}
