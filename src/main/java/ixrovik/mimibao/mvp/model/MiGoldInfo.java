package ixrovik.mimibao.mvp.model;

/**
 * The coin total that the home page shows for ads (totalAd): ad.amount.
 */
public class MiGoldInfo {

    public Ad ad;

    public static class Ad {
        public String amount;
    }
}
