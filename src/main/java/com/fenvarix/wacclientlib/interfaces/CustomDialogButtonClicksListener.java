/*
 * Callbacks for the two buttons of LibGlobals.generateIosDialog.
 */
package com.fenvarix.wacclientlib.interfaces;

public interface CustomDialogButtonClicksListener {
    void positiveButtonClick();

    void negativeButtonClick();
}
