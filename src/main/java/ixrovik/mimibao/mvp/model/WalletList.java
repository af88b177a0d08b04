/*
 * Wrapper holding a list of Wallet records.
 */
package ixrovik.mimibao.mvp.model;

import java.util.List;

public class WalletList {
    public List<Wallet> list;
}
