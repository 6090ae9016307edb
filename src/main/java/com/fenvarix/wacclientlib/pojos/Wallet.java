package com.fenvarix.wacclientlib.pojos;

/** One special kept in the client's wallet. */
public class Wallet {
    private String uniqueCode;
    private String walletValue;
    private String colorCode;
    private String walletType;
    private String walletDescription;

    public String getUniqueCode() {
        return uniqueCode;
    }

    /** The amount as numeric text ("0" when the special has no value). */
    public String getWalletValue() {
        return walletValue;
    }

    /** The card's colour as hex without '#'. */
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
