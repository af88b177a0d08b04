/*
 * Lets a user build and pay for a red packet: pick images, set a title, amount, count, audience,
 * location and optional link, then pay through Alipay or WeChat. Clicking create checks that
 * images exist and opens PayForFragment; its createOrder callback calls submitOrder, which asks
 * ChooseImageListPresenter to updateImage, and the view callback setCircleImg passes its string to
 * createRedPage. That method checks the form, posts the packet with HttpMethods and, on success,
 * stores orderNum and tells the fragment to pay. Results come back through three routes: the
 * Alipay handler, the WeChat broadcast receiver or the fragment's paySuccess. Each success opens a
 * detail screen chosen by the isRedPacket extra.
 */
package ixrovik.mimibao.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.baidu.mapapi.search.core.PoiInfo
import com.zfdang.multiple_images_selector.ImagesSelectorActivity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.math.BigDecimal

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_send_red_page.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.textChangedListener
import org.jetbrains.anko.toast

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.decoration.SpacesItemDecoration
import ixrovik.mimibao.listener.MyOrderListener
import ixrovik.mimibao.listener.MyPayResultListener
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.Image
import ixrovik.mimibao.mvp.model.PayResult
import ixrovik.mimibao.mvp.model.RedPacket
import ixrovik.mimibao.mvp.presenter.ChooseImageListPresenter
import ixrovik.mimibao.mvp.view.IChooseImageListView
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.StringUtils
import ixrovik.mimibao.utils.ToastUtils
import ixrovik.mimibao.utils.Utils
import ixrovik.mimibao.utils.WXUtils

/**
 * Implements IChooseImageListView, so ChooseImageListPresenter reaches this screen through the
 * overridden view methods such as setCircleImg, removeImg and getNumColumns.
 */
class SendRedPageActivity : ToolsBaseActivity(), IChooseImageListView {

    /**
     * A new fragment is made on each create click, and createRedPage dereferences it with !! once
     * the server accepts the packet.
     */
    internal var payForFragment: PayForFragment? = null

    private var chooseImageListPresenter: ChooseImageListPresenter? = null
    /**
     * Nothing in this class assigns count, so chooseImg asks the selector for at most 9 - 0 = 9
     * images.
     */
    private var count: Int = 0
    /**
     * Tags the Message that aliPay's worker thread posts, so handleMessage can recognise the
     * Alipay result.
     */
    private val SDK_PAY_FLAG = 1
    internal var position = 0
    private var myReceiver: BroadcastReceiver? = null
    /**
     * A Handler built with no Looper argument uses the looper of the thread that creates it; the
     * activity is created on the main thread, so handleMessage can safely touch views and start
     * activities.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // payV2 returns a Map, and PayResult reads result and resultStatus from it.
                    val payResult = PayResult(msg.obj as Map<String, String>)

                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功")
                        ToastUtils.show(mContext, "支付成功")
                        // Same success route as paySuccess and MyReceiver: the next screen gets
                        // orderNum plus packetStatus "0".
                        val bundle = Bundle()
                        bundle.putString("orderNum", orderNum)
                        bundle.putString("packetStatus", "0")
                        val intent = intent
                        // A missing isRedPacket flag counts as true, so the plain red-packet
                        // detail screen is the default.
                        if (intent.getExtras()!!.getBoolean("isRedPacket", true)) {
                            readyGo(RedPacketDetailActivity::class.java, bundle)
                        } else {
                            readyGo(TransmitRedPacketDetailActivity::class.java, bundle)
                        }
                        // Finishing after readyGo removes the form, so Back goes past it instead
                        // of back into the paid order.
                        finish()
                    } else {
                        toast("支付失败")
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Every order goes through here: the string the presenter hands over becomes imgUrl in
     * createRedPage.
     */
    override fun setCircleImg(url: String) {
        createRedPage(url)
    }

    override fun getContext(): Context {
        return this
    }

    /**
     * 从相册中选择图片
     */
    override fun chooseImg() {
        val intent1 = Intent(this, ImagesSelectorActivity::class.java)
        intent1.putExtra("selector_max_image_number", 9 - count)
        intent1.putExtra("selector_min_image_size", 100000)
        intent1.putExtra("selector_show_camera", true)
        // Passing mResults preselects the earlier picks, and onActivityResult replaces mResults
        // with the selector's full returned list.
        intent1.putStringArrayListExtra(
                "selector_initial_selected_list", mResults)

        startActivityForResult(intent1, REQUEST_CODE)
    }

    override fun openCameraPermissionFail() {
        toast("照相机权限未打开")
    }

    override fun openWriteExternalStorageFail() {
        toast("读写权限未打开")
    }

    override fun goActivityForResult(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    /**
     * Removes the path from mResults and from the presenter, so the two lists stay in step;
     * bt_create checks only mResults for emptiness.
     */
    override fun removeImg(image: Image) {
        mResults.remove(image.path)
        chooseImageListPresenter!!.setImgList(image)
    }

    override fun getNumColumns(): Int {
        return 3
    }

    override fun getImageList(imgList: ArrayList<String>?, position: Int) {

    }

    override fun showError(msg: String) {

    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        myReceiver = MyReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("ixrovik.mimibao.wechat.pay")
        // MyReceiver gets the pay result on the "ixrovik.mimibao.wechat.pay" action. With
        // RECEIVER_NOT_EXPORTED, only broadcasts from this app reach it. onDestroy unregisters it.
        ContextCompat.registerReceiver(this, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        WXUtils.rigist(this)

        iv_left.onClick {
            finish()
        }
        // The presenter's limit is set and its list cleared before its manager and adapter are
        // attached to recyclerView; setAddImage runs last, after the adapter exists.
        chooseImageListPresenter = ChooseImageListPresenter(this)
        chooseImageListPresenter?.setMaxImgSize(9)
        chooseImageListPresenter?.cleanImgList()

        val manager = chooseImageListPresenter?.initManager()
        recyclerView.layoutManager = manager
        recyclerView.addItemDecoration(SpacesItemDecoration(Utils.dp2px(4, mContext), 0))
        recyclerView.adapter = chooseImageListPresenter?.initAdapter()
        chooseImageListPresenter?.setAddImage()

        // Audience type defaults to "3" with iv_4 checked; rows ll_1 to ll_4 map to types "0" to
        // "3", and each click moves the check mark.
        resetImage(iv_4)
        type = "3"
        ll_1.onClick {
            resetImage(iv_1)
            type = "0"
        }
        ll_2.onClick {
            resetImage(iv_2)
            type = "1"
        }
        ll_3.onClick {
            resetImage(iv_3)
            type = "2"
        }
        ll_4.onClick {
            resetImage(iv_4)
            type = "3"
        }

        // Gender "0" is the default, and createRedPage leaves packetSex out of the request when
        // gender is "0".
        ll_5.onClick {
            resetGenderImage(iv_5)
            gender = "0"
        }
        ll_6.onClick {
            resetGenderImage(iv_6)
            gender = "1"
        }
        ll_7.onClick {
            resetGenderImage(iv_7)
            gender = "2"
        }

        // The chosen place comes back in onActivityResult under CHOOSE_LOCATION and fills poiInfo.
        rl_location.onClick {
            readyGoForResult(LocationActivity::class.java, CHOOSE_LOCATION)
        }
        // The branch reads isShowSetting before flipping it, so after a click the flag matches
        // what is now shown.
        rl_setting.onClick {
            if (!isShowSetting) {
                ll_setting.visibility = View.VISIBLE
                iv_setting.setImageResource(R.mipmap.iv_send_packet_arrow_up)
                ll_url.visibility = View.VISIBLE
            } else {
                ll_setting.visibility = View.GONE
                iv_setting.setImageResource(R.mipmap.iv_send_packet_arrow_down)
                ll_url.visibility = View.GONE
            }
            isShowSetting = !isShowSetting
        }

        tv_age.onClick {
            val ageDialog = ChooseAgeFragment()
            ageDialog.show(supportFragmentManager, "chooseAgeFragment")
        }

        // With no images, no order is created and the pay dialog never opens.
        bt_create.onClick {
            if (mResults.isEmpty()) {
                toast("图片不能为空")
                return@onClick
            }
            payForFragment = PayForFragment()
            val bundle = Bundle()
            bundle.putString("type", "1")
            payForFragment?.arguments = bundle
            payForFragment?.show(supportFragmentManager, "payForFragment")
            // Listeners are attached right after show; the fragment calls createOrder, which
            // starts the upload-and-create chain through submitOrder.
            payForFragment?.setMyOrderListener(object : MyOrderListener {
                override fun createOrder() {
                    submitOrder()
                }
            })
            payForFragment?.setMyPayResuleListener(object : MyPayResultListener {
                override fun paySuccess() {
                    toast("支付成功")
                    // Reads the orderNum field, which createRedPage or aliPay set earlier.
                    paySuccess(orderNum)
                }

                override fun payFail() {
                    toast("支付失败、请重新支付")
                }

                override fun payFail(failString: String?) {

                }

                // The fragment passes the Alipay order string here, and aliPay runs it off the
                // main thread.
                override fun payFor(orderString: String?, orderNum: String?) {
                    aliPay(orderString, orderNum)
                }
            })
        }

        // Both text listeners capture these locals; et_num's limit reads the totalNum that the
        // et_money listener last computed, so it is 0 until an amount is entered.
        var totalNum = 0
        var totalMoney: String = ""
        et_money.textChangedListener {
            onTextChanged { s, start, before, count ->
                if (s == null || s.isEmpty()) {
                    tv_describe.text = ""
                    tv_total_num.text = ""
                    totalMoney = ""
                } else {
                    // Keeps the amount between 1 and 1000; setText calls this listener again with
                    // the clamped text, for example 0.5 becomes "1".
                    if (s.toString().toDouble() < 1) {
                        et_money.setText("1")
                        et_money.setSelection(et_money.text.length)
                    }
                    if (s.toString().toDouble() > 1000) {
                        et_money.setText("1000")
                        et_money.setSelection(et_money.text.length)
                    }

                    // Reads the field rather than s, so it uses the clamped value; an amount of 5
                    // allows 5 * 10 * 7 = 350 packets, and 1000 allows 70000.
                    totalNum = et_money.text.toString().toInt() * 10 * 7
                    totalMoney = et_money.text.toString()
                    // 手续费：金额的十分之三，保留两位小数
                    val serviceCharge = s.toString().toDouble() / 10 * 3
                    // Rounding fixes double drift: 7 / 10 * 3 gives 2.0999999999999996, and
                    // HALF_UP to two places gives 2.1.
                    val bigDecimal = BigDecimal(serviceCharge)
                    val serviceCharge2 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
                    val htmlStr = "需支付<font color='#f24f55'>" + s.toString() + "</font>元(含￥" + serviceCharge2 + ")元手续费"
                    tv_describe.text = Html.fromHtml(htmlStr)
                    tv_total_num.text = "最多可发" + totalNum + "份"
                }
            }
        }
        // The count needs an amount first and is capped at totalNum: with amount 5, typing 400
        // becomes 350.
        et_num.textChangedListener {
            onTextChanged { s, start, before, count ->
                if (s != null && !s.isEmpty()) {
                    if (et_money.text.toString().isEmpty()) {
                        toast("金额未输入，不能发布数量")
                        et_num.setText("")
                        return@onTextChanged
                    }
                    if (s.toString().toInt() > totalNum) {
                        toast("最多只能发布" + totalNum + "份红包")
                        // The capped text calls this listener again and passes the check, so the
                        // loop stops.
                        et_num.setText(totalNum.toString() + "")
                        et_num.setSelection(et_num.text.length)
                    }
                }
            }
        }

        // In the non-red-packet mode the audience and setting rows are hidden, the link and money
        // sections are shown and preset amounts are loaded.
        if (!intent.getExtras()!!.getBoolean("isRedPacket", true)) {
            ll_red_packet.visibility = View.GONE
            fl_setting.visibility = View.GONE
            ll_setting.visibility = View.GONE
            ll_url.visibility = View.VISIBLE
            ll_money.visibility = View.VISIBLE
            initMoneyData()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initMoneyData() {
        // Starts at 100, which matches the item highlighted at the initial position of 0.
        et_money.setText("100")
        val mDatas = ArrayList<String>()
        mDatas.add("100")
        mDatas.add("200")
        mDatas.add("500")
        val adapter = object : CommonAdapter<String>(this, R.layout.share_commission_layout, mDatas) {
            override fun convert(holder: ViewHolder?, t: String?, position: Int) {
                holder!!.setText(R.id.tv_share, t + "元")
                // Qualified because convert's own position parameter shadows the activity field
                // that stores the selected item.
                if (this@SendRedPageActivity.position == position) {
                    holder.setBackgroundRes(R.id.rl_money, R.drawable.rl_cashing_item_choose_bg)
                } else {
                    holder.setBackgroundRes(R.id.rl_money, R.drawable.rl_cashing_item_normal_bg)
                }
            }
        }
        recyclerView_money.layoutManager = GridLayoutManager(this, 3)
        recyclerView_money.adapter = adapter
        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // Stores the choice, redraws all items so only one is highlighted, then sets the
                // amount, which triggers the et_money listener.
                this@SendRedPageActivity.position = position
                adapter.notifyDataSetChanged()
                et_money.setText(mDatas[position].substring(0, mDatas[position].length))
            }

            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * Starts only the image step; the packet is created once the presenter calls back through
     * setCircleImg.
     */
    fun submitOrder() {
        chooseImageListPresenter!!.updateImage()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_send_red_page
    }

    override fun isBindEventBus(): Boolean {
        return false
    }

    override fun onEventComming(eventCenter: EventCenter<*>?) {

    }

    /**
     * Unregisters the receiver registered in init and closes any loading dialog the presenter
     * still shows.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (myReceiver != null) {
            unregisterReceiver(myReceiver)
        }
        if (chooseImageListPresenter!!.loading != null) {
            chooseImageListPresenter!!.loading.dismiss()
        }
    }

    /**
     * Title is always required; content, amount, count and link checks apply only in red-packet
     * mode.
     */
    private fun createRedPage(photos: String?) {
        if (et_title.text.toString().isEmpty()) {
            toast("红包标题不能为空")
            return
        }

        val intent = intent

        if (intent.getExtras()!!.getBoolean("isRedPacket", true)) {
            if (et_content.text.toString().isEmpty()) {
                toast("红包内容不能为空")
                return
            }

            if (et_money.text.toString().isEmpty()) {
                toast("红包金额不能为空")
                return
            }

            if (et_num.text.toString().isEmpty()) {
                toast("红包数量不能为空")
                return
            }

            // The link is optional, but a filled URL needs a title and must pass
            // StringUtils.isUrl.
            if (et_url_content.text.toString().isNotEmpty()) {
                if (et_url_title.text.toString().isEmpty()) {
                    toast("链接标题不能为空")
                    return
                }
                if (!StringUtils.isUrl(et_url_content.text.toString())) {
                    toast("链接格式不正确")
                    return
                }
            }
        }

        // Fields common to both modes; photos is the image string from setCircleImg.
        val params = HashMap<String, String>()
        params.put("userId", InfoUtils.getID())
        params.put("packetTitle", et_title.text.toString())
        params.put("packetContent", et_content.text.toString())
        params.put("totalMoney", et_money.text.toString())
        params.put("imgUrl", photos!!)

        // Red-packet mode sends category "0" with the typed count and chosen type; the other mode
        // fixes count "0", category "-2" and type "3".
        if (intent.getExtras()!!.getBoolean("isRedPacket", true)) {
            params.put("packetCategory", "0")
            params.put("packetNum", et_num.text.toString())
            params.put("packetType", type)
        } else {
            params.put("packetNum", "0")
            params.put("packetCategory", "-2")
            params.put("packetType", "3")
        }

        // A place picked in LocationActivity wins; otherwise the coordinates come from the launch
        // intent's latitude and longtitude extras, with the keys spelled as they appear.
        if (poiInfo != null) {
            params.put("packetLat", poiInfo!!.location.latitude.toString() + "")
            params.put("packetLng", poiInfo!!.location.longitude.toString() + "")
            params.put("packetAddress", tv_location.text.toString())
            params.put("packetAddressRecommend", poiInfo!!.address)
        } else {
            val intent1 = getIntent()
            val latitude = intent1.getExtras()!!.getString("latitude")!!
            params.put("packetLat", latitude)
            val intent2 = getIntent()
            val longtitude = intent2.getExtras()!!.getString("longtitude")!!
            params.put("packetLng", longtitude)
        }

        // Link, age range and gender are sent only when set, so the request leaves them out when
        // they are empty or at the default.
        if (et_url_title.text.isNotEmpty()) {
            params.put("packetBannerTitle", et_url_title.text.toString())
        }
        if (et_url_content.text.isNotEmpty()) {
            params.put("packetBannerUrl", et_url_content.text.toString())
        }

        if (packetAgeStart.isNotEmpty()) {
            params.put("packetAgeStart", packetAgeStart)
        }
        if (packetAgeEnd.isNotEmpty()) {
            params.put("packetAgeEnd", packetAgeEnd)
        }

        if (gender != "0") {
            params.put("packetSex", gender)
        }

        // Only a successful reply moves on: it stores orderNum and has the fragment start payment.
        // A failed reply or an error does nothing here.
        HttpMethods.getInstance().addRedPacket(params, ProgressSubscriber<BaseModel<RedPacket>>(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<RedPacket>> {
            override fun onNext(t: BaseModel<RedPacket>?) {
                if (t!!.isSuccess()) {
                    orderNum = t!!.data.orderNum
                    payForFragment!!.setOrderNum(t.data.orderNum)
                    payForFragment!!.pay()
                }
            }

            override fun onError(e: Throwable?) {

            }
        }, false))
    }

    /**
     * Success route used by PayForFragment's listener; it matches the Alipay handler and the
     * WeChat receiver.
     */
    fun paySuccess(orderNum: String) {
        ToastUtils.show(mContext, "支付成功")
        val bundle = Bundle()
        bundle.putString("orderNum", orderNum)
        bundle.putString("packetStatus", "0")
        val intent = intent
        if (intent.getExtras()!!.getBoolean("isRedPacket", true)) {
            readyGo(RedPacketDetailActivity::class.java, bundle)
        } else {
            readyGo(TransmitRedPacketDetailActivity::class.java, bundle)
        }
        finish()
    }

    private var isShowSetting: Boolean = false
    private var poiInfo: PoiInfo? = null
    private val CHOOSE_LOCATION = 2
    /**
     * Both are sent as strings: type comes from rows ll_1 to ll_4 and gender from rows ll_5 to
     * ll_7.
     */
    private var type: String = "0"
    private var gender: String = "0"
    /**
     * 选择的图片资源
     */
    internal var mResults: ArrayList<String> = ArrayList()

    /**
     * Works like a radio group: all four audience icons are cleared, then only the given one is
     * checked.
     */
    private fun resetImage(iv: ImageView) {
        iv_1.setImageResource(R.mipmap.gouxuan_nor)
        iv_2.setImageResource(R.mipmap.gouxuan_nor)
        iv_3.setImageResource(R.mipmap.gouxuan_nor)
        iv_4.setImageResource(R.mipmap.gouxuan_nor)
        iv.setImageResource(R.mipmap.gouxuan_sel)
    }

    private fun resetGenderImage(iv: ImageView) {
        iv_5.setImageResource(R.mipmap.gouxuan_nor)
        iv_6.setImageResource(R.mipmap.gouxuan_nor)
        iv_7.setImageResource(R.mipmap.gouxuan_nor)
        iv.setImageResource(R.mipmap.gouxuan_sel)
    }

    /**
     * 获取返回图片后调用的位置
     * 获取拍照图片后调用的位置
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Three results are handled: the gallery selector under REQUEST_CODE, the presenter's
        // camera capture under its requestCode, and the place picker under CHOOSE_LOCATION.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Get the result list of select image paths
                mResults = data!!.getStringArrayListExtra("selector_results")!!
                // The returned list replaces mResults entirely, so earlier picks stay only if the
                // selector returned them.
                chooseImageListPresenter!!.setImgList(mResults)
            }
        } else if (requestCode == chooseImageListPresenter!!.requestCode) {
            if (resultCode == RESULT_OK) {
                //为了在相册中更新被添加的图片
                val contentUri = Uri.fromFile(chooseImageListPresenter!!.tempImageFile)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri))
                mResults.add(chooseImageListPresenter!!.tempImageFile.absolutePath)
                chooseImageListPresenter!!.addImg(chooseImageListPresenter!!.tempImageFile.absolutePath)
            }
        } else if (requestCode == CHOOSE_LOCATION) {
            if (resultCode == RESULT_OK) {
                // poiInfo is kept for createRedPage, which then sends its coordinates and address
                // instead of the intent extras.
                poiInfo = data!!.getParcelableExtra<PoiInfo>("poiInfo")
                tv_location.text = poiInfo!!.name
            }
        }
    }

    /**
     * payV2 blocks while Alipay runs, so it is called on a worker thread and the result map is
     * sent to handler on the main thread.
     */
    fun aliPay(orderString: String?, orderNum: String?) {
        this.orderNum = orderNum!!
        thread {
            val alipay = PayTask(this)
            val result = alipay.payV2(orderString, true)

            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            handler.sendMessage(msg)
        }
    }

    /**
     * Only records orderNum; the WeChat result arrives later through MyReceiver.
     */
    fun payForWx(orderNum: String) {
        this.orderNum = orderNum
    }

    private var packetAgeStart = ""
    private var packetAgeEnd = ""

    @SuppressLint("SetTextI18n")
    fun chooseAge(packetAgeStart: String, packetAgeEnd: String) {
        this.packetAgeStart = packetAgeStart
        this.packetAgeEnd = packetAgeEnd
        tv_age.text = "$packetAgeStart-$packetAgeEnd" + "岁"
    }

    /**
     * Shared by all payment routes: createRedPage, aliPay and payForWx write it, and every success
     * route passes it to the detail screen.
     */
    var orderNum = ""

    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra gives -10, which matches no branch, so nothing happens.
            var errCode = intent.getIntExtra("WX_PAY_ERR_CODE", -10)

            when (errCode) {
            // 支付成功
                0 -> {
                    ToastUtils.show(mContext, "支付成功")
                    val bundle = Bundle()
                    bundle.putString("orderNum", orderNum)
                    bundle.putString("packetStatus", "0")
                    if (this@SendRedPageActivity.intent.getExtras()!!.getBoolean(
                                    "isRedPacket",
                                    true
                            )) {
                        readyGo(
                                RedPacketDetailActivity::class.java,
                                bundle
                        )
                    } else {
                        readyGo(
                                TransmitRedPacketDetailActivity::class.java,
                                bundle
                        )
                    }
                    finish()
                }

                -2 -> {
                    // -2 means the user cancelled; the screen stays open so payment can be tried
                    // again.
                    ToastUtils.show(mContext, "您取消了订单的支付")
                }

                -1 -> {
                    // -1 means the payment failed; only a toast is shown and the form stays.
                    ToastUtils.show(mContext, "支付遇上了一点点小问题，请重新尝试一次")
                }
            }
        }
    }

    /**
     * Request code for the image selector; it has to differ from CHOOSE_LOCATION (2) and the
     * presenter's requestCode for onActivityResult to tell the results apart.
     */
    private val REQUEST_CODE: Int = 732
}
