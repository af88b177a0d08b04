// Stand-in for the QQ open SDK (not served here): only the members this app calls.
package com.tencent.connect.common;

public class Constants {

    /** The request codes the app also writes out as 10103 and 10104. */
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
}
