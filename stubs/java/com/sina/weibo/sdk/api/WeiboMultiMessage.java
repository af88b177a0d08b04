// Stand-in for the old Weibo SDK API (not served here): only the members this app calls.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
