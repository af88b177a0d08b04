/*
 * Shows the user's avatar and nickname and lets the user replace the avatar with a new photo or an
 * album image, then uploads it and saves the profile. Tapping the avatar asks ChooseImagePresenter
 * to show the popup built by getHeaderView. The presenter starts the camera or album through
 * goActivityForResult and gets the permission code from getCameraPermissionCode. A result with
 * code 200 and the presenter's request code stores the picked file in path, shows it, and calls
 * saveUser, which fetches an upload token, uploads the file and then sends the new image address
 * to editUserInfo.
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button

import com.qiniu.android.storage.UploadManager
import ixrovik.mimibao.http.ApiHttpClient
import com.qiniu.android.storage.UploadOptions

import java.io.File

import kotlinx.android.synthetic.main.activity_user_detail.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

import me.jessyan.autosize.AutoSize

import ixrovik.mimibao.R
import ixrovik.mimibao.eventbus.EventCenter
import ixrovik.mimibao.http.HttpMethods
import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.presenter.ChooseImagePresenter
import ixrovik.mimibao.mvp.view.IChooseImageView
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.mvp.model.ImageBean
import ixrovik.mimibao.mvp.model.User
import ixrovik.mimibao.utils.GlideUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.Utils

class UserDetailActivity : ToolsBaseActivity(), IChooseImageView {
    /**
     * Set only in init; every callback reads it with !!, so all of them assume init has already
     * run.
     */
    private var chooseImagePresenter: ChooseImagePresenter? = null
    /**
     * Request code returned by getCameraPermissionCode and matched in onRequestPermissionsResult.
     */
    private val GET_CAMERA_PERMISSION = 101// 请求照相机权限

    override fun getContext(): Context
        = this

    override fun getHeaderView(): View
        = showChoosePop()

    /**
     * Local path of the last picked image, empty until onActivityResult sets it just before
     * saveUser reads it.
     */
    var path: String = ""

    override fun goActivityForResult(intent: Intent?, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun getCameraPermissionCode(): Int {
        return GET_CAMERA_PERMISSION
    }

    override fun init() {
        iv_left.onClick {
            // Result code 1 is set before finishing so the caller can tell this screen was closed.
            setResult(1)
            finish()
        }
        chooseImagePresenter = ChooseImagePresenter(this as IChooseImageView)
        GlideUtils.getInstance().initCircleImage(this, InfoUtils.getcustomerHeadimg(), iv_header)
        tv_nick.text = InfoUtils.getcustomerName()
        rl_nick.onClick {
            readyGo(ChangeUserNameActivity::class.java)
        }

        iv_header.onClick {
            chooseImagePresenter!!.showHeaderPop()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume so a name changed in ChangeUserNameActivity shows on return.
        tv_nick.text = InfoUtils.getcustomerName()
    }


    // 用户授权返回
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (GET_CAMERA_PERMISSION == requestCode) {
            // Only the first grant result is checked, since only the camera permission is asked;
            // on grant, the presenter's stored fromCamra flag and request code are replayed to
            // open the camera.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意请求
                chooseImagePresenter!!.openCamra(chooseImagePresenter!!.fromCamra, chooseImagePresenter!!.requestCode)
            } else {
                toast("拒绝请求")// 提示用户请自己开启权限
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are handled only when the code is 200 and the request code is the presenter's;
        // any other result is ignored.
        if (resultCode == 200) {
            if (requestCode == chooseImagePresenter!!.requestCode) {
                path = data!!.getStringExtra("pic_path")!!
                GlideUtils.getInstance().initCircleImage(this, path, iv_header)
                saveUser()
            }
        }
    }

    /**
     * Runs a chain of three calls: token request, upload with that token, and profile update. Each
     * step starts only in the success branch of the previous one, so a failure at any step ends
     * the chain.
     */
    private fun saveUser() {
        val uploadManager = UploadManager(ApiHttpClient.uploadConfiguration())
        HttpMethods.getInstance().getUpToken(ProgressSubscriber(this, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<ImageBean>> {
            override fun onError(e: Throwable?) {

            }

            override fun onNext(t: BaseModel<ImageBean>?) {
                if (t!!.isSuccess) {//请求成功
                    val file = File(path)
                    // The key comes from Utils.uploadImgName(1, file). The completion callback's
                    // first argument s is that key and is appended to build the saved image
                    // address.
                    uploadManager.put(file, Utils.uploadImgName(1, file), t.data.token, { s, responseInfo, _ ->
                        if (responseInfo!!.statusCode == 200) {//上传成功
                            val map = HashMap<String, String>()
                            // The current name is sent along unchanged, because editUserInfo
                            // receives both fields in one map.
                            val userName = InfoUtils.getcustomerName()
                            map["userName"] = userName
                            map["userHeadimg"] = "http://image.cdn.example/" + s//icon

                            HttpMethods.getInstance().editUserInfo(map, ProgressSubscriber(this@UserDetailActivity, object : ProgressSubscriber.SubscriberOnNextListener<BaseModel<User>> {
                                override fun onError(e: Throwable?) {

                                }

                                override fun onNext(t: BaseModel<User>?) {
                                    if (t!!.isSuccess) {
                                        toast("用户信息修改成功")
                                    } else {//请求失败
                                        val msg = t.msg
                                        toast(msg)
                                    }
                                }

                            }, false))
                        } else {//上传失败
                            toast("上传失败")
                        }
                    },
                            UploadOptions(null, null, false, null, null))

                } else {//请求失败
                    val msg = t.msg
                    toast(msg)
                }
            }

        }, false))
    }

    /**
     * 弹出选择图片框
     */
    private fun showChoosePop(): View {
        // Density is adapted before inflating, so the popup is measured with the adapted values.
        AutoSize.autoConvertDensityOfGlobal(this)
        val layout = View.inflate(this, R.layout.dialog_photos_camera, null)
        val bt_1 = layout.findViewById<Button>(R.id.bt_1)
        // The shared dialog layout has generic buttons, which are relabeled here for the camera
        // and album choices.
        bt_1.text = "拍照"
        val bt_2 = layout.findViewById<Button>(R.id.bt_2)
        bt_2.text = "从相册中获取"
        bt_1.onClick {
            chooseImagePresenter!!.clickCamera()
        }
        bt_2.onClick {
            chooseImagePresenter!!.clickAlbum()
        }
        layout.findViewById<Button>(R.id.bt_cancel).onClick {
            chooseImagePresenter!!.cancelUpdateHeader()
        }
        return layout
    }

    override fun getContentLayoutId(): Int = R.layout.activity_user_detail

    /**
     * Returning false keeps this screen off the event bus, so onEventComming is left empty.
     */
    override fun isBindEventBus(): Boolean = false

    override fun onEventComming(eventCenter: EventCenter<*>) {

    }

}
