/*
 * Intercepts each outgoing OkHttp request and rebuilds it as a form with timeStamp, version,
 * userId and a lowercase sign. The sign covers those fields plus the stored aes key and the
 * decrypted token. The interceptor also adds an encrypted header and a plain client header. The
 * request and its body are logged and then sent, and the response body is read in full, logged,
 * and checked for code 107, which opens the login screen on the top activity. Reading consumes
 * that body, so the response returned carries a new body built from the same string.
 */
package ixrovik.mimibao.http

import android.app.Activity
import java.net.URLDecoder
import java.nio.charset.Charset
import java.util.Locale
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject
import ixrovik.mimibao.MyApplication
import ixrovik.mimibao.app.AppManager
import ixrovik.mimibao.constants.Constants
import ixrovik.mimibao.ui.ToolsBaseActivity
import ixrovik.mimibao.utils.AesUtils
import ixrovik.mimibao.utils.InfoUtils
import ixrovik.mimibao.utils.MyLog
import ixrovik.mimibao.utils.SharedPreferencesUtil
import ixrovik.mimibao.utils.SignUtils
import ixrovik.mimibao.utils.Utils

class HttpLog : Interceptor {

    /**
     * Form bodies keep their fields and gain the extra ones. Any other body, as well as a request
     * with no body, takes the else branch, where a non-GET request gets a fresh form holding only
     * the added fields.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request? = chain.request()
        if (request!!.body() is FormBody) {
            val newBuilder = FormBody.Builder()
            val oidFormBody = request.body() as FormBody
            // The map collects URL-decoded values for signing while the builder keeps the encoded
            // ones, so the sign is computed over plain text but the form carries the encoded text.
            val map = HashMap<String, String>()
            for (i in 0 until oidFormBody.size()) {
                newBuilder.addEncoded(oidFormBody.encodedName(i), oidFormBody.encodedValue(i))
                map.put(oidFormBody.encodedName(i), URLDecoder.decode(oidFormBody.encodedValue(i), "utf-8"))
            }
            val timestamp = System.currentTimeMillis().toString()
            // A stored timeStamp is added to the local clock as a millisecond offset; for example,
            // a clock of 1000 with a stored 250 sends 1250. An empty stored value sends the clock
            // unchanged.
            val addtimestamp = SharedPreferencesUtil.getValueFromKey("timeStamp")
            val version = Utils.packageName(MyApplication.getContext()).replace(".", "")
            newBuilder.add("version", "2$version")
            if (addtimestamp!!.isNotEmpty()) {
                newBuilder.add("timeStamp", (timestamp.toLong() + addtimestamp.toLong()).toString())
                map["timeStamp"] = (timestamp.toLong() + addtimestamp.toLong()).toString()
            } else {
                map["timeStamp"] = timestamp
                newBuilder.add("timeStamp", (timestamp))
            }
            map["version"] = "2$version"
            // aesKey and token are put only in the signing map, never in the form, so they shape
            // the sign without being sent.
            val key = SharedPreferencesUtil.getValueFromKey2("aesKey", Constants.AES_KEY)
            map["aesKey"] = key!!
            if (InfoUtils.isLogin()) {
                newBuilder.add("userId", InfoUtils.getID())
                map["userId"] = InfoUtils.getID()
                map["token"] = AesUtils.Decrypt(InfoUtils.getToken())
            }
            val sign = SignUtils.getSign(map)
            newBuilder.add("sign", sign.toLowerCase())
            val newRequest = newBuilder.build()
            val headEncrypt = AesUtils.Encrypt("{'client_type':'Android'}")
            // An empty encrypted header opens the login screen. The request then proceeds
            // unchanged, without the new form or the extra headers.
            if (headEncrypt!!.isEmpty()) {
                (AppManager.getAppManager()!!.getTopActivity() as ToolsBaseActivity).openLoginActivity(AppManager.getAppManager()!!.getTopActivity() as Activity, "账号数据获取错误，请重新登录")
            } else {
                request = request!!.newBuilder()
                        .header("header-encrypt-code", headEncrypt)
                        .header("clientType", "Android")
                        .post(newRequest)
                        .build()
            }
            MyLog.i(request!!.toString())

        } else {
            // params plays the same signing role here as map above, with the same timestamp,
            // version and login rules, but starts empty because the request had no form fields.
            val params = HashMap<String, String>()
            val originalRequest = request!!.newBuilder()
            val builder = FormBody.Builder()
            val timestamp = System.currentTimeMillis().toString()
            var addtimestamp = SharedPreferencesUtil.getValueFromKey("timeStamp")
            if (addtimestamp!!.isNotEmpty()) {
                builder.add("timeStamp", (timestamp.toLong() + addtimestamp.toLong()).toString())
                params["timeStamp"] = (timestamp.toLong() + addtimestamp.toLong()).toString()
            } else {
                builder.add("timeStamp", timestamp)
                params["timeStamp"] = timestamp
            }
            val version = Utils.packageName(MyApplication.getContext()).replace(".", "")
            builder.add("version", "2$version")
            params["version"] = "2$version"
            val key = SharedPreferencesUtil.getValueFromKey2("aesKey", Constants.AES_KEY)
            params["aesKey"] = key!!
            if (InfoUtils.isLogin()) {
                builder.add("userId", InfoUtils.getID())
                params["userId"] = InfoUtils.getID()
                params["token"] = AesUtils.Decrypt(InfoUtils.getToken())
            }
            val sign = SignUtils.getSign(params)
            builder.add("sign", sign.toLowerCase())
            // GET cannot carry a body, so a GET request is sent without one.
            if (request.method() != "GET") {
                originalRequest.method(request.method(), builder.build())
            }
            val headEncrypt = AesUtils.Encrypt("{'client_type':'Android'}")
            if (headEncrypt!!.isEmpty()) {
                (AppManager.getAppManager()!!.getTopActivity() as ToolsBaseActivity).openLoginActivity(AppManager.getAppManager()!!.getTopActivity() as Activity, "账号数据获取错误，请重新登录")
            } else {
                request = originalRequest
                        .header("header-encrypt-code", headEncrypt)
                        .header("clientType", "Android")
                        .build()
            }
        }
        val url = request!!.url().toString()
        val method = request.method()
        val begin = String.format(Locale.getDefault(), "Sending %s request [url = %s]", method, url)
        MyLog.i(begin)
        val requestBody = request.body()
        val bufferParams = Buffer()
        // The body is copied into a separate buffer, so it can be logged while the request itself
        // still goes through chain.proceed below.
        requestBody?.writeTo(bufferParams)
        var params = "POST传递的参数:"
        var charset: Charset = Charset.forName("UTF-8")
        val contentType = requestBody?.contentType()
        if (contentType != null) {
            // The content type's own charset is used when it names one; otherwise the UTF-8
            // default stays.
            charset = contentType.charset(charset)!!
        }
        MyLog.i(params + bufferParams.readString(charset).toString())


        val response = chain.proceed(request)
        val responseBody = response.body()

        // The content type is taken before string() reads and closes the body, because the new
        // body below needs it.
        val contentType1 = responseBody!!.contentType()

        val json = response.body()!!.string()
        val result = String.format("Received response json string [%s]", json)
        MyLog.i(result)

        // The response is expected to be a JSON object; any other body skips the code check.
        val jsonObject = try {
            JSONObject(json)
        } catch (e: JSONException) {
            null
        }
        if (jsonObject != null && jsonObject.has("code")) {
            // The code is cast to a String, so only the text value 107 triggers the login
            // redirect.
            val code = jsonObject.get("code") as String

            if (code == "107") {
                (AppManager.getAppManager()!!.getTopActivity() as ToolsBaseActivity).openLoginActivity(AppManager.getAppManager()!!.getTopActivity() as Activity, "您的账号异常，请重新登录")
            }
        }

        // The body was consumed above, so a fresh one is built from the read string
        return response.newBuilder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .body(ResponseBody.create(contentType1, json))
                .build()
    }


}
