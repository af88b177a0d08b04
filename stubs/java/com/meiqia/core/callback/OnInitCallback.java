// Stand-in for the Meiqia customer-chat SDK (not served here): only the members this app calls.
package com.meiqia.core.callback;

public interface OnInitCallback {

    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
