/*
 * Holds the wallet entries; the list is null unless something fills it.
 */
package com.fenvarix.wacclientlib.pojos;

import java.util.List;

public class MyWalletVo {
    private List<Wallet> wallet;

    public List<Wallet> getWallet() {
        return wallet;
    }
}
