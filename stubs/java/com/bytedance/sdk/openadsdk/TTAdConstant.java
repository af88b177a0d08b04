// Stand-in for the Pangle (ByteDance) ads SDK (not served here): only the members this app calls.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {

    int VERTICAL = 1;

    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
