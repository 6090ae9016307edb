/*
 * One wallet entry as received, with its unique code, value, color code, type and description. All
 * of them, the value included, are kept as strings and exposed only through getters. MyWallet
 * hands lists of these to its card adapter.
 */
package com.fenvarix.wacclientlib.pojos;

public class Wallet {
    private String uniqueCode;
    private String walletValue;
    private String colorCode;
    private String walletType;
    private String walletDescription;

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getWalletValue() {
        return walletValue;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getWalletType() {
        return walletType;
    }

    public String getWalletDescription() {
        return walletDescription;
    }
}
