/*
 * Shows one friend's earnings split across five categories, looked up by the userId extra that the
 * caller must supply. initData sends that id as reAgentId. On a successful response, changeUI
 * fills the header image, five amount labels and a ring chart of each category's share. The header
 * image then opens UserInfoActivity for the same userId.
 */
package ixrovik.mimibao.ui

import android.os.Bundle

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_my_friend_earnings.*

import org.jetbrains.anko.onClick

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.utils.GlideUtils

class MyFriendEarningsActivity : ToolsBaseActivity() {
    override fun init() {
        iv_left.onClick { finish() }

        initData()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_my_friend_earnings
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    private fun initData(){
        val map = HashMap<String,String>()
        // intent.extras is dereferenced directly, so starting this screen without extras fails
        // here.
        map.put("reAgentId",intent.extras.getString("userId"))
        HttpMethods.getInstance().myFriendEarnings(map,ProgressSubscriber(this,object :ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>>{
            override fun onNext(t: BaseModel<User>?) {
                // Unsuccessful responses leave the screen unfilled and show no message.
                if(t!!.isSuccess){
                    changeUI(t.data)
                }
            }

            override fun onError(throwable: Throwable?) {

            }

        },false))
    }

    private fun changeUI(user: User?){
        GlideUtils.getInstance().initCircleImage(this,user!!.userHeadimg,iv_header)
        iv_header.onClick{
            val bundle = Bundle()
            bundle.putString("userId",intent.extras.getString("userId"))
            readyGo(UserInfoActivity::class.java,bundle)
        }
        tv_red_packet.text = user.packet
        tv_mi.text = user.gold
        tv_game.text = user.game
        tv_pdd.text = user.pdd
        tv_activity.text = user.task

        val total_num = user.packet.toDouble()+user.gold.toDouble()+user.game.toDouble()+user.pdd.toDouble()+user.task.toDouble()
        // Colours are resource ids, listed in the same order as the percentages: packet, gold,
        // game, pdd, task.
        val colors = ArrayList<Int>()
        colors.add(R.color.color_fed36b)
        colors.add(R.color.color_fe836b)
        colors.add(R.color.color_fb568c)
        colors.add(R.color.color_be6eec)
        colors.add(R.color.color_75cac3)
        val percent = ArrayList<Float>()
        // Each share is rounded to two decimals through a string: packet 1 of a total of 3 gives
        // 33.333…, formatted as "33.33" and parsed back to 33.33f.
        val df = DecimalFormat(".00")
        percent.add(df.format(user.packet.toDouble()/total_num*100).toFloat())
        percent.add(df.format(user.gold.toDouble()/total_num*100).toFloat())
        percent.add(df.format(user.game.toDouble()/total_num*100).toFloat())
        percent.add(df.format(user.pdd.toDouble()/total_num*100).toFloat())
        percent.add(df.format(user.task.toDouble()/total_num*100).toFloat())

        ringView.setShow(colors,percent,false,true,true)

        // Forces the ring to redraw with the new data.
        ringView.invalidate()

    }
}
