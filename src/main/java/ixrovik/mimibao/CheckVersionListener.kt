/*
 * Handles the server's version-check reply for MainActivity. On a successful reply whose
 * "isCheckVersion" field equals "Y", it shows MyDialogFragment. Tapping OK opens the address in
 * the "describe" field through a VIEW intent passed to Utils.jumpWeb. Cancel, errors and any other
 * flag value do nothing.
 */
package ixrovik.mimibao

import android.content.Intent
import android.net.Uri

import com.google.gson.JsonObject

import org.json.JSONObject

import ixrovik.mimibao.http.ProgressSubscriber
import ixrovik.mimibao.mvp.model.BaseModel
import ixrovik.mimibao.ui.dialog.MyDialogFragment
import ixrovik.mimibao.utils.Utils

class CheckVersionListener(private val activity: MainActivity) : ProgressSubscriber.SubscriberOnNextListener<BaseModel<JsonObject>> {
    override fun onNext(t: BaseModel<JsonObject>?) {
        if (t!!.isSuccess) {
            // The Gson JsonObject is turned to text and parsed again with org.json. Its getString
            // throws JSONException when a key is absent.
            val jsonObject = JSONObject(t.data.toString())
            val state = jsonObject.getString("isCheckVersion") == "Y"
            if (state) {
                val myDialogFragment = MyDialogFragment()
                myDialogFragment.setContent("有新版本了、快去更新吧~")
                myDialogFragment.show(activity.supportFragmentManager, "myDialogFragment")
                myDialogFragment.setClickListener(object : MyDialogFragment.ClickListener {
                    override fun okClick() {
                        val intent = Intent()
                        intent.action = "android.intent.action.VIEW"
                        // "describe" is read only when OK is tapped, from the jsonObject the
                        // listener captured.
                        val contentUrl = Uri.parse(jsonObject.getString("describe"))
                        intent.data = contentUrl
                        Utils.jumpWeb(intent, activity)
                    }
                    override fun cancelClick() {
                    }
                })
            }
        }
    }

    override fun onError(throwable: Throwable?) {
    }
}
