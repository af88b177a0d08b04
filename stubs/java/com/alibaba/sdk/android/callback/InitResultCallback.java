// Stand-in for the Alibaba Baichuan SDK (not served here): only the members this app calls.
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {

    void onSuccess();

    void onFailure(int code, String message);
}
