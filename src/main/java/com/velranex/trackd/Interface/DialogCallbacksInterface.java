/*
 * Reports a dialog's yes or no choice back to the caller.
 */
package com.velranex.trackd.Interface;

public interface DialogCallbacksInterface {

    public void onCLickYes();
    public void onCLickNo();

}
