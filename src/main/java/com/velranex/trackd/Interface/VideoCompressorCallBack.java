/*
 * Single callback asking the implementer to dismiss its dialog.
 */
package com.velranex.trackd.Interface;

public interface VideoCompressorCallBack {
    void dismissDialog();
}
