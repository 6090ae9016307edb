package com.fenvarix.wacclientlib.interfaces;

/** The two buttons of a dialog made by LibGlobals.generateIosDialog. */
public interface CustomDialogButtonClicksListener {
    void positiveButtonClick();

    void negativeButtonClick();
}
