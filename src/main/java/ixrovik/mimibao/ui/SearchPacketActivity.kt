/*
 * Shows a keyword search over red packets. Each edit of the search box empties the list, and a
 * non-empty text triggers a paged request of type "7" for that keyword. Replies that arrive after
 * the keyword has changed are dropped. Other replies go to the inherited pull-to-refresh or
 * load-more callbacks, chosen by the inherited page number, and into mData, which the adapter
 * renders. Each row shows the avatar, the first image, a time or a date, and the title and content
 * with every case-sensitive keyword match colored red. Tapping a row opens one of two detail
 * screens.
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

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_search_packet.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.textChangedListener
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.mvp.model.RedPacketList
import ixrovik.mimibao.utils.DateUtils
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.MyLog

class SearchPacketActivity : BasePullToRefreshActivity<RedPacket>() {

    /**
     * The adapter is built over this list and notified after each change, so the list is cleared
     * and filled in place rather than reassigned.
     */
    private var mData= ArrayList<RedPacket>()
    /**
     * Holds the current search text, with empty meaning no search. It is sent as the request's
     * keywords and is also read by convert for highlighting.
     */
    private var keyWord=""


    private var commonAdapter: CommonAdapter<RedPacket>? = null

    /**
     * Reloads with the current keyword and the inherited page and rows.
     */
    override fun loadData() {
        initData()
    }

    override fun init() {
        super.init()

        initAdapter()

        et_search.textChangedListener {

            // Clearing before anything else removes stale rows at once. An empty text only resets
            // keyWord and sends no request, so the list stays empty.
            onTextChanged { text, start, before, count ->

                mData.clear()
                commonAdapter?.notifyDataSetChanged()

                if (text.isNullOrEmpty()){

                    keyWord=""

                }else{

                    keyWord=text.toString()
                    initData()


                }


            }
        }

        // Empty search box closes the screen, otherwise the box is cleared
        tv_cancel.onClick {

            if (et_search.text.isNullOrEmpty()){
                finish()
            }else{
                et_search.setText("")
            }

        }


    }

    /**
     * Builds the request from page, rows, the fixed type "7" and keyWord. Page 1 replaces the list
     * and later pages append to it.
     */
    fun initData() {

        var map = HashMap<String, String>()
        map.put("page", page.toString())
        map.put("rows", rows.toString())
        map.put("type", "7")

        map.put("keywords",keyWord)
        // Snapshot of the keyword at send time. If the user types "ab" then "abc", the "ab" reply
        // arrives when keyWord is "abc" and is ignored, so it can't mix into the newer results.
        val requestKeyWord = keyWord

        HttpMethods.getInstance().findPacketList(map, ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacketList>> {
            override fun onNext(t: BaseModel<RedPacketList>?) {

                if (requestKeyWord != keyWord) {
                    return
                }

                t!!.apply {


                    if (isSuccess()) {


                        // A successful reply with no items goes to the failure callbacks and
                        // leaves mData untouched.
                        if (t.data.list == null || t.data.list.size == 0) {

                            if (page == 1) {
                                pullToRefreshFail()
                            } else {
                                loadMoreFail()
                            }
                            return

                        }


                        // Page 1 clears mData first, so a refresh replaces the old rows instead of
                        // appending to them.
                        if (page == 1) {
                            mData.clear()
                            pullToRefreshSuccess(t.data.list)
                        } else {
                            loadMoreSuccess(t.data.list)
                        }
                        mData.addAll(t.data.list)

                        commonAdapter?.notifyDataSetChanged()


                    } else {
                        // On a server-side failure the returned message is shown, then the same
                        // page-based failure callback runs.
                        toast(msg)

                        if (page == 1) {
                            pullToRefreshFail()
                        } else {
                            loadMoreFail()
                        }
                    }
                }

            }

            // Network or parse errors get the same page-based failure handling, without a toast.
            override fun onError(t: Throwable?) {


                if (page == 1) {
                    pullToRefreshFail()
                } else {
                    loadMoreFail()
                }


            }

        }, false))

    }

    private fun initAdapter() {


        commonAdapter = object : CommonAdapter<RedPacket>(this@SearchPacketActivity, R.layout.search_packet_item_layout, mData) {


            override fun convert(holder: ViewHolder?, t: RedPacket?, position: Int) {

                var img = holder!!.getView<ImageView>(R.id.iv_packet)

                var iv_user_img = holder.getView<ImageView>(R.id.iv_user_img)
                var tv_title = holder.getView<TextView>(R.id.tv_title)
                var tv_desc = holder.getView<TextView>(R.id.tv_desc)

                GlideUtils.getInstance().initCircleImage(this@SearchPacketActivity,t!!.userHeadimg,iv_user_img)
                GlideUtils.getInstance().initImage(this@SearchPacketActivity,t.imgList.get(0),img)


                holder.setText(R.id.tv_user_name,t.userName)


                // The row was created today if its time is after the start of today. In that case
                // the text at 11..16 of a "yyyy-MM-dd HH:mm" string gives hour:minute, otherwise
                // 5..10 gives month-day.
                if (DateUtils.convertDateStr2Millis(t.createTime) - DateUtils.getFirstTimeOfDay() > 0) {//判断今天是否发生过
                    var haoMin=t.createTime!!.substring(11,16)

                    holder.setText(R.id.tv_time,haoMin)

                } else {
                    //非今天：月-日

                    var yueRi=t.createTime!!.substring(5,10)

                    holder.setText(R.id.tv_time,yueRi)


                }

                var spanBuilder= SpannableStringBuilder()
                spanBuilder.append(t.packetContent) // 待变色的文本
                var spanBuilder2=SpannableStringBuilder()
                spanBuilder2.append(t.packetTitle)

                // With keyWord "ab" and title "abxab", k2 starts at 0 and colors 0..2. The next
                // search from 2 finds 3 and colors 3..5, and the search from 5 returns -1. Matches
                // never overlap, and the third argument false makes the match case-sensitive.
                if (keyWord.length>0){

                    var k=t.packetContent.indexOf(keyWord,0,false)
                    var k2=t.packetTitle.indexOf(keyWord,0,false)
                    while (k2!=-1){

                        spanBuilder2.setSpan(ForegroundColorSpan(Color.parseColor("#f43334")), k2, k2+keyWord.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        k2=t.packetTitle.indexOf(keyWord,k2+keyWord.length,false)

                        MyLog.i("得到的标题下标为"+k2)
                    }
                    while (k!=-1){

                        spanBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#f43334")), k, k+keyWord.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        k=t.packetContent.indexOf(keyWord,k+keyWord.length,false)
                        MyLog.i("得到的内容下标为"+k)

                    }

                }

                tv_desc?.setText(spanBuilder)
                tv_title?.setText(spanBuilder2)

            }

        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commonAdapter

        // position indexes mData, the same list the adapter draws from.
        commonAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {

                var bundle = Bundle()
                bundle.putString("packetId", mData[position].packetId)
                // Both detail screens always receive status "0".
                bundle.putString("packetStatus", "0")

                // A packetCollectMoney of exactly "0" opens the plain detail screen. Any other
                // value opens the transmit detail screen.
                if (mData[position].packetCollectMoney=="0"){

                    readyGo(RedPacketDetailActivity::class.java, bundle)
                }else{
                    readyGo(TransmitRedPacketDetailActivity::class.java, bundle)
                }

            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {

                return false
            }

        })


    }

    /**
     * No event bus registration, so onEventComming below is left empty.
     */
    override fun isBindEventBus(): Boolean = false

    override fun onEventComming(eventCenter: EventCenter<*>) {
    }

    override fun getContentLayoutId(): Int = R.layout.activity_search_packet




}
