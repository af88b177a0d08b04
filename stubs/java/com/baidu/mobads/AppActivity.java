// Stand-in for the Baidu ads SDK (not served here): only the members this app calls.
package com.baidu.mobads;

/** Only the landing-page colour setting is called; no ad is ever shown, so it is not kept. */
public class AppActivity {

    public enum ActionBarColorTheme {
        ACTION_BAR_RED_THEME
    }

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
    }
}
