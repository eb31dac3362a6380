/*
 * Callback with one method for each button of a dialog, cancel and OK.
 */
package com.galvivik.tshirt.print.listeners;

public interface GenericDialogListener {
    void onClickGenDialogBtnCancel();

    void onClickGenDialogBtnOk();
}
