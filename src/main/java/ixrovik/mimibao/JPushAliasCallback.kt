/*
 * Alias-registration callback for JPush that takes no action on the result.
 */
package ixrovik.mimibao

import cn.jpush.android.api.TagAliasCallback

internal object JPushAliasCallback : TagAliasCallback {
    override fun gotResult(responseCode: Int, s: String?, set: Set<String>?) {
    }
}
