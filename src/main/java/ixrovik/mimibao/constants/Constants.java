package ixrovik.mimibao.constants;

/**
 * App-wide constants: preference file names, the default AES key and the invite share texts.
 */
public class Constants {

    /**
     * Main preference file (login state, user info, keys, server time offset). Cleared on logout by
     * SharedPreferencesUtil.clearAllKey.
     */
    public static final String COMMEN_SHAREPERFERENCE = "mimibao_common";

    /**
     * Preference file for values that survive logout (SharedPreferencesUtil.setSpString).
     */
    public static final String SHARE = "mimibao_share";

    /**
     * Preference file for first-launch flags (SharedPreferencesUtil.saveFirst).
     */
    public static final String DOWNFIRST = "mimibao_down_first";

    /**
     * Default AES key (16 characters, AES-128), used while no key has been negotiated with the server
     * (prefs "aesKey"), and the sentinel the login screens compare prefs "key" with to tell whether
     * one was stored. Must match the server's default key.
     */
    public static final String AES_KEY = "MiMiBaoAesKey16!";

    /**
     * Title and text of the invite-friend share.
     */
    public static final String SHARE_TITLE = "米米包邀请你一起抢红包";
    public static final String SHARE_CONTENT = "打开地图就能抢到身边的红包，快来加入米米包吧";
}
