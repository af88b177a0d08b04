// Stand-in for the GDT (Tencent) ads SDK (not served here): only the members this app calls.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
