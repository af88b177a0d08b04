// Stand-in for the old Weibo SDK API (not served here): only the members this app calls.
package com.sina.weibo.sdk.auth.sso;

/** The sign-in handler; the app only names the type and never makes one. */
public class SsoHandler {

    private SsoHandler() {
    }
}
