package com.fenvarix.wacclientlib.pojos;

import java.util.List;

/** The client's wallet list: {"wallet": [Wallet, ...]}. */
public class MyWalletVo {
    private List<Wallet> wallet;

    public List<Wallet> getWallet() {
        return wallet;
    }
}
